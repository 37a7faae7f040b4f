/*
 * Flutter host activity that switches to picture-in-picture when the user leaves the app while the
 * player fragment is attached.
 */
package com.evrero

import android.os.Build
import androidx.fragment.app.FragmentManager
import io.flutter.embedding.android.FlutterFragmentActivity

class MainActivity: FlutterFragmentActivity(){
    private val playerFragmentName = "com.ralronia.aegis.ui.view.VdoPlayerUIFragment"

    override
    fun onUserLeaveHint() {
        super.onUserLeaveHint()
        val frag: FragmentManager = supportFragmentManager
        if (frag.findFragmentByTag(playerFragmentName) != null) {
            // The no-argument enterPictureInPictureMode() exists only from API 24 (N) on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                enterPictureInPictureMode()
            }
        }
    }
}
