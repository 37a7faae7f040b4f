/*
 * Exercises DashPlayer end to end under Robolectric. Each test gets a session from the shared Rig,
 * loads it, and uses runUntil to wait for strings the rig records, such as "started" or
 * "loadError" followed by a code and an HTTP status. The rig's StandInServer serves the DASH files
 * and the licence, and also records what is posted to the analytics paths. Private fields declared
 * on AbstractPlaybackEngine (trackSelector, playerEventListener, exoPlayer) are read by
 * reflection. The rig is closed after every test.
 */
package playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.KeysExpiredException;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;
import androidx.media3.datasource.DataSpec;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import caption.Caption;
import caption.CaptionListener;
import cues.SubtitleCue;
import model.CaptionTrack;
import model.Track;
import offline.OfflineManager;
import settings.SettingsStore;
import standin.StandInServer;
import state.SdkState;

/** The player's jobs, each through DashPlayer as the player screen makes and loads it. */
@RunWith(RobolectricTestRunner.class)
public class DashPlayerTest {

    private final Rig rig = new Rig();

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void playsTheStreamToItsEnd() throws Exception {
        rig.load(rig.online(false));
        // Ended is the condition waited on; the other events must have been recorded along the way
        // and are only checked afterwards.
        assertTrue(rig.runUntil(() -> rig.has("ended")));
        assertTrue(rig.has("started"));
        assertTrue(rig.has("state true 3"));
        assertTrue(rig.has("tracks 3"));
        assertTrue(rig.has("progress"));
        assertFalse(rig.has("loadError") || rig.has("playerError"));
    }

    @Test
    public void choosesTracksQualityCaptionsSpeedAndSeeks() throws Exception {
        PlaybackSession session = rig.online(true);
        session.playWhenReady = false;
        // The 500 kbps in params becomes 500000 in the selector's maxVideoBitrate, as checked
        // below.
        session.params.maxVideoBitrateKbps = 500;
        DashPlayer p = rig.load(session);
        // Waits until playback has started and a type-3 track is selected, the type that
        // CAPTIONS_OFF later clears.
        assertTrue(rig.runUntil(() -> rig.has("started") && selected(p, 3)));
        assertNotNull(rig.track(1, -1));
        // listing the tracks keeps the requested cap
        assertEquals(500000, ((DefaultTrackSelector) field(p, AbstractPlaybackEngine.class, "trackSelector")).getParameters().maxVideoBitrate);
        assertTrue(p.isAdaptiveQuality());

        // Picking the 300000 track stores 350000 as the saved max bitrate and turns adaptive
        // quality off.
        p.setSelectedTracks(new Track[]{rig.track(2, 300000)});
        assertEquals(350000, SettingsStore.getInstance().getMaxBitrate(rig.ctx));
        assertTrue(rig.runUntil(() -> !p.isAdaptiveQuality()));
        // AUTO_QUALITY brings adaptive selection back.
        p.setSelectedTracks(new Track[]{Track.AUTO_QUALITY});
        assertTrue(rig.runUntil(p::isAdaptiveQuality));
        p.setSelectedTracks(new Track[]{Track.CAPTIONS_OFF});
        assertTrue(rig.runUntil(() -> !selected(p, 3)));

        p.setPlaybackSpeed(1.5f);
        assertTrue(rig.runUntil(() -> rig.has("speed 1.5")));
        assertEquals(1.5f, p.getPlaybackSpeed(), 0);

        // The seek is saved for vid1 as the string 2000, together with a non-null second value.
        p.seekTo(2000);
        OfflineManager store = OfflineManager.getInstance(rig.ctx);
        assertTrue(rig.runUntil(() -> store.getStoredPosition("vid1") != null));
        assertEquals("2000", store.getStoredPosition("vid1").first);
        assertNotNull(store.getStoredPosition("vid1").second);
    }

