/*
 * Child 0 is a SurfaceView and child 1 is a centred button that toggles play and pause. setSource
 * must run before the surface is created and before any other method, since they all use the
 * MediaPlayer it creates. Play, pause and each button tap call update, which restarts a 100 ms
 * tick. The tick relabels the button and, while playing, reports position and duration to the
 * ProgressCallback.
 */
package addtext.apps.odyssey.com.addtext.library.bettervideoplayer;

import addtext.apps.odyssey.com.addtext.R;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.*;
import android.widget.Button;
import android.widget.FrameLayout;

/** Plays a video under a play/pause button; a tap on the video shows the button. */
public class BetterVideoPlayer extends FrameLayout {

    private MediaPlayer player;
    private ProgressCallback callback;
    private final Button playPause;
    /**
     * Reschedules itself only while playing, so after a pause or the end of the video it runs once
     * more, sets the label to play, and stops.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            boolean playing = isPlaying();
            playPause.setText(playing ? R.string.pause : R.string.play);
            if (playing) {
                if (callback != null) {
                    callback.onVideoProgressUpdate(player.getCurrentPosition(), player.getDuration());
                }
                postDelayed(this, 100);
            }
        }
    };

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surface = new SurfaceView(context);
        addView(surface);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // player must already be set here, or this throws; output starts only once this
                // call links the display.
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        playPause = new Button(context);
        playPause.setText(R.string.play);
        addView(playPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playPause.setOnClickListener(v -> {
            if (isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            // Restarts the tick so the label and progress follow the new state at once.
            update();
        });
        setOnClickListener(v -> playPause.setVisibility(VISIBLE));
    }

    /** Prepares the player at once; it draws once the surface exists. */
    public void setSource(Uri source) {
        player = MediaPlayer.create(getContext(), source);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void pause() {
        player.pause();
        update();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public void hideControls() {
        playPause.setVisibility(GONE);
    }

    public void setProgressCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    private void update() {
        // Removing first keeps a single tick queued, so repeated taps do not stack extra 100 ms
        // updates.
        removeCallbacks(tick);
        tick.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
        // Releases the player when the view leaves the window; it is not recreated, so this view
        // cannot play again.
        player.release();
    }
}
