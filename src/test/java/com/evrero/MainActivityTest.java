/*
 * Robolectric test that a user-leave event puts MainActivity into picture-in-picture only when the
 * player fragment is attached under its class-name tag. One activity is left bare and must stay
 * out of picture-in-picture. A second activity gets the fragment added synchronously and must
 * enter it when left, and it is destroyed at the end.
 */
package com.evrero;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import params.PlaybackParams;
import playback.PlaybackSession;
import settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void leavingEntersPictureInPictureOnlyWhileThePlayerIsAttached() {
        Context ctx = ApplicationProvider.getApplicationContext();
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx);
        // The fragment's VdoCrashlytics hands crashes on to the handler before it, or ends the process.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        // The API base URL points at a local address, so the fragment's requests never leave the
        // machine.
        SettingsStore.setApiBaseUrl(ctx, "http://127.0.0.1:9");

        ActivityController<MainActivity> bare = Robolectric.buildActivity(MainActivity.class).setup();
        // userLeaving triggers the activity's user-leave hint, which is the callback under test.
        bare.userLeaving();
        assertFalse(bare.get().isInPictureInPictureMode());

        ActivityController<MainActivity> withPlayer = Robolectric.buildActivity(MainActivity.class).setup();
        PlaybackParams params = new PlaybackParams();
        params.mediaId = "vid1";
        Bundle args = new Bundle();
        // The metadata "{}" is enough here, because the test needs only the fragment attached, not
        // playback.
        args.putSerializable("session", new PlaybackSession(params, "{}"));
        VdoPlayerUIFragment fragment = new VdoPlayerUIFragment();
        fragment.setArguments(args);
        withPlayer.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "com.ralronia.aegis.ui.view.VdoPlayerUIFragment").commitNow();
        withPlayer.userLeaving();
        assertTrue(withPlayer.get().isInPictureInPictureMode());
        withPlayer.destroy();
    }
}
