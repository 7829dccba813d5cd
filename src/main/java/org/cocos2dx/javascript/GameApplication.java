/*
 * Runs once per process before any activity, starting SDKManager's services with a debug flag
 * taken from the manifest's debuggable bit.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.manager.SDKManager;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        boolean isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        SDKManager.getInstance().applicationInit(this, isDebug);
    }
}
