/*
 * Plays a chosen video, lets the user attach images that show over a time range, previews them
 * during playback, and then renders them into a new video with FFmpeg. init reads the video path
 * from the intent, measures its duration and frame size, and wires the list, the buttons and the
 * player. The add and edit flows open EditImageActivity, and onActivityResult appends to or
 * replaces entries in imageList, which is the same list the adapter shows. On each playback tick
 * the overlays whose range covers the current position are drawn into the preview, and Done loads
 * FFmpeg before runFFmpeg builds its command from imageList.
 */
package addtext.apps.odyssey.com.addtext.feature.addtext;

import addtext.apps.odyssey.com.addtext.R;
import addtext.apps.odyssey.com.addtext.base.BaseActivity;
import addtext.apps.odyssey.com.addtext.feature.editimage.EditImageActivity;
import addtext.apps.odyssey.com.addtext.feature.videoeffect.VideoEffectActivity;
import addtext.apps.odyssey.com.addtext.library.bettervideoplayer.BetterVideoPlayer;
import addtext.apps.odyssey.com.addtext.library.ffmpeg.FfmpegConverter;
import addtext.apps.odyssey.com.addtext.library.ffmpeg.callback.IConvertCallback;
import addtext.apps.odyssey.com.addtext.library.ffmpeg.callback.ILoadCallback;
import addtext.apps.odyssey.com.addtext.model.ImageData;
import addtext.apps.odyssey.com.addtext.util.CmdUtil;
import addtext.apps.odyssey.com.addtext.util.CommonUtil;
import addtext.apps.odyssey.com.addtext.util.ImageUtil;
import addtext.apps.odyssey.com.addtext.util.Util;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Row clicks from RangeBarAdapter arrive through onItemClick, which opens the edit and delete
 * dialog for that overlay.
 */
public class VideoViewActivity extends BaseActivity implements RangeBarAdapter.OnImageDataClick {

    private static final String TAG = "VideoViewActivity";
    public static final String VIDEO_URL = "VIDEO_URL";
    private String videoPath = "";
    BetterVideoPlayer videoView;
    private ProgressDialog mprogressDialog;
    SeekBar videoProgress;
    private TextView mHeader, mdone, pstart, pEnd;
    private ImageView videoImage, addButton;
    RecyclerView rv, recycleColor, recycleIMG, recyclePat;
    private String duration = "";
    RangeBarAdapter adapter;
    private SeekBar progressIndicator;
    /**
     * Duration in milliseconds from MediaPlayer; each FFmpeg progress message is scaled against it
     * to fill the 0 to 100 dialog.
     */
    private int videoDuration;
    FrameLayout videoLayout;
    ConstraintLayout progressLayout;
    KProgressHUD progressBar;
    public static final int EDITING_REQUEST = 1002;
    public static final int SEEKBAR_REQUEST = 1003;
    public static final String EDIT_IMAGE = "EDIT_IMAGE";
    public static final String EDIT_IMG = "EDIT_IMG";
    public static final String BG_IMG = "BG_IMG";
    public static final String BG_START = "BG_START";
    public static final String BG_END = "BG_END";
    public static final String IMAGE_POSITION = "IMAGE_POSITION";
    private String imgBackground = "";
    /**
     * Scratch values rewritten for every overlay in createSingleImageFromMultipleImages, holding
     * that overlay's range in milliseconds.
     */
    int imgShowStart, imgShowEnd = 0;
    /**
     * Path of a transparent image at the video's frame size; the preview bitmap takes its width,
     * height and config from this file.
     */
    String bgIMG;
    /**
     * Frame size of the video, left at 0 when no frame could be read.
     */
    private int imgW, imgH;
    /**
     * This same instance is handed to the adapter, so each change here is followed by a notify
     * call to refresh the rows.
     */
    List<ImageData> imageList = new ArrayList<>();


