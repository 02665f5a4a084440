package com.onevcat.uniwebview;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the UniWebView plug-in's activity, itself the Unity engine's activity: as the engine
 * does when its activity starts, it makes itself UnityPlayer.currentActivity.
 */
public class AndroidPlugin extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
