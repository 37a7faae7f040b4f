/*
 * Plays DASH content online, from an offline manifest with a stored key, or from a finished
 * download, and maps playback failures to numeric codes. onLoad must run first: it reads the
 * session metadata and fills manifestPath, licenseUrl, offlineKeyBytes and downloadRequest, builds
 * captionState and the cast config, then posts MSG_START. createMediaSource and the DRM manager
 * builders later read those fields to choose between a streaming source and a download-backed
 * source. License responses on the online path come back through eventListener into
 * handleSessionResponse, which posts the resume position to sessionLiveData. stop clears the
 * per-session fields so the next load starts empty.
 */
package playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.DeniedByServerException;
import android.media.MediaCodec;
import android.media.MediaCryptoException;
import android.media.MediaDrm;
import android.media.MediaDrmResetException;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;

import androidx.media3.exoplayer.dash.DashMediaSource;

import analytics.AnalyticsSink;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;

import config.ErrorMessages;
import core.MetadataParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLHandshakeException;

import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DummyExoMediaDrm;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.KeysExpiredException;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;

import model.CaptionState;
import model.CaptionTrack;
import model.CastMediaConfig;

import offline.DrmUtils;

import params.PlaybackParams;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.offline.DownloadRequest;

import state.SdkState;

import storage.DownloadStatus;

import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.source.MergingMediaSource;
import androidx.media3.exoplayer.source.SingleSampleMediaSource;

import offline.OfflineManager;

import util.Logger;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.ParserException;
import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;

/**
 * DASH player on top of AbstractPlaybackEngine. A session response supplies the manifest path, license URL
 * and optional offline key or download config. From these it builds the media source with a DRM
 * session manager and turns player errors into numeric codes with messages.
 */
public final class DashPlayer extends AbstractPlaybackEngine {

    /**
     * One static manager is shared by every instance. installCookieHandler makes it the process
     * default only when no default exists yet, and ACCEPT_ORIGINAL_SERVER keeps only cookies set
     * by the host that served the response.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * On the offline path this is a local file path, on the streaming path a URL, and for download
     * playback an empty string because the source comes from downloadRequest instead.
     */
    private String manifestPath;
    private String licenseUrl;
    /**
     * Holds the decoded offline key. onLoad sets it only for offline playback that is not from a
     * download; createOfflineDrmSessionManager and onPreparePlayback read it.
     */
    private byte[] offlineKeyBytes;
    private DownloadRequest downloadRequest;

    /**
     * Passed only to the online LicenseCallback, so license responses reach handleSessionResponse
     * only on the online path.
     */
    private final LicenseCallback.ResponseListener eventListener = this::handleSessionResponse;