    @Override
    protected void init() {
        loadAd();

        progressBar = CommonUtil.initialProgress(this);
        videoPath = getIntent().getStringExtra(VIDEO_URL);
        // The player is created only to read the duration and is released at once.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(videoPath)));
        videoDuration = mediaPlayer.getDuration();
        mediaPlayer.release();

        progressLayout = findViewById(R.id.progressLayout);
        videoProgress = findViewById(R.id.sbProgress);
        pstart = findViewById(R.id.pstart);
        pEnd = findViewById(R.id.pEnd);
        videoView = findViewById(R.id.videoview);
        addButton = findViewById(R.id.music);
        rv = findViewById(R.id.rv);
        videoImage = findViewById(R.id.videoImg);
        videoLayout = findViewById(R.id.videoLayout);
        progressIndicator = findViewById(R.id.SeekBar);

        mprogressDialog = new ProgressDialog(VideoViewActivity.this);
        mprogressDialog.setMax(100);
        mprogressDialog.setMessage(getString(R.string.processing));
        mprogressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mprogressDialog.setCancelable(false);

        // Both calls depend on what was set above: setupAdapter needs rv, and getVideoSize needs
        // videoPath.
        setupAdapter();
        getVideoSize();


        //**************************ADD Button clicked***********************//
        addButton.setOnClickListener(view -> {
            onBackPress = false;
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            // A fresh transparent background is made each time the editor opens, using the current
            // imgW and imgH.
            bgIMG = getBgImg();

            Intent intent = new Intent(VideoViewActivity.this, EditImageActivity.class);
            intent.putExtra(BG_IMG, bgIMG);
            intent.putExtra(BG_START, bgIMG);
            intent.putExtra(BG_END, videoView.getDuration());
            intent.putExtra(VIDEO_URL, videoPath);
            startActivityForResult(intent, EDITING_REQUEST);
        });

        //**************************VideoView************************************//
        videoView.setSource(Uri.fromFile(new File(videoPath)));
        videoView.hideControls();

        recycleIMG = findViewById(R.id.recycleIMG);
        recycleColor = findViewById(R.id.recycleColor);
        recyclePat = findViewById(R.id.recyclepat);

        //**********************Header and Done**********************************//
        mHeader = findViewById(R.id.header);
        mHeader.setText(getString(R.string.edit));
        findViewById(R.id.back).setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            if (isBackActive) {
                isAddActive = false;
            }
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                onBackPress = false;
            }

            onBackPressed();
        });

        mdone = findViewById(R.id.done);
        mdone.setText(getString(R.string.done));
        mdone.setOnClickListener(view -> saveData());

