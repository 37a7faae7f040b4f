/*
 * Parses a UTF-8 WebVTT stream line by line: the header must begin with WEBVTT, then every line
 * holding an arrow starts a cue whose text runs to the next blank line. Cue start times come from
 * parseTime; end times are read but dropped.
 */
package caption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import subtitles.SubtitleFile;

/** Reads a WebVTT file into its captions. */
public class SubtitleParser {

    public SubtitleFile parse(InputStream inputStream) throws IOException {
        List<Caption> captions = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            // A leading byte order mark is removed before the header check.
            if (line == null || !line.replace("\uFEFF", "").startsWith("WEBVTT")) {
                throw new IOException("not a WebVTT file");
            }
            while ((line = reader.readLine()) != null) {
                if (!line.contains("-->")) continue; // header lines, cue ids, NOTE and STYLE blocks
                // Only the part before the arrow is kept; "00:01.000 --> 00:04.000 align:start"
                // gives start "00:01.000".
                long start = parseTime(line.trim().split("\\s+-->\\s+")[0]);
                StringBuilder text = new StringBuilder();
                while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                    if (text.length() > 0) text.append('\n');
                    // Every span in angle brackets is stripped, and multi-line cue text is joined
                    // with newlines.
                    text.append(line.replaceAll("<[^>]*>", ""));
                }
                captions.add(new Caption(start, text.toString()));
                // Reaching end of file inside a cue still adds that cue, then ends the outer loop.
                if (line == null) break;
            }
        }
        return new SubtitleFile(captions);
    }

    /** "hh:mm:ss.ttt" or "mm:ss.ttt" to ms. */
    private static long parseTime(String s) throws IOException {
        try {
            String[] parts = s.trim().split(":");
            String[] secs = parts[parts.length - 1].split("\\.");
            // "01:02:03.456" splits into 01, 02 and "03.456", so ms = 3456 and the result is ((1 *
            // 60 + 2) * 60) * 1000 + 3456 = 3723456. A value with no colon fails at parts.length -
            // 2 and, like a bad number, becomes an IOException.
            long ms = Long.parseLong(secs[0]) * 1000 + (secs.length > 1 ? Long.parseLong(secs[1]) : 0);
            long minutes = Long.parseLong(parts[parts.length - 2]);
            long hours = parts.length > 2 ? Long.parseLong(parts[0]) : 0;
            return ((hours * 60 + minutes) * 60) * 1000 + ms;
        } catch (RuntimeException e) {
            throw new IOException("bad cue time " + s, e);
        }
    }
}
