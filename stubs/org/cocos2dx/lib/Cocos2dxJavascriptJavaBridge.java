package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cocos2d-x JavaScript bridge: there is no script engine, so each script
 * handed to it is recorded and logged.
 */
public class Cocos2dxJavascriptJavaBridge {

    public static final List<String> scripts = new ArrayList<>();

    public static int evalString(String script) {
        scripts.add(script);
        Log.i("Cocos2dxJavascriptJavaBridge", "evalString: " + script);
        return 1;
    }
}
