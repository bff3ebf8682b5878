package com.calleDex.reversevideosmaker.magic.Activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.calleDex.reversevideosmaker.magic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Home screen: pick a video to edit, record one, or open the list of results. At start it puts
 * the bundled music tracks into the files folder as 1.mp3 and 2.mp3, where the editor's music
 * list looks for them.
 */
public class VideoPickerActivity extends AppCompatActivity {
    // Request code of the system's video picker, matched in onActivityResult().
    private static final int PICK_VIDEO = 1;
    private static final int MUSIC_TRACKS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_picker);
        copymusicfiles();
    }

    public void pickVideo(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_VIDEO);
    }

    public void recordVideo(View v) {
        startActivity(new Intent(this, RecordingActivity.class));
    }

    public void myVideos(View v) {
        startActivity(new Intent(this, VideoListActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a Uri without a file path, opens nothing.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = getVideoPath(data.getData());
            if (path != null) {
                Intent intent = new Intent(this, VideoEditorActivity.class);
                intent.putExtra("path", path);
                startActivity(intent);
            }
        }
    }

    // The file path of a picked video, read from the MediaStore DATA column.
    private String getVideoPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }

    // The editor names music by button id, so track N of the assets becomes "<N>.mp3".
    private void copymusicfiles() {
        for (int i = 1; i <= MUSIC_TRACKS; i++) {
            File file = new File(getFilesDir(), i + ".mp3");
            if (file.exists()) {
                continue;
            }
            try (InputStream in = getAssets().open(i + ".mp3"); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                Log.e("MyMessage", "Music Copy Error : " + e);
            }
        }
    }
}
