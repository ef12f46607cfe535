/*
 * Stand-in for the Unity engine's player activity (an engine is not rebuilt): a plain Activity
 * whose onCreate and onDestroy the bridge activity overrides.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
