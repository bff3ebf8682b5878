/*
 * Stand-in for librecorder's RecorderConfig, which no registry here serves: the settings that
 * Recorder reads. Only the fields that this app sets.
 */
package com.leo618.librecorder;

import android.media.CamcorderProfile;

public class RecorderConfig {
    public boolean useCameraFront;
    /** A CamcorderProfile quality, such as CamcorderProfile.QUALITY_480P. */
    public int quality = CamcorderProfile.QUALITY_480P;
    public int videoWidth;
    public int videoHeight;
    /** The display rotation, a Surface.ROTATION_* value. */
    public int screenRotation;
    /** The folder that each recording is written to. */
    public String videoFileDir;
}
