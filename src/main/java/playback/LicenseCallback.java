/*
 * Sits between Media3's DRM session and an HttpMediaDrmCallback. Provisioning passes straight
 * through. Key requests always go to licenseUrl, and when jsonBody is set they are wrapped in a
 * JSON object and unwrapped from the server's JSON reply. Every failure leaves as a
 * MediaDrmCallbackException whose cause is a LicenseException. RetryPolicy reads that cause to
 * stop retrying once the server has answered.
 */
package playback;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.MediaDrmCallback;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import javax.net.ssl.SSLHandshakeException;

import params.PlaybackParams;

/**
 * The DRM licence callback. Key requests go as JSON (the Base64 challenge with the licence
 * parameter) through the HttpMediaDrmCallback it wraps; each response goes to the listener and
 * its Base64 "license" to the DRM. Failures carry a LicenseException for DashPlayer's mapping.
 */
public class LicenseCallback implements MediaDrmCallback {

    /** Gets each licence response and the time (ms) the request took. */
    public interface ResponseListener {
        /**
         * Receives the raw reply text before any error in it is checked, and only when the HTTP
         * call itself succeeded.
         */
        void onResponse(String response, long requestTimeMs);
    }

    public enum RequestType { KEY, PROVISION }

    /**
     * Why a licence or provisioning request failed: the server's errorCode and errorMessage, or
     * the HTTP status (responseCode, 0 if none) with the transport failure as the cause.
     */
    public static class LicenseException extends IOException {
        public final RequestType type;
        /**
         * errorCode is above 0 only when the server's JSON named an error. responseCode is 200
         * when a reply arrived but was an error or unreadable, the status from an
         * InvalidResponseCodeException, or otherwise 0.
         */
        public final int errorCode;
        public final String errorMessage;
        public final int responseCode;

        public LicenseException(RequestType type, int errorCode, String errorMessage, int responseCode, Throwable cause) {
            // The message prefers the server text, so a bare HTTP 403 reads "KEY request failed:
            // 403".
            super(type + " request failed: " + (errorMessage != null ? errorMessage : responseCode), cause);
            this.type = type;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.responseCode = responseCode;
        }
    }

