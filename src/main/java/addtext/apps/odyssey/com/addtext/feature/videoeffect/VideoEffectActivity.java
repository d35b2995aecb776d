/*
 * Reads the file path from the VIDEO_URL extra, turns it into a file Uri and hands it to the
 * BetterVideoPlayer, which prepares it at once. Nothing plays until the user taps the player's
 * button.
 */
package addtext.apps.odyssey.com.addtext.feature.videoeffect;

import addtext.apps.odyssey.com.addtext.R;
import addtext.apps.odyssey.com.addtext.base.BaseActivity;
import addtext.apps.odyssey.com.addtext.feature.addtext.VideoViewActivity;
import addtext.apps.odyssey.com.addtext.library.bettervideoplayer.BetterVideoPlayer;

import android.net.Uri;

import java.io.File;

public class VideoEffectActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_video_effect;
    }

    @Override
    protected void init() {
        BetterVideoPlayer player = findViewById(R.id.videoview);
        player.setSource(Uri.fromFile(new File(getIntent().getStringExtra(VideoViewActivity.VIDEO_URL))));
    }
}