    public DashPlayer(Context appContext, SurfaceView surfaceView, AnalyticsSink analyticsSink) {
        super(appContext, surfaceView, analyticsSink);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    @Override
    public void stop() {
        super.stop();
        // Runs after super.stop, so values from a finished session cannot leak into the next
        // onLoad, which sets only some of these fields on each path.
        manifestPath = null;
        licenseUrl = null;
        offlineKeyBytes = null;
        downloadRequest = null;
    }

    @Override
    protected void onPreparePlayback() {
        // Both values stay -1 when the lookup throws, and the -1 values are then reported as they
        // are.
        OfflineLicenseHelper manager = null;
        long remaining = -1;
        long playback = -1;
        try {
            manager = OfflineLicenseHelper.newWidevineInstance(licenseUrl,
                    new DefaultHttpDataSource.Factory().setUserAgent("VdoDash"),
                    new DrmSessionEventListener.EventDispatcher());
            // Per the library, first is the license time left and second the playback time left,
            // both in seconds.
            Pair<Long, Long> licenseDurationRemainingSec = manager.getLicenseDurationRemainingSec(offlineKeyBytes);
            remaining = licenseDurationRemainingSec.first;
            playback = licenseDurationRemainingSec.second;
            Logger.debug("VdoDash", "lic rem " + remaining + ", playback " + playback);
        } catch (Exception ex) {
            Logger.error("VdoDash", Log.getStackTraceString(ex));
        } finally {
            // Releasing in finally frees the helper's DRM resources even when the duration query
            // throws.
            if (manager != null) manager.release();
        }
        // A separate try keeps an analytics failure from escaping prepare.
        try {
            AnalyticsReporter.reportLicenseDuration(analyticsSink, remaining, playback);
        } catch (Exception ex) {
            Logger.error("VdoDash", Log.getStackTraceString(ex));
        }
    }

    /**
     * Casts the error to ExoPlaybackException, so any other type throws ClassCastException. Its
     * type picks the pool: source, renderer, anything else is unexpected. Each pool reads its cause
     * through a different accessor.
     */
    @Override
    protected PlaybackError mapPlaybackError(PlaybackException error) {
        ExoPlaybackException exoError = (ExoPlaybackException)error;
        final int errorPool = exoError.type;
        final String errorPoolName;
        if (errorPool == ExoPlaybackException.TYPE_SOURCE) {
            errorPoolName = "source";
        } else if (errorPool == ExoPlaybackException.TYPE_RENDERER) {
            errorPoolName = "renderer";
        } else {
            errorPoolName = "unexpected";
        }

        int resultErrorCode;
        // Stays -1 unless the cause is an InvalidResponseCodeException, which sends a
        // response-less HTTP failure to the catch-all codes below.
        int resultHttpCode = -1;
        // When set, this server-supplied text replaces the message looked up for the code.
        String resultDrmJsonError = null;
        String requestUrl = null;
        Exception cause = null;

        if (errorPool == ExoPlaybackException.TYPE_SOURCE) {
            cause = exoError.getSourceException();
            if (cause instanceof DrmSession.DrmSessionException) {
                final DrmSession.DrmSessionException drmException =
                        (DrmSession.DrmSessionException) cause;
                Pair<Integer, String> drmErrorInfo = getDrmErrorInfo(drmException);
                resultErrorCode = drmErrorInfo.first;
                resultDrmJsonError = drmErrorInfo.second;
            } else if (cause instanceof HttpDataSource.HttpDataSourceException) {
                try {
                    requestUrl = ((HttpDataSource.HttpDataSourceException) cause)
                            .dataSpec.uri
                            .toString();
                } catch (NullPointerException ignore) {
                    // request url unavailable
                }
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    final HttpDataSource.InvalidResponseCodeException httpResponseException =
                            (HttpDataSource.InvalidResponseCodeException) cause;
                    resultHttpCode = httpResponseException.responseCode;
                }
                // A URL containing "mpd" picks the 513x group, any other URL the 511x group. For
                // example, a 404 on a .mpd URL gives 5132, a 503 on a segment gives 5113, and no
                // status (-1) gives 5130 or 5114.
                if (requestUrl != null && requestUrl.contains("mpd")) {
                    if (resultHttpCode >= 400 && resultHttpCode < 500) {
                        resultErrorCode = 5132;
                    } else if (resultHttpCode >= 500 && resultHttpCode < 600) {
                        resultErrorCode = 5133;
                    } else {
                        resultErrorCode = 5130;
                    }
                } else {
                    if (resultHttpCode >= 400 && resultHttpCode < 500) {
                        resultErrorCode = 5112;
                    } else if (resultHttpCode >= 500 && resultHttpCode < 600) {
                        resultErrorCode = 5113;
                    } else {
                        resultErrorCode = 5114;
                    }
                }
            } else if (cause instanceof ParserException) {
                resultErrorCode = 6130;
            } else if (sessionData.params.offline && !sessionData.forceOnline) {
                resultErrorCode = mapSourceErrorCode(cause);
            } else {
                resultErrorCode = 5110;
            }
        } else if (errorPool == ExoPlaybackException.TYPE_RENDERER) {
            cause = exoError.getRendererException();
            if (cause instanceof DrmSession.DrmSessionException) {
                final DrmSession.DrmSessionException drmException =
                        (DrmSession.DrmSessionException) cause;
                Pair<Integer, String> drmErrorInfo = getDrmErrorInfo(drmException);
                resultErrorCode = drmErrorInfo.first;
                resultDrmJsonError = drmErrorInfo.second;
            } else if (cause instanceof MediaCodec.CryptoException) {
                final MediaCodec.CryptoException cryptoException =
                        (MediaCodec.CryptoException) cause;
                resultErrorCode = mapCryptoErrorCode(cryptoException);
            } else if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                resultErrorCode = 6122;
            } else {
                resultErrorCode = 6120;
            }
        } else {
            cause = exoError.getUnexpectedException();
            // Below API 21 isSurfaceError is never called, so every unexpected error there gives
            // 6101.
            final boolean surfaceError = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isSurfaceError(cause);
            resultErrorCode = surfaceError ? 6121 : 6101;
        }

        // The cause's stack trace is stored only when a cause exists; otherwise the field is null.
        ErrorInfo info = new ErrorInfo(errorPoolName, resultHttpCode, requestUrl,
                                       cause != null ? Log.getStackTraceString(cause) : null);
        Logger.error("VdoDash", "epError: " + info.toString() + "--" + Log.getStackTraceString(exoError));
        // No fixed branch in this class yields 2036 or 2039, so they can only arrive as a license
        // server's own errorCode from getDrmErrorInfo. Both also clear the persisted SdkState.
        switch (resultErrorCode) {
            case 2036:
            case 2039:
                resetSdkState();
                SdkState.getInstance(appContext).clear();
                break;
            default:
                // sdk will continue
                break;
        }

