/*
 * Tells the caller of FfmpegConverter.load, on its own thread, whether ffmpeg runs.
 */
package addtext.apps.odyssey.com.addtext.library.ffmpeg.callback;

public interface ILoadCallback {

    void onSuccess();

    void onFailure(Exception error);
}