    /** Retries DRM requests as media3 does, except those the licence server has answered. */
    public static class RetryPolicy extends DefaultLoadErrorHandlingPolicy {
        @Override
        public long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
            // The whole cause chain is searched, since the LicenseException may sit under other
            // wrappers.
            for (Throwable t = loadErrorInfo.exception; t != null; t = t.getCause()) {
                if (t instanceof LicenseException
                        && (((LicenseException) t).responseCode > 0 || ((LicenseException) t).errorCode > 0)) {
                    // C.TIME_UNSET tells Media3 not to retry. An HTTP 403 (responseCode 403)
                    // therefore fails at once, while an SSL handshake failure (both codes 0) gets
                    // the default delays.
                    return C.TIME_UNSET;
                }
            }
            return super.getRetryDelayMsFor(loadErrorInfo);
        }
    }

    private final Context context;
    private final boolean offline;
    /**
     * When false, the challenge and the reply pass through as raw bytes.
     */
    private final boolean jsonBody;
    private final PlaybackParams params;
    private final String licenseParam;
    private final String licenseUrl;
    private final HttpMediaDrmCallback httpCallback;
    private final ResponseListener listener;
    /**
     * Null with the shorter constructor; org.json then leaves "href" out of the body.
     */
    private final String href;

    public LicenseCallback(Context context, boolean offline, boolean jsonBody, PlaybackParams params,
                           String licenseParam, String licenseUrl, HttpMediaDrmCallback httpCallback, ResponseListener listener) {
        this(context, offline, jsonBody, params, licenseParam, licenseUrl, httpCallback, listener, null);
    }

    public LicenseCallback(Context context, boolean offline, boolean jsonBody, PlaybackParams params,
                           String licenseParam, String licenseUrl, HttpMediaDrmCallback httpCallback, ResponseListener listener,
                           String href) {
        this.context = context;
        this.offline = offline;
        this.jsonBody = jsonBody;
        this.params = params;
        this.licenseParam = licenseParam;
        this.licenseUrl = licenseUrl;
        this.httpCallback = httpCallback;
        this.listener = listener;
        this.href = href;
    }

    @Override
    public Response executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        try {
            // Only failures are changed here: they are wrapped so that provisioning errors carry a
            // PROVISION LicenseException.
            return httpCallback.executeProvisionRequest(uuid, request);
        } catch (MediaDrmCallbackException e) {
            throw wrap(e, RequestType.PROVISION);
        }
    }

    @Override
    public Response executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        byte[] body = request.getData();
        if (jsonBody) {
            try {
                // The challenge goes as Base64 without line breaks. A null params, mediaId or
                // licenseParam leaves its key out, since put with null removes the mapping.
                body = new JSONObject()
                        .put("licenseRequest", Base64.encodeToString(request.getData(), Base64.NO_WRAP))
                        .put("licenseParam", licenseParam)
                        .put("mediaId", params != null ? params.mediaId : null)
                        .put("offline", offline)
                        .put("href", href)
                        .put("package", context.getPackageName())
                        .toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                // A body that cannot be built fails with both codes 0, so RetryPolicy leaves
                // retrying to the default rules.
                throw failure(0, e.getMessage(), 0, e);
            }
        }
        // elapsedRealtime is monotonic, so the measured time covers just the HTTP call and clock
        // changes do not affect it.
        long start = SystemClock.elapsedRealtime();
        Response response;
        try {
            // The request's own URL is replaced, so every key request goes to licenseUrl.
            response = httpCallback.executeKeyRequest(uuid, new ExoMediaDrm.KeyRequest(body, licenseUrl));
        } catch (MediaDrmCallbackException e) {
            throw wrap(e, RequestType.KEY);
        }
        String text = new String(response.data, StandardCharsets.UTF_8);
        // The listener sees every reply that arrived, including server errors that are thrown just
        // after.
        if (listener != null) listener.onResponse(text, SystemClock.elapsedRealtime() - start);
        if (!jsonBody) return response;
        try {
            JSONObject json = new JSONObject(text);
            // optInt gives 0 for a missing or non-numeric errorCode. For example,
            // {"errorCode":12,"errorMessage":"expired"} throws errorCode 12 with responseCode 200,
            // so no retry follows.
            if (json.optInt("errorCode") > 0) {
                throw failure(json.getInt("errorCode"), json.optString("errorMessage", null), 200, null);
            }
            // A missing "license" throws JSONException and bad Base64 throws
            // IllegalArgumentException; both become a failure with responseCode 200.
            return new Response(Base64.decode(json.getString("license"), Base64.DEFAULT));
        } catch (JSONException | IllegalArgumentException e) {
            throw failure(0, null, 200, e);
        }
    }

    private MediaDrmCallbackException failure(int errorCode, String message, int responseCode, Throwable cause) {
        // No HTTP response stands behind these failures, so the headers are empty and 0 bytes are
        // loaded. The type is always KEY, as only the key path calls this.
        return new MediaDrmCallbackException(new DataSpec(Uri.parse(licenseUrl)), Uri.parse(licenseUrl),
                Collections.emptyMap(), 0,
                new LicenseException(RequestType.KEY, errorCode, message, responseCode, cause));
    }

    /** Puts a LicenseException between the failure and its cause, in the form the mapping reads. */
    private static MediaDrmCallbackException wrap(MediaDrmCallbackException e, RequestType type) {
        // The HTTP status is kept only for an InvalidResponseCodeException. An
        // SSLHandshakeException one level down becomes the direct cause, and any other cause is
        // kept with responseCode 0.
        Throwable cause = e.getCause();
        int responseCode = 0;
        if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
            responseCode = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
        } else if (cause != null && cause.getCause() instanceof SSLHandshakeException) {
            cause = cause.getCause();
        }
        return new MediaDrmCallbackException(e.dataSpec, e.uriAfterRedirects, e.responseHeaders, e.bytesLoaded,
                new LicenseException(type, 0, null, responseCode, cause));
    }
}