//        ***************************Set Video View****************************//

        videoView.setProgressCallback((progress, max) -> {
            progressIndicator.setMax(max);
            progressIndicator.setProgress(progress);
            Log.d(TAG, "onActivityResult: ---------->" + progress);
            // imageList only gains entries from results of the add and edit flows, and the add
            // button sets bgIMG before opening the editor, so bgIMG is set whenever this branch
            // runs.
            if (!imageList.isEmpty()) {
                videoImage.setImageBitmap(createSingleImageFromMultipleImages(imageList, progress));

                videoImage.setVisibility(View.VISIBLE);
            } else {

                videoImage.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Reads a representative frame with getFrameAtTime() and takes its size. Any exception,
     * including a null frame, sets both sides to 0, which then reaches getBgImg.
     */
    private void getVideoSize() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            Bitmap bmp = mediaMetadataRetriever.getFrameAtTime();
            mediaMetadataRetriever.release();
            imgW = bmp.getWidth();
            imgH = bmp.getHeight();
            Log.d(TAG, "getVideoSize: imgW " + imgW + " imgH " + imgH);
        } catch (Exception e) {
            imgW = 0;
            imgH = 0;
        }

    }

    /**
     * Asks ImageUtil for a file of the transparent drawable scaled to imgW by imgH; on failure the
     * message is shown and an empty path is returned.
     */
    private String getBgImg() {
        String imgPath = "";
        try {
            imgPath = ImageUtil.getPathFromImg(this, R.drawable.transparent, imgW, imgH);
        } catch (Exception e) {
            showToast(e.getMessage());
        }
        return imgPath;
    }

    /**
     * Lists the overlays vertically, with this activity passed as the click listener.
     */
    private void setupAdapter() {

        adapter = new RangeBarAdapter(imageList, VideoViewActivity.this, videoPath, this);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(llm);
        rv.setAdapter(adapter);

    }

    /**
     * Shows a dialog with edit, delete and cancel for one overlay. Edit passes the existing image,
     * EDIT_IMAGE true and the position, so the result comes back as SEEKBAR_REQUEST and replaces
     * the same slot. Delete first asks for confirmation and uses the position captured when this
     * dialog was built.
     */
    private void recycleAlert(int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(VideoViewActivity.this);

        View item = getLayoutInflater().inflate
                (R.layout.seekbar_alart, null);
        dialog.setView(item);
        final AlertDialog seekbarAlert = dialog.create();
        seekbarAlert.show();
        item.findViewById(R.id.edit).setOnClickListener(view -> {
            Intent intent = new Intent(VideoViewActivity.this, EditImageActivity.class);
            intent.putExtra(BG_IMG, imageList.get(position).getImgUrl());
            intent.putExtra(BG_START, bgIMG);
            intent.putExtra(BG_END, videoView.getDuration());
            intent.putExtra(VIDEO_URL, videoPath);
            intent.putExtra(EDIT_IMAGE, true);
            intent.putExtra(IMAGE_POSITION, position);
            startActivityForResult(intent, SEEKBAR_REQUEST);
            seekbarAlert.dismiss();
        });
        item.findViewById(R.id.delete).setOnClickListener(view -> {
            AlertDialog.Builder delete = new AlertDialog.Builder(VideoViewActivity.this);
            delete.setTitle(R.string.confirm);
            delete.setMessage(R.string.delete_alart);
            delete.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                // Removing shifts every later entry down by one; notifyItemRemoved keeps the
                // RecyclerView rows aligned with the list.
                imageList.remove(position);
                adapter.notifyItemRemoved(position);
                dialogInterface.dismiss();
            });
            delete.setNegativeButton(R.string.no, null);
            AlertDialog deleteAlert = delete.create();
            deleteAlert.show();
            seekbarAlert.dismiss();


        });
        item.findViewById(R.id.seekcancel).setOnClickListener(view -> seekbarAlert.dismiss());
    }

    /**
     * Writes the result to a VideoMixer folder on external storage, creating it if needed, under a
     * name made from Util.getInitDate() plus "_out.mp4". The command that runs is the one CmdUtil
     * builds from imageList, the input video and the output path.
     */
    private void runFFmpeg() {

        final String folderPath = Environment.getExternalStorageDirectory() + "/VideoMixer/";
        File file = new File(folderPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        File video = new File(folderPath, Util.getInitDate() + "_out.mp4");
        final String outPath = video.getAbsolutePath();

        String cmd = CmdUtil.addImageWithDuration(imageList, videoPath, outPath);
        String command = String.format(CmdUtil.ADD_BACKGROUND, videoPath, imgBackground, imgBackground, imgBackground,
                outPath);
        Log.d(TAG, "runFFmpeg: --------->" + "\n\n" + command);


        // The dialog stays up until either onSuccess or onFailure dismisses it.
        mprogressDialog.show();

        FfmpegConverter.with(getApplicationContext())
                .setOutPutFile(new File(outPath))
                .setCmdFile(cmd)
                .setCallback(new IConvertCallback() {
                    @Override
                    public void onSuccess(File convertedFile) {
                        mprogressDialog.dismiss();
                        Intent intent = new Intent(VideoViewActivity.this, VideoEffectActivity.class);
                        intent.putExtra(VIDEO_URL, convertedFile.getAbsolutePath());
                        startActivity(intent);
                        // Re-enables Done, which saveData disabled before starting.
                        mdone.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        showToast("FFmpg error " + error.getMessage());
                        Log.d(TAG, "onFailure: ---->" + error.getMessage());
                        mdone.setEnabled(true);
                        mprogressDialog.dismiss();
                    }

                    @Override
                    public void onProgress(String message) {
                        // Turns the FFmpeg log line into a percentage of videoDuration for the
                        // horizontal dialog.
                        int progress = Util.ffmpegProgress(message, videoDuration);
                        mprogressDialog.setProgress(progress);

                    }
                })
                .convert();
    }

    /**
     * With no overlays only a toast is shown. Otherwise the FFmpeg binary is loaded first. Only
     * after a successful load is Done disabled to block a second run, playback paused, and the
     * conversion started.
     */
    private void saveData() {
        onBackPress = false;
        if (!imageList.isEmpty()) {

            FfmpegConverter.load(getApplicationContext(), new ILoadCallback() {
                @Override
                public void onSuccess() {
                    mdone.setEnabled(false);
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    runFFmpeg();
                }

                @Override
                public void onFailure(Exception error) {
                    mdone.setEnabled(true);
                    showToast("Failed " + error.getMessage());
                }
            });
        } else {
            showToast(getString(R.string.Done_button_alart));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from the add flow. The returned image is rescaled to the video frame size; if
        // that throws, the raw returned path is kept so the overlay is still added. Start and end
        // are in seconds, default 0, and the preview multiplies them by 1000.
        if (resultCode == RESULT_OK && requestCode == EDITING_REQUEST) {
            String path;
            try {
                path = ImageUtil.getPathFromFile(data.getStringExtra(BG_IMG), imgW, imgH);
            } catch (Exception e) {
                showToast(e.getMessage());
                path = data.getStringExtra(BG_IMG);
            }
            int start = data.getIntExtra(BG_START, 0);
            int end = data.getIntExtra(BG_END, 0);
            imageList.add(new ImageData(path, start, end));
            adapter.notifyDataSetChanged();
        }
        // Result from the edit flow, handled like an add except that the entry at IMAGE_POSITION
        // is replaced. If that extra is missing, the default 0 replaces the first entry.
        if (resultCode == RESULT_OK && requestCode == SEEKBAR_REQUEST) {
            String path;
            try {
                path = ImageUtil.getPathFromFile(data.getStringExtra(BG_IMG), imgW, imgH);
            } catch (Exception e) {
                showToast(e.getMessage());
                path = data.getStringExtra(BG_IMG);
            }
            int start = data.getIntExtra(BG_START, 0);
            int end = data.getIntExtra(BG_END, 0);
            int position = data.getIntExtra(IMAGE_POSITION, 0);
            imageList.set(position, new ImageData(path, start, end));
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Starts from a blank bitmap with bgIMG's size and config, not its pixels. Each overlay whose
     * range holds currentTime is drawn at the top left, in list order, so later entries paint over
     * earlier ones. Both ends are inclusive. At currentTime 3000 with entries (1, 4) and (5, 8),
     * the ranges are 1000 to 4000 and 5000 to 8000, so only the first is drawn. The files are
     * decoded again on every call.
     */
    private Bitmap createSingleImageFromMultipleImages(List<ImageData> list, int currentTime) {

        Bitmap baseBitmap = BitmapFactory.decodeFile(bgIMG);
        Bitmap result = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
        Canvas canvas = new Canvas(result);
        for (ImageData imageData : list) {
            imgShowStart = imageData.getStartTime() * 1000;
            imgShowEnd = imageData.getEndTime() * 1000;
            Log.d(TAG, "createSingleImageFromMultipleImages: " + imgShowStart);
            Log.d(TAG, "createSingleImageFromMultipleImages: " + imgShowEnd);
            if (currentTime >= imgShowStart && currentTime <= imgShowEnd) {
                Bitmap bitmap = BitmapFactory.decodeFile(imageData.getImgUrl());
                canvas.drawBitmap(bitmap, 0f, 0f, null);

            }
        }
        return result;
    }

    @Override
    public void onItemClick(int position) {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        recycleAlert(position);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_video_view;
    }

}