    private static Object field(Object o, Class<?> c, String name) throws Exception {
        // getDeclaredField sees only fields declared on c itself, so callers name
        // AbstractPlaybackEngine rather than DashPlayer; setAccessible opens private ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static boolean selected(DashPlayer p, int type) {
        // True when any selected track has the given type; an empty selection gives false.
        for (Track t : p.getSelectedTracks()) if (t.type == type) return true;
        return false;
    }

    @Test
    public void resumesFromTheStoredPositionUnlessTooCloseToTheEnd() throws Exception {
        // duration 10 s in the metadata: 2.5 s is resumed, 6 s leaves less than 5 s and starts at 0
        for (int stored : new int[]{2500, 6000}) {
            // Stored before the session is made; restore is turned on below.
            OfflineManager.getInstance(rig.ctx).savePosition("vid1", String.valueOf(stored));
            PlaybackSession session = rig.offline();
            session.params.restoreEnabled = true;
            List<Long> seeks = new CopyOnWriteArrayList<>();
            // The seek listener is set on the created player before load, so the first seek is
            // caught.
            rig.create().setSeekListener(seeks::add);
            DashPlayer p = rig.load(session);
            assertTrue(rig.runUntil(() -> !seeks.isEmpty() && rig.has("started")));
            // Both stored values reach the seek listener exactly once, yet the position asserted
            // below is 2500 in one case and 0 in the other; the player stays paused either way.
            assertEquals(Collections.singletonList((long) stored), seeks);
            assertFalse(p.getPlayWhenReady());
            // Allows 100 ms either side.
            assertEquals(stored == 2500 ? 2500 : 0, p.getCurrentTime(), 100);
        }
    }

    @Test
    public void searchesTheSelectedCaptionTrack() throws Exception {
        DashPlayer p = rig.load(rig.online(true));
        assertTrue(rig.runUntil(() -> rig.has("started") && selected(p, 3)));
        String base = rig.server.baseUrl();
        // en.vtt has one cue matching LINE in any case; the manifest is not WebVTT; xhttp is an
        // unknown scheme; and the IPv6 scope names no interface.
        Object[][] cases = {
                {base + "/dash/en.vtt", "[Second line]"},
                {base + "/dash/manifest.mpd", "UNABLE_TO_PARSE_CAPTION_FILE"},
                {"xhttp://127.0.0.1/en.vtt", "INVALID_FILE_URL"},
                {"http://[::1%nosuchif]/en.vtt", "NETWORK_ERROR"},
        };
        for (Object[] c : cases) {
            // Replacing entry 0 points the next search at each case's URL without loading a new
            // session.
            p.captionTracks.set(0, new CaptionTrack((String) c[0], "en", 1, "English", "subtitles"));
            assertEquals(c[0].toString(), c[1], search(p));
        }
        p.setSelectedTracks(new Track[]{Track.CAPTIONS_OFF});
        assertTrue(rig.runUntil(() -> !selected(p, 3)));
        // With no caption track selected, the search reports an error instead of reading any file.
        assertEquals("CAPTION_NOT_SELECTED", search(p));
    }

