/*
 * Drives RecordingActivity through Robolectric shadows. The test registers camera infos and
 * camcorder profiles, builds the activity, and calls the surface holder's callbacks itself so the
 * preview starts. It then walks through quality choice, recording, stopping and a retake. Each
 * step is checked through started intents, view visibility and the "path" extra passed to the
 * editor. The retake builds a second activity from the intent the first one started and destroys
 * the first only after that.
 */
package com.calleDex.reversevideosmaker.magic.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calleDex.reversevideosmaker.magic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** Preview, quality menu, record, stop, retake, then edit the recording or open the list. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class RecordingActivityTest {

    @Test
    public void recordsAtTheChosenQualityAndHandsTheFileToTheEditor() {
        // Camera 0 faces the front, 1 the back; only the back camera has a 720P profile.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            // Front is registered as id 0 and back as id 1, so the later check for opened id 1
            // shows the back camera was chosen.
            ShadowCamera.addCameraInfo(facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 1 : 0, info);
        }
        for (int quality : new int[]{CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P}) {
            // Profiles are added to camera 1 only. Both use the same 1280x720 size, 30 fps and bit
            // rates, so only their quality key tells them apart.
            ShadowCamcorderProfile.addProfile(1, quality, ShadowCamcorderProfile.createProfile(
                    30, quality, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                    5000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
        }
        ActivityController<RecordingActivity> first = Robolectric.buildActivity(RecordingActivity.class).setup();
        RecordingActivity activity = first.get();

        // Runs before any surface exists, so opening the list needs no camera.
        activity.findViewById(R.id.video_list).performClick();
        assertEquals(VideoListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        createSurface(activity);
        // The camera is opened in response to surfaceCreated, and getLastOpenedCameraId shows
        // which id that was.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        activity.findViewById(R.id.quality).performClick();
        // The popup content is a ListView of MenuItems; the loop finds the 720P row by item id
        // rather than by its index.
        ListView qualities = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < qualities.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) qualities.getAdapter().getItem(i)).getItemId() == R.id.menuItem720P) {
                qualities.performItemClick(null, i, i);
            }
        }

        activity.findViewById(R.id.start_recording).performClick();
        // Idling runs posted main-thread work before visibility and the time label are read; no
        // recording time has passed yet, so the label reads 00:00.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_Recording).getVisibility());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.mTimeUI)).getText().toString());

        activity.findViewById(R.id.stop_Recording).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recordedview).getVisibility());

        // Retake: the new screen sets up the shared recorder before the old one is destroyed.
        activity.findViewById(R.id.retake).performClick();
        // The new screen is built from the intent the retake click started, so any extras it
        // carries reach the new activity.
        activity = Robolectric.buildActivity(RecordingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        createSurface(activity);
        // The first activity is torn down only now, and the start and stop that follow must still
        // work for the second.
        first.destroy();
        activity.findViewById(R.id.start_recording).performClick();
        activity.findViewById(R.id.stop_Recording).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recordedview).getVisibility());
        activity.findViewById(R.id.edit).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), editor.getComponent().getClassName());
        String path = editor.getStringExtra("path");
        // The path is the assertion message, so a failure prints it; the recording must sit under
        // the external cache dir and end in .mp4.
        assertTrue(path, path.startsWith(activity.getExternalCacheDir().getAbsolutePath()) && path.endsWith(".mp4"));
    }

    private static void createSurface(RecordingActivity activity) {
        // FakeSurfaceHolder keeps the callbacks the activity added, and each one is given
        // surfaceCreated with that same holder.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.mSurface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }
}
