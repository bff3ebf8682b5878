/*
 * Shows the entries of this app's folder in external storage as a two-column grid and plays one of
 * them in a VideoView. onCreate fills movieList from the folder, then plays either the path passed
 * in the "path" extra or the first entry, and finishes if there is nothing to play. A tap marks
 * one Movie as selected and plays it. deletevideo and updatevideoview keep the list, the player
 * and the selection in step after an entry is removed.
 */
package com.calleDex.reversevideosmaker.magic.Activities;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.calleDex.reversevideosmaker.magic.Adapters.MoviesAdapter;
import com.calleDex.reversevideosmaker.magic.ModelClasses.Movie;
import com.calleDex.reversevideosmaker.magic.R;
import com.calleDex.reversevideosmaker.magic.util.RecyclerTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends AppCompatActivity {
    VideoView videview;
    /**
     * Backing list shared with the adapter; each change to it here is followed by
     * notifyDataSetChanged so the grid matches.
     */
    private List<Movie> movieList = new ArrayList<>();
    MoviesAdapter mAdapter;
    String selected_videopath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_list);
        // Optional: null when the caller sets no "path" extra, as RecordingActivity's list button
        // does.
        selected_videopath=getIntent().getStringExtra("path");
        videview = (VideoView) findViewById(R.id.videoView2);
        MediaController media = new MediaController(this);
        videview.setMediaController(media);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.moveilist);
        mAdapter = new MoviesAdapter(movieList,this);
        // Lays the grid out in two columns.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Movie movie = movieList.get(position);
                // Tapping the item already selected returns early, so the playing video is not
                // restarted.
                if(movie.getIsseleced())
                {
                    return;
                }
                else
                {
                    // Every flag is cleared first so exactly one item is marked selected after the
                    // tap.
                    for(Movie s : movieList)
                    {
                        s.setIsseleced(false);
                    }
                    movie.setIsseleced(true);
                    videview.setVideoPath(movie.getPath());
                    videview.start();
                    mAdapter.notifyDataSetChanged();

                }

            }


            @Override
            public void onLongClick(View view, int position) {
            }
        }));


        // The folder is the external storage root plus the package name, for example
        // root/com.calleDex.reversevideosmaker.magic.
        String path_loc=Environment.getExternalStorageDirectory().getPath() + "/"+getPackageName();
        File f=new File(path_loc);
        // listFiles returns null when the folder is missing or unreadable, which the check below
        // treats as no entries; the entries come in no guaranteed order, and each one is added
        // whatever its type.
        File[] files=f.listFiles();
        if (files != null)
        {
            for(int i=0; i<files.length; i++)
            {

                movieList.add(new Movie(files[i].getPath()));

            }
        }
        mAdapter.notifyDataSetChanged();
        // A passed path is played as given, even if it is not in the list, and no grid item is
        // marked selected for it.
        if(selected_videopath != null && !selected_videopath.isEmpty())
        {
            videview.setVideoPath(selected_videopath);
            videview.start();
        }
        else
        {
            if(movieList.size() > 0)
            {
                videview.setVideoPath(movieList.get(0).getPath());
                videview.start();
            }
            else
            {
                Toast.makeText(this, "There is no video in list.", Toast.LENGTH_SHORT).show();
                // Finishing here closes the screen right after creation, leaving only the toast.
                finish();
            }

        }
    }
    /**
     * Removes the entry from the shown list, refreshes the grid, then switches playback to the new
     * first entry or closes the screen if none remain.
     */
    public void deletevideo(Movie m)
    {
        movieList.remove(m);
        mAdapter.notifyDataSetChanged();
        updatevideoview();
        Toast.makeText(this, "Video deleted.", Toast.LENGTH_LONG).show();
    }

    /**
     * Always falls back to the first entry, so after a deletion the selection moves to position 0
     * whatever was selected before.
     */
    public void updatevideoview()
    {
        if(movieList.size() > 0) {
            videview.setVideoPath(movieList.get(0).getPath());
            videview.start();
            // All flags are reset so only the first entry stays selected.
            for (Movie s : movieList) {
                s.setIsseleced(false);
            }
            movieList.get(0).setIsseleced(true);
        }
        else
        {
            Toast.makeText(this, "Video list empty.", Toast.LENGTH_LONG).show();
            this.finish();
        }
    }
}
