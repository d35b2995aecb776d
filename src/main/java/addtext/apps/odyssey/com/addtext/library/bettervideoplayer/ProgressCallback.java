/*
 * Gets BetterVideoPlayer's position and duration about every 100 ms during playback.
 */
package addtext.apps.odyssey.com.addtext.library.bettervideoplayer;

public interface ProgressCallback {

    /** Position and duration, in ms. */
    void onVideoProgressUpdate(int progress, int max);
}
