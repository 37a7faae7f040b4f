/*
 * Plays one video session at a time through an ExoPlayer and leaves the media source, the error
 * mapping and the load and prepare hooks to subclasses. load() stores the session and restarts the
 * stats heartbeat and connectivity monitoring. A later MSG_START message on the main-looper
 * handler runs startPlayer, which builds a fresh track selector, data source, load control and
 * player. Player callbacks become messages on that handler, and handleCommonMessage passes them to
 * the registered PlaybackEventListeners and the analytics sink. Resume positions are resolved on a
 * worker thread and applied on the main thread, which then saves the position every five seconds.
 * stop() clears the per-session state, and destroy() ends the threads and drops the references.
 */
package playback;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;
import android.view.WindowManager;

import androidx.collection.ArraySet;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.cronet.CronetDataSource;

import offline.OfflineManager;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.Renderer;

import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.PlaybackStatsListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.metadata.MetadataOutput;

import org.chromium.net.CronetEngine;
import org.json.JSONException;
import org.json.JSONObject;

import cronet.CronetProvider;

import model.CaptionState;
import model.CaptionTrack;
import model.CastMediaConfig;
import model.ErrorDescription;
import model.SupportedFormats;
import model.Track;

import androidx.media3.exoplayer.source.ClippingMediaSource;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.exoplayer.text.TextRenderer;

import androidx.media3.common.C;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;

import caption.Caption;
import caption.CaptionListener;
import caption.SubtitleParser;

import seek.SeekListener;

import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

import analytics.AnalyticsSink;

import com.ralronia.aegis.player.PlaybackController;

import config.BitrateParser;
import config.ErrorMessages;

import connectivity.ConnectivityMonitor;

import http.HttpClientProvider;

import sdk.SdkManager;

import settings.SettingsStore;

import subtitles.SubtitleFile;

import util.Logger;

import cues.SubtitleCue;

import params.PlaybackParams;

