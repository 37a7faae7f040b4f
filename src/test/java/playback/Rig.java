/*
 * Sets up what a player test needs and keeps one DashPlayer at a time. The constructor registers
 * shadow codecs, starts a StandInServer on a root folder and points SettingsStore's API base URL
 * at it. online and offline build PlaybackSessions whose URLs lead to that server or to local
 * files, and create and load hand out players, each replacing the one before. The Rig listens to
 * each player and appends every callback to events as a short text line, which tests poll with has
 * while runUntil advances the main looper. close has to run last, since it leaves no player and
 * stops the server.
 */
package playback;

import android.content.Context;
import android.util.Base64;
import android.view.SurfaceView;

import androidx.test.core.app.ApplicationProvider;

import com.ralronia.aegis.player.PlaybackController;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import analytics.AnalyticsSink;
import model.ErrorDescription;
import model.Track;
import params.PlaybackParams;
import settings.SettingsStore;
import standin.StandInServer;
import testsupport.Media;

/** A DashPlayer as the player screen makes it, on the stand-in server, with its events recorded. */
final class Rig implements PlaybackController.PlaybackEventListener {

    final Context ctx = ApplicationProvider.getApplicationContext();
    final StandInServer server;
    /**
     * Copy-on-write, so has() can iterate while callbacks append without a
     * ConcurrentModificationException.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    DashPlayer player;
    /**
     * Whether the current player has already had load called; load uses it to give every load a
     * new player.
     */
    private boolean loaded;

    Rig(File root) {
        // Codecs go in before any player exists, so a player created later finds decoders for the
        // test stream.
        Media.registerCodecs();
        server = StandInServer.start(root);
        // Points the API base URL at this server, so any URL built from that base reaches
        // StandInServer.
        SettingsStore.setApiBaseUrl(ctx, server.baseUrl());
    }

    Rig() {
        // The default root is src/test/resources, relative to the working directory, the folder
        // holding the dash test stream.
        this(new File("src/test/resources"));
    }

    /** Metadata in the form the player and cast share; a null caption URL leaves captions out. */
    String metadata(String manifest, String license, String captionUrl) {
        // With a caption URL the JSON gains a one-element captions array (English subtitles,
        // marked default); with null the captions key is absent, not empty.
        return "{\"title\":\"Sample\",\"description\":\"d\",\"duration\":\"10\","
                + "\"dash\":{\"url\":\"" + manifest + "\"},\"license\":{\"url\":\"" + license + "\"}"
                + (captionUrl == null ? "" : ",\"captions\":[{\"url\":\"" + captionUrl
                + "\",\"lang\":\"en\",\"label\":\"English\",\"kind\":\"subtitles\",\"default\":true}]") + "}";
    }

    PlaybackSession online(boolean captions) {
        String b = server.baseUrl();
        PlaybackParams p = new PlaybackParams();
        p.mediaId = "vid1";
        // Manifest and captions are fetched by GET from files under the server's root; the licence
        // URL goes to /license, which the server refuses with 403.
        return new PlaybackSession(p, metadata(b + "/dash/manifest.mpd", b + "/license/wv/lic", captions ? b + "/dash/en.vtt" : null));
    }

    PlaybackSession offline() {
        PlaybackParams p = new PlaybackParams();
        p.mediaId = "vid1";
        p.offline = true;
        // The manifest URL is empty; offlineInfo gives ext_manf, the absolute path of the local
        // manifest, and ext_k, the Base64 of the text "keyset". The licence URL still points at
        // the server.
        PlaybackSession s = new PlaybackSession(p, metadata("", server.baseUrl() + "/license/wv/lic", null));
        s.offlineInfo = "{\"ext_manf\":\"" + new File("src/test/resources/dash/manifest.mpd").getAbsolutePath()
                + "\",\"ext_k\":\"" + b64("keyset") + "\"}";
        return s;
    }

    static String b64(String s) {
        // NO_WRAP keeps the output on one line; Base64.DEFAULT adds line breaks, which would end
        // up raw inside the JSON string.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** A new player; the one before it is stopped, released and destroyed. */
    DashPlayer create() {
        if (player != null) {
            player.stop();
            player.release();
            player.destroy();
        }
        // The event record and the loaded flag start over with each player, so has() sees only the
        // new player's events.
        events.clear();
        loaded = false;
        player = new DashPlayer(ctx, new SurfaceView(ctx), new AnalyticsSink(ctx));
        player.addPlaybackEventListener(this);
        return player;
    }

    DashPlayer load(PlaybackSession session) {
        // A player serves at most one load: if none exists or the current one has loaded, create()
        // replaces it first.
        if (player == null || loaded) create();
        loaded = true;
        player.load(session);
        return player;
    }

    /** Runs the main looper (and the clock) until done or 20 s of real time. */
    boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // 20 s of wall-clock time, not Robolectric time, bounds the wait.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass runs 20 ms of main-looper time, which moves the shadow clock, then sleeps
            // 2 ms so other threads, such as the server's, can progress. The last check decides
            // the result, so a condition met at the deadline still counts.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
        return done.getAsBoolean();
    }

    boolean has(String prefix) {
        // A prefix match: has("playerError 5132") matches "playerError 5132 404".
        for (String e : events) if (e.startsWith(prefix)) return true;
        return false;
    }

    Track track(int type, int bitrate) {
        // A negative bitrate matches any bitrate of the type; the first match in
        // getAvailableTracks order wins, and null means there is none.
        for (Track t : player.getAvailableTracks()) if (t.type == type && (bitrate < 0 || t.bitrate == bitrate)) return t;
        return null;
    }

    void close() {
        // create() stops, releases and destroys the current player and makes an empty new one,
        // which is destroyed at once, so no player remains; the server stops after it.
        create().destroy();
        server.stop();
    }

    @Override public void onPlaybackStarted(PlaybackParams params) { events.add("started"); }
    @Override public void onPlayerStateChanged(boolean playWhenReady, int state) { events.add("state " + playWhenReady + " " + state); }
    @Override public void onProgress(long position) { events.add("progress " + position); }
    @Override public void onTracksChanged(Track[] tracks, Track[] selected) { events.add("tracks " + tracks.length); }
    @Override public void onPlaybackSpeedChanged(float speed) { events.add("speed " + speed); }
    @Override public void onMediaEnded(PlaybackParams params) { events.add("ended"); }
    /**
     * Errors are recorded as code then HTTP status, for example "loadError 5132 404", so has() can
     * match on a prefix.
     */
    @Override public void onLoadError(PlaybackParams params, ErrorDescription e) { events.add("loadError " + e.errorCode + " " + e.httpStatusCode); }
    @Override public void onPlayerError(PlaybackParams params, ErrorDescription e) { events.add("playerError " + e.errorCode + " " + e.httpStatusCode); }
}