        // A server JSON error message wins. Otherwise the message comes from ErrorMessages for the
        // chosen code.
        final String resultFinalMsg = resultDrmJsonError != null ?
                resultDrmJsonError : ErrorMessages.forCode(resultErrorCode);

        return new PlaybackError(resultErrorCode, resultFinalMsg, info);
    }

    @Override
    protected MediaSource createMediaSource(DataSource.Factory sourceFactory,
                                        MediaSourceEventListener mediaSourceEventListener, Handler eventHandler, String userAgent) {
        // This uri is used only by the streaming branch below. The offline path turns the stored
        // file path into a file Uri, and everything else is parsed as a URL.
        final Uri uri = sessionData.params.offline && !sessionData.forceOnline
                ? Uri.fromFile(new File(manifestPath)) : Uri.parse(manifestPath);
        // Built before the branch because both the DASH factory and DownloadHelper need the same
        // manager.
        final DrmSessionManager drmSessionManager = createDrmSessionManager(userAgent);
        MediaSource innerMediaSource;
        // && binds tighter than ||. The streaming DASH branch runs when neither offline nor
        // playFromDownload is set, when there is no download, or when forceOnline is set.
        // Otherwise the source is built from downloadRequest.
        if (!sessionData.params.offline && !sessionData.playFromDownload ||
                sessionData.download == null ||
                sessionData.forceOnline) {
            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(uri)
                    .setMimeType("application/dash+xml")
                    .build();
            // Every media item receives this one manager through passThroughDrmFactory. The
            // default provider is only a fallback when no manager exists.
            DashMediaSource.Factory dashMediaSourceFactory =
                    new DashMediaSource.Factory(sourceFactory)
                            .setDrmSessionManagerProvider(drmSessionManager != null
                                    ? (item -> passThroughDrmFactory(drmSessionManager, item))
                                    : new DefaultDrmSessionManagerProvider());
            innerMediaSource = dashMediaSourceFactory
                    .createMediaSource(mediaItem);
        } else {
            // In this branch captions come only from caption files found on disk.
            // onLoad does not parse captions from metadata for offline playback that is
            // not streaming.
            CacheDataSource.Factory cacheDataSourceFactory = DrmUtils.createDataSourceFactory(appContext, downloadRequest);
            innerMediaSource = DownloadHelper.createMediaSource(downloadRequest,
                    cacheDataSourceFactory, drmSessionManager);

            // keep only the caption files that exist on disk
            for (Pair track : DrmUtils.getCaptionFiles(downloadRequest)) {
                final String originalPath = (String) track.first;
                final CaptionTrack captionTrack = (CaptionTrack) track.second;
                final CaptionTrack safeTrack = new CaptionTrack(originalPath,
                        captionTrack.getLanguage(), captionTrack.getSelectionFlags(),
                        captionTrack.getLabel(), captionTrack.getKind());
                File subtitleFile = new File(originalPath);
                if (subtitleFile.exists()) {
                    captionTracks.add(safeTrack);
                }
            }
        }
        // The listener is attached to the inner source before any merge, so it sees events from
        // the main stream only.
        innerMediaSource.addEventListener(eventHandler, mediaSourceEventListener);

        // With no captions the inner source is returned as is and no merge happens.
        if (captionTracks.isEmpty()) {
            return innerMediaSource;
        }
        // Each caption becomes a WebVTT single-sample source with unknown duration. The inner
        // source sits at index 0, followed by the subtitles in captionTracks order; for example,
        // two captions give an array of three.
        try {
            List<MediaSource> subs = new ArrayList<>();
            for (CaptionTrack captionTrack : captionTracks) {
                Uri captionUrl = Uri.parse(captionTrack.getUrl());
                MediaItem.SubtitleConfiguration subtitle = new MediaItem.SubtitleConfiguration.Builder(captionUrl)
                        .setMimeType("text/vtt")
                        .setLanguage(captionTrack.getLanguage())
                        .setSelectionFlags(captionTrack.getSelectionFlags())
                        .build();
                MediaSource subtitleSource =
                        new SingleSampleMediaSource.Factory(
                                sourceFactory).createMediaSource(subtitle,
                                C.TIME_UNSET);
                subs.add(subtitleSource);
            }
            MediaSource[] mediaSources = new MediaSource[subs.size() + 1];
            mediaSources[0] = innerMediaSource;
            for (int i = 0; i < subs.size(); ++i) {
                mediaSources[i + 1] = subs.get(i);
            }
            MediaSource mediaSourceWithSubs = new MergingMediaSource(mediaSources);
            return mediaSourceWithSubs;
        } catch (Exception ex) {
            Logger.error("VdoDash", Log.getStackTraceString(ex));
        }

        return innerMediaSource;
    }

    /**
     * Only offline playback that is neither from a download nor streaming uses the stored offline
     * key. Everything else fetches licenses online with the given user agent.
     */
    private DrmSessionManager createDrmSessionManager(String userAgent) {
        if (sessionData.params.offline && !sessionData.playFromDownload && !sessionData.forceOnline) {
            return createOfflineDrmSessionManager(offlineKeyBytes, licenseUrl);
        }
        return createOnlineDrmSessionManager(userAgent, licenseUrl);
    }

    private DrmSessionManager createOnlineDrmSessionManager(String userAgent, String licenseUrl) {
        // The same scheme UUID is passed as the key and to the L3 provider, so both sides refer to
        // one DRM scheme.
        final UUID uuid = C.WIDEVINE_UUID;

        DefaultHttpDataSource.Factory httpDataSourceFactory =
                new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
        // Passing true makes licenseUrl override any license URL carried in the manifest.
        HttpMediaDrmCallback httpDrmCallback = new HttpMediaDrmCallback(licenseUrl,
                true, httpDataSourceFactory);

        // Null when the preference was never written.
        String href = getStoredHref();

        // forces L3 security when the metadata asks for it
        boolean forceL3 = sessionData.metadata != null &&
                Logger.isL3Required(sessionData.metadata);

        LicenseCallback licenseCallback = new LicenseCallback(appContext, false,
                true, sessionData.params,
                sessionData.licenseParam, licenseUrl,
                httpDrmCallback, eventListener, href);
        // When the metadata requires L3, the provider lambda sets the security level. Otherwise
        // FrameworkMediaDrm.DEFAULT_PROVIDER is used.
        final LicenseCallback.RetryPolicy retryPolicy = new LicenseCallback.RetryPolicy();
        // The retry policy governs how failed license loads are retried, and licenseCallback
        // performs the actual key requests.
        DrmSessionManager drmSessionManager =
                new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(
                        uuid, forceL3
                                ? (uuid1) -> createLevel3DrmSessionAlt(uuid, uuid1)
                                : FrameworkMediaDrm.DEFAULT_PROVIDER)
                .setLoadErrorHandlingPolicy(retryPolicy)
                .build(licenseCallback);
        return drmSessionManager;
    }

    private DrmSessionManager createOfflineDrmSessionManager(byte[] offlineKey, String licenseUrl) {
        UUID drmSchemeUuid = C.WIDEVINE_UUID;
        DefaultHttpDataSource.Factory httpDataSourceFactory =
                new DefaultHttpDataSource.Factory().setUserAgent("VdoDash");
        HttpMediaDrmCallback httpDrmCallback = new HttpMediaDrmCallback(licenseUrl,
                true, httpDataSourceFactory);
        // This callback gets no listener and no licenseParam, so handleSessionResponse never runs
        // on this path and no resume position is reported from license responses.
        LicenseCallback callback = new LicenseCallback(
                appContext, true, true,
                sessionData.params, null, licenseUrl,
                httpDrmCallback, null);

        // Because no license response will post a position, this seeds sessionLiveData with (0, 0)
        // on the main thread. reportInitialPosition leaves any value that is already set.
        new Handler(Looper.getMainLooper()).post(this::reportInitialPosition);

        boolean forceL3 = sessionData.metadata != null &&
                Logger.isL3Required(sessionData.metadata);
        // setMode with MODE_PLAYBACK and the stored key makes sessions restore the saved keys. The
        // library requires setMode before any session is acquired, so it stays right after build.
        DefaultDrmSessionManager drmSessionManager =
                new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(
                        drmSchemeUuid, forceL3
                                ? (uuid) -> createLevel3DrmSession(drmSchemeUuid, uuid)
                                : FrameworkMediaDrm.DEFAULT_PROVIDER).build(callback);
        // offline keys
        drmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, offlineKey);

        return drmSessionManager;
    }

    /**
     * Ignores mediaItem and returns the same manager for every item.
     */
    private static DrmSessionManager passThroughDrmFactory(DrmSessionManager manager, MediaItem mediaItem) {
        return manager;
    }

    /**
     * Used by the offline path. If creation throws UnsupportedDrmException, a DummyExoMediaDrm is
     * returned instead, so building the source does not fail.
     */
    private static ExoMediaDrm createLevel3DrmSession(UUID drmSchemeUuid, UUID uuid1) {
        try {
            FrameworkMediaDrm session = FrameworkMediaDrm.newInstance(drmSchemeUuid);
            session.setPropertyString("securityLevel", "L3");
            return session;
        } catch (UnsupportedDrmException e) {
            return new DummyExoMediaDrm();
        }
    }

    /**
     * Used by the online path. It ignores uuid1 and always opens drmSchemeUuid. If the scheme is
     * unsupported it returns a DummyExoMediaDrm, just like createLevel3DrmSession.
     */
    private static ExoMediaDrm createLevel3DrmSessionAlt(UUID drmSchemeUuid, UUID uuid1) {
        try {
            FrameworkMediaDrm session = FrameworkMediaDrm.newInstance(drmSchemeUuid);
            session.setPropertyString("securityLevel", "L3");
            return session;
        } catch (UnsupportedDrmException e) {
            return new DummyExoMediaDrm();
        }
    }

    /**
     * Maps the codec's crypto error code to a player code; for example, ERROR_KEY_EXPIRED gives
     * 6191, and any code not listed gives 6196.
     */
    private static int mapCryptoErrorCode(MediaCodec.CryptoException cryptoException) {
        int cryptoExceptionErrorCode = cryptoException.getErrorCode();
        switch (cryptoExceptionErrorCode) {
            case MediaCodec.CryptoException.ERROR_NO_KEY:
                return 6190;
            case MediaCodec.CryptoException.ERROR_KEY_EXPIRED:
                return 6191;
            case MediaCodec.CryptoException.ERROR_RESOURCE_BUSY:
                return 6192;
            case MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION:
                return 6193;
            case MediaCodec.CryptoException.ERROR_SESSION_NOT_OPENED:
                return 6194;
            default:
                return 6196;
        }
    }

    /**
     * For a FileDataSourceException the whole cause chain is searched for FileNotFoundException. Other exceptions
     * match only on the exact message. equals on the literal also handles a null message.
     */
    private int mapSourceErrorCode(Exception ex) {
        // look for a missing file anywhere in the cause chain
        boolean fileNotFound = false;
        if (ex instanceof FileDataSource.FileDataSourceException) {
            Throwable cause = ex;
            // The walk starts at ex itself, so a FileDataSourceException wrapping a
            // FileNotFoundException at any depth gives 5161, and any other FileDataSourceException
            // gives 5160.
            do {
                if (cause instanceof FileNotFoundException) {
                    fileNotFound = true;
                    break;
                }
                cause = cause.getCause();
            } while(cause != null);
        } else if ("PlaceholderDataSource cannot be opened".equals(ex.getMessage())) {
            fileNotFound = true;
        }
        if (fileNotFound) {
            return 5161;
        }
        return 5160;
    }

    /**
     * A missing title or duration throws JSONException to onLoad, which reports 3100; a missing
     * description becomes "NA".
     */
    private void parseMetadata(String metadataStr) throws JSONException {
        JSONObject metadata = new JSONObject(metadataStr);

        title = metadata.getString("title");
        description = metadata.has("description") ? metadata.getString("description") : "NA";
        // Duration is a string of seconds and becomes milliseconds: "125" gives 125000. A
        // non-numeric value throws NumberFormatException, which onLoad maps to 3100.
        // Int arithmetic only holds up to 2147483 seconds.
        maxPosition = Integer.parseInt(metadata.getString("duration")) * 1000;
    }

    /**
     * Fills the resume position and the annotation values from one license response. A failure in
     * the resume part is only reported and does not stop annotation handling, but JSON errors from
     * the annotation keys propagate to the caller.
     */
    private void parseResumeAndAnnotations(String metadataStr) throws UnsupportedEncodingException, JSONException {
        JSONObject metadata = new JSONObject(metadataStr);

        try {
            long syncDelta = 0;
            long resumeTime = 0;
            if (metadata.has("lastResumeTime")) {
                JSONObject lastResumeTimeData = metadata.getJSONObject("lastResumeTime");
                syncDelta = lastResumeTimeData.has("syncDelta") ?
                        lastResumeTimeData.getLong("syncDelta") : 0;
                // resumeTime arrives in seconds and becomes milliseconds, so 90 gives 90000;
                // syncDelta is kept unchanged.
                resumeTime = lastResumeTimeData.has("resumeTime") ?
                        lastResumeTimeData.getLong("resumeTime") * 1000 : 0;
            }
            // Final copies are needed because the lambda below captures them. With no
            // lastResumeTime both stay 0.
            final long resumeValue = resumeTime;
            final long syncValue = syncDelta;
            // Posted to the main looper. reportResumePosition sets the value only when none
            // exists, so the first response to arrive wins.
            new Handler(Looper.getMainLooper()).post(() ->
                    reportResumePosition(resumeValue, syncValue));
        } catch (Exception ex) {
            OfflineManager.getInstance(appContext).reportException(ex, null, true);
        }

        // handle annotation code
        if (metadata.has("annotationCode")) {
            handleSubtitleData(metadata.getString("annotationCode"));
        }
        if (metadata.has("reVerifyString")) {
            setDebugTag(metadata.getString("reVerifyString"));
        }
    }

    /**
     * Keeps everything before the first "/wv", so "a/b/wv/c" gives "a/b". A URL without "/wv"
     * throws IllegalArgumentException, which onLoad turns into 4101.
     */
    private static String trimBaseUrl(String url) {
        int trimIndex = url.indexOf("/wv");
        if (trimIndex < 0) {
            throw new IllegalArgumentException();
        }
        return url.substring(0, trimIndex);
    }

    /**
     * Runs in onLoad before MSG_START, so HttpURLConnection-based requests such as
     * DefaultHttpDataSource share the static cookie store. An existing default handler is never
     * replaced.
     */
    private void installCookieHandler() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(cookieManager);
        }
    }

    /**
     * The order of the checks matters. The API guards keep each class check to levels where the
     * class exists. MediaDrmCallbackException is unwrapped one level. For a LicenseException the status class and
     * request type pick the code: a key request with 404 gives 2005, any other request with 404
     * gives 6178.
     */
    private static Pair<Integer, String> getDrmErrorInfo(
            DrmSession.DrmSessionException errToInspect) {
        Throwable err = errToInspect.getCause();

        // A session exception without a cause falls back to 1250, the same code as an unknown
        // error.
        if (err == null) {
            return createErrorPair(1250);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && err instanceof NotProvisionedException) {
            // The device has not been provisioned.
            return createErrorPair(1253);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && err instanceof ResourceBusyException) {
            return createErrorPair(6161);
        }

        // Only one level is unwrapped. A callback exception whose cause is neither
        // KeysExpiredException nor LicenseException yields 1250.
        if (err instanceof MediaDrmCallbackException) {
            err = err.getCause();
            if (err instanceof KeysExpiredException) {
                return createErrorPair(6187);
            }
            if (err instanceof LicenseCallback.LicenseException) {
                final LicenseCallback.LicenseException sessionException =
                        (LicenseCallback.LicenseException) err;
                final boolean isKeyErr = sessionException.type ==
                        LicenseCallback.RequestType.KEY;
                final Throwable keySessionCause = err.getCause();
                if (keySessionCause instanceof HttpDataSource
                        .InvalidResponseCodeException) {
                    int responseCode =
                            ((HttpDataSource.InvalidResponseCodeException)keySessionCause)
                                    .responseCode;
                    // For example, a 403 on a key request gives 2005, while a 503 on any other
                    // request type gives 6179.
                    if (responseCode >= 400 && responseCode < 500) {
                        return isKeyErr? createErrorPair(2005): createErrorPair(6178);
                    }
                    if (responseCode >= 500 && responseCode < 600) {
                        return isKeyErr? createErrorPair(5152): createErrorPair(6179);
                    }
                    // A status outside 400 to 599, such as 302, gives 5153 for key requests and
                    // 6197 otherwise.
                    return isKeyErr? createErrorPair(5153): createErrorPair(6197);
                } else if (keySessionCause
                        instanceof SSLHandshakeException) {
                    return createErrorPair(5154);
                } else if (keySessionCause instanceof IOException) {
                    return isKeyErr? createErrorPair(5151): createErrorPair(6198);
                } else if (sessionException
                        .errorCode > 0) {
                    // error code and message supplied by the license server
                    return Pair.create(sessionException.errorCode,
                            sessionException.errorMessage);
                } else {
                    // When the cause carries no HTTP exception or server code, the status stored
                    // on the exception decides. A value of 0 or any status outside 400 to 599
                    // gives 5150 or 6177.
                    int responseCode = sessionException.responseCode;
                    if (responseCode >= 400 && responseCode < 500) {
                        return isKeyErr? createErrorPair(2005): createErrorPair(6178);
                    }
                    if (responseCode >= 500 && responseCode < 600) {
                        return isKeyErr? createErrorPair(5152): createErrorPair(6179);
                    }
                    return isKeyErr? createErrorPair(5150): createErrorPair(6177);
                }
            }
            return createErrorPair(1250);

        }
        if (err instanceof MediaCryptoException) {
            // An error occurred creating a MediaCrypto object.
            return createErrorPair(6163);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && err instanceof DeniedByServerException) {
            return createErrorPair(6164);
        }
        // The substrings are tried in order and the first match wins; a message matching none, or
        // a null message, gives 6156.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && err instanceof MediaDrm.MediaDrmStateException) {
            // An unexpected error occurred in the MediaDrm native code.
            String exMsg = err.getMessage();
            if (exMsg != null && exMsg.contains("Failed to get provision request")) {
                return createErrorPair(6176);
            }
            if (exMsg != null && exMsg.contains("Failed to handle provision response")) {
                return createErrorPair(6181);
            }
            if (exMsg != null && exMsg.contains("Failed to get key request")) {
                return createErrorPair(6166);
            }
            if (exMsg != null && exMsg.contains("Failed to handle key response")) {
                return createErrorPair(6172);
            }
            if (exMsg != null && exMsg.contains("Failed to restore keys")) {
                return createErrorPair(6186);
            }
            return createErrorPair(6156);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && err instanceof MediaDrmResetException) {
            // The media DRM session is invalid because of a reset of the DRM scheme.
            return createErrorPair(6157);
        }
        // MediaDrmStateException extends IllegalStateException, so this broader check must stay
        // after it. A "Media does not support uuid" message gives 1250, any other 6155.
        if (err instanceof IllegalStateException) {
            String exMsg = err.getMessage();
            if (exMsg != null && exMsg.contains("Media does not support uuid")) {
                return createErrorPair(1250);
            }
            return createErrorPair(6155);
        }

        // unknown error
        return createErrorPair(1250);
    }

    /**
     * Pairs the code with its message from ErrorMessages, so callers get the same text
     * mapPlaybackError would look up.
     */
    private static Pair<Integer, String> createErrorPair(int code) {
        return Pair.create(code, ErrorMessages.forCode(code));
    }

    /**
     * Reads from a private preferences file and returns null when no href was stored.
     */
    private String getStoredHref() {
        SharedPreferences preferences = appContext
                .getSharedPreferences("VdoZenPlayerSharedPreference", Context.MODE_PRIVATE);
        return preferences.getString("href", null);
    }

    private void handleSessionResponse(String responseStr, long requestTime) {
        // Drops responses that arrive after stop, so a late license reply cannot post a resume
        // position or analytics for a finished session.
        if (isStopped) {
            return;
        }

        // read resume position and annotation values
        try {
            // Each step has its own try, so a malformed resume block does not stop tags or the
            // request-time report.
            parseResumeAndAnnotations(responseStr);
        } catch (Exception ex) {
            Logger.error("VdoDash", Log.getStackTraceString(ex));
        }

        // read tags and report the request time
        try {
            JSONObject response = new JSONObject(responseStr);
            if (response.has("tags")) {
                AnalyticsReporter.reportTags(analyticsSink, response.getString("tags"));
            }
        } catch (Exception ex) {
            Logger.error("VdoDash", Log.getStackTraceString(ex));
        }
        // Reported whenever the player has not stopped, even if both parse steps failed.
        AnalyticsReporter.reportRequestTime(analyticsSink, requestTime);
    }

    private void reportInitialPosition() {
        // Seeds only an empty value, so a resume position that is already set is kept.
        if (sessionLiveData.getValue() == null) {
            sessionLiveData.setValue(new ServerTime(0, 0));
        }
    }

    private void reportResumePosition(long position, long syncDelta) {
        if (sessionLiveData.getValue() == null) {
            sessionLiveData.setValue(new ServerTime(
                    position, syncDelta));
        }
    }

    @Override
    protected void onLoad(PlaybackSession sessionResponse) {
        String rawLicenseUrl;
        try {
            // Runs first because any parse failure here must send 3100 and return before any field
            // or MSG_START is set.
            parseMetadata(sessionResponse.metadata);
            MetadataParser parser = new MetadataParser(sessionResponse.metadata);
            try {
                // Cleared on every load, so tracks from an earlier session never carry over.
                // Metadata captions are parsed only when not playing offline without forceOnline.
                captionTracks.clear();
                if (!(sessionResponse.params.offline && !sessionResponse.forceOnline)) {
                    parser.parseCaptions(captionTracks);
                }
            } catch (JSONException ex) {
                Logger.error("VdoDash", Log.getStackTraceString(ex));
            }

            if (!(sessionResponse.params.offline && !sessionResponse.forceOnline)) {
                // On the offline path manifestPath is left for the branch below to fill from
                // offlineInfo.
                manifestPath = parser.getStreamUrl("dash");
            }

            rawLicenseUrl = parser.getLicenseUrl();
        } catch (JSONException | NumberFormatException e) {
            Logger.error("VdoDash", Log.getStackTraceString(e));
            final int errCode = 3100;
            final String errMsg = ErrorMessages.forCode(errCode);
            final ErrorInfo cloneInfo = new ErrorInfo(e.getClass()
                    .getSimpleName(), -1, null, e.getMessage());
            PlaybackError info = new PlaybackError(errCode, errMsg, cloneInfo);
            handler.obtainMessage(MSG_NONFATAL_ERROR, info).sendToTarget();
            return;
        }

        // Offline or download playback that is not streaming. Downloads use a trimmed license URL
        // and an empty manifestPath, since the source comes from downloadRequest. Plain offline playback
        // uses the raw license URL, the "ext_manf" manifest, and a Base64 "ext_k" offline key.
        // Invalid Base64 throws IllegalArgumentException, which is caught here.
        if ((sessionResponse.params.offline ||
                sessionResponse.playFromDownload) &&
                !sessionResponse.forceOnline) {
            try {
                contentId = sessionResponse.params.mediaId;
                // Download playback trims the URL the same way streaming does, while plain offline
                // playback keeps the raw URL.
                licenseUrl = sessionResponse.playFromDownload ? trimBaseUrl(rawLicenseUrl) : rawLicenseUrl;
                manifestPath = sessionResponse.playFromDownload ? "" :
                        new JSONObject(sessionResponse.offlineInfo).getString("ext_manf");
                Download download = sessionResponse.download;
                // With no download, downloadRequest stays null, and createMediaSource then takes
                // the streaming branch because download is null.
                if (download != null) {
                    downloadRequest = download.request;
                }
                if (!sessionResponse.playFromDownload) {
                    final JSONObject offlineKeyData = new JSONObject(sessionResponse.offlineInfo);
                    offlineKeyBytes = Base64.decode(offlineKeyData.getString("ext_k"), Base64.DEFAULT);
                }
            } catch (JSONException | IllegalArgumentException | NullPointerException e) {
                Logger.error("VdoDash", Log.getStackTraceString(e));
                // Every failure on this path, including a missing offlineInfo
                // (NullPointerException), becomes a nonfatal 4101, and the method returns before
                // MSG_START.
                final int errCode = 4101;
                final String errMsg = ErrorMessages.forCode(errCode);
                final ErrorInfo cloneInfo = new ErrorInfo(e.getClass()
                        .getSimpleName(), -1, null, e.getMessage());
                PlaybackError info = new PlaybackError(errCode, errMsg, cloneInfo);
                handler.obtainMessage(MSG_NONFATAL_ERROR, info).sendToTarget();
                return;
            }
        } else {
            try {
                contentId = Logger.contentIdFrom(sessionResponse.params.playbackInfo);
                // Streaming always needs a "/wv" URL; otherwise trimBaseUrl throws and the load
                // ends with 4101.
                licenseUrl = trimBaseUrl(rawLicenseUrl);
            } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
                Logger.error("VdoDash", Log.getStackTraceString(e));
                final int errCode = 4101;
                final String errMsg = ErrorMessages.forCode(errCode);
                final ErrorInfo cloneInfo = new ErrorInfo(e.getClass()
                        .getSimpleName(), -1, null, e.getMessage());
                PlaybackError info = new PlaybackError(errCode, errMsg, cloneInfo);
                handler.obtainMessage(MSG_NONFATAL_ERROR, info).sendToTarget();
                return;
            }
        }
        Logger.debug("VdoDash", "[" + manifestPath + ", " + licenseUrl + "]");

        // Offline playback that is not forced online gets 2 here and every other case 1; the value
        // goes to CaptionState along with the metadata fields.
        final int maxRetries = sessionResponse.params.offline && !sessionResponse.forceOnline ? 2 : 1;
        captionState = new CaptionState(maxRetries, contentId,
                title, description, maxPosition);
        // install cookie manager
        installCookieHandler();
        // cast prepare
        try {
            MetadataParser parser =
                    new MetadataParser(sessionResponse.metadata);
            // Stays empty when there is no download, so the cast config is built without download
            // DRM data.
            String drmEncData = "";
            Download download = sessionResponse.download;
            if (download != null) {
                drmEncData = DownloadStatus
                        .getDrmData(download);
            }
            drmSettings = parser.buildCastConfig(sessionResponse.params.castSettings, drmEncData);
        } catch (Exception ex) {
            Logger.error("VdoDash", Log.getStackTraceString(ex));
            // Either path assigns drmSettings, so getConfig reflects this load even when building
            // the cast config fails.
            drmSettings = new CastMediaConfig();
        }
        // request playback preparation
        handler.obtainMessage(MSG_START).sendToTarget();
    }

    @Override
    public CastMediaConfig getConfig() {
        // Returns whatever onLoad last assigned; before any load it is the value the base class
        // holds.
        return drmSettings;
    }

}