    /**
     * Returns the first callback's result: the found texts as a list string, or the error as a
     * string.
     */
    private String search(DashPlayer p) throws InterruptedException {
        List<String> result = new CopyOnWriteArrayList<>();
        p.searchCaptions("LINE", new CaptionListener() {
            @Override
            public void onCaptionsFound(List<Caption> captions) {
                List<String> texts = new ArrayList<>();
                for (Caption c : captions) texts.add(c.getText());
                result.add(texts.toString());
            }

            @Override
            public void onSearchError(SearchError error) {
                result.add(String.valueOf(error));
            }
        });
        // The wait result is ignored; if no callback came, get(0) throws
        // IndexOutOfBoundsException.
        rig.runUntil(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void sendsStatsAndEventsToTheAnalyticsServer() throws Exception {
        DashPlayer p = rig.load(rig.online(false));
        assertTrue(rig.runUntil(() -> rig.has("started")));
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS); // the 15 s heartbeat
        // stop() must lead to a stop event, and, with the heartbeat, to at least two stats posts
        // in all.
        p.stop();
        assertTrue(rig.runUntil(() -> rig.server.received("/analytics/stats").size() >= 2
                && rig.server.received("/analytics/events").toString().contains("\"stop\"")));
        String events = rig.server.received("/analytics/events").toString();
        // The events posted over the run include started and tracks, and the first stats post
        // carries a playhead.
        assertTrue(events, events.contains("\"started\"") && events.contains("\"tracks\""));
        assertTrue(rig.server.received("/analytics/stats").get(0).contains("\"playhead\""));
    }

    @Test
    public void mapsEachFailureToItsCode() throws Exception {
        String base = rig.server.baseUrl();
        // Copies the bundled dash files into a temp root, leaving out init-2.m4s, so noAudio
        // serves the same manifest with that one file missing.
        File root = Files.createTempDirectory("dash").toFile();
        new File(root, "dash").mkdir();
        for (File f : new File("src/test/resources/dash").listFiles()) {
            if (!f.getName().equals("init-2.m4s")) Files.copy(f.toPath(), new File(root, "dash/" + f.getName()).toPath());
        }
        StandInServer noAudio = StandInServer.start(root);
        PlaybackSession offlineMissing = rig.offline();
        // Offline info that points at a manifest path that does not exist.
        offlineMissing.offlineInfo = "{\"ext_manf\":\"/no/such/manifest.mpd\",\"ext_k\":\"a2V5\"}";
        // Each case gives an input and the expected loadError with its code and second number.
        // That number is 404 for the missing manifest and the missing file on noAudio, and -1 for
        // the broken JSON, the licence URL off the /license/wv/ path, and the missing offline
        // manifest.
        Object[][] cases = {
                {"{", "loadError 3100 -1"},
                {rig.metadata(base + "/dash/manifest.mpd", base + "/license/lic", null), "loadError 4101 -1"},
                {rig.metadata(base + "/dash/missing.mpd", base + "/license/wv/lic", null), "loadError 5132 404"},
                {rig.metadata(noAudio.baseUrl() + "/dash/manifest.mpd", base + "/license/wv/lic", null), "loadError 5112 404"},
                {offlineMissing, "loadError 5161 -1"},
        };
        for (Object[] c : cases) {
            // Sessions are loaded as they are; a string replaces the metadata of a fresh online
            // session.
            PlaybackSession s = c[0] instanceof PlaybackSession ? (PlaybackSession) c[0] : rig.online(false);
            if (c[0] instanceof String) s.metadata = (String) c[0];
            rig.load(s);
            assertTrue(c[1] + " " + rig.events, rig.runUntil(() -> rig.has((String) c[1])));
        }
        noAudio.stop();

        // a start that fails
        DashPlayer p = rig.create();
        p.sessionData = rig.online(false);
        // Message 2 is fed straight to handleMessage, with the session set directly and no load(),
        // and must end in loadError 6101.
        p.handleMessage(p.handler.obtainMessage(2));
        assertTrue(rig.runUntil(() -> rig.has("loadError 6101")));

        // a licence server's 2036 resets the SDK and asks the app to retry instead of failing
        List<Intent> retries = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(rig.ctx).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                retries.add(intent);
            }
        }, new IntentFilter("vdo-action-retry-playback"));
        // A marker in the SDK state preferences; its removal shows that the reset happened.
        rig.ctx.getSharedPreferences("aegis_sdk_state", 0).edit().putString("k", "v").commit();
        Player.Listener listener = (Player.Listener) field(p, AbstractPlaybackEngine.class, "playerEventListener");
        // Builds a failed licence request the way Media3 wraps it: a renderer exception around a
        // DrmSessionException around a MediaDrmCallbackException, whose cause is the given
        // throwable. It is then sent to the engine's listener.
        Consumer<Throwable> drmFailure = cause -> listener.onPlayerError(ExoPlaybackException.createForRenderer(
                new DrmSession.DrmSessionException(new MediaDrmCallbackException(new DataSpec(android.net.Uri.EMPTY),
                        android.net.Uri.EMPTY, Collections.emptyMap(), 0, cause), 6007),
                "r", 0, null, 4, false, 6007));
        // Expects one retry broadcast, the marker gone, and neither a player error nor loadError
        // 2036.
        drmFailure.accept(new LicenseCallback.LicenseException(LicenseCallback.RequestType.KEY, 2036, "again", 200, null));
        assertTrue(rig.runUntil(() -> retries.size() == 1));
        assertFalse(rig.ctx.getSharedPreferences("aegis_sdk_state", 0).contains("k"));
        assertFalse(rig.has("playerError") || rig.has("loadError 2036"));

        // expired keys are retried once; expiring again before ready is an error
        drmFailure.accept(new KeysExpiredException());
        drmFailure.accept(new KeysExpiredException());
        assertTrue(rig.runUntil(() -> rig.has("playerError 6187")));
        // Both failures together produce only one playerError.
        assertEquals(1, rig.events.stream().filter(e -> e.startsWith("playerError")).count());
    }

    @Test
    public void blocksPlaybackWhileUsbDebuggingIsOnUnlessDisabled() throws Exception {
        // ADB_ENABLED stays 1 for the rest of this test.
        Settings.Global.putInt(rig.ctx.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        DashPlayer p = rig.load(rig.online(false));
        assertTrue(rig.runUntil(() -> rig.has("playerError 1202")));
        assertTrue(p.isStopped);

        PlaybackSession allowed = rig.online(false);
        // With skipDebugMonitor set, the same ADB state still lets playback start.
        allowed.params.skipDebugMonitor = true;
        rig.load(allowed);
        assertTrue(rig.runUntil(() -> rig.has("started")));
        // Marking the app debuggable lets a plain session start as well.
        rig.ctx.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        rig.load(rig.online(false));
        assertTrue(rig.runUntil(() -> rig.has("started")));
        assertFalse(rig.has("playerError"));
    }

    @Test
    public void playsOfflineAndStopsReleasesAndDestroys() throws Exception {
        PlaybackSession session = rig.offline();
        // One cue from 0 to 1500 with the text Hi, given base64 encoded.
        session.subtitleData = Rig.b64("[{\"startTime\":0,\"endTime\":1500,\"text\":\"Hi\"}]");
        List<SubtitleCue[]> cues = new CopyOnWriteArrayList<>();
        // The cue listener is set on the created player before load.
        rig.create().setCueListener(cues::add);
        DashPlayer p = rig.load(session);
        assertTrue(rig.runUntil(() -> rig.has("started") && !cues.isEmpty()));
        assertEquals("Hi", cues.get(0)[0].text);
        // the stored licence's durations are read before playing (none here: -1)
        assertTrue(rig.runUntil(() -> rig.server.received("/analytics/events").toString().contains("licenseDuration")));
        // and the licence helper that read them is released
        assertTrue(rig.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("ExoPlayer:OfflineLicenseHelper"))));

        p.stop();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // the position saving stopped with it
        p.resolveResumePosition(new ServerTime(0, 0)); // a resume queued before stop() finds no session
        // After stop, the player stays stopped, has no caption state, and the stored licence entry
        // lic_vid1 in aegis_offline records onStop as true.
        assertTrue(p.isStopped);
        assertEquals(null, p.getCaptionState());
        assertTrue(rig.ctx.getSharedPreferences("aegis_offline", 0).getString("lic_vid1", "").contains("\"onStop\":true"));
        rig.events.clear();
        // Kept so the test can check that loading again released this ExoPlayer.
        Object first = field(p, AbstractPlaybackEngine.class, "exoPlayer");
        p.load(rig.offline()); // a stopped player takes the next session
        assertTrue(rig.runUntil(() -> rig.has("started")));
        assertTrue(((ExoPlayer) first).isReleased());

        p.release();
        rig.events.clear();
        p.load(rig.offline()); // a released one does not start again
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(rig.has("started"));
        // After destroy, asking the player to play records no state event.
        p.destroy();
        rig.player = null;
        p.setPlayWhenReady(true);
        assertFalse(rig.has("state"));
    }
}
