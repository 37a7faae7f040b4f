/*
 * Maps numeric player error codes to user-facing text through a static table that is filled once
 * when the class loads and never changed afterwards. forCode looks a code up and falls back to a
 * generic message naming the code, so every int gets some text. The class has only static members.
 */
package config;

import java.util.HashMap;
import java.util.Map;

/** The message shown for each player error code. */
public final class ErrorMessages {

    /**
     * Written only by the static initialiser, so reads from any thread after class loading see the
     * finished map.
     */
    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    private static void add(String message, int... codes) {
        // One message can cover several codes, and adding a code again replaces its earlier
        // message.
        for (int code : codes) MESSAGES.put(code, message);
    }

    static {
        // Lookup is by exact code; a nearby code with no entry gets the fallback, not a
        // neighbour's text.
        add("Playback is blocked while USB debugging is on", 1202);
        add("DRM error", 1250);
        add("This device does not support the DRM scheme", 1251);
        add("The device is not provisioned for DRM", 1253);
        add("The licence server refused the licence", 2005);
        // Two codes share this text through the varargs of add.
        add("The player needs to restart, please retry", 2036, 2039);
        add("Could not read the video metadata", 3100);
        add("Invalid licence URL or offline data", 4101);
        add("Could not load the video", 5110);
        add("A video segment was not found", 5112);
        add("The video server failed to send a segment", 5113);
        add("A video segment could not be loaded", 5114);
        add("Could not load the manifest", 5130);
        add("The manifest was not found", 5132);
        add("The video server failed to send the manifest", 5133);
        add("Licence request failed", 5150);
        add("Network error while getting the licence", 5151);
        add("The licence server failed", 5152);
        add("Unexpected licence server response", 5153);
        add("Secure connection to the licence server failed", 5154);
        add("Could not read the downloaded video", 5160);
        add("The downloaded video file is missing", 5161);
        add("The player could not start", 6101);
        add("The player failed to render the video", 6120);
        add("The video surface is not available", 6121);
        add("No decoder could play this video", 6122);
        add("The video data could not be parsed", 6130);
        add("DRM is not supported on this device", 6151);
        add("DRM is in an unexpected state", 6155);
        add("DRM system error", 6156);
        add("The DRM system was reset", 6157);
        add("DRM resources are busy", 6161);
        add("Could not set up decryption", 6163);
        add("The device was denied by the licence server", 6164);
        add("Could not create the licence request", 6166);
        add("Could not apply the licence", 6172);
        add("Could not create the provisioning request", 6176);
        add("Provisioning request failed", 6177);
        add("Provisioning was refused", 6178);
        add("The provisioning server failed", 6179);
        add("Could not apply the provisioning response", 6181);
        add("Could not restore the offline licence", 6186);
        add("The licence has expired", 6187);
        add("Decryption failed: no key", 6190);
        add("Decryption failed: licence expired", 6191);
        add("Decryption failed: resource busy", 6192);
        add("Decryption failed: output protection too weak", 6193);
        add("Decryption failed: session not opened", 6194);
        add("Decryption failed", 6196);
        add("Unexpected provisioning server response", 6197);
        add("Network error while provisioning", 6198);
    }

    /**
     * The private constructor means the class is used only through forCode.
     */
    private ErrorMessages() {
    }

    public static String forCode(int code) {
        String message = MESSAGES.get(code);
        // Unknown codes still get text; 9999 gives "Playback error 9999".
        return message != null ? message : "Playback error " + code;
    }
}
