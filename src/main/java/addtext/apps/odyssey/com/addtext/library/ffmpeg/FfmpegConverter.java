/*
 * load checks once whether ffmpeg runs; convert then needs an earlier successful load. Set the
 * output file, command and callback with the chained setters before convert. The output file is
 * only passed back to onSuccess, never to ffmpeg, so the command itself must name it.
 */
package addtext.apps.odyssey.com.addtext.library.ffmpeg;

import addtext.apps.odyssey.com.addtext.library.ffmpeg.callback.IConvertCallback;
import addtext.apps.odyssey.com.addtext.library.ffmpeg.callback.ILoadCallback;

import android.content.Context;
import android.os.Handler;

import java.io.*;

/** Runs the host's ffmpeg program, found on the PATH. */
public class FfmpegConverter {

    /**
     * Shared by all instances. Once true it is never checked again; a false result is tried again
     * on the next load.
     */
    private static boolean loaded;
    private final Handler main;
    private File outPutFile;
    private String cmd;
    private IConvertCallback callback;

    private FfmpegConverter(Context context) {
        main = new Handler(context.getMainLooper());
    }

    public static FfmpegConverter with(Context context) {
        return new FfmpegConverter(context);
    }

    public static void load(Context context, ILoadCallback callback) {
        if (!loaded) {
            try {
                // Loaded only if "ffmpeg -version" exits with 0; this blocks the calling thread
                // until the process ends.
                loaded = new ProcessBuilder("ffmpeg", "-version").start().waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                loaded = false;
            }
        }
        if (loaded) {
            callback.onSuccess();
        } else {
            callback.onFailure(new IOException("FFmpeg does not run"));
        }
    }

    public FfmpegConverter setOutPutFile(File outPutFile) {
        this.outPutFile = outPutFile;
        return this;
    }

    public FfmpegConverter setCmdFile(String cmd) {
        this.cmd = cmd;
        return this;
    }

    public FfmpegConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Runs on a background thread; every callback arrives on the main thread. */
    public void convert() {
        if (!loaded) {
            callback.onFailure(new IllegalStateException("FFmpeg is not loaded"));
            return;
        }
        new Thread(() -> {
            String last = "";
            try {
                // Split on whitespace with no quoting, so a path containing spaces becomes several
                // arguments.
                Process process = new ProcessBuilder(("ffmpeg " + cmd.trim()).split("\\s+"))
                        .redirectErrorStream(true).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // Error output is merged into this stream; last keeps the final line, which
                // becomes the failure message on a non-zero exit.
                for (String line; (line = reader.readLine()) != null; last = line) {
                    String message = line;
                    // Copied to an effectively final local so each posted lambda keeps its own
                    // line.
                    main.post(() -> callback.onProgress(message));
                }
                if (process.waitFor() == 0) {
                    main.post(() -> callback.onSuccess(outPutFile));
                    return;
                }
            } catch (IOException | InterruptedException e) {
                last = e.getMessage();
            }
            // The failure message is the last output line or the exception's message; it is empty
            // when ffmpeg printed nothing.
            Exception error = new IOException(last);
            main.post(() -> callback.onFailure(error));
        }).start();
    }
}
