/*
 * Callbacks from FfmpegConverter: each output line, then success or failure.
 */
package addtext.apps.odyssey.com.addtext.library.ffmpeg.callback;

import java.io.File;

public interface IConvertCallback {

    void onSuccess(File convertedFile);

    void onFailure(Exception error);

    void onProgress(String message);
}
