// Stand-in for the game engine's script bridge: no engine runs here, so each script handed to it is
// logged.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String js) {
        Log.i("Cocos2dxJavascriptJavaBridge", "evalString: " + js);
    }
}
