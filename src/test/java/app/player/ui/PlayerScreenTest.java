/*
 * End-to-end Robolectric tests of the player fragment. start builds the whole environment: it
 * serves test resources from a local HTTP server, points the API base URL at it, and passes a
 * serialized session whose metadata names the DASH manifest, the licence URL and, optionally, an
 * English caption. Playback runs on the main looper and on background threads, so the tests poll
 * with runUntil before asserting. They drive the controls through the same sheets and dialogs a
 * user taps. finish destroys the activity and then stops the server after each test.
 */
package app.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;
import caption.CaptionListener.SearchError;
import com.evrero.MainActivity;
import com.ralronia.aegis.R;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import model.Track;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import params.PlaybackParams;
import playback.DashPlayer;
import playback.PlaybackSession;
import settings.SettingsStore;
import standin.StandInServer;
import testsupport.Media;

/** The player fragment on MainActivity, playing the test stream from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private StandInServer server;
    private ActivityController<MainActivity> activity;
    private VdoPlayerUIFragment fragment;
    private VdoPlayerControlView controls;

    private void start(boolean captions) {
        Context ctx = ApplicationProvider.getApplicationContext();
        Media.registerCodecs();
        // Crash reporting, which the fragment sets up, enqueues WorkManager work, so the test
        // WorkManager must exist before the fragment starts.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx);
        // The fragment's VdoCrashlytics hands crashes on to the handler before it, or ends the process.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        server = StandInServer.start(new File("src/test/resources"));
        String b = server.baseUrl();
        // Settings are read from preferences on each call, so the fragment's API requests go to
        // this server.
        SettingsStore.setApiBaseUrl(ctx, b);
        PlaybackParams params = new PlaybackParams();
        params.mediaId = "vid1";
        Bundle args = new Bundle();
        // A duration of "4" matches the 0:04 in the time text checked below. The caption is marked
        // default, so the player selects it on its own, which the caption test waits for.
        args.putSerializable("session", new PlaybackSession(params, "{\"title\":\"Sample\",\"duration\":\"4\","
                + "\"dash\":{\"url\":\"" + b + "/dash/manifest.mpd\"},\"license\":{\"url\":\"" + b + "/license/wv/lic\"},"
                + (captions ? "\"captions\":[{\"url\":\"" + b + "/dash/en.vtt\",\"lang\":\"en\",\"label\":\"English\","
                + "\"kind\":\"subtitles\",\"default\":true}]" : "\"captions\":[]") + "}"));
        fragment = new VdoPlayerUIFragment();
        fragment.setArguments(args);
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        // commitNow attaches the fragment synchronously, so getControlView works on the next line.
        activity.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, VdoPlayerUIFragment.class.getName()).commitNow();
        controls = fragment.getControlView();
    }

    @After
    public void finish() {
        // The activity is destroyed before the server stops, so the player is torn down while its
        // sources can still be reached.
        activity.destroy();
        server.stop();
    }

    @Test
    public void playsTheSessionShowsItsStateAndTakesSpeedAndQuality() {
        start(false);
        DashPlayer player = fragment.getPlayer();
        // Waits until one second of the four-second stream has played; "Pause" on the button means
        // playback is running.
        assertTrue(runUntil(() -> controls.getTime().getText().toString().startsWith("0:01 / 0:04")));
        assertEquals("Pause", controls.getPlayPause().getText().toString());

        // Row 5 of the speed sheet is the 2x choice, which getPlaybackSpeed confirms.
        tap(controls.showSpeedSheet(), 5);
        assertEquals(2f, player.getPlaybackSpeed(), 0f);

        PlayerOptionsSheet quality = controls.showQualitySheet();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = rows(quality);
        // Row 0 is Auto and carries the mark while adaptive quality is on; row 2 is the 180p
        // rendition.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.icon).getVisibility());
        assertEquals("180p", ((TextView) rows.getChildAt(2).findViewById(R.id.text_title)).getText().toString());
        tap(quality, 2);
        // Track type 2 is video. The check waits until a 180-pixel-high video track is selected
        // and adaptive switching is off.
        assertTrue(runUntil(() -> Arrays.stream(player.getSelectedTracks()).anyMatch(t -> t.type == 2 && t.height == 180)
                && !player.isAdaptiveQuality()));

        // Once the stream ends, the button turns to Play and the player reports state 4, which
        // stateName calls ended.
        assertTrue(runUntil(() -> controls.getPlayPause().getText().toString().equals("Play")));
        assertEquals(4, player.getPlaybackState());
    }

    @Test
    public void captionSearchListsMatchesOrTellsWhy() {
        start(true);
        AlertDialog dialog = controls.showCaptionSearch();
        RecyclerView results = dialog.findViewById(R.id.list);
        // The query field and the message view are the first two children of the layout that holds
        // the results list.
        EditText query = (EditText) ((ViewGroup) results.getParent()).getChildAt(0);
        AppCompatTextView message = (AppCompatTextView) ((ViewGroup) results.getParent()).getChildAt(1);
        query.setText("line");
        ShadowLooper.idleMainLooper();
        // A search made before any caption track is selected reports that none is selected.
        assertEquals(text(R.string.vdo_caption_not_selected), message.getText().toString());

        // Type 3 is text; the default caption from the metadata is selected during playback.
        assertTrue(runUntil(() -> Arrays.stream(fragment.getPlayer().getSelectedTracks()).anyMatch(t -> t.type == 3)));
        // An upper-case query still finds the lower-case cue, so the search ignores case.
        query.setText("LINE");
        assertTrue(runUntil(() -> results.getChildCount() == 1));
        assertEquals(View.GONE, message.getVisibility());
        TextView row = results.getChildAt(0).findViewById(R.id.text_title);
        // A row shows the cue start as m:ss, two spaces, then the text. Clicking it seeks to the
        // cue start of 1500 ms, which shows as 0:01, and closes the dialog.
        assertEquals("0:01  Second line", row.getText().toString());
        results.getChildAt(0).performClick();
        assertEquals(1500, fragment.getPlayer().getCurrentTime());
        assertFalse(dialog.isShowing());

        // A fresh listener bound to the same views checks every SearchError message without having
        // to cause each failure.
        CaptionLoadListener listener = new CaptionLoadListener(message, (CaptionOptionAdapter) results.getAdapter(), controls);
        // texts follows SearchError's declaration order, because it is indexed by ordinal.
        int[] texts = {R.string.vdo_caption_not_selected, R.string.vdo_unable_to_parse_caption_file,
                R.string.vdo_invalid_file_url, R.string.vdo_network_error};
        for (SearchError error : SearchError.values()) {
            message.setVisibility(View.GONE);
            listener.onSearchError(error);
            assertEquals(View.VISIBLE, message.getVisibility());
            assertEquals(text(texts[error.ordinal()]), message.getText().toString());
        }
        // A null error clears the message text.
        listener.onSearchError(null);
        assertEquals("", message.getText().toString());
    }

    /**
     * Idles before the click so the sheet's rows exist, and after it so the selection is
     * delivered.
     */
    private void tap(PlayerOptionsSheet sheet, int row) {
        ShadowLooper.idleMainLooper();
        rows(sheet).getChildAt(row).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView rows(PlayerOptionsSheet sheet) {
        RecyclerView rows = sheet.requireDialog().findViewById(R.id.list);
        rows.measure(0, 0);
        // The 3000 px height leaves room for every quality row, so getChildAt reaches all of them.
        rows.layout(0, 0, 1000, 3000);
        return rows;
    }

    private String text(int res) {
        return controls.getContext().getString(res);
    }

    /** Runs the main looper (and its clock) until done or 20 s of real time. */
    private static boolean runUntil(BooleanSupplier done) {
        // The timeout is in wall-clock time. Each pass advances the looper clock by 20 ms and
        // sleeps 2 ms so that background threads can post results. The final check sets the return
        // value, so a condition met right at the deadline still passes.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try { Thread.sleep(2); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        return done.getAsBoolean();
    }
}
