/*
 * On each creation the activity stores itself in the static ccActivity, builds Loading's overlay
 * on itself, then hands itself to SDKManager's services; a recreated activity replaces the earlier
 * one.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

import com.manager.SDKManager;

/**
 * The game screen. Scripts reach the app through the static methods of NetProxyManip and Loading.
 */
public class GameActivity extends Activity {
    public static GameActivity ccActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccActivity = this;
        Loading.init(this);
        SDKManager.getInstance().activityInit(this);
    }
}
