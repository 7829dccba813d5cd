/*
 * A single instance serves the process. GameApplication's start calls applicationInit, and each
 * GameActivity's start calls activityInit. Each method passes the call on to every service, in
 * array order.
 */
package com.manager;

import android.app.Application;
import android.content.Context;

import com.manager.service.SDKClass;

import org.cocos2dx.javascript.NetProxyManip;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Keeps the app's services, hands them the application and activity start, and hands scripts to
 * the engine.
 */
public class SDKManager {
    private static final SDKManager instance = new SDKManager();
    /**
     * The only service is NetProxyManip; a new service must be added to this array to receive
     * either call.
     */
    private final SDKClass[] services = { new NetProxyManip() };

    public static SDKManager getInstance() {
        return instance;
    }

    public void applicationInit(Application application, boolean isDebug) {
        for (SDKClass service : services) {
            service.applicationInit(application, isDebug);
        }
    }

    public void activityInit(Context c) {
        for (SDKClass service : services) {
            service.activityInit(c);
        }
    }

    public void evalString(String js) {
        Cocos2dxJavascriptJavaBridge.evalString(js);
    }
}
