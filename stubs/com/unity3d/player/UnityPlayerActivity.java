// Stand-in for the Unity engine's player activity (com.unity3d.player.UnityPlayerActivity); not the
// real engine. A plain Activity: the game's own activity extends it and calls super on each callback.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty, unlike Unity's, which creates and runs the player view.
 */
public class UnityPlayerActivity extends Activity {
}
