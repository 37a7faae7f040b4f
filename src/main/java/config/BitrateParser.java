/*
 * Parses the metadata JSON once in the constructor, so a null or malformed string throws
 * JSONException there rather than in getMaxKbps.
 */
package config;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the video's bitrate cap ("maxBitrateKbps", 0 when none) from its metadata. */
public class BitrateParser {

    private final JSONObject metadata;

    public BitrateParser(String metadata) throws JSONException {
        if (metadata == null) throw new JSONException("no metadata");
        this.metadata = new JSONObject(metadata);
    }

    public int getMaxKbps() {
        return metadata.optInt("maxBitrateKbps", 0);
    }
}
