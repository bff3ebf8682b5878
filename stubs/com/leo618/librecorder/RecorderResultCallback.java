/*
 * Stand-in for librecorder's RecorderResultCallback, which no registry here serves.
 */
package com.leo618.librecorder;

import java.io.File;

public interface RecorderResultCallback {
    /** Recording has started. */
    void onStart();

    /** Recording has stopped; the file holds it. */
    void onResult(File file);

    /** The camera or the recorder failed. */
    void onError(String msg);
}
