/*
 * Shows and hides a full-screen loading overlay on top of the current activity: a black background
 * and a Lottie animation, driven by static calls. init must run first with the activity, because
 * the constructor adds the overlay to that activity's content view and looks up its child views
 * there. show and close post their work to the UI thread, and both end in updateLoadIng, which
 * sets the visibility of each layer and records, in whole seconds, when the overlay became
 * visible. A tap on the close image hides the overlay only after the delay given to show has
 * passed since that moment.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.nord.shield.vpn.R;

import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Loading加载动画
 */
public class Loading{
    private static final String TAG = "Loading";
    private static RelativeLayout mRelativeLayout;
    private ImageView mCloseImg = null;
    private ImageView mLoadingBlackBg = null;

    private int mClickCloseDelayTime = 0;
    private long mStartTime = 0;
    /**
     * Static so that the timer thread and the UI thread share one flag; it is written only by show
     * and updateLoadIng.
     */
    private static boolean mIsShow = false;
    /**
     * One Timer thread serves the whole process; show cancels any pending task before scheduling a
     * new one, so at most one timeout stays live.
     */
    private static Timer mTimer = new Timer();
    private static TimerTask mTimerTask = null;       // 定时器

    private static Activity mActivity = null;
    private GifDrawable gifDrawable = null;
    private LottieAnimationView mLottieAnimationView = null;

    private static Loading instance = null;

    /**
     * Builds the task that show schedules. It runs on the Timer thread, clears mTimerTask, then
     * posts to the UI thread because views may only be touched there. It reapplies the current
     * mIsShow instead of forcing a value, so while the overlay is shown it also resets mStartTime
     * to the moment the task fires.
     */
    private static TimerTask newTimeoutTask()
    {
        return new TimerTask() {
            public void run() {
                mTimerTask = null;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Loading.getInstance().updateLoadIng(mIsShow);
                    }
                });
            }
        };
    }

    public static void init( Activity activity )
    {
        // Must be set before show, close or getInstance, since the constructor builds its views
        // from this activity.
        mActivity = activity;

        // A recreated activity (e.g. after a rotation) needs its own overlay views.
        if(instance == null || mRelativeLayout.getContext() != activity){
            instance = new Loading();
        }
    }

    /**
     * Builds the overlay lazily on first use, which needs mActivity already set by init.
     */
    public static Loading getInstance(){
        if(instance == null){
            instance = new Loading();
        }

        return instance;
    }

    /**
     * Both delays are in seconds. showDelayTime is multiplied by 1000 for the Timer, so 5 becomes
     * 5000 ms, while clickCloseDelayTime is compared against whole seconds in the click listener.
     * A clickCloseDelayTime of 0 means a tap never closes the overlay.
     */
    public static void show(final int showDelayTime, final int clickCloseDelayTime) {
        Log.e(TAG,"show showDelayTime:" + showDelayTime + " clickCloseDelayTime:"+clickCloseDelayTime);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Loading.getInstance().setClickCloseDelayTime(clickCloseDelayTime);
                mIsShow = true;
                mRelativeLayout.setVisibility(View.VISIBLE);
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
                mTimerTask = newTimeoutTask();
                mTimer.schedule(mTimerTask, showDelayTime * 1000);
            }
        });
    }

    public static void close() {
        Log.e(TAG,"close");
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Loading.getInstance().updateLoadIng(false);
            }
        });
    }

    /**
     * Ignores taps when no delay was set or when the overlay is not shown, which mStartTime of 0
     * marks. Times are truncated to whole seconds: with a delay of 3 and a start at second 100, a
     * tap at second 102 gives 2 and is ignored, while a tap at second 103 gives 3 and closes.
     */
    private View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            if(mClickCloseDelayTime == 0){
                Log.e(TAG,"mClickCloseDelayTime点击屏幕不可关闭loading");
                return;
            }
            if(mStartTime == 0){
                Log.e(TAG,"mStartTime点击屏幕不可关闭loading");
                return;
            }
            long curTime = System.currentTimeMillis() / 1000;

            int conditionTime = (int)(curTime - mStartTime);
            if(conditionTime < mClickCloseDelayTime){
                Log.e(TAG,"点击屏幕时间没到不可关闭loading" + " conditionTime:" + conditionTime + " clickCloseDelayTime:" + mClickCloseDelayTime);
                return;
            }
            Log.e(TAG,"点击屏幕关闭loading");
            close();
        }
    };

    /**
     * The inflated layout is added to the content view before the findViewById calls, because
     * those search the activity's whole window and would not find views that are not attached yet.
     */
    private Loading()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mRelativeLayout = new RelativeLayout(mActivity);
        mActivity.addContentView(mRelativeLayout, params);

        LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View thisLoadingView = inflater.inflate(R.layout.loading,null);
        mRelativeLayout.addView(thisLoadingView,params);

        mCloseImg = mActivity.findViewById(R.id.loading_close_img);
        mCloseImg.setOnClickListener(mCloseClickListener);
        mCloseImg.setEnabled(true);

        mLoadingBlackBg = mActivity.findViewById(R.id.loading_black_bg);
        // 初始化动画
        mLottieAnimationView = mActivity.findViewById(R.id.loadingLottieAnimationView);
        // Applies the shared flag, so an overlay rebuilt for a new activity keeps the shown or
        // hidden state of the previous one.
        updateLoadIng(mIsShow);
    }

    private void setClickCloseDelayTime(int clickCloseDelayTime){ mClickCloseDelayTime = clickCloseDelayTime; }

    /**
     * Toggles all three views and the start time in one place; a start time of 0 is what the click
     * listener treats as not shown.
     */
    private void updateLoadIng(boolean isShowLoadIng)
    {
        mIsShow = isShowLoadIng;
        mRelativeLayout.setVisibility(isShowLoadIng ? View.VISIBLE : View.GONE);
        mLoadingBlackBg.setVisibility(mIsShow ? View.VISIBLE : View.GONE);
        mLottieAnimationView.setVisibility(mIsShow ? View.VISIBLE : View.GONE);

        if(isShowLoadIng){
            mStartTime = System.currentTimeMillis() / 1000;
        }else{
            mStartTime = 0;
        }
    }
}
