/*
 * Before each test the host's ffmpeg makes a 3 s, 160×90 clip, and the MediaPlayer shadow reports
 * 3000 ms. Helpers do the common moves. add opens the editor with the music button. result returns
 * a solid-colour overlay and its window. option taps row 0 and then a dialog button. export
 * presses done and waits for ffmpeg. Time moves only when idle advances the paused main looper, so
 * posted ticks and callbacks run when the test chooses.
 */
package addtext.apps.odyssey.com.addtext.feature.addtext;

import static addtext.apps.odyssey.com.addtext.feature.addtext.VideoViewActivity.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import addtext.apps.odyssey.com.addtext.R;
import addtext.apps.odyssey.com.addtext.feature.editimage.EditImageActivity;
import addtext.apps.odyssey.com.addtext.feature.videoeffect.VideoEffectActivity;
import addtext.apps.odyssey.com.addtext.library.bettervideoplayer.BetterVideoPlayer;
import addtext.apps.odyssey.com.addtext.util.ImageUtil;
import addtext.apps.odyssey.com.addtext.util.Util;
import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.*;
import java.io.File;
import java.time.Duration;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Starts the screens as Android does, on a video that ffmpeg makes. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private VideoViewActivity activity;
    private ShadowMediaPlayer durationPlayer;

    @Before
    public void setUp() throws Exception {
        String video = tmp.getRoot() + "/in.mp4";
        run("ffmpeg -y -f lavfi -i testsrc=duration=3:size=160x90:rate=10 " + video);
        // Keeps only the first MediaPlayer created, which the first test expects to be released by
        // the end of setup.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> durationPlayer = durationPlayer == null ? shadow : durationPlayer);
        // Every source reports 3000 ms with no preparation delay, matching the clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Gives the metadata retriever a blank 160×90 frame for this path.
        ShadowMediaMetadataRetriever.addFrame(video, 1, Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888));
        activity = Robolectric.buildActivity(VideoViewActivity.class, new Intent().putExtra(VIDEO_URL, video)).setup().get();
    }

    @Test
    public void startShowsHeaderDoneWantsOverlayBackFinishes() {
        assertEquals(ShadowMediaPlayer.State.END, durationPlayer.getState());
        assertEquals("Edit", ((TextView) activity.findViewById(R.id.header)).getText());
        assertEquals("Done", ((TextView) activity.findViewById(R.id.done)).getText());
        activity.findViewById(R.id.done).performClick();
        assertEquals(activity.getString(R.string.Done_button_alart), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playDrivesSeekBarAndPreviewUntilPaused() throws Exception {
        result(add(), Color.RED, 1, 2);
        // Child 1 of the player is its play/pause button; child 0 is the surface.
        activity.videoView.getChildAt(1).performClick();
        // At 1.5 s the bar has moved, and the overlay with window 1–2 s shows in the preview; at
        // 2.5 s the preview pixel is 0.
        idle(1500);
        SeekBar bar = activity.findViewById(R.id.SeekBar);
        assertTrue(bar.getMax() == 3000 && bar.getProgress() > 0);
        assertEquals(Color.RED, preview());
        idle(1000);
        assertEquals(0, preview());
        // Once paused the tick stops, so the bar no longer moves.
        activity.videoView.pause();
        int progress = bar.getProgress();
        idle(500);
        assertEquals(progress, bar.getProgress());
    }

    @Test
    public void addThenEditReplacesRowInPlace() throws Exception {
        result(add(), Color.RED, 0, 1);
        result(add(), Color.BLUE, 2, 3);
        assertEquals("0s - 1s", window(0));
        Intent edit = option(R.id.edit);
        // An edit request carries EDIT_IMAGE true; its result replaces row 0 in place, and row 1
        // keeps its window.
        assertTrue(edit.getBooleanExtra(EDIT_IMAGE, false));
        result(edit, Color.GREEN, 1, 3);
        assertEquals("1s - 3s", window(0));
        assertEquals("2s - 3s", window(1));
    }

    @Test
    public void deleteAsksFirstAndCancelCloses() throws Exception {
        result(add(), Color.RED, 0, 1);
        option(R.id.seekcancel);
        // Cancel closes the options dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Negative keeps the row, then positive removes it; idle lets the removal run first.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            option(R.id.delete);
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            idle(0);
            assertEquals(button == AlertDialog.BUTTON_NEGATIVE ? 1 : 0, activity.adapter.getItemCount());
        }
    }

    @Test
    public void editorDrawsTextOnVideoSizedBase() {
        Intent request = add();
        // The editor gets the request the activity sent, so its base image is video-sized.
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, request).setup().get();
        editor.findViewById(R.id.done).performClick();
        assertEquals(editor.getString(R.string.empty_text), ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.text)).setText("Hello");
        ((SeekBar) editor.findViewById(R.id.start)).setProgress(1);
        ((SeekBar) editor.findViewById(R.id.end)).setProgress(2);
        editor.findViewById(R.id.done).performClick();
        Intent data = shadowOf(editor).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Bitmap text = BitmapFactory.decodeFile(data.getStringExtra(BG_IMG));
        assertEquals("160x90", text.getWidth() + "x" + text.getHeight());
        // A result that differs from the base image proves the text was drawn.
        assertFalse(text.sameAs(BitmapFactory.decodeFile(request.getStringExtra(BG_IMG))));
        assertEquals("1-2", data.getIntExtra(BG_START, 0) + "-" + data.getIntExtra(BG_END, 0));
    }

    @Test
    public void doneBurnsOverlaysInTheirWindowsOpensEffectsAndReportsFailure() throws Exception {
        result(add(), Color.RED, 0, 1);
        result(add(), Color.BLUE, 2, 3);
        Intent effects = export();
        String out = effects.getStringExtra(VIDEO_URL);
        // The output lands in VideoMixer on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoMixer"), new File(out).getParentFile());
        // Samples the centre pixel at 0.5 s (red window 0–1) and 2.5 s (blue window 2–3).
        assertTrue(Color.red(frame(out, "0.5")) > 200 && Color.blue(frame(out, "2.5")) > 200);
        Activity effect = Robolectric.buildActivity(VideoEffectActivity.class, effects).setup().get();
        assertEquals(3000, ((BetterVideoPlayer) effect.findViewById(R.id.videoview)).getDuration());

        // An overlay path with no file makes ffmpeg fail, so no screen starts and an error toast
        // shows.
        shadowOf(activity).receiveResult(add(), Activity.RESULT_OK, new Intent().putExtra(BG_IMG, "/missing.png"));
        assertNull(export());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("FFmpg error"));
    }

    @Test
    public void ffmpegProgressIsPercentOfDuration() {
        assertEquals(50, Util.ffmpegProgress("frame=15 time=00:00:01.50 bitrate=1", 3000));
        assertEquals(0, Util.ffmpegProgress("Press [q] to stop", 3000));
    }

    private Intent export() throws InterruptedException {
        TextView done = activity.findViewById(R.id.done);
        done.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Waits up to 600×50 ms = 30 s of real time for the background ffmpeg, idling the looper
        // so the posted callbacks can close the dialog.
        for (int i = 0; i < 600 && progress.isShowing(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        // Done is enabled again once the run ends.
        assertTrue(done.isEnabled());
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent add() {
        activity.findViewById(R.id.music).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void result(Intent request, int color, int start, int end) throws Exception {
        Bitmap image = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(BG_IMG, ImageUtil.savePng(image))
                .putExtra(BG_START, start).putExtra(BG_END, end));
        idle(0);
    }

    private String window(int position) {
        TextView window = activity.rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.window);
        return window.getText().toString();
    }

    private Intent option(int id) {
        // Tapping row 0 opens its options dialog; the intent started by the chosen button, if any,
        // is returned.
        activity.rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private int preview() {
        // 0 here is a fully transparent pixel.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.videoImg)).getDrawable()).getBitmap().getPixel(5, 5);
    }

    private void idle(int ms) {
        // Runs every task due within ms on the paused main looper and advances its clock.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int frame(String video, String time) throws Exception {
        // Writes the frame at the given time to a PNG beside the video and reads its centre pixel.
        run("ffmpeg -y -ss " + time + " -i " + video + " -frames:v 1 " + video + ".png");
        return BitmapFactory.decodeFile(video + ".png").getPixel(80, 45);
    }

    private static void run(String command) throws Exception {
        // Splits on single spaces, so no argument may contain one; the process output is the
        // assertion message on failure.
        Process process = new ProcessBuilder(command.split(" ")).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
    }
}
