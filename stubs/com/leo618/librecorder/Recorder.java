/*
 * Stand-in for librecorder's Recorder, which no registry here serves: a camera preview and video
 * recorder on android.hardware.Camera and MediaRecorder. Only the members that this app calls.
 */
package com.leo618.librecorder;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import java.io.File;

@SuppressWarnings("deprecation")
public class Recorder {
    private RecorderConfig mConfig = new RecorderConfig();
    private RecorderResultCallback mCallback;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private int mCameraId;
    private int mOrientation;
    private MediaRecorder mMediaRecorder;
    private File mFile;

    private static Recorder sInstance;

    /** One recorder, shared by every screen that asks for it; the camera needs no context. */
    public static synchronized Recorder instance(Context context) {
        if (sInstance == null) {
            sInstance = new Recorder();
        }
        return sInstance;
    }

    public void setRecorderConfig(RecorderConfig config) {
        mConfig = config;
    }

    public void setRecorderResultCallback(RecorderResultCallback callback) {
        mCallback = callback;
    }

    /** Opens the configured camera and shows its preview in the holder's surface. */
    public void startPreview(SurfaceHolder holder) {
        mHolder = holder;
        try {
            mCameraId = findCamera(mConfig.useCameraFront);
            mCamera = Camera.open(mCameraId);
            mOrientation = recordingOrientation();
            // The front camera's preview is mirrored, so its display turns the other way.
            mCamera.setDisplayOrientation(mConfig.useCameraFront ? (360 - mOrientation) % 360 : mOrientation);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            stopPreview();
            error(e);
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Records the preview's camera into a new .mp4 file in videoFileDir, then calls onStart. */
    public void startRecord() {
        try {
            mFile = new File(mConfig.videoFileDir, "VID_" + System.currentTimeMillis() + ".mp4");
            mCamera.unlock();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setProfile(CamcorderProfile.get(mCameraId, mConfig.quality));
            mMediaRecorder.setVideoSize(mConfig.videoWidth, mConfig.videoHeight);
            mMediaRecorder.setOrientationHint(mOrientation);
            mMediaRecorder.setOutputFile(mFile.getAbsolutePath());
            mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            releaseRecorder();
            error(e);
            return;
        }
        if (mCallback != null) {
            mCallback.onStart();
        }
    }

    /** Ends the recording and hands its file to onResult. */
    public void stopRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            releaseRecorder();
            error(e);
            return;
        }
        releaseRecorder();
        if (mCallback != null) {
            mCallback.onResult(mFile);
        }
    }

    public void onDestroy() {
        releaseRecorder();
        stopPreview();
        mCallback = null;
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (mCamera != null) {
                mCamera.lock();
            }
        }
    }

    private static int findCamera(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return 0;
    }

    // How far the camera's picture turns to stand upright at the screen's rotation.
    private int recordingOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int degrees = mConfig.screenRotation * 90;
        return mConfig.useCameraFront ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
    }

    private void error(Exception e) {
        if (mCallback != null) {
            mCallback.onError(e.toString());
        }
    }
}
