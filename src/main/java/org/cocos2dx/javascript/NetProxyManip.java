/*
 * Connects the game's script layer to the Shadowsocks VPN core: it initializes Core for the
 * application, binds a ShadowsocksConnection per activity and forwards each state change to a
 * script callback as a JavaScript call string. Connection settings arrive as a JSON string and
 * become a single Profile with the fixed id 1, which carries a host-ignore list built up earlier
 * by pushIgnoreHost. The last state seen decides whether added usage time goes to a live renewal
 * or into stored time. The advertising id lookup runs on its own thread and reports back through
 * the same evalString path.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.manager.SDKManager;
import com.manager.service.SDKClass;

import java.io.IOException;
import java.util.Locale;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import org.json.JSONObject;

public class NetProxyManip extends SDKClass {
    private static final String TAG = NetProxyManip.class.getSimpleName();

    /**
     * Name of a script function; while it is null, state changes are still recorded but not
     * forwarded.
     */
    private static String sVpnStatusUpdatedCallback;
    private ShadowsocksConnection connection = null;
    /**
     * Updated by every stateChanged callback and read by addExecuteTime; it stays Idle until the
     * service first reports.
     */
    private static BaseService.State connectState = BaseService.State.Idle;
    /**
     * Semicolon-joined host list, passed as the last Profile argument in startConnect and rebuilt
     * by pushIgnoreHost.
     */
    private static String mIgnoreHosts = "";

    @Override
    public void applicationInit(Application application, boolean isDebug) {
        // Core's init takes a Kotlin KClass, hence the conversion of GameActivity; the Runnable
        // does nothing.
        Core.INSTANCE.init(application, getKClass(GameActivity.class), new Runnable() {
            public void run() {
            }
        });
    }

    @Override
    public void activityInit(Context c) {
        ShadowsocksConnection.Callback callback = new ShadowsocksConnection.Callback() {
            @Override
            public void stateChanged(BaseService.State state, String profileName, String msg) {
                connectState = state;
                if (sVpnStatusUpdatedCallback == null) return;

                // Each argument goes through JSONObject.quote, which yields an escaped,
                // double-quoted literal, so a null profile name arrives as the quoted text null.
                // For example, callback onVpn with state Connected produces onVpn("Connected",
                // "...", "...");.
                String jsCall = String.format(Locale.US, "%s(%s, %s, %s);"
                        , sVpnStatusUpdatedCallback
                        , JSONObject.quote(String.valueOf(state))
                        , JSONObject.quote(String.valueOf(profileName))
                        , JSONObject.quote(String.valueOf(msg)));

                SDKManager.getInstance().evalString(jsCall);
                Log.e(TAG, "stateChanged: " + jsCall);
            }

            @Override
            public void onServiceConnected(IShadowsocksService iShadowsocksService) {
            }

            @Override
            public void onServiceDisconnected() {
            }

            @Override
            public void onBinderDied() {
            }

            @Override
            public void trafficUpdated(long profileId, TrafficStats trafficStats) {

            }

            @Override
            public void trafficPersisted(long profileId) {

            }
        };

        // Binds to the service with this context; the disConnect that follows stops any running
        // service, so each activity start begins disconnected.
        connection = new ShadowsocksConnection(true);
        connection.connect(c, callback);

        disConnect();
    }

    public static <T> KClass<T> getKClass(Class<T> javaClass) {
        return JvmClassMappingKt.getKotlinClass(javaClass);
    }

    private static void setVpnStatusUpdatedCallback(String callback) {
        sVpnStatusUpdatedCallback = callback;
    }

    /**
     * cur counts from 1: cur 1 replaces the whole list and each later call appends with a
     * semicolon, so calls (1,3,a), (2,3,b), (3,3,c) give a;b;c. Reaching cur equal to total only
     * logs the result, and the next startConnect picks the list up.
     */
    private static void pushIgnoreHost(int cur, int total, String ignoreHost) {
        if (cur == 1) {
            mIgnoreHosts = ignoreHost;
        } else {
            mIgnoreHosts = mIgnoreHosts + ";" + ignoreHost;
        }

        if (cur==total) {
            Log.e(TAG, "mIgnoreHosts:" + mIgnoreHosts);
        }
    }

    private static void startConnect(String config) {
        try {
            // the config holds the server password, so it is not logged
            Log.e(TAG, "startConnect");
            JSONObject profileJson = new JSONObject(config);
            // Requires the keys name, ip, port, pw and individual. A missing key or a wrong type
            // throws a JSONException, caught below, so no profile switch or start happens. method
            // defaults to chacha20-ietf when absent, and DNS is fixed to dns.google.
            Profile profile = new Profile(
                    1L
                    , profileJson.getString("name")
                    , profileJson.getString("ip")
                    , profileJson.getInt("port")
                    , profileJson.getString("pw")
                    , profileJson.has("method") ? profileJson.getString("method") : "chacha20-ietf"
                    , ""
                    , "dns.google"
                    , false
                    , false
                    , false
                    , false
                    , false
                    , profileJson.getString("individual")
                    , null
                    , null
                    , Profile.SubscriptionStatus.UserConfigured
                    , 0L
                    , 0L
                    , 0L
                    , false
                    , mIgnoreHosts
            );
            Core.INSTANCE.switchProfile(profile);
            // Read only after switchProfile, so a missing withJavaDnsResolver key leaves the
            // profile switched but the service not started.
            boolean withJavaDnsResolver = profileJson.getBoolean("withJavaDnsResolver");
            Core.INSTANCE.startService(withJavaDnsResolver);
        } catch(Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception:" + e);
        }
    }

    private static void disConnect() {
        Core.INSTANCE.stopService();
    }

    // 读取当前（本地时间），可可用时长（增量加秒）ms
    private static long readExecuteTime() {
        // Negative stored values are clamped to 0, so callers never receive a negative time.
        long curTime = Core.INSTANCE.readExecuteTime(0L);
        if (curTime < 0) {
            curTime = 0;
        }
        Log.e(TAG, "readExecuteTime:" + curTime);
        return curTime;
    }
    // 写入（加秒之后的）时间ms
    private static void writeExecuteTime(long timeMs) {
        if(timeMs < 0) timeMs = 0;
        Log.e(TAG, "writeExecuteTime timeMs:" + timeMs);
        Core.INSTANCE.writeExecuteTime(timeMs);
    }
    // 增量加秒
    private static void addExecuteTime(long addTimeMs) {
        // While connected, the addition goes to Core.renew together with the current state.
        // Otherwise it is added to the stored total, so a stored 60000 plus 30000 writes 90000.
        if (connectState == BaseService.State.Connected) {
            Log.e(TAG, "addExecuteTime renew addMs:" + addTimeMs);
            Core.INSTANCE.renew(connectState, addTimeMs);
        } else {
            long curTime = readExecuteTime();
            long needTime = curTime + addTimeMs;
            Log.e(TAG, "addExecuteTime writeExecuteTime addMs:" + addTimeMs + "totalTimeMs:" + needTime);
            writeExecuteTime(needTime);
        }
    }

    /**
     * The lookup runs on a new thread because getting the advertising id blocks and must not run
     * on the main thread. Any exception leaves an empty id and false, and the callback is still
     * called, for example cb("", false);.
     */
    private static void getAdvertisingIdInfo(final String jsCallEvalJs){
        new Thread(){
            @Override
            public void run(){
                AdvertisingIdClient.Info idInfo = null;
                String advertId = "";

                boolean isLimitAdTrackingEnabled = false;
                try{
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameActivity.ccActivity);
                    advertId = idInfo.getId();
                    isLimitAdTrackingEnabled = idInfo.isLimitAdTrackingEnabled();
                    Log.e(TAG, "getAdvertisingIdInfo toString:" + idInfo.toString());
                }catch(IOException iOException){
                    iOException.printStackTrace();
                    Log.e(TAG, "getAdvertisingIdInfo IOException:" + iOException);
                }catch (IllegalStateException illegalStateException){
                    illegalStateException.printStackTrace();
                    Log.e(TAG, "getAdvertisingIdInfo IllegalStateException:" + illegalStateException);
                }catch (GooglePlayServicesNotAvailableException googlePlayServicesNotAvailableException) {
                    googlePlayServicesNotAvailableException.printStackTrace();
                    Log.e(TAG,"getAdvertisingIdInfo GooglePlayServicesNotAvailableException:" + googlePlayServicesNotAvailableException);
                } catch (GooglePlayServicesRepairableException googlePlayServicesRepairableException) {
                    googlePlayServicesRepairableException.printStackTrace();
                    Log.e(TAG,"getAdvertisingIdInfo GooglePlayServicesRepairableException:" + googlePlayServicesRepairableException);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Exception:" + e);
                }

                if(advertId == null){
                    advertId = "";
                }

                // The id goes between double quotes as is, and %b writes true or false.
                String jsCall = String.format(Locale.US,"%s(\"%s\", %b);", jsCallEvalJs,
                        advertId,
                        isLimitAdTrackingEnabled);
                SDKManager.getInstance().evalString(jsCall);
            }
        }.start();
    }
}
