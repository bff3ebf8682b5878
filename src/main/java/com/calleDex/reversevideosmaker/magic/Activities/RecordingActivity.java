/*
 * Records a video from the camera preview, then plays the result back and offers to retake it or
 * send it to the editor. onCreate builds a RecorderConfig, hands it and the result callback to the
 * recorder, and ties the preview to the SurfaceView's lifetime. The start and stop handlers drive
 * the recorder. Its onStart callback launches the once-per-second timer in runTime, and onResult
 * ends that timer through recordEnd and swaps the preview for a playback view. The settings popup
 * edits the same config object and passes it to the recorder again.
 */
package com.calleDex.reversevideosmaker.magic.Activities;

import android.content.Intent;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.leo618.librecorder.Recorder;
import com.leo618.librecorder.RecorderConfig;
import com.leo618.librecorder.RecorderResultCallback;
import com.leo618.librecorder.RecorderUtil;
import com.calleDex.reversevideosmaker.magic.R;

import java.io.File;

@SuppressWarnings("deprecation")
public class RecordingActivity extends AppCompatActivity {
    private Recorder mRecorder;
    private RecorderConfig mRecorderConfig;
    SurfaceView mSurface;
    private TextView mTimeUI;
    VideoView recorded_video_view;
    RelativeLayout recordedview;
    ImageView start_recording, stop_Recording;
    /**
     * Written by the recorder callbacks and read by the timer runnable: false from onStart, true
     * once a file arrives in onResult, which makes the next timer tick clear the label and stop
     * rescheduling.
     */
    private boolean recordEnd;
    /** Set when retake hands the shared recorder to a new screen, which then releases it. */
    private boolean recorderHandedOn;
    /**
     * Receives the recorder's events; the retake and edit listeners are attached only inside
     * onResult, once a recorded file exists.
     */
    private RecorderResultCallback mCallback = new RecorderResultCallback() {
        @Override
        public void onStart() {
            recordEnd = false;
            runTime();
        }

        @Override
        public void onResult(@NonNull final File file) {
            // Set first so that a timer tick already queued sees the end and resets instead of
            // showing another second.
            recordEnd = true;
           final String mPath = file.getAbsolutePath();
            // Hiding the SurfaceView destroys its surface, which fires surfaceDestroyed and stops
            // the preview while the recorded clip plays.
            mSurface.setVisibility(View.GONE);
            recordedview.setVisibility(View.VISIBLE);
            recorded_video_view.setVideoPath(mPath);
            recorded_video_view.start();
            MediaController mediaController = new MediaController(RecordingActivity.this);
            mediaController.setAnchorView(recorded_video_view);
            recorded_video_view.setMediaController(mediaController);
            findViewById(R.id.retake).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts a fresh instance and finishes this one, so onCreate rebuilds the
                    // preview with its defaults: back camera, 480P. That screen sets up the shared
                    // recorder before this one is destroyed, so this one leaves it alone.
                    recorderHandedOn = true;
                    Intent intent = new Intent(RecordingActivity.this, RecordingActivity.class);
                    RecordingActivity.this.startActivity(intent);
                    finish();

                }
            });

            findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecordingActivity.this, VideoEditorActivity.class);
                    // The absolute path travels under the "path" extra, and this screen then
                    // finishes, so Back from the editor does not come back to this playback.
                    intent.putExtra("path",mPath);
                    RecordingActivity.this.startActivity(intent);
                    finish();

                }
            });

        }


        @Override
        public void onError(@NonNull String msg) {
            // Recorder errors are only shown as a short toast; no view or timer state changes
            // here.
            Toast.makeText(RecordingActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Elapsed seconds shown by runTime; each tick displays it and then adds one, and an ended
     * recording resets it to 0.
     */
    private long mTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_recording);
        recordedview = (RelativeLayout) findViewById(R.id.recordedview);
        recorded_video_view = (VideoView) findViewById(R.id.recorded_video_view);
        recordedview.setVisibility(View.GONE);
        start_recording = (ImageView) findViewById(R.id.start_recording);
        stop_Recording = (ImageView) findViewById(R.id.stop_Recording);

        // The application context is passed, so the recorder is given no reference to this
        // activity.
        mRecorder = Recorder.instance(getApplicationContext());
        mRecorderConfig = new RecorderConfig();
        mRecorderConfig.useCameraFront = false;
        mRecorderConfig.quality = CamcorderProfile.QUALITY_480P;

        // Fixed 320x480 output size; the settings popup changes only the quality, never these.
        mRecorderConfig.videoWidth = 320;
        mRecorderConfig.videoHeight = 480;
        Log.d("MyMessage", "BEFORE ADDING CALLBACKS");
        // Rotation is read once here, so turning the device after creation does not update the
        // config.
        mRecorderConfig.screenRotation = getWindowManager().getDefaultDisplay().getRotation();
        mRecorderConfig.videoFileDir = getExternalCacheDir().getAbsolutePath();
        Log.d("MyMessage", "BEFORE ADDING CALLBACKS  1");
        // Config and callback reach the recorder before the surface callback is registered, so the
        // preview started in surfaceCreated already uses them.
        mRecorder.setRecorderConfig(mRecorderConfig);
        mRecorder.setRecorderResultCallback(mCallback);
        Log.d("MyMessage", "BEFORE ADDING CALLBACKS  2");
        mSurface = (SurfaceView) findViewById(R.id.mSurface);
        // Preview runs only while the surface exists: it starts when the surface is created and
        // stops when it is destroyed, for example when the screen leaves the foreground or the
        // surface is hidden.
        mSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d("MyMessage", "SURFACE CREATED");
                mRecorder.startPreview(holder);
                Log.d("MyMessage", "SURFACE CREATED  1");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d("MyMessage", "SURFACE CHANGED");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d("MyMessage", "SURFACE DESTROYED");
                mRecorder.stopPreview();
            }
        });
    }
    /**
     * Public with a single View parameter, the shape an XML onClick attribute calls. Swaps the
     * start icon for the stop icon; timing begins only when the recorder reports onStart.
     */
    public void startRecord(View v)
    {
        mRecorder.startRecord();
        start_recording.setVisibility(View.GONE);
        stop_Recording.setVisibility(View.VISIBLE);

    }
    /**
     * Only asks the recorder to stop; the switch to playback happens later, in onResult.
     */
    public void stopRecord(View v)
    {
        mRecorder.stopRecord();
    }

    // Updates the elapsed-time label once per second until the recording ends.
    private void runTime() {
        mTimeUI = (TextView) findViewById(R.id.mTimeUI);
        // The first post runs at once and reschedules itself every 1000 ms: tick one shows
        // formatDuration(0) and sets mTime to 1, tick two a second later shows formatDuration(1),
        // and so on.
        getWindow().getDecorView().post(new Runnable() {
            public void run() {
                if (recordEnd) {
                    // Drops any pending copy of this runnable so counting stops, then clears the
                    // label and resets the counter for the next recording.
                    getWindow().getDecorView().removeCallbacks(this);
                    mTimeUI.setText("");
                    mTime = 0;

                } else {
                    mTimeUI.setText(RecorderUtil.formatDuration(mTime));
                    getWindow().getDecorView().postDelayed(this, 1000);
                    mTime++;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recorder after the activity's own teardown, unless retake handed it on.
        if (!recorderHandedOn) {
            mRecorder.onDestroy();
        }
    }

    /**
     * Opens the list without a "path" extra, so that screen falls back to its first stored file.
     */
    public void videoListPage(View v) {
        startActivity(new Intent(this, VideoListActivity.class));
    }

    public void onSettingClick(View v) {
        // A fresh popup is built on each click, anchored to the tapped view.
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_main, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Each item maps to one CamcorderProfile quality; an id not listed here leaves the
                // quality as it was.
                switch (item.getItemId()) {
                    case R.id.menuItemHIGH:
                        mRecorderConfig.quality = CamcorderProfile.QUALITY_HIGH;
                        break;
                    case R.id.menuItemLOW:
                        mRecorderConfig.quality = CamcorderProfile.QUALITY_LOW;
                        break;
                    case R.id.menuItemCIF:
                        mRecorderConfig.quality = CamcorderProfile.QUALITY_CIF;
                        break;
                    case R.id.menuItemQCIF:
                        mRecorderConfig.quality = CamcorderProfile.QUALITY_QCIF;
                        break;
                    case R.id.menuItem1080P:
                        mRecorderConfig.quality = CamcorderProfile.QUALITY_1080P;
                        break;
                    case R.id.menuItem720P:
                        mRecorderConfig.quality = CamcorderProfile.QUALITY_720P;
                        break;
                    case R.id.menuItem480P:
                        mRecorderConfig.quality = CamcorderProfile.QUALITY_480P;
                        break;
                    case R.id.menuItemQVGA:
                        mRecorderConfig.quality = CamcorderProfile.QUALITY_QVGA;
                        break;
                    case R.id.menuItem2160P:
                        mRecorderConfig.quality = CamcorderProfile.QUALITY_2160P;
                        break;
                }
                // The same config object goes back to the recorder after any item, and returning
                // true marks the click as handled.
                mRecorder.setRecorderConfig(mRecorderConfig);
                return true;
            }
        });
        popup.show();
    }
}
