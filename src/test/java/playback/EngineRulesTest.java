/*
 * Checks three contracts, each with a table of inputs and expected results. The first is how
 * DashPlayer.mapPlaybackError turns an ExoPlaybackException into a PlaybackError's code, message
 * and HTTP detail code. The second is how DashPlayer.resolveResumePosition picks a start position
 * from stored, server, parameter and session values. The third is how Logger packs renderer, group
 * and track indexes into one Track id. Each test takes its player from the Rig field, and tearDown
 * closes it. The helper methods build exceptions in ExoPlayer's layers (source, renderer, DRM
 * session around a licence callback failure), so rows can differ in one cause, path or status.
 */
package playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.media.MediaCodec;
import android.media.NotProvisionedException;
import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.ParserException;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.KeysExpiredException;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

import config.ErrorMessages;
import model.CastMediaConfig;
import model.Track;
import offline.OfflineManager;
import util.Logger;

/** The rules the player's jobs rest on: error codes, resume positions, track ids. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    /**
     * JUnit 4 makes a new instance of the test class for each test method, so every test gets its
     * own Rig: codecs registered again, a server on a new port and an empty event list.
     */
    private final Rig rig = new Rig();

    @After
    public void tearDown() {
        // Stops and destroys the last player and shuts the server down; without it each test would
        // leave a server listening on loopback.
        rig.close();
    }

    /**
     * The file name matters to the expected codes: the same 404 is expected as 5132 for
     * manifest.mpd but as 5112 for seg-0-1.m4s, so a row chooses the path to pick manifest or
     * segment handling.
     */
    private static DataSpec spec(String path) {
        return new DataSpec(Uri.parse("http://127.0.0.1/dash/" + path));
    }

    private static ExoPlaybackException source(IOException e) {
        return ExoPlaybackException.createForSource(e, 2000);
    }

    /**
     * The status goes into the exception and, per the table, must come back as info.detailCode;
     * only these rows expect an HTTP status there, and every other row expects -1.
     */
    private static ExoPlaybackException http(int status, String path) {
        return source(new HttpDataSource.InvalidResponseCodeException(status, null, null,
                Collections.emptyMap(), spec(path), new byte[0]));
    }

    private static ExoPlaybackException renderer(Throwable e) {
        // Name, index, format support, recoverability and error code are the same for every
        // renderer row, so any difference in the expected code has to come from the cause passed
        // in.
        return ExoPlaybackException.createForRenderer(e, "r", 0, null, 4, false, 6000);
    }

    private static ExoPlaybackException drm(Throwable callbackCause) {
        // The cause sits two wrappers deep, in a MediaDrmCallbackException inside a
        // DrmSessionException; rows with these same wrappers expect 2005, 6178, 5152, 2039 and
        // 6187, so the mapper must look through both layers to the cause.
        return renderer(new DrmSession.DrmSessionException(new MediaDrmCallbackException(spec("lic"),
                Uri.EMPTY, Collections.emptyMap(), 0, callbackCause), 6000));
    }

    /**
     * The licence failure carries an InvalidResponseCodeException of the same status as its cause.
     * The table expects PROVISION with 403 to give 6178 and KEY with 500 to give 5152, and -1 as
     * detail code for both, although an HTTP status is inside.
     */
    private static LicenseCallback.LicenseException refused(LicenseCallback.RequestType type, int status) {
        return new LicenseCallback.LicenseException(type, 0, null, status, new HttpDataSource.InvalidResponseCodeException(status, null, null,
                Collections.emptyMap(), spec(""), new byte[0]));
    }

    @Test
    public void mapsPlayerErrorsToCodesAndMessages() throws Exception {
        DashPlayer p = rig.create();
        // The session's params are handed to the LicenseCallback built below.
        p.sessionData = rig.online(false);
        // the stand-in licence server's refusal, as the licence callback reports it
        String licence = rig.server.baseUrl() + "/license";
        // The licence URL lies under /license, where StandInServer answers every POST with 403, so
        // the key request fails over a real HTTP exchange.
        LicenseCallback callback = new LicenseCallback(rig.ctx, false, true, p.sessionData.params, "token", licence,
                new HttpMediaDrmCallback(licence, true, new DefaultHttpDataSource.Factory().setUserAgent("test")), (r, t) -> { }, null);
        Throwable refusal = null;
        try {
            callback.executeKeyRequest(C.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest(new byte[]{1}, ""));
        } catch (MediaDrmCallbackException e) {
            // Only the cause is kept, because drm() puts its own MediaDrmCallbackException around
            // it. If the request returned normally, refusal would stay null and the first DRM row
            // would carry no cause.
            refusal = e.getCause();
        }
        // Each row holds the exception, the expected code and the expected info.detailCode. A
        // manifest 404 and 500 are expected as 5132 and 5133. An IllegalStateException is expected
        // as 6120 from a renderer, but as 6121 when it is an unexpected error with the message
        // "setSurface failed". A bare RuntimeException as an unexpected error is expected as 6101.
        Object[][] cases = {
                {http(404, "manifest.mpd"), 5132, 404}, {http(500, "manifest.mpd"), 5133, 500},
                {http(404, "seg-0-1.m4s"), 5112, 404}, {http(503, "seg-0-1.m4s"), 5113, 503},
                {source(new HttpDataSource.HttpDataSourceException(spec("seg-0-1.m4s"), 2001, 1)), 5114, -1},
                {source(ParserException.createForMalformedManifest("bad", null)), 6130, -1},
                {source(new IOException("other")), 5110, -1},
                {drm(refusal), 2005, -1},
                {drm(refused(LicenseCallback.RequestType.PROVISION, 403)), 6178, -1},
                {drm(refused(LicenseCallback.RequestType.KEY, 500)), 5152, -1},
                {drm(new LicenseCallback.LicenseException(LicenseCallback.RequestType.KEY, 2039, "from server", 200, null)), 2039, -1},
                {drm(new KeysExpiredException()), 6187, -1},
                {renderer(new DrmSession.DrmSessionException(new NotProvisionedException("np"), 6002)), 1253, -1},
                {renderer(new MediaCodec.CryptoException(2, "expired")), 6191, -1},
                {renderer(new MediaCodecRenderer.DecoderInitializationException(new Format.Builder().build(), null, false, 4001)), 6122, -1},
                {renderer(new IllegalStateException()), 6120, -1},
                {ExoPlaybackException.createForUnexpected(new IllegalStateException("setSurface failed"), 1000), 6121, -1},
                {ExoPlaybackException.createForUnexpected(new RuntimeException(), 1000), 6101, -1},
        };
        for (Object[] c : cases) {
            PlaybackError e = p.mapPlaybackError((ExoPlaybackException) c[0]);
            assertEquals(c[1], e.code);
            // Code 2039 is the one whose message comes from the server: the row's LicenseException
            // holds "from server", and that text must reach the PlaybackError unchanged. Every
            // other code must carry ErrorMessages.forCode for that code.
            assertEquals(e.code == 2039 ? "from server" : ErrorMessages.forCode(e.code), e.message);
            assertEquals(c[2], e.info.detailCode);
        }
    }

    @Test
    public void resolvesTheResumePosition() throws Exception {
        DashPlayer p = rig.create();
        p.drmSettings = new CastMediaConfig();
        // stored, its age (ms), server position and max age, restore, params position, restorePosition -> position, pending
        Object[][] cases = {
                {null, 0L, 30000L, 0L, false, -1, 0, 0, false},
                {null, 0L, 30000L, 0L, true, -1, 0, 30000, true},
                {"12000", 0L, 30000L, 86400000L, true, -1, 0, 12000, true},
                {"12000", 20L, 30000L, 10L, true, -1, 0, 30000, true},
                {"12000", 20L, 30000L, 0L, true, -1, 0, 12000, true},
                {"bad", 0L, 30000L, 0L, true, -1, 0, -1, true},
                {"12000", 0L, 30000L, 0L, true, 5000, 0, 5000, false},
                {"12000", 0L, 30000L, 0L, false, 5000, 7000, 7000, false},
        };
        // Row 0 has restore off and nothing stored, and expects 0 with nothing pending. Row 1
        // turns restore on and falls back to the server's 30000. Row 2 keeps the stored 12000
        // under a one-day max age. Row 3 ages 12000 by 20 ms past a 10 ms max age and falls back
        // to 30000. Row 4 is the same with max age 0 and keeps 12000, so 0 means no limit. An
        // unparsable "bad" gives -1. A params position of 5000 beats the stored one, and a session
        // restorePosition of 7000 beats that; in both cases nothing is pending.
        for (int i = 0; i < cases.length; i++) {
            Object[] c = cases[i];
            // Saved positions outlive a row (the check after the loop still reads m0's), so each
            // row saves under its own media id, "m" plus its index, to keep an earlier row's
            // position out.
            PlaybackSession s = rig.online(false);
            s.params.mediaId = "m" + i;
            s.params.restoreEnabled = (Boolean) c[4];
            s.params.resumePosition = (Integer) c[5];
            s.restorePosition = (Integer) c[6];
            p.sessionData = s;
            if (c[0] != null) OfflineManager.getInstance(rig.ctx).savePosition("m" + i, (String) c[0]);
            // The age column is made by a real sleep between saving and resolving; rows 3 and 4
            // sleep 20 ms against max ages of 10 ms and 0.
            Thread.sleep((Long) c[1]);
            p.resolveResumePosition(new ServerTime((Long) c[2], (Long) c[3]));
            assertEquals("case " + i, c[7], p.resumePosition);
            assertEquals("case " + i, c[8], p.restorePending);
            // Drops whatever the resolve queued on the player's handler, so no callback from one
            // row runs while a later row is being set up.
            p.handler.removeCallbacksAndMessages(null);
        }
        // with nothing stored, the server position is kept as the stored one
        assertEquals("30000", OfflineManager.getInstance(rig.ctx).getStoredPosition("m0").first);
    }

    @Test
    public void trackIdsCarryRendererGroupAndTrackIndex() throws Exception {
        Format format = new Format.Builder().build();
        // Each triple is packed into one id and read back. The values 2000, 999 and 999 are large
        // in each position, so a field that spilled into its neighbour would change another
        // read-back index.
        for (int[] idx : new int[][]{{0, 0, 0}, {1, 0, 2}, {3, 12, 999}, {2000, 999, 7}}) {
            int id = Logger.createTrack(idx[0], idx[1], idx[2], 2, format).id;
            assertEquals(idx[0], Logger.rendererIndexOf(id));
            assertEquals(idx[1], Logger.groupIndexOf(id));
            assertEquals(idx[2], Logger.trackIndexOf(id));
        }
        // The captions-off choice must not decode to any renderer: its id reads back as renderer
        // -1.
        assertEquals(-1, Logger.rendererIndexOf(Track.CAPTIONS_OFF.id));
        // choices stay themselves in a session passed on as Serializable
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(Track.AUTO_QUALITY);
        }
        // assertSame rather than assertEquals: reading the constant back from bytes must give the
        // very same object, so identity comparisons with Track.AUTO_QUALITY still hold after a
        // session is serialized.
        assertSame(Track.AUTO_QUALITY, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
    }
}