// Plays video through ExoPlayer
public abstract class AbstractPlaybackEngine
        implements PlaybackEngine, Handler.Callback, ConnectivityMonitor.Listener {

    /**
     * Serves as the log tag, as the name of the worker HandlerThread, and as an argument to
     * Logger.userAgent and the error reports sent to the analytics sink.
     */
    private static final String LOG_TAG = "VdoExo";

    // notification codes passed to handler
    static final int MSG_NONFATAL_ERROR = 1;
    /**
     * MSG_START and MSG_NONFATAL_ERROR are package-visible, unlike the 101 to 108 codes, which
     * only this class sends. All of them are handled by handleCommonMessage on the main thread.
     */
    static final int MSG_START = 2;
    private static final int MSG_START_PLAYBACK = 101;
    private static final int MSG_SET_BUFFERING = 102;
    private static final int MSG_STOP_PLAYBACK = 103;
    private static final int MSG_TRACKS_AVAILABLE = 104;
    private static final int MSG_PLAYER_STATE = 105;
    private static final int MSG_PLAYBACK_ENDED = 106;
    private static final int MSG_SPEED_CHANGED = 107;
    private static final int MSG_EXO_ERROR = 108;

    // ticker component constants
    private static final int TICKER_INTERVAL_MS = 500;
    /**
     * getBitrateStep returns this full step for the highest video bitrate and one twentieth of it,
     * 50 000, for any other bitrate.
     */
    private static final int ONE_MBPS = 1000000;

    // references
    private ExoPlayer exoPlayer;
    private SurfaceView surfaceView;
    /**
     * Set by load() and set back to null by stop(). Callbacks that can arrive after stop either
     * check it for null or copy it into a local first.
     */
    PlaybackSession sessionData;
    /**
     * startPlayer, buildTrackList and resolveResumePosition dereference its features without a
     * null check, so it must be set before MSG_START is handled. getConfig returns it as it is.
     */
    CastMediaConfig drmSettings;

    // batch user track selections to be executed after tracks are loaded and available
    Track[] pendingTracks;

    /**
     * May be wrapped in a ClippingMediaSource by startPlayer when clip bounds are set.
     */
    private MediaSource mediaSource;
    /**
     * Replaced by a new selector on every startPlayer call, so parameters such as overrides and
     * bitrate caps from an earlier session do not carry over.
     */
    private DefaultTrackSelector trackSelector;

    private ConnectivityMonitor connectivityMonitor;
    /**
     * Created lazily by the first Cronet start and shut down in destroy().
     */
    private ExecutorService cronetExecutor;

    /**
     * Bound to the main looper with this class as its callback. Every MSG_ code and the ticker,
     * heartbeat, resume and token-refresh runnables run on it.
     */
    final Handler handler;
    protected Context appContext;

    /**
     * Iteration works on a snapshot, so a listener may be added or removed while a notification
     * loop is running. Adding the same listener twice has no effect.
     */
    private final CopyOnWriteArraySet<PlaybackController.PlaybackEventListener> playerListeners;
    private MetadataOutput metadataListener;
    private SeekListener seekListener;
    CueListener subtitleListener;
    private SizeListener videoSizeListener;

    // main runnables
    private Runnable positionTicker;
    private Runnable heartbeatTask;

    // exoplayer listeners
    private Player.Listener playerEventListener;
    /**
     * Passed into createMediaSource. Its callbacks only log, and a load error does not reach the
     * PlaybackEventListeners from here.
     */
    private MediaSourceEventListener loadEventListener; // for segment fetch errors etc

    /**
     * Despite its name, it holds the bitrates of every video track buildTrackList sees, including
     * unsupported ones. It is cleared and refilled on each rebuild and read by buildStatsJson
     * through Logger.videoInfo.
     */
    private Set<Integer> videoTrackIds = new HashSet<>();

    protected abstract MediaSource createMediaSource(
            DataSource.Factory dataSourceFactory,
            MediaSourceEventListener loadEventListener,
            Handler mainHandler,
            String userAgent
    );

    /**
     * Allows a single license-renewal retry. onPlayerError clears it when it retries, and each
     * transition to STATE_READY sets it again.
     */
    private boolean needsLicense = true;

    // session events
    MutableLiveData<ServerTime> sessionLiveData = new MutableLiveData<>();
    /**
     * startPlayer registers it with observeForever and destroy() removes it. Each ServerTime value
     * is handed to resolveResumePosition on the worker thread.
     */
    Observer<ServerTime> sessionObserver = new Observer<ServerTime>() {

        private void onServerTime(final ServerTime serverTime) {
            resolveResumePosition(serverTime);
        }

        @Override
        public void onChanged(final ServerTime serverTime) {
            workerHandler.post(() -> onServerTime(serverTime));
        }
    };

    /**
     * Filled in by resolveResumePosition from mediaId or from playbackInfo, and used there as the
     * key for the stored position. stop() clears it.
     */
    String contentId; // key for stored playback position
    String title;
    String description;
    String playbackToken;
    String sessionTag;
    /**
     * resumeTask subtracts resumePosition from it to decide whether to seek to the resume point or
     * to 0. stop() resets it to 0.
     */
    int maxPosition;
    CaptionState captionState;

    /**
     * searchCaptions indexes this list with the position of the selected text track among the
     * available text tracks, so both lists are expected to be in the same order.
     */
    final ArrayList<CaptionTrack> captionTracks;

    // playback stats
    private AnalyticsListener analyticsListener = new AnalyticsListener() {
        @Override
        public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            try {
                AnalyticsReporter.reportVideoDecoder(analyticsSink, decoderName);
                Logger.debug("vcdc", decoderName);
            } catch (Exception e) {
                Logger.error(LOG_TAG, Log.getStackTraceString(e));
            }
        }

        @Override
        public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            try {
                AnalyticsReporter.reportAudioDecoder(analyticsSink, decoderName);
                Logger.debug("acdc", decoderName);
            } catch (Exception e) {
                Logger.error(LOG_TAG, Log.getStackTraceString(e));
            }
        }
    };

    /**
     * In milliseconds. It is written by resolveResumePosition on the worker thread and read by
     * resumeTask on the main thread.
     */
    int resumePosition = 0;

    /**
     * Replaced with a new set on every buildTrackList call. onDrmSessionAcquired reports its
     * contents as unsupported tracks.
     */
    private ArraySet<Track> unsupportedTracks = new ArraySet<>();
    /**
     * restorePending is set only when restore is enabled and neither a requested nor an SDK resume
     * time applies, so the stored client time is used. resumeTask reads both flags.
     */
    boolean restorePending = false;
    boolean canRestore = false;

    // subtitle cache
    private final ConcurrentHashMap<String, SubtitleFile> subtitleCache;

    /**
     * The state from the previous onPlaybackStateChanged call, used to detect entering and leaving
     * STATE_BUFFERING.
     */
    private volatile int playbackState = Player.STATE_IDLE;
    /**
     * Becomes true on the first STATE_READY of a session, which starts the ticker and sends
     * MSG_START_PLAYBACK once. stop() resets it.
     */
    private volatile boolean isReady = false;
    /**
     * Decides whether MSG_EXO_ERROR becomes a non-fatal report or a MSG_STOP_PLAYBACK. It is set
     * by MSG_START_PLAYBACK or by the first non-fatal error.
     */
    private volatile boolean isStarted = false;
    volatile boolean isStopped = false; // becomes true when stop() is invoked
    /**
     * Set by release(). onPlayerError then drops error 6121, and MSG_START is ignored.
     */
    private boolean released = false;

    /**
     * Created without history and without a callback. stop() sends its accumulated PlaybackStats
     * as the last event.
     */
    private final PlaybackStatsListener eventTracker;
    /**
     * totalPlayedSeconds counts every one-second step of the playhead. totalCoveredSeconds counts
     * the distinct seconds reached, so replaying a section raises only the first.
     */
    private long totalPlayedSeconds = 0L;
    private long totalCoveredSeconds = 0L;
    private long lastSecondTick = 0L;
    /**
     * Holds one counter per second of media. It is sized at the first STATE_READY and emptied by
     * stop(), so coverage is only tracked while a session is ready.
     */
    private int[] secondsCovered = new int[0];

    final AnalyticsSink analyticsSink;

    // operations worker
    private final HandlerThread workerThread;
    /**
     * Runs resolveResumePosition and position saves away from the main thread. destroy() sets it
     * to null after quitting the thread, so the instance cannot be used again after that.
     */
    private Handler workerHandler;


    /**
     * Builds the main handler, starts the worker thread and creates the runnables and listeners up
     * front. The player itself is not created until startPlayer runs.
     */
    AbstractPlaybackEngine(Context context, final SurfaceView surfaceView, AnalyticsSink analyticsSink) {
        appContext = context;
        this.surfaceView = surfaceView;
        handler = new Handler(Looper.getMainLooper(), this);

        workerThread = new HandlerThread(LOG_TAG);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        // Posted on the first STATE_READY. It runs every 500 ms on the main thread until destroy()
        // removes it or the next session's first READY restarts it.
        positionTicker = new Runnable() {

            private long lastPosition = 0;
            private long lastBuffered = 0;

            @Override
            public void run() {
                long position = getCurrentTime();
                long buffered = getBufferedTime();
                // Listeners hear about progress and buffer only when a value changed since the
                // previous tick, so a paused player produces no calls.
                if (position != lastPosition) {
                    for (PlaybackController.PlaybackEventListener listener : playerListeners) {
                        listener.onProgress(position);
                    }
                }
                if (buffered != lastBuffered) {
                    for (PlaybackController.PlaybackEventListener listener : playerListeners) {
                        listener.onBufferUpdate(buffered);
                    }
                }
                lastPosition = position;
                lastBuffered = buffered;

                // Only a step of exactly one second counts. For example, a tick at 12 400 ms after
                // lastSecondTick 11 counts second 12, while a seek from 11 to 40 counts nothing.
                // The finally block then sets lastSecondTick to 40, so second 41 counts again.
                int currentSecond = (int) TimeUnit.MILLISECONDS.toSeconds(position);
                try {
                    if (currentSecond == lastSecondTick + 1) {
                        totalPlayedSeconds++;
                        // Seconds past the end of the array are counted as played but not covered.
                        // This includes every second when the array is empty because the duration
                        // was unknown or three hours or longer, and such seconds are not sent to
                        // the sink.
                        if (currentSecond < secondsCovered.length) {
                            // The first visit to a second marks it as covered. Later visits only
                            // raise its counter.
                            if (secondsCovered[currentSecond] == 0) {
                                secondsCovered[currentSecond] = 1;
                                totalCoveredSeconds++;
                            } else {
                                secondsCovered[currentSecond]++;
                            }
                            if (currentSecond > 0 && analyticsSink != null) {
                                analyticsSink.onSecondPlayed(currentSecond);
                            }
                        }
                    }
                }
                catch (RuntimeException e) {
                    Logger.error(LOG_TAG, Log.getStackTraceString(e));
                }
                finally {
                    // Done in finally so that the previous second moves on even when the counting
                    // above throws.
                    lastSecondTick = currentSecond;
                }

                // Reschedules itself, so each post starts a chain that runs until removeCallbacks
                // is called.
                handler.postDelayed(positionTicker, TICKER_INTERVAL_MS);
            }

        };

        // Started by load(). It sends buildStatsJson to the sink every 15 seconds, and the finally
        // block reschedules it so that a failed send does not end the chain.
        heartbeatTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (analyticsSink != null) analyticsSink.sendStats(buildStatsJson());
                } catch (Exception e1) {
                    Logger.error(LOG_TAG, Log.getStackTraceString(e1));
                }
                finally {
                    handler.postDelayed(heartbeatTask, 15000);
                }
            }
        };


        // Attached to the player in startPlayer. stop() reports its stats as the last event.
        eventTracker = new PlaybackStatsListener(false, null);

        // Events are posted to the main handler instead of being handled here, so
        // PlaybackEventListeners are notified from handleCommonMessage and MSG_ handling stays in
        // one place.
        playerEventListener = new Player.Listener() {
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Logger.debug(LOG_TAG, "params changed");
                // The speed is boxed into msg.obj as a Float, which MSG_SPEED_CHANGED unboxes with
                // a float cast.
                handler.obtainMessage(MSG_SPEED_CHANGED, playbackParameters.speed).sendToTarget();
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                Logger.debug(LOG_TAG, String.format(Locale.US, "size: %d x %d (pr %f)",
                        videoSize.width, videoSize.height, videoSize.pixelWidthHeightRatio));
                try {
                    AnalyticsReporter.reportVideoSize(analyticsSink, videoSize.width, videoSize.height, videoSize.pixelWidthHeightRatio);
                } catch (Exception e) {
                    Logger.error(LOG_TAG, Log.getStackTraceString(e));
                }
                // The listener is copied into a local so a concurrent setSizeListener(null) cannot
                // clear it between the check and the call. Sizes with a zero width or height are
                // reported to analytics but not to the listener.
                SizeListener listener = videoSizeListener;
                if (videoSize.width > 0 && videoSize.height > 0 && listener != null) {
                    listener.onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.pixelWidthHeightRatio);
                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // arg1 carries playWhenReady as 1 or 0. arg2 carries the playback state, the same value
                // getPlaybackState reads.
                handler.obtainMessage(MSG_PLAYER_STATE, playWhenReady ? 1 : 0, exoPlayer.getPlaybackState()).sendToTarget();
            }

            @Override
            public void onMetadata(Metadata metadata) {
                // Copied into a local for the same reason as the size listener.
                MetadataOutput listener = metadataListener;
                if (listener != null) listener.onMetadata(metadata);
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                // buildTrackList also rebuilds unsupportedTracks and videoTrackIds and can reapply
                // the settings bitrate cap. The selectable list holds only the currently selected
                // formats.
                Track[] allTracks = buildTrackList();
                Track[] selectableTracks = buildSelectableTracks();

                // The pair carries all playable tracks first and the selected ones second,
                // matching the order notifyTracksChanged expects.
                handler.obtainMessage(MSG_TRACKS_AVAILABLE,
                        Pair.create(allTracks, selectableTracks)).sendToTarget();

                try { AnalyticsReporter.reportTracks(analyticsSink, selectableTracks); }
                catch (JSONException e) { Logger.error(LOG_TAG, Log.getStackTraceString(e)); }

                // Pending selections apply to online sessions only. startPlayer already leaves
                // pendingTracks null for offline ones.
                if (!sessionData.params.offline || sessionData.forceOnline) {
                    // apply user's batch track selections if any
                    if (pendingTracks != null && pendingTracks.length > 0) {
                        Logger.debug(LOG_TAG, "restore selections");

                        for (Track track : pendingTracks) {
                            try {
                                // Each pending track goes through selectTrack on its own, so a
                                // NullPointerException for one track does not skip the rest.
                                selectTrack(track);
                            }
                            catch (NullPointerException e) {
                                Logger.error(LOG_TAG, Log.getStackTraceString(e));
                            }
                        }
                        // Cleared so that later track changes do not apply the same selections
                        // again.
                        pendingTracks = null;
                    }
                }
            }

            @Override
            public void onPlayerError(PlaybackException e) {
                PlaybackError wrappedError = mapPlaybackError(e);

                // Codes 2036 and 2039 are not reported. Instead, a local broadcast with the action
                // vdo-action-retry-playback is sent for whatever component listens for it.
                if (wrappedError.code == 2036 || wrappedError.code == 2039) {

                    Intent intent = new Intent("vdo-action-retry-playback");
                    LocalBroadcastManager
                            .getInstance(appContext)
                            .sendBroadcast(intent);

                    return;
                }

                // A renewable code triggers one retry. needsLicense stays false until the player
                // reaches STATE_READY again, so a second renewable error before that is reported
                // normally.
                if (needsLicense
                        && Arrays.asList(SupportedFormats.RENEWABLE_ERROR_CODES).contains(wrappedError.code)) {
                    // retry by obtaining fresh keys
                    needsLicense = false;
                    retry();
                } else {
                    // After release(), error 6121 is dropped rather than reported.
                    if (released && wrappedError.code == 6121) {
                        return;
                    }
                    // MSG_EXO_ERROR decides later, by isStarted, whether this is reported as
                    // non-fatal or as a stop.
                    handler.obtainMessage(MSG_EXO_ERROR, wrappedError).sendToTarget();
                }
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Logger.debug(LOG_TAG, "loading " + isLoading);
            }

            @Override
            public void onPlaybackStateChanged(int state) {

                Logger.debug(LOG_TAG, "state changed: " + exoPlayer.getPlayWhenReady()
                        + " " + Logger.stateName(state));

                // The previous state is saved before it is overwritten, so the branches below can
                // tell a real transition from a repeated state.
                final int prevPlaybackState = playbackState;
                playbackState = state;

                switch (state) {

                    case Player.STATE_BUFFERING: // buffering
                        // Only entry into buffering is reported, with arg1 1. Repeated buffering
                        // callbacks send nothing.
                        if (prevPlaybackState != Player.STATE_BUFFERING) {
                            handler.obtainMessage(MSG_SET_BUFFERING, 1, 0).sendToTarget();
                        }
                        break;
                    case Player.STATE_ENDED: // ended
                        handler.obtainMessage(MSG_PLAYBACK_ENDED).sendToTarget();
                        break;
                    case Player.STATE_READY: // ready
                        needsLicense = true; // reaching ready implies the license is fine
                        // Done once per session, since only stop() clears isReady. A later READY
                        // after rebuffering only reports the end of buffering.
                        if (!isReady) {
                            isReady = true;
                            handler.obtainMessage(MSG_START_PLAYBACK).sendToTarget();
                            long duration = getDuration();
                            // Example: a duration of 5 400 000 ms gives 5400 slots. C.TIME_UNSET,
                            // 0, or 10 800 000 ms and above give an empty array, which turns off
                            // coverage tracking.
                            int maxDuration = (duration > 0 && duration < 3 * 60 * 60 * 1000) ? (int) TimeUnit.MILLISECONDS.toSeconds(duration) : 0;
                            secondsCovered = new int[maxDuration];
                            Arrays.fill(secondsCovered, 0);
                            // The chain of an earlier session is removed first, so only one runs.
                            handler.removeCallbacks(positionTicker);
                            handler.post(positionTicker);
                        }
                        // Leaving buffering for READY reports arg1 0, the counterpart of the entry
                        // report above.
                        if (prevPlaybackState == Player.STATE_BUFFERING) {
                            handler.obtainMessage(MSG_SET_BUFFERING, 0, 0).sendToTarget();
                        }
                        break;
                    case Player.STATE_IDLE: // idle
                        Logger.debug(LOG_TAG, "unexpected state : " + Logger.stateName(state));
                        break;
                }

                // Every state change, including ENDED and IDLE, also reports the state and the
                // current playWhenReady to listeners.
                handler.obtainMessage(MSG_PLAYER_STATE, exoPlayer.getPlayWhenReady() ? 1 : 0, state).sendToTarget();
            }

            @Override
            public void onDeviceVolumeChanged(int volume, boolean muted) {
            }

            @Override
            public void onRenderedFirstFrame() {
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
            }

            @Override
            public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
            }

            @Override
            public void onEvents(Player player, Player.Events events) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            }

            @Override
            public void onPlayerErrorChanged(PlaybackException error) {
            }

            @Override
            public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
            }

            @Override
            public void onCues(List<Cue> cues) {
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands commands) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
            }

        };

        // Handed to the media source through createMediaSource. Starts, cancels and errors are
        // only logged, and the other callbacks are empty.
        loadEventListener = new MediaSourceEventListener() {

            @Override
            public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, int retryCount) {
                Logger.debug(LOG_TAG, "start " + loadEventInfo.dataSpec.toString());
            }

            @Override
            public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                Logger.debug(LOG_TAG, "load cancelled " + loadEventInfo.dataSpec.toString()
                + "\ntype " + mediaLoadData.dataType + ", trackType " + mediaLoadData.trackType);
            }

            @Override
            public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                Logger.error(LOG_TAG, "load error " + loadEventInfo.dataSpec.toString()
                + "\ntype " + mediaLoadData.dataType + ", trackType " + mediaLoadData.trackType
                + ", canc " + wasCanceled);
            }

            @Override
            public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
            }

            @Override
            public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
            }

            @Override
            public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

            }
        }; // loadEventListener

        captionTracks = new ArrayList<>();

        playerListeners = new CopyOnWriteArraySet<>();

        // dependencies
        this.analyticsSink = analyticsSink;

        subtitleCache = new ConcurrentHashMap<>();

        // The OfflineManager instance stores positions and refreshes licenses for the whole
        // lifetime of this engine.
        tokenStore = OfflineManager.getInstance(context);

    }// AbstractPlaybackEngine

    /**
     * Turns the formats the player has currently selected into Track objects whose indices come
     * from the selector's mapping, so selectTrack can find them again. It returns an empty array
     * before startPlayer.
     */
    private Track[] buildSelectableTracks() {
        if (exoPlayer == null || trackSelector == null) return new Track[0];

        List<Tracks.Group> currentTrackGroups = exoPlayer.getCurrentTracks().getGroups();
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        List<Track> tracks = new ArrayList<>();

        List<Tracks.Group> availableGroups = new ArrayList<>();

        for (Tracks.Group group : currentTrackGroups) {
            // Only selected groups are used, and within them only selected formats.
            if (!group.isSelected()) continue;
            availableGroups.add(group);
        }

        for (Tracks.Group group : availableGroups) {
            TrackGroup trackGroup = group.getMediaTrackGroup();
            int trackType = group.getType();
            final HashMap<Integer, Format> formatMap = new HashMap<>();

            // The map is keyed by the format's index inside its group, which becomes the track
            // index of the resulting Track.
            for (int fmt = 0; fmt < group.getMediaTrackGroup().length; fmt++) {
                if (!group.isTrackSelected(fmt)) continue;
                formatMap.put(fmt, group.getMediaTrackGroup().getFormat(fmt));
            }

            // find index of matching renderer and track group
            int foundRendererIdx = -1;
            int foundGroupIdx = -1;
            // The search does not stop at a match, so if equal groups are mapped to several
            // renderers, the last renderer and group found are used.
            for (int rendererIdx = 0; rendererIdx < trackInfo.getRendererCount(); rendererIdx++) {
                TrackGroupArray rendererGroups = trackInfo.getTrackGroups(rendererIdx);
                for (int groupIdx = 0; groupIdx < rendererGroups.length; groupIdx++) {
                    if (rendererGroups.get(groupIdx).equals(trackGroup)) {
                        foundGroupIdx = groupIdx;
                        foundRendererIdx = rendererIdx;
                    }
                }
            }
            // Selected groups that have no mapped renderer are left out.
            if (foundGroupIdx == -1 || foundRendererIdx == -1) continue;

            for (Map.Entry<Integer, Format> entry : formatMap.entrySet()) {
                // text without language, video without bitrate
                if ((trackType == C.TRACK_TYPE_TEXT && entry.getValue().language == null)
                        || (trackType == C.TRACK_TYPE_VIDEO && entry.getValue().bitrate <= 0)
                        ) {
                    continue;
                }
                Track track = Logger.createTrack(foundRendererIdx, foundGroupIdx
                        , entry.getKey(), trackType, entry.getValue());
                String mimeType = entry.getValue().sampleMimeType;
                // A video format that fails isFormatSupported is dropped even when the player has
                // selected it.
                if (mimeType != null && mimeType.startsWith("video/") && !isFormatSupported(entry.getValue())) {
                    continue;
                }
                tracks.add(track);
            }
        }

        return tracks.toArray(new Track[0]);
    }

    /**
     * Backs isAdaptiveQuality. Returns false when the player or selector is null, when there is no
     * video renderer, when either force-bitrate flag is set, for offline sessions, or when no mapping exists
     * yet.
     */
    private boolean hasNoVideoOverride() {
        if (exoPlayer == null || trackSelector == null) return false;
        int videoRendererIndex = -1;
        // If there are several video renderers, the last one is checked.
        for (int rendererIndex = 0; rendererIndex < exoPlayer.getRendererCount(); rendererIndex++) {
            if (exoPlayer.getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO) {
                videoRendererIndex = rendererIndex;
            }
        }
        if (videoRendererIndex < 0) return false;
        if (trackSelector.getParameters().forceHighestSupportedBitrate || trackSelector.getParameters().forceLowestBitrate) return false;
        if (sessionData.params.offline && !sessionData.forceOnline) return false;

        MappingTrackSelector.MappedTrackInfo currentMappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (currentMappedTrackInfo == null) return false;

        // Only groups mapped to that video renderer are checked for overrides.
        TrackGroupArray videoRendererGroups = currentMappedTrackInfo.getTrackGroups(videoRendererIndex);

        // true once any group has an explicit override
        boolean found = false;
        for (int groupIndex = 0; groupIndex < videoRendererGroups.length; groupIndex++) {
            TrackGroup trackGroup = videoRendererGroups.get(groupIndex);
            TrackSelectionOverride override = trackSelector.getParameters().overrides.get(trackGroup);
            // Once found is true it stays true. The result is false as soon as any video group
            // has an override with track indices.
            if (found || override != null && !override.trackIndices.isEmpty()) {
                found = true;
            } else {
                found = false;
            }
        }

        return !found;
    }

    /**
     * Builds the JSON sent by the heartbeat and by stop(). Every player read is guarded, so it
     * works before startPlayer and after a stop, with zeros and an empty track list in that case.
     */
    private String buildStatsJson() throws JSONException {
        AnalyticsSink sink = analyticsSink;

        // Buffer ahead of the playhead in ms, clamped at 0. It is buffered minus current, the values
        // getBufferedTime and getCurrentTime return. Example: 42 000 − 30 500 gives 11 500 ms,
        // reported as 11 s.
        long bufferDuration = exoPlayer == null
                ? 0
                : exoPlayer.getBufferedPosition() - exoPlayer.getCurrentPosition();
        if (bufferDuration < 0) {
            bufferDuration = 0;
        }
        // A null sink reports connection type 0.
        int conType = sink == null
                ? 0
                : sink.connectionType();
        // The playhead is whole seconds, truncated. For example, 30 500 ms becomes 30.
        int playhead = (int) (exoPlayer == null ? 0 : exoPlayer.getCurrentPosition() / 1000);
        int buffered = (int) (bufferDuration / 1000);

        // The speed field is always sent as 1.0. The player's actual speed is not read here.
        final double playbackSpeed = 1.0;

        return AnalyticsSink.buildStats(
                conType,
                playhead,
                buffered,
                AnalyticsReporter.playerStatus(isReady, getPlaybackState(), getPlayWhenReady()),
                (int) totalPlayedSeconds,
                (int) totalCoveredSeconds,
                playbackSpeed,
                getPlaybackState() == Player.STATE_BUFFERING,
                false,
                0,
                0,
                true,
                true,
                true,
                Logger.videoInfo(isAdaptiveQuality(), videoTrackIds, exoPlayer == null ? null : exoPlayer.getVideoFormat()),
                exoPlayer != null && exoPlayer.getVideoFormat() != null ? exoPlayer.getVideoFormat().bitrate : 0, // bitrate
                exoPlayer == null ? "[]" : Logger.tracksInfo(exoPlayer.getCurrentTracks())

        ).toString();
    }

    /**
     * Returns the headroom selectTrack adds when it saves a chosen video bitrate as the settings
     * limit. Example: with a highest bitrate of 3 000 000, choosing 3 000 000 stores 4 000 000,
     * and choosing 1 200 000 stores 1 250 000.
     */
    private int getBitrateStep(int bitrate) {
        // This calls buildTrackList again, with its side effects on unsupportedTracks,
        // videoTrackIds and the selector's cap.
        Track[] videoTracks = buildTrackList();

        int highestBitrate = 0;
        for (Track track : videoTracks) {
            if (track.type != C.TRACK_TYPE_VIDEO) continue;
            highestBitrate = highestBitrate < track.bitrate ? track.bitrate : highestBitrate;
        }
        return bitrate == highestBitrate ? ONE_MBPS : ONE_MBPS / 20;

    }

    /**
     * Sends the started event to the sink, then notifies each listener with the session
     * parameters. Listeners are skipped while no session is loaded.
     */
    private void notifyPlaybackStarted() {
        try {
            if (analyticsSink != null) AnalyticsReporter.reportStarted(analyticsSink);
        } catch (Exception e) {
            Logger.error(LOG_TAG, Log.getStackTraceString(e));
        }

        for (PlaybackController.PlaybackEventListener listener : playerListeners) {
            if (sessionData == null) continue;
            listener.onPlaybackStarted(sessionData.params);
        }
    }

    /**
     * Only totalCovered and totalPlayed are known, returned as boxed longs. Any other name gives
     * null.
     */
    private Object getStatValue(String stat) {
        switch (stat) {
            case "totalCovered":
                return totalCoveredSeconds;
            case "totalPlayed":
                return totalPlayedSeconds;
        }
        return null;
    }

    private void notifyVideoEnded() {
        try { if (analyticsSink != null) AnalyticsReporter.reportEvent(analyticsSink, "videoEnded"); }
        catch (Exception e) { Logger.error(LOG_TAG, Log.getStackTraceString(e)); }

        for (PlaybackController.PlaybackEventListener listener : playerListeners) {
            if (sessionData == null) continue;
            listener.onMediaEnded(sessionData.params);
        }
    }

    private void notifySpeedChanged(float speed) {
        for (PlaybackController.PlaybackEventListener listener : playerListeners) {
            listener.onPlaybackSpeedChanged(speed);
        }
    }

    /**
     * An unknown host maps to NETWORK_ERROR, a malformed URL maps to INVALID_FILE_URL, and every
     * other failure, including I/O and parse errors, maps to UNABLE_TO_PARSE_CAPTION_FILE.
     */
    private static void notifySubtitleError(Exception exception, CaptionListener subtitleLister) {

        if (exception instanceof UnknownHostException) {
            subtitleLister.onSearchError(CaptionListener.SearchError.NETWORK_ERROR);
        } else if (exception instanceof MalformedURLException) {
            subtitleLister.onSearchError(CaptionListener.SearchError.INVALID_FILE_URL);

        } else {
            subtitleLister.onSearchError(CaptionListener.SearchError.UNABLE_TO_PARSE_CAPTION_FILE);
        }
    }

    /**
     * Reports the error with device information to the sink, then passes the code, message and
     * detail code to each listener as an ErrorDescription.
     */
    private void notifyPlayerError(PlaybackError playbackError) {
        try { if (analyticsSink != null) AnalyticsReporter.reportPlayerError(analyticsSink, LOG_TAG, Logger.deviceInfo(appContext), playbackError); }
        catch (Exception e) { Logger.error(LOG_TAG, Log.getStackTraceString(e)); }

        for (PlaybackController.PlaybackEventListener listener : playerListeners) {
            if (sessionData == null) continue;
            listener.onPlayerError(sessionData.params, new ErrorDescription(playbackError.code, playbackError.message, playbackError.info.detailCode));
        }
    }

    /**
     * Same shape as notifyPlayerError, but sent as a load error. Only JSON and null-pointer
     * failures of the report are caught here.
     */
    private void notifyNonFatalError(PlaybackError error) {
        try { if (analyticsSink != null) AnalyticsReporter.reportLoadError(analyticsSink, LOG_TAG, Logger.deviceInfo(appContext), error); }
        catch (JSONException | NullPointerException e) { Logger.error(LOG_TAG, Log.getStackTraceString(e)); }

        for (PlaybackController.PlaybackEventListener listener : playerListeners) {
            if (sessionData == null) continue;
            listener.onLoadError(sessionData.params, new ErrorDescription(error.code, error.message, error.info.detailCode));
        }
    }

    private void notifyPlayerState(boolean playWhenReady, int state) {
        for (PlaybackController.PlaybackEventListener listener : playerListeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /**
     * Logs one support entry per track, marked yes for the supported list and no for the
     * unsupported one. Nothing is logged without a sink.
     */
    private void reportTrackList(Track[] supported, Track[] unsupported) {
        try {
            if (analyticsSink != null) {
                for (Track t : supported) {
                    reportTrackSupport(t, "yes");
                }
                for (Track t : unsupported) {
                    reportTrackSupport(t, "no");
                }
            }
        }
        catch (Exception e) { Logger.error(LOG_TAG, Log.getStackTraceString(e)); }
    }

    private void notifyTracksChanged(Track[] allTracks, Track[] selectableTracks) {
        for (PlaybackController.PlaybackEventListener listener : playerListeners) {
            listener.onTracksChanged(allTracks, selectableTracks);
        }
    }

    /**
     * Runs on the worker thread, posted by seekTo. The key is mediaId when there is no
     * playbackInfo, and otherwise the content id derived from it. Offline sessions also refresh
     * their license with the flag set to false.
     */
    private void reportPlaybackPosition(final String pos) {
        // Read once, as in resolveResumePosition: nothing is saved after stop().
        final PlaybackSession sessionData = this.sessionData;
        if (sessionData == null) return;
        try {
            tokenStore.savePosition(
                    sessionData.params.playbackInfo == null ? sessionData.params.mediaId : Logger.contentIdFrom(sessionData.params.playbackInfo),
                    pos
            );
            if (sessionData.params.offline && !sessionData.forceOnline) {
                tokenStore.refreshLicense(sessionData.params.mediaId, false);
            }
        }
        catch (UnsupportedEncodingException | JSONException e) {
            Logger.error(LOG_TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Asks the default codec selector for secure, non-tunneling decoders of the format's MIME
     * type. The format is accepted when no decoder is listed at all, when any lookup throws, or
     * when one listed decoder passes the checks below.
     */
    private boolean isFormatSupported(Format trackFormat) {
        try {
            List<MediaCodecInfo> decoders = MediaCodecSelector.DEFAULT.getDecoderInfos(trackFormat.sampleMimeType, true, false);
            if (decoders.isEmpty()) { // no matching media codecs
                return true;
            }
            for (MediaCodecInfo decoder : decoders) {
                if (!decoder.isFormatSupported(appContext, trackFormat)) {
                    continue;
                }
                // Below API 21, the format check alone is enough, since the size and rate query
                // needs API 21.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return true;
                }
                int width = trackFormat.width;
                int height = trackFormat.height;
                float frameRate = trackFormat.frameRate;
                // Landscape and square formats are checked against the decoder's size and frame
                // rate. Portrait formats are checked against the screen instead. For example, 1080
                // by 1920 passes on a 1080 by 2400 display.
                if (width >= height) {
                    if (decoder.isVideoSizeAndRateSupportedV21(width, height, frameRate)) {
                        return true;
                    }
                } else if (isScreenSizeAtLeast(width, height)) {
                    return true;
                }
            }
        }
        catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * Compares the default display's pixel size with both minimums. It returns false when the
     * window service is unavailable.
     */
    public boolean isScreenSizeAtLeast(int minWidth, int minHeight) {
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);

            if (metrics.widthPixels >= minWidth && metrics.heightPixels >= minHeight) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends one JSON record per track. The sink is not checked here, and reportTrackList only
     * calls this when a sink is set.
     */
    private void reportTrackSupport(Track track, String isSupported) {
        try {
            JSONObject o = new JSONObject();
            o.put("type", track.type);
            o.put("codec", track.codec);
            o.put("height", track.height);
            o.put("width", track.width);
            o.put("supported", isSupported);
            analyticsSink.logTrackSupport(o.toString());
        } catch (JSONException e) {
            Logger.error(LOG_TAG, "Error while adding track to JSONArray: " + e.getMessage());
        }
    }

    /**
     * Runs on the main thread through MSG_START. The selector is configured before the player is
     * built with it. Listeners and the media source are set before the final prepare() call.
     */
    private void startPlayer() {

        // Offline sessions run the subclass hook first, before any player component is built.
        if (sessionData.params.offline && !sessionData.forceOnline) {
            onPreparePlayback();
        }

        sessionLiveData.observeForever(sessionObserver); // removed in destroy()

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // The adaptive factory lets the selector switch video quality while playing unless an
        // override or force flag is set.
        trackSelector = new DefaultTrackSelector(appContext, trackSelectionFactory);

        CaptionTrack defaultTrack = Logger.defaultCaption(appContext, captionTracks);
        String language = sessionData.params.preferredCaptionLanguage;
        String resumeLanguage = sessionData.captionLanguage;
        // The session's saved track choices are kept for online sessions and applied by
        // onTracksChanged once tracks are mapped.
        pendingTracks = (sessionData.params.offline && !sessionData.forceOnline) ? null : sessionData.tracks;

        String captionLang = SettingsStore.getInstance().getCaptionLanguage(appContext);
        boolean captionExists = Logger.hasCaptionLanguage(captionLang, captionTracks);
        // The preferred caption language is chosen in this order: the saved setting, when the
        // feature is enabled and a caption track has that language; then the session's resume
        // language; then the requested language; then the default caption track's language. If
        // none applies, no preference is set.
        if (drmSettings.getFeatures().getMediaConfig().isCaptionPreferenceEnabled() && captionExists) { // saved user preference
            trackSelector.setParameters(
                    trackSelector.getParameters().buildUpon().setPreferredTextLanguage(captionLang)
                            .build()
            );
        } else if (resumeLanguage != null) {
            trackSelector.setParameters(
                    trackSelector.getParameters().buildUpon().setPreferredTextLanguage(resumeLanguage)
                            .build()
            );
        } else if (!Logger.isEmpty(language)) { // preferred language
            trackSelector.setParameters(
                    trackSelector.getParameters().buildUpon().setPreferredTextLanguage(language)
                            .build()
            );
        } else if (defaultTrack != null && !Logger.isEmpty(defaultTrack.getLanguage())) {
            // default caption track
            trackSelector.setParameters(
                    trackSelector.getParameters().buildUpon().setPreferredTextLanguage(defaultTrack.getLanguage())
                            .build()
            );
        }

        boolean explicitBitrateSet = false;
        // Bitrate limits and force flags apply only to online playback.
        if (!sessionData.params.offline || sessionData.forceOnline) {

            // bitrate limited streaming
            int preferredBitrate = sessionData.params.maxVideoBitrateKbps;
            int capValue = Integer.MAX_VALUE;

            // The cap is chosen in this order: the settings limit when the feature is on, then the
            // requested kbps, then the metadata kbps. When the feature is on but the limit is 0 or
            // less, no cap is set at all. Kbps values are multiplied by 1000, so 1500 becomes 1
            // 500 000.
            if (Boolean.TRUE.equals(drmSettings.getFeatures().getMediaConfig().getQualityLimitEnabled())) {
                // restrict bitrate to the value from settings
                int qualityLimit = SettingsStore.getInstance().getMaxBitrate(appContext);
                // The settings value is used as it is, in bits per second, the unit selectTrack
                // stores it in.
                if (qualityLimit > 0) {
                    trackSelector.setParameters(
                            trackSelector.getParameters().buildUpon().setMaxVideoBitrate(qualityLimit)
                    );
                    explicitBitrateSet = true;
                }
            }
            else if (preferredBitrate > 0 && preferredBitrate < capValue) {
                trackSelector.setParameters(
                        trackSelector.getParameters().buildUpon().setMaxVideoBitrate(preferredBitrate * 1000)
                );
            } else { // limited by metadata value
                try {
                    BitrateParser bitrateParser = new BitrateParser(
                            sessionData.metadata
                    );

                    int dbKbps = bitrateParser.getMaxKbps();
                    Logger.debug(LOG_TAG, "dbkbps " + dbKbps);
                    if (dbKbps > 0) {
                        trackSelector.setParameters(
                                trackSelector.getParameters().buildUpon().setMaxVideoBitrate(dbKbps * 1000)
                        );
                    }
                } catch (JSONException e) {
                    Logger.error(LOG_TAG, Log.getStackTraceString(e));
                }
            }

            // When the settings limit was applied, forcing the highest supported bitrate makes the
            // selector choose the best track under that cap instead of adapting.
            trackSelector.setParameters(
                    trackSelector.getParameters().buildUpon().setForceLowestBitrate(
                            sessionData.params.forceLowestBitrate
                    ).setForceHighestSupportedBitrate(
                            sessionData.params.forceHighestBitrate || explicitBitrateSet
                    )
            );
        }

        String userAgent = Logger.userAgent(appContext, LOG_TAG);

        final Handler mainHandler = new Handler(Looper.getMainLooper());

        final DefaultDataSource.Factory dataSourceFactory;
        // Logger.useCronet chooses the network stack. Both branches are wrapped in
        // DefaultDataSource.Factory, so local and asset URIs still resolve.
        if (Logger.useCronet(appContext)) {
            // The first start creates the single-thread executor for Cronet requests, which
            // destroy() shuts down.
            if (cronetExecutor == null) cronetExecutor = Executors.newSingleThreadExecutor();
            final CronetEngine cronetEngine = CronetProvider.Companion.getInstance(appContext)
                    .getEngine();
            dataSourceFactory = new DefaultDataSource.Factory(appContext, new CronetDataSource.Factory(cronetEngine, cronetExecutor));
        } else {
            dataSourceFactory = new DefaultDataSource.Factory(appContext, HttpClientProvider
                    .getInstance(appContext)
                    .getDataSourceFactory()
            );
        }

        // The subclass builds the source for this session. mainHandler is where it delivers
        // loadEventListener callbacks.
        mediaSource = createMediaSource(
                dataSourceFactory,
                loadEventListener,
                mainHandler,
                userAgent);

        // new Handler() binds to the calling thread's looper, which is the main looper here.
        // stop() removes this listener from the current source.
        mediaSource.addDrmEventListener(new Handler(), drmEventListener);

        // Clip bounds in seconds become microseconds, and an unset end is passed as
        // C.TIME_END_OF_SOURCE. Example: 30 and 90 give 30 000 000 and 90 000 000.
        if (sessionData.params.clipStartSeconds > 0 || sessionData.params.clipEndSeconds > 0) {
            mediaSource = new ClippingMediaSource(mediaSource,
                    sessionData.params.clipStartSeconds > 0 ? sessionData.params.clipStartSeconds * C.MICROS_PER_SECOND : 0L,
                    sessionData.params.clipEndSeconds > 0 && sessionData.params.clipEndSeconds < Integer.MAX_VALUE
                            ? sessionData.params.clipEndSeconds * C.MICROS_PER_SECOND : C.TIME_END_OF_SOURCE);
        }

        // Side-loaded subtitle sources hand text/vtt samples to the text renderer undecoded.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(appContext) {
            @Override
            protected void buildTextRenderers(Context context, TextOutput output, Looper outputLooper,
                                              int extensionRendererMode, ArrayList<Renderer> out) {
                super.buildTextRenderers(context, output, outputLooper, extensionRendererMode, out);
                for (Renderer renderer : out) {
                    if (renderer instanceof TextRenderer) ((TextRenderer) renderer).experimentalSetLegacyDecodingEnabled(true);
                }
            }
        }.forceEnableMediaCodecAsynchronousQueueing().setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);

        // Example: maxBufferMs of 30 000 gives a quota of 50 000, and 120 000 gives 120 000.
        // Playback starts after 2.5 s of buffer and restarts after rebuffering once 5 s is
        // buffered.
        int quota = (sessionData.params.maxBufferMs > 0)
                ? Math.max(50000, sessionData.params.maxBufferMs)
                : 50000;

        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        DefaultLoadControl.DEFAULT_MIN_BUFFER_MS,
                        quota,
                        2500,
                        5000
                ).build();

        // init exoplayer components; the previous session's player is released first
        if (exoPlayer != null) exoPlayer.release();
        // Built on the main thread, so player callbacks also arrive on the main looper. This is
        // the thread every later player call here is made from.
        exoPlayer = new ExoPlayer.Builder(
                appContext,
                renderersFactory
        )
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();

        // listeners
        exoPlayer.addListener(playerEventListener);

        // render video ourselves
        exoPlayer.setVideoSurfaceView(surfaceView);
        exoPlayer.addAnalyticsListener(analyticsListener);
        exoPlayer.addAnalyticsListener(eventTracker);

        // playWhenReady and the mode are set before the media source and prepare(). resumeTask may
        // change playWhenReady later.
        exoPlayer.setPlayWhenReady(sessionData.playWhenReady);
        exoPlayer.setRepeatMode(sessionData.playerMode);
        // The second argument false keeps the player's existing position rather than resetting it,
        // and the resume logic seeks later.
        exoPlayer.setMediaSource(mediaSource, false);
        exoPlayer.prepare();

    }// startPlayer

    /**
     * Follows the cause chain of the throwable and matches IllegalStateException or
     * IllegalArgumentException whose message mentions setSurface.
     */
    boolean isSurfaceError(Throwable t) {
        while (t != null) {
            if (t instanceof IllegalStateException || t instanceof IllegalArgumentException) {
                String msg = t.getMessage();
                if (msg != null && msg.contains("setSurface")) {
                    return true;
                }
            }
            t = t.getCause();
        }
        return false;
    }


    /**
     * Runs on the main thread through handleMessage. It returns false only for unknown codes, so
     * the Handler can treat those as unhandled.
     */
    private boolean handleCommonMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                // A start that arrives after stop() or release() is skipped, so the engine is not
                // rebuilt.
                if (isStopped || released) {
                    Logger.debug(LOG_TAG, "stopped or released, skip start");
                    break;
                }
                try {
                    startPlayer();
                } catch (Exception | NoClassDefFoundError e) {
                    String stackTrace = Log.getStackTraceString(e);
                    Logger.error(LOG_TAG, stackTrace);
                    int errorCode;
                    ErrorInfo errorInfo = new ErrorInfo("startFail", -1, null, stackTrace);
                    // An UnsupportedDrmException with reason REASON_UNSUPPORTED_SCHEME maps to 1251,
                    // any other to 6151, and everything else to 6101.
                    if (e instanceof UnsupportedDrmException) {
                        if (((UnsupportedDrmException) e).reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                            errorCode = 1251;
                        } else {
                            errorCode = 6151;
                        }
                    } else {
                        errorCode = 6101;
                    }
                    PlaybackError playbackError = new PlaybackError(errorCode
                            , ErrorMessages.forCode(errorCode)
                            , errorInfo
                            );
                    // Startup failures go through the non-fatal path, so only the first one is
                    // reported.
                    handler.obtainMessage(MSG_NONFATAL_ERROR, playbackError).sendToTarget();
                }
                break;
            case MSG_NONFATAL_ERROR:
                if (isStopped) {
                    break;
                }
                // After the first report, or once playback has started, later non-fatal errors are
                // dropped until stop() clears isStarted.
                if (!isStarted) {
                    isStarted = true;
                    notifyNonFatalError((PlaybackError) msg.obj);
                }
                break;
            case MSG_START_PLAYBACK:
                if (isStopped) {
                    break;
                }
                isStarted = true;
                notifyPlaybackStarted();

                String subtitleData = sessionData.subtitleData;

                // Only offline sessions carry cue data in the session. It is decoded once, when
                // playback first starts.
                if (sessionData.params.offline && subtitleData != null && !sessionData.forceOnline) {

                    try {
                        handleSubtitleData(subtitleData);
                    } catch (JSONException | UnsupportedEncodingException e) {
                        Logger.error(LOG_TAG, Log.getStackTraceString(e));
                    }
                }

                break;
            case MSG_SET_BUFFERING:
                // arg1 is 1 on entering buffering and 0 on leaving it.
                try { if (analyticsSink != null) AnalyticsReporter.reportBuffering(analyticsSink, msg.arg1 == 1); }
                catch (Exception e) { Logger.error(LOG_TAG, Log.getStackTraceString(e)); }
                break;
            case MSG_TRACKS_AVAILABLE:
                try {
                    // The cast is unchecked. A wrong object type surfaces only later, when the
                    // array elements are used.
                    Pair<Track[], Track[]> tracks = (Pair<Track[], Track[]>) msg.obj;
                    notifyTracksChanged(tracks.first, tracks.second);
                } catch (ClassCastException e) {
                    Logger.error(LOG_TAG, Log.getStackTraceString(e));
                }
                break;
            case MSG_PLAYER_STATE:
                notifyPlayerState(msg.arg1 != 0, msg.arg2);
                break;
            case MSG_PLAYBACK_ENDED:
                if (isStopped) {
                    break;
                }
                notifyVideoEnded();
                break;
            case MSG_EXO_ERROR:
                Logger.error(LOG_TAG, "exo error");
                // Before playback has started, errors are routed through MSG_NONFATAL_ERROR, which
                // reports at most one. After that, they become MSG_STOP_PLAYBACK and are reported
                // as player errors.
                if (!isStarted) {
                    // error before playback started is reported as non fatal
                    handler.obtainMessage(MSG_NONFATAL_ERROR, msg.obj).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_STOP_PLAYBACK, msg.obj).sendToTarget();
                }
                break;
            case MSG_SPEED_CHANGED:
                // msg.obj holds the boxed Float set by onPlaybackParametersChanged.
                notifySpeedChanged((float) msg.obj);
                break;
            case MSG_STOP_PLAYBACK:
                if (isStopped) {
                    break;
                }
                notifyPlayerError((PlaybackError) msg.obj);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Lists every playable track across all renderers, using the renderer, group and track indices
     * that selectTrack decodes. It also rebuilds unsupportedTracks and videoTrackIds and can
     * reapply the settings bitrate cap.
     */
    private Track[] buildTrackList() {

        Track[] tracks;
        // Reset before the null checks, so an early return still leaves an empty set.
        unsupportedTracks = new ArraySet<>();
        if (exoPlayer == null || trackSelector == null) return new Track[0];

        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) return new Track[0];

        List<Track> allTracks = new ArrayList<>();

        videoTrackIds.clear();

        for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
            int trackType = exoPlayer.getRendererType(rendererIndex);

            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup group = trackGroups.get(groupIndex);

                for (int curTrackIndex = 0; curTrackIndex < group.length; curTrackIndex++) {
                    int support = trackInfo.getTrackSupport(rendererIndex, groupIndex, curTrackIndex);
                    // Formats the renderer handles, or handles beyond its declared capabilities,
                    // are kept. Any other support level is skipped.
                    switch (support) {
                        case C.FORMAT_HANDLED: // handled
                        case C.FORMAT_EXCEEDS_CAPABILITIES: // exceeds capabilities
                            break;
                        default:
                            // renderer errors, totally unsupported formats
                            continue;
                    }

                    String log = "making track [" + rendererIndex + ", " + groupIndex + ", " + curTrackIndex + "] (" + trackType + ")";
                    Logger.debug(LOG_TAG, log);

                    if (trackType == C.TRACK_TYPE_TEXT && group.getFormat(curTrackIndex).language == null) {
                        continue;
                    }

                    if (trackType == C.TRACK_TYPE_VIDEO && group.getFormat(curTrackIndex).bitrate <= 0) {
                        continue;
                    }

                    Track track = Logger.createTrack(rendererIndex, groupIndex, curTrackIndex
                            , trackType, group.getFormat(curTrackIndex));
                    // The bitrate is recorded before the support check, so unsupported video
                    // tracks also appear in videoTrackIds.
                    if (group.getFormat(curTrackIndex).sampleMimeType != null && group.getFormat(curTrackIndex).sampleMimeType.startsWith("video/")) {
                        videoTrackIds.add(track.bitrate);
                        if (!isFormatSupported(group.getFormat(curTrackIndex))) {
                            unsupportedTracks.add(track);
                            continue;
                        }
                        // Each supported video track sets the settings limit as the max video bitrate on the
                        // selector when that is enabled and positive; otherwise the cap that
                        // startPlayer set stays. Failures are logged.
                        try {
                            if (Boolean.TRUE.equals(drmSettings.getFeatures().getMediaConfig().getQualityLimitEnabled())) {
                                int qualityLimit = SettingsStore.getInstance().getMaxBitrate(appContext);

                                // restrict bitrate to the value from settings
                                if (qualityLimit > 0) {
                                    trackSelector.setParameters(
                                            trackSelector.getParameters().buildUpon()
                                                    .setMaxVideoBitrate(qualityLimit)
                                    );
                                }
                            }
                        }
                        catch (Exception e) {
                            Logger.error(LOG_TAG, Log.getStackTraceString(e));
                        }
                    }

                    allTracks.add(track);
                }
            }
        }

        tracks = allTracks.toArray(new Track[0]);

        return tracks;
    }

    /**
     * Returns the position of the selected text track among the available text tracks, or -1 when
     * no text track is selected or it is not found. Type 3 is C.TRACK_TYPE_TEXT.
     */
    private int findCaptionTrackIndex() {

        Track[] availableTracks = getAvailableTracks();
        Log.i(LOG_TAG, availableTracks.length + " tracks available");
        ArrayList<Track> availableSubtitleTracks = new ArrayList<>();
        for (Track t :
                availableTracks) {
            if (t.type == 3) {
                availableSubtitleTracks.add(t);
            }
        }

        // The first selected text track is used, and the match below relies on Track.equals.
        Track[] enabledTracks = getSelectedTracks();
        Track defaultSelectedTrack = null;
        for (Track t :
                enabledTracks) {
            if (t.type == 3) {
                defaultSelectedTrack = t;
                break;
            }
        }

        if (defaultSelectedTrack == null) {
            return -1;
        }

        for (int i = 0; i < availableSubtitleTracks.size(); i++) {
            if (availableSubtitleTracks.get(i).equals(defaultSelectedTrack)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Searches the selected caption track's file for the query. The result or error reaches the
     * listener on the main thread, but nothing is called when the index is beyond captionTracks.
     */
    @Override
    public void searchCaptions(String queryText, final CaptionListener captionListener) {
        int captionIndex = findCaptionTrackIndex();
        if (captionIndex < 0) {
            // no caption selected
            captionListener.onSearchError(CaptionListener.SearchError.CAPTION_NOT_SELECTED);
            return;
        }
        String subtitleUrl;
        if (captionIndex < captionTracks.size()) {
            subtitleUrl = captionTracks.get(captionIndex).getUrl();
        } else return;

        loadSubtitlesAsync(subtitleUrl, queryText, captionListener);
    }

    /**
     * Starts a new thread for each search. Results come back through the main looper.
     */
    private void loadSubtitlesAsync(final String subtitleUrl, final String query,
                                    final CaptionListener captionListener) {

        new Thread(() -> {
            loadSubtitles(subtitleUrl, captionListener, query);
        }).start();
    }

    // runs on a background thread
    private void loadSubtitles(String subtitleUrl, final CaptionListener captionListener, final String query) {

        final List<Caption> filteredCaptions = new ArrayList<>();

        List<Caption> allCaptions = new ArrayList<>();
        if (!subtitleCache.containsKey(subtitleUrl)) {
            SubtitleFile subtitleFile;
            try {
                URL url;
                if (subtitleUrl.contains("https://") || subtitleUrl.contains("http://")) {
                    url = new URL(subtitleUrl);
                } else {
                    url = new URL("file://" + subtitleUrl);
                }

                // The stream is closed by try-with-resources whether parsing succeeds or fails.
                try (InputStream inputStream = url.openStream()) {
                    SubtitleParser subtitleParser = new SubtitleParser();
                    subtitleFile = subtitleParser.parse(inputStream);
                }

            } catch (final Exception e) {
                Logger.debug(LOG_TAG, "Subtitle parser failed with msg:" + e.getMessage());
                // Failures reach the listener on the main thread, and nothing is cached, so the
                // next search tries again.
                new Handler(Looper.getMainLooper()).post(() -> {
                    notifySubtitleError(e, captionListener);
                });
                return;
            }
            allCaptions.addAll(subtitleFile.getCaptions());
            // Only successfully parsed files are cached, so later searches on the same URL skip
            // the download.
            subtitleCache.put(subtitleUrl, subtitleFile);
        } else {
            // serve from cache
            if (subtitleCache != null && subtitleCache.get(subtitleUrl) != null) {
                SubtitleFile subtitleFile = subtitleCache.get(subtitleUrl);
                if (subtitleFile != null) {
                    allCaptions.addAll(subtitleFile.getCaptions());
                }

            }
        }
        for (Caption caption : allCaptions) {

            // The match is a case-insensitive substring test. For example, "Hello" matches "well,
            // hello there". Captions with null text are skipped.
            if (caption.getText() != null && caption.getText().toLowerCase().contains(query.toLowerCase())) {
                filteredCaptions.add(caption);
            }
        }

        new Handler(Looper.getMainLooper()).post(() -> {
            deliverSubtitles(captionListener, filteredCaptions);
        });

    }// loadsubs

    private static void deliverSubtitles(CaptionListener captionListener, List<Caption> captions) {

        captionListener.onCaptionsFound(captions);
    }

    /**
     * Starts a session: it clears isStopped, stores the session and calls the subclass hook. The
     * heartbeat is removed and then posted so only one chain runs, and any previous connectivity
     * monitor is stopped before a new one may replace it.
     */
    @Override
    public void load(PlaybackSession d) {

        isStopped = false;
        this.sessionData = d;
        onLoad(d);

        handler.removeCallbacks(heartbeatTask);
        handler.post(heartbeatTask);
        if (connectivityMonitor != null) {
            connectivityMonitor.stop();
        }
        // A new monitor is started unless the session parameters or Logger disable it, with this
        // engine as its listener.
        if (!d.params.skipDebugMonitor && !Logger.isMonitoringDisabled(appContext)) {
            connectivityMonitor = new ConnectivityMonitor(appContext);
            connectivityMonitor.start(AbstractPlaybackEngine.this);
        }
    } // load()

    protected abstract void onLoad(PlaybackSession d);

    protected abstract void onPreparePlayback();

    protected abstract PlaybackError mapPlaybackError(PlaybackException e);

    /**
     * Delegates to getStatValue, so only totalCovered and totalPlayed give values.
     */
    @Override
    public Object getStat(String statName) {
        return getStatValue(statName);
    }

    void setDebugTag(String tag) {
        SdkManager.getInstance().setDebugTag(tag);
    }

    void resetSdkState() {
        SdkManager.getInstance().reset();
    }

    @Override
    public void updateParams(PlaybackParams params) {
    }


    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * released is set before the player is released, so a 6121 error raised during release is
     * already filtered by onPlayerError. The player reference itself is kept.
     */
    @Override
    public void release() {

        released = true;
        if (exoPlayer != null) {
            exoPlayer.release();
        }
    }

    /**
     * Permanently tears the engine down. The runnables are removed from the handler before their
     * fields are nulled, because removeCallbacks needs the same reference. Then the worker thread
     * is quit and the Cronet executor is shut down.
     */
    @Override
    public void destroy() {
        appContext = null;
        playerListeners.clear();
        captionTracks.clear();
        subtitleListener = null;
        surfaceView = null;
        analyticsListener = null;
        videoSizeListener = null;
        metadataListener = null;
        playerEventListener = null;
        loadEventListener = null;
        if (analyticsSink != null) {
            analyticsSink.close();
        }
        handler.removeCallbacks(positionTicker);
        handler.removeCallbacks(heartbeatTask);
        handler.removeCallbacks(tokenRefreshTask);
        sessionLiveData.removeObserver(sessionObserver);
        positionTicker = null;
        heartbeatTask = null;
        tokenRefreshTask = null;
        // Pending worker tasks, such as a queued resume resolution, are dropped before the thread
        // quits.
        workerHandler.removeCallbacksAndMessages(null);
        workerThread.quitSafely();
        workerHandler = null;
        if (cronetExecutor != null) cronetExecutor.shutdown();
    }

    /**
     * Error 1202 is queued as MSG_STOP_PLAYBACK before stop is posted. The main queue therefore
     * notifies listeners first, before stop() sets isStopped, which would make the error message
     * be skipped.
     */
    @Override
    public void onBlocked() {
        ErrorInfo errorInfo = new ErrorInfo("adb", -1, null, null);
        PlaybackError playbackError = new PlaybackError(1202, ErrorMessages.forCode(1202), errorInfo);
        handler.obtainMessage(MSG_STOP_PLAYBACK, playbackError).sendToTarget();
        handler.post(this::stop);
    }

    /**
     * Before startPlayer, the session's autoplay flag is returned. Without a session, false is
     * returned.
     */
    @Override
    public boolean getPlayWhenReady() {
        return exoPlayer != null
                ? exoPlayer.getPlayWhenReady()
                : (sessionData != null && sessionData.params.autoplay);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // The play or pause event is reported even when no player exists yet. stop() also triggers
        // a pause report this way.
        try { if (analyticsSink != null) AnalyticsReporter.reportEvent(analyticsSink, playWhenReady ? "play" : "pause"); }
        catch (Exception e) { Logger.error(LOG_TAG, Log.getStackTraceString(e)); }
        if (exoPlayer != null) exoPlayer.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void retry() {
        // Does nothing before startPlayer. It also forces playWhenReady on.
        if (exoPlayer == null) {
            return;
        }
        // prepare() lets the player recover from its error state. Calling it again is allowed and
        // reloads the current source.
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public float getPlaybackSpeed() {
        return exoPlayer != null ? exoPlayer.getPlaybackParameters().speed : 1.0f;
    }

    // invoked on main thread
    @Override
    public boolean handleMessage(Message msg) {
        return handleCommonMessage(msg);
    }

    /**
     * Returns only the currently selected formats, built by buildSelectableTracks.
     */
    @Override
    public Track[] getSelectedTracks() {
        return buildSelectableTracks();
    }

    @Override
    public void setSelectedTracks(Track[] droppedTracks) {
        // An empty or null array changes nothing. Otherwise each track is applied in order, so a
        // later track of the same type replaces an earlier override.
        if (droppedTracks == null || droppedTracks.length == 0) return;
        // apply selections
        for (Track track : droppedTracks) {
            try {
                selectTrack(track);
            }
            catch (NullPointerException e) {
                Logger.error(LOG_TAG, Log.getStackTraceString(e));
            }
        }
    }


    /**
     * True only when no video group has a track override and no force flag is set for an online
     * session with a mapped video renderer.
     */
    @Override
    public boolean isAdaptiveQuality() {
        return hasNoVideoOverride();
    }



    /**
     * Only BUFFERING, READY and ENDED are passed through. IDLE, and the case with no player, give
     * 1, the value of Player.STATE_IDLE.
     */
    @Override
    public int getPlaybackState() {
        if (exoPlayer != null) {
            int state = exoPlayer.getPlaybackState();
            if (state == Player.STATE_BUFFERING || state == Player.STATE_READY || state == Player.STATE_ENDED) {
                return state;
            }
            return 1;
        } else {
            return 1;
        }
    }

    /**
     * Before a player exists, 0 is returned. While the duration is unknown, the player reports
     * C.TIME_UNSET, a negative value.
     */
    @Override
    public long getDuration() {
        return exoPlayer != null ? exoPlayer.getDuration() : 0;
    }

    /**
     * Decodes Base64 without line wrapping, reads the bytes as UTF-8 JSON and parses them into
     * cues. Nothing is posted when there are no cues, and delivery is deferred to a later
     * main-thread message.
     */
    void handleSubtitleData(String subtitleResponse)
            throws UnsupportedEncodingException, JSONException {

        byte[] dBytes = Base64.decode(subtitleResponse, Base64.NO_WRAP);
        final SubtitleCue[] cues = parseSubtitleBytes(dBytes);
        if (cues.length == 0) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                deliverSubtitleCues(cues);
            }
        });

    }

    private SubtitleCue[] parseSubtitleBytes(byte[] dBytes)
            throws UnsupportedEncodingException, JSONException {
        final String cuesJson = new String(dBytes, "UTF-8");
        return Logger.parseCues(cuesJson);
    }

    /**
     * The listener is read once, so cues are dropped when none is set at delivery time.
     */
    private void deliverSubtitleCues(SubtitleCue[] cues) {
        CueListener listener = subtitleListener;
        if (listener == null) return;
        listener.onCues(cues);
    }

    @Override
    public long getCurrentTime() {

        return exoPlayer != null ? exoPlayer.getCurrentPosition() : 0;
    }

    @Override
    public CastMediaConfig getConfig() {

        return drmSettings;
    }

    @Override
    public void addPlaybackEventListener(PlaybackController.PlaybackEventListener listener) {

        if (listener != null) playerListeners.add(listener);
    }

    @Override
    public void setSeekListener(SeekListener seekListener) {

        this.seekListener = seekListener;
    }

    /**
     * The seek is reported in whole seconds even when there is no player. For example, 95 000 ms
     * is reported as 95.
     */
    @Override
    public void seekTo(long position) {

        try { if (analyticsSink != null) AnalyticsReporter.reportSeek(analyticsSink, true, (int) position / 1000); }
        catch (Exception e) { Logger.error(LOG_TAG, Log.getStackTraceString(e)); }
        if (exoPlayer == null) {
            return;
        }

        exoPlayer.seekTo(position);

        // The position is read on the main thread because the player must not be touched from the
        // worker. Only the string is handed over.
        final String current = String.valueOf(exoPlayer.getCurrentPosition());
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                reportPlaybackPosition(current);
            }
        });


    }

    /**
     * Ends the session but keeps the player for the next startPlayer to release. isStopped is set
     * first, so started, ended and error messages already queued on the main handler are skipped.
     */
    @Override
    public void stop() {

        isStopped = true;
        setPlayWhenReady(false);

        if (mediaSource != null) mediaSource.removeDrmEventListener(drmEventListener);

        // The final stats are sent before the counters and session fields are reset below, so they
        // still describe the finished session.
        try {
            if (analyticsSink != null) {
                if (eventTracker != null) {
                    AnalyticsReporter.reportLastEvent(analyticsSink, eventTracker.getPlaybackStats());
                }
                AnalyticsReporter.reportEvent(analyticsSink, "stop");
                analyticsSink.sendStats(buildStatsJson());
            }

        }
        catch (Exception e) { Logger.error(LOG_TAG, Log.getStackTraceString(e)); }


        // cleanup
        if (sessionData != null && sessionData.params.offline && !sessionData.forceOnline) {
            // Offline sessions refresh their license with the flag set to true when stopping.
            fetchLicense(sessionData.params.mediaId);
        }
        if (exoPlayer != null) {
            exoPlayer.stop();
        }

        if (connectivityMonitor != null) {
            connectivityMonitor.stop();
        }

        // A resume that is queued but has not yet run is dropped, and the position saving ends
        // until the next session's resume starts it again.
        handler.removeCallbacks(resumeTask);
        handler.removeCallbacks(tokenRefreshTask);

        // These removals run on the main thread, the same thread as tokenRefreshTask and
        // resumeTask, so neither can run again after the session reference is cleared here.
        sessionData = null;
        contentId = null;
        playbackToken = null;
        sessionTag = null;
        maxPosition = 0;
        captionState = null;
        captionTracks.clear();
        lastSecondTick = 0;
        totalPlayedSeconds = totalCoveredSeconds = 0;
        secondsCovered = new int[0];

        isReady = false;
        isStarted = false;

    }

    /**
     * Refreshes the license with the flag set to true, unlike the periodic saves, which pass
     * false.
     */
    private void fetchLicense(String mediaId) {
        tokenStore.refreshLicense(mediaId, true);
    }

    /**
     * CAPTIONS_OFF and AUTO_QUALITY are matched by identity. Other tracks are applied by decoding
     * their id into renderer, group and track indices and setting a single-track override, which
     * also re-enables a renderer that captions-off disabled.
     */
    private void selectTrack(Track track) {
        if (exoPlayer == null || trackSelector == null) return;
        // The last text renderer is disabled. Selecting any text track later clears this through
        // setRendererDisabled(false).
        if (track == Track.CAPTIONS_OFF) {
            int captionRendererIndex = -1;
            for (int i = 0; i < exoPlayer.getRendererCount(); i++) {
                if (exoPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                    captionRendererIndex = i;
                }
            }
            if (captionRendererIndex >= 0) {
                trackSelector.setParameters(trackSelector.getParameters().buildUpon().setRendererDisabled(captionRendererIndex, true));
            }
            return;
        }
        // Returns video to adaptive selection by clearing video overrides and both force flags.
        // The saved settings limit is left unchanged.
        if (track == Track.AUTO_QUALITY) {
            DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters().clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                    .setForceHighestSupportedBitrate(false)
                    .setForceLowestBitrate(false);
            trackSelector.setParameters(builder);
            if (analyticsSink != null) analyticsSink.logEvent("qualityChange", "");
            return;
        }
        final int rendererIndex = Logger.rendererIndexOf(track.id);
        int groupIndex = Logger.groupIndexOf(track.id);
        final int trackIndex = Logger.trackIndexOf(track.id);

        // Ids that cannot be decoded are logged and ignored.
        if (!(rendererIndex >= 0 && groupIndex >= 0 && trackIndex >= 0)) {
            Logger.error(LOG_TAG, String.format(Locale.US, "bad index + [%d, %d, %d]", rendererIndex, groupIndex, trackIndex));
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) return;

        TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
        TrackGroup renderedGroup = rendererTrackGroups.get(groupIndex);
        int moduleTrackType = -1;
        // Track types other than video, audio and text leave moduleTrackType at -1, so no override
        // is set.
        switch (track.type) {
            case C.TRACK_TYPE_VIDEO: // video
                moduleTrackType = C.TRACK_TYPE_VIDEO;
                break;
            case C.TRACK_TYPE_AUDIO: // audio
                moduleTrackType = C.TRACK_TYPE_AUDIO;
                break;
            case C.TRACK_TYPE_TEXT: // caption
                moduleTrackType = C.TRACK_TYPE_TEXT;
                break;
        }

        if (moduleTrackType != -1) {
            // Overrides of the same type are cleared first, so only one video, audio or text
            // override exists at a time.
            trackSelector.setParameters(trackSelector.buildUponParameters().clearOverridesOfType(moduleTrackType)
                    .setRendererDisabled(rendererIndex, false)
                    .setOverrideForType(new TrackSelectionOverride(renderedGroup, trackIndex))
                    .build());

            if (moduleTrackType == C.TRACK_TYPE_VIDEO) {
                int quality = renderedGroup.getFormat(trackIndex).bitrate;
                // The chosen bitrate plus the getBitrateStep headroom is saved as the settings
                // limit. When the quality-limit feature is enabled, a later start or track rebuild
                // caps video at that value.
                SettingsStore.getInstance().setMaxBitrate(appContext, quality + getBitrateStep(quality));
                if (analyticsSink != null) analyticsSink.logEvent("qualityChange", "");
            }

        }
    }

    @Override
    public Track[] getAvailableTracks() {

        return buildTrackList();
    }

    @Override
    public long getBufferedTime() {

        return exoPlayer != null ? exoPlayer.getBufferedPosition() : 0;
    }

    @Override
    public void setPlaybackSpeed(float speed) {

        if (exoPlayer == null) return;
        // Non-positive speeds fall back to PlaybackParameters.DEFAULT.
        PlaybackParameters playbackParameters
                = speed > 0
                ? new PlaybackParameters(speed, 1)
                : PlaybackParameters.DEFAULT;
        exoPlayer.setPlaybackParameters(playbackParameters);
    }

    @Override
    public void removePlaybackEventListener(PlaybackController.PlaybackEventListener listener) {

        if (listener != null) playerListeners.remove(listener);
    }

    @Override
    public void setSizeListener(SizeListener listener) {
        this.videoSizeListener = listener;
    }

    @Override
    public void setCueListener(CueListener listener) {

        this.subtitleListener = listener;
    }

    @Override
    public CaptionState getCaptionState() {

        return captionState;
    }

    @Override
    public void setMetadataOutput(MetadataOutput metadataListener) {

        this.metadataListener = metadataListener;
    }

    /**
     * Runs on the worker thread from sessionObserver or the DRM callback. It merges the stored,
     * server, requested and SDK positions into resumePosition, then posts resumeTask to the main
     * thread and starts the five-second position saves.
     */
    void resolveResumePosition(ServerTime serverTime) {
        // Read once: stop() on the main thread clears the field, and then nothing is resolved.
        final PlaybackSession sessionData = this.sessionData;
        if (sessionData == null) return;
        ResumeSource source = ResumeSource.NONE;
        resumePosition = 0;

        int clientResumeTime = -1;
        try {
            contentId = sessionData.params.playbackInfo == null
                    ? sessionData.params.mediaId
                    : Logger.contentIdFrom(sessionData.params.playbackInfo);
        }
        catch (UnsupportedEncodingException | JSONException e) {
            Logger.error(LOG_TAG, Log.getStackTraceString(e));
        }

        // stored resume time
        Pair<String, Date> storedTime
                = tokenStore.getStoredPosition(contentId);

        // A stored position wins unless the server's maxAgeMs is non-zero and smaller than the
        // stored entry's age. For example, with maxAgeMs 3 600 000 and an entry saved two hours
        // ago, the server position is used.
        if (storedTime != null) {
            try {
                clientResumeTime = Integer.parseInt(storedTime.first);
                source = ResumeSource.CLIENT;
                int serverResumeTime = (int) serverTime.position;

                // server position wins when the stored one is older than allowed
                if (serverTime.maxAgeMs != 0 && serverTime.maxAgeMs < (System.currentTimeMillis() - storedTime.second.getTime())) {
                    clientResumeTime = serverResumeTime;
                    source = ResumeSource.SERVER;
                }
            } catch (Exception e) {
                // An unparsable stored value falls back to -1, which gives a resume at -1 if this
                // value ends up being used.
                clientResumeTime = -1;
            }
        } else {
            // With nothing stored, the server position becomes the client time and is stored as
            // the initial position for this content.
            clientResumeTime = (int) serverTime.position;
            tokenStore.storeInitialPosition(contentId, String.valueOf(clientResumeTime));
            if (clientResumeTime != 0) {
                source = ResumeSource.SERVER;
            } else {
                source = ResumeSource.NONE;
            }
        }

        resumePosition = 0;
        int sdkResumeTime = sessionData.params.resumePosition;
        // Restore is on when either the session parameters or the media config enable it.
        canRestore = sessionData.params.restoreEnabled
                || Boolean.TRUE.equals(
                        getConfig()
                                .getFeatures()
                                .getMediaConfig()
                                .getRestoreEnabled()
                );

        int requestedResumeTime = sessionData.params.resumePosition;
        // A positive restorePosition takes priority over the requested resumePosition.
        if (sessionData.restorePosition > 0) {
            requestedResumeTime = sessionData.restorePosition;
        }
        restorePending = false;

        if (canRestore) {
            if (requestedResumeTime > 0) {
                Logger.debug(LOG_TAG, "restore to " + requestedResumeTime);
                resumePosition = requestedResumeTime;
                // A position that came from restorePosition is reported with source NONE, which
                // the analytics check below skips. One from the parameters counts as SDK.
                source = sessionData.restorePosition == 0 ? ResumeSource.SDK : ResumeSource.NONE;
            } else if (sdkResumeTime >= 0) {
                Logger.debug(LOG_TAG, "resume to " + sdkResumeTime);
                resumePosition = sdkResumeTime;
                source = ResumeSource.SDK;
            } else {
                // use stored resume time
                Logger.debug(LOG_TAG, "resume to " + clientResumeTime);
                resumePosition = clientResumeTime;
                restorePending = true;
            }
        } else {
            if (requestedResumeTime > 0) {
                Logger.debug(LOG_TAG, "restore to " + requestedResumeTime);
                resumePosition = requestedResumeTime;
                source = sessionData.restorePosition == 0 ? ResumeSource.SDK : ResumeSource.NONE;
            } else if (sdkResumeTime >= 0) {
                Logger.debug(LOG_TAG, "resume to " + sdkResumeTime);
                resumePosition = sdkResumeTime;
                source = ResumeSource.SDK;
            }
        }

        handler.post(resumeTask);
        // The resume source is reported only when a non-zero position came from a real source.
        if (analyticsSink != null && source != ResumeSource.NONE && resumePosition != 0) {
            analyticsSink.setResumeSource(source.getCode());
        }
        scheduleTokenRefresh();
    }

    /**
     * Runs on the main thread. With a pending restore beyond 2000 ms and a seek listener set, it
     * pauses and passes the position to the listener; otherwise the session's playWhenReady is
     * applied. It then seeks, which also queues a position save.
     */
    Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            if (canRestore && restorePending) {
                if (resumePosition > 2000 && seekListener != null) {
                    exoPlayer.setPlayWhenReady(false);
                    seekListener.onSeek(resumePosition);
                } else {
                    exoPlayer.setPlayWhenReady(sessionData.playWhenReady);
                }
            } else {

                exoPlayer.setPlayWhenReady(sessionData.playWhenReady);
            }
            // start from the beginning when too close to the end
            if (maxPosition - resumePosition > 5000) {
                seekTo(resumePosition);
            } else {
                seekTo(0L);
            }
        }
    };

    // for licence related events
    DrmSessionEventListener drmEventListener = new DrmSessionEventListener() {

        private void applyServerTime(ServerTime serverTime) {
            resolveResumePosition(serverTime);
        }

        @Override
        public void onDrmKeysRemoved(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            AnalyticsReporter.reportDrmEvent(analyticsSink, "Keys Removed");
        }

        @Override
        public void onDrmKeysLoaded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            AnalyticsReporter.reportDrmEvent(analyticsSink, "Key Loaded");
        }

        @Override
        public void onDrmSessionReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            AnalyticsReporter.reportDrmEvent(analyticsSink, "Session Released");
        }

        @Override
        public void onDrmKeysRestored(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            AnalyticsReporter.reportDrmEvent(analyticsSink, "Key Restored");
        }

        @Override
        public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception error) {
            AnalyticsReporter.reportDrmEvent(analyticsSink, "Session Manager Error");
        }

        @Override
        public void onDrmSessionAcquired(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, int state) {
            try {
                AnalyticsReporter.reportDrmEvent(analyticsSink, "Session Acquired");

                Track[] supported = getAvailableTracks();

                // getAvailableTracks above rebuilt unsupportedTracks, so the supported and
                // unsupported lists come from the same pass.
                if (unsupportedTracks != null) reportTrackList(supported, unsupportedTracks.toArray(new Track[0]));

                final ServerTime serverTimeVar = sessionLiveData.getValue();

                // fetch starting position for online playback
                if (!sessionData.params.offline && !sessionData.skipResume && serverTimeVar != null) {
                    workerHandler.post(() -> applyServerTime(serverTimeVar));
                }
            } catch (Exception e) {
                // Failures are passed to OfflineManager's exception reporting instead of being
                // thrown back into the DRM event dispatch.
                OfflineManager.getInstance(appContext).reportException(e, null, true);
            }
        }

    }; // drmEventListener

    /**
     * Assigned in the constructor.
     */
    private final OfflineManager tokenStore;
    /**
     * Runs on the main thread every five seconds once scheduled. It saves the current position
     * under the same key as reportPlaybackPosition, refreshes offline licenses with the flag set
     * to false, and reschedules itself even after a caught failure.
     */
    private Runnable tokenRefreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                tokenStore.savePosition(
                        sessionData.params.playbackInfo == null ? sessionData.params.mediaId : Logger.contentIdFrom(sessionData.params.playbackInfo),
                        "" + exoPlayer.getCurrentPosition()
                );
                if (sessionData.params.offline && !sessionData.forceOnline) {
                    tokenStore.refreshLicense(sessionData.params.mediaId, false);
                }
            } catch (UnsupportedEncodingException e) {
                Logger.error(LOG_TAG, Log.getStackTraceString(e));
            } catch (JSONException e) {
                Logger.error(LOG_TAG, Log.getStackTraceString(e));
            }
            handler.postDelayed(tokenRefreshTask, 5000);
        }
    };

    /**
     * Called from the worker thread. Posting to the main handler is allowed from any thread, and
     * the first save runs without delay.
     */
    private void scheduleTokenRefresh() {
        // avoid double invoke on multiple manifest load
        handler.removeCallbacks(tokenRefreshTask);
        handler.post(tokenRefreshTask);
    }


}
