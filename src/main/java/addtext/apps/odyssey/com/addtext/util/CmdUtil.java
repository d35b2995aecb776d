/*
 * Builds ffmpeg argument strings that the converter later splits on whitespace, so paths inside
 * them must not contain spaces.
 */
package addtext.apps.odyssey.com.addtext.util;

import addtext.apps.odyssey.com.addtext.model.ImageData;

import java.util.*;

public class CmdUtil {

    /** Only logged. */
    public static final String ADD_BACKGROUND = "-y -i %s -i %s -filter_complex [1:v][0:v]overlay -metadata title=%s,%s %s";

    /** Lays each image over the video while t is in its window (seconds), keeping any audio. */
    public static String addImageWithDuration(List<ImageData> list, String videoPath, String outPath) {
        StringBuilder inputs = new StringBuilder("-y -i " + videoPath);
        List<String> overlays = new ArrayList<>();
        String last = "[0:v]";
        for (int i = 1; i <= list.size(); i++) {
            ImageData image = list.get(i - 1);
            inputs.append(" -i ").append(image.getImgUrl());
            // Chains the overlays, so two images give
            // [0:v][1:v]overlay=…[v1];[v1][2:v]overlay=…[v2] and later images lie on top. The
            // commas inside between() are escaped so the graph does not split there.
            overlays.add(String.format(Locale.US, "%s[%d:v]overlay=0:0:enable=between(t\\,%d\\,%d)[v%d]",
                    last, i, image.getStartTime(), image.getEndTime(), i));
            last = "[v" + i + "]";
        }
        // The last label is mapped as the video; with an empty list the graph text is empty and
        // [0:v] is mapped.
        return inputs + " -filter_complex " + String.join(";", overlays) + " -map " + last
                + " -map 0:a? -c:a copy " + outPath;
    }
}
