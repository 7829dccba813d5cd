/*
 * Subclasses join by being listed in SDKManager's array; an override need not call super, whose
 * bodies do nothing.
 */
package com.manager.service;

import android.app.Application;
import android.content.Context;

/**
 * A service of the app that SDKManager hands the application and activity start to. Both are empty
 * by default.
 */
public class SDKClass {
    public void applicationInit(Application application, boolean isDebug) {
    }

    public void activityInit(Context c) {
    }
}
