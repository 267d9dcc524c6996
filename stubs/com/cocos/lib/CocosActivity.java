package com.cocos.lib;

import android.app.Activity;

/** Stand-in for the Cocos Creator engine activity: an Activity without the engine. */
public class CocosActivity extends Activity {
}
