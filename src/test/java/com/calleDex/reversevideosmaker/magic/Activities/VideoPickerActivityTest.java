/*
 * Drives the home screen under Robolectric with a fake media store, checks that two non-empty mp3
 * files were written during setup, then clicks each button and inspects the intent the shadow
 * recorded. A cancelled pick must start nothing. An OK pick must open the editor with the
 * provider's path as "path". Each getNextStartedActivity call removes the intent it returns, so
 * every check reads the intent from the click just before it.
 */
package com.calleDex.reversevideosmaker.magic.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.calleDex.reversevideosmaker.magic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The home screen picks a video for the editor, opens the recorder and the list. */
@RunWith(RobolectricTestRunner.class)
public class VideoPickerActivityTest {
    /**
     * Every query to MediaProvider returns this path, so the editor's "path" extra can match it
     * only if the picked Uri was looked up through that provider.
     */
    private static final String PICKED = "/storage/emulated/0/DCIM/picked.mp4";

    /** The media store as the picker's Uri reaches it: one row with the file's DATA column. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The Uri, projection, selection and order are all ignored, so any id gets the same
            // one-row cursor whose only column is DATA.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            cursor.addRow(new Object[]{PICKED});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void homeScreenOpensEditorRecorderAndListAndShipsTheMusic() {
        // Registering under MediaStore.AUTHORITY sends media-store content Uris such as
        // EXTERNAL_CONTENT_URI to MediaProvider. This happens before the activity is built.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        VideoPickerActivity activity = Robolectric.buildActivity(VideoPickerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // length() is 0 for a missing file as well as an empty one, so each check needs its mp3
        // written with content by setup.
        assertTrue(new File(activity.getFilesDir(), "1.mp3").length() > 0);
        assertTrue(new File(activity.getFilesDir(), "2.mp3").length() > 0);

        activity.findViewById(R.id.pick_video).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick intent was already removed, so the null check below shows that a cancelled
        // result with null data starts no activity.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        Uri picked = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(PICKED, editor.getStringExtra("path"));

        activity.findViewById(R.id.record_video).performClick();
        assertEquals(RecordingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.my_videos).performClick();
        assertEquals(VideoListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
