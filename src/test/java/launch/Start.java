/*
 * Launches MainActivity under Robolectric against a StandInServer serving src/test/resources, and
 * plays one session in the player fragment while printing the visible view tree. The server URL is
 * saved as the API base before the activity is built. The same URL replaces ${base} in the session
 * JSON read from the -Dsession file, and -Dmedia gives the media id. The fragment is added with
 * commitNow, so its player exists for the loop that follows, where each pass advances the looper
 * about a second and dumps the screen. Leaving, pausing, stopping and destroying the activity come
 * last, and the server is stopped in finally either way.
 */
package launch;

import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.evrero.MainActivity;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import params.PlaybackParams;
import playback.PlaybackSession;
import settings.SettingsStore;
import standin.StandInServer;
import testsupport.Media;

/**
 * The start (README): Robolectric, standing for Android, creates and resumes MainActivity; the host's
 * Flutter side attaches the player fragment under its tag with the session of -Dsession (metadata
 * JSON, ${base} standing for the stand-in server); what the screen shows is printed while it plays,
 * then the user leaves the app. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Media.registerCodecs(); // the device's decoders
        WorkManagerTestInitHelper.initializeTestWorkManager(app); // done by the merged manifest on a device
        StandInServer server = StandInServer.start(new File("src/test/resources"));
        try {
            // Saved before the activity is built, so anything that reads this setting during
            // startup already points at the local server.
            SettingsStore.setApiBaseUrl(app, server.baseUrl());
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            System.out.println("MainActivity resumed");

            String sessionFile = System.getProperty("session", "src/test/resources/dash/session.json");
            PlaybackParams params = new PlaybackParams();
            params.mediaId = System.getProperty("media", "sample");
            params.autoplay = true;
            Bundle args = new Bundle();
            // In Java, ${base} is a plain string, replaced literally by the server URL.
            args.putSerializable("session", new PlaybackSession(params,
                    Files.readString(Path.of(sessionFile)).replace("${base}", server.baseUrl())));
            VdoPlayerUIFragment fragment = new VdoPlayerUIFragment();
            fragment.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, "com.ralronia.aegis.ui.view.VdoPlayerUIFragment")
                    .commitNow();

            // At most six one-second passes, fewer if the player reports state 4 before a pass
            // begins.
            for (int second = 1; second <= 6 && fragment.getPlayer().getPlaybackState() != 4; second++) {
                run(1000);
                System.out.println("-- screen after " + second + " s (player state " + fragment.getPlayer().getPlaybackState() + ")");
                print(activity.getWindow().getDecorView(), "");
            }
            // userLeaving runs the leave-hint step before pause, and the picture-in-picture state
            // is printed right after it.
            controller.userLeaving();
            System.out.println("user left the app: picture-in-picture " + activity.isInPictureInPictureMode());
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /**
     * A wall-clock loop: each turn runs main-looper tasks over 20 ms of looper time, then sleeps
     * 10 ms. A 1000 ms call therefore makes at most about 100 turns and can move the looper clock
     * by up to about 2 s.
     */
    private static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The shown views: class, id and text. */
    private static void print(View view, String indent) {
        // A hidden view is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry make this throw NotFoundException, and the view is
                // then printed without an id.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignore) {
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // One line per view, for example TextView #title "Sample" 200x40, indented two more spaces
        // per level of nesting.
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
