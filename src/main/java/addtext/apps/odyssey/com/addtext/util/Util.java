/*
 * Formats the current time for file names and turns ffmpeg's time= output into a percentage.
 */
package addtext.apps.odyssey.com.addtext.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(\\.\\d+)?)");

    public static String getInitDate() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** The percent of durationMs that the line's time= has reached; 0 without one. */
    public static int ffmpegProgress(String line, int durationMs) {
        Matcher m = TIME.matcher(line);
        if (!m.find()) {
            return 0;
        }
        double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
        // Multiplying seconds by 1000 gives ms and by 100 a percent: time=00:00:01.50 with 3000 ms
        // gives 1.5×100000/3000 = 50. The result is capped at 100.
        return (int) Math.min(100, seconds * 100000 / durationMs);
    }
}
