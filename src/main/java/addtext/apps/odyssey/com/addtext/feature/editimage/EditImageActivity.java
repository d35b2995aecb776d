/*
 * Loads the base image named by BG_IMG and caps both seek bars at the video length. done() draws
 * the typed text centred on a copy of that image and saves the copy as a PNG. It then returns the
 * PNG path, both bar values and the IMAGE_POSITION it was given, so the caller knows which row the
 * result belongs to.
 */
package addtext.apps.odyssey.com.addtext.feature.editimage;

import static addtext.apps.odyssey.com.addtext.feature.addtext.VideoViewActivity.*;

import addtext.apps.odyssey.com.addtext.R;
import addtext.apps.odyssey.com.addtext.base.BaseActivity;
import addtext.apps.odyssey.com.addtext.util.ImageUtil;

import android.content.Intent;
import android.graphics.*;
import android.widget.*;

import java.io.IOException;

/** Writes a text on the image and sets the window, in whole seconds, in which it shows. */
public class EditImageActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    private Bitmap image;
    private EditText text;
    private SeekBar start, end;

    @Override
    protected int getLayout() {
        return R.layout.activity_edit_image;
    }

    @Override
    protected void init() {
        image = BitmapFactory.decodeFile(getIntent().getStringExtra(BG_IMG));
        ((ImageView) findViewById(R.id.image)).setImageBitmap(image);
        text = findViewById(R.id.text);
        start = findViewById(R.id.start);
        end = findViewById(R.id.end);
        // BG_END arrives in milliseconds and is floored to whole seconds: 3000 gives 3, 2999 gives
        // 2, and a missing extra gives 0, so both bars then hold only 0.
        int seconds = getIntent().getIntExtra(BG_END, 0) / 1000;
        for (SeekBar bar : new SeekBar[]{start, end}) {
            bar.setMax(seconds);
            bar.setOnSeekBarChangeListener(this);
            // Called by hand so both labels read 0 at once; setting the max fires no change on a
            // bar that is already at 0.
            onProgressChanged(bar, 0, false);
        }
        // The end bar starts at the full length; its listener updates endValue.
        end.setProgress(seconds);
        findViewById(R.id.back).setOnClickListener(view -> finish());
        findViewById(R.id.done).setOnClickListener(view -> done());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        TextView value = findViewById(seekBar == start ? R.id.startValue : R.id.endValue);
        value.setText(getString(R.string.seconds, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void done() {
        String words = text.getText().toString();
        if (words.isEmpty()) {
            showToast(getString(R.string.empty_text));
            return;
        }
        // Draws on a mutable copy so the bitmap on screen and the source file stay unchanged.
        Bitmap copy = image.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(3, 0, 0, Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text height is a sixth of the image height: 15 px for a 90 px image.
        paint.setTextSize(copy.getHeight() / 6f);
        // The baseline y = (h - ascent - descent) / 2 puts the glyph box, from y + ascent to y +
        // descent, centred on h / 2, because ascent is negative.
        new Canvas(copy).drawText(words, copy.getWidth() / 2f,
                (copy.getHeight() - paint.ascent() - paint.descent()) / 2, paint);
        try {
            // The bar values sent back are whole seconds, while the BG_END this screen received
            // was in ms. If saving throws, the message is shown and the screen stays open.
            setResult(RESULT_OK, new Intent().putExtra(BG_IMG, ImageUtil.savePng(copy))
                    .putExtra(BG_START, start.getProgress()).putExtra(BG_END, end.getProgress())
                    .putExtra(IMAGE_POSITION, getIntent().getIntExtra(IMAGE_POSITION, 0)));
            finish();
        } catch (IOException e) {
            showToast(e.getMessage());
        }
    }
}
