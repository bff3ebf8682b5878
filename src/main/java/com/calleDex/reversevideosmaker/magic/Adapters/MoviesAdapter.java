/*
 * Binds each Movie of a list it holds by reference to a grid cell. onCreateViewHolder inflates
 * movie_list_row, and the holder finds the thumbnail and delete views once per cell.
 * onBindViewHolder then decodes the thumbnail from the video file on every bind, copies the
 * movie's selected flag onto the cell's selected state, and wires the delete control to the
 * hosting activity. Changes the owner makes to the list show only after it notifies the adapter.
 */
package com.calleDex.reversevideosmaker.magic.Adapters;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calleDex.reversevideosmaker.magic.Activities.VideoListActivity;
import com.calleDex.reversevideosmaker.magic.ModelClasses.Movie;
import com.calleDex.reversevideosmaker.magic.R;

import java.util.List;

/**
 * Grid cells of VideoListActivity: the video's thumbnail, framed when the movie is the selected
 * one, and a delete control that hands the movie to VideoListActivity.deletevideo.
 */
public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.MyViewHolder> {

    private List<Movie> moviesList;
    /**
     * Must be a VideoListActivity, because the delete click casts it; any other Context throws
     * ClassCastException on the first delete.
     */
    private Context context;

    /**
     * Caches the row's two views, so binding a recycled cell needs no further lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        View delete;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            delete = view.findViewById(R.id.delete);
        }
    }

    public MoviesAdapter(List<Movie> moviesList, Context context) {
        this.moviesList = moviesList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Movie movie = moviesList.get(position);
        // createVideoThumbnail returns null for a file it cannot decode, and setImageBitmap(null)
        // then clears the image, so a recycled cell does not keep the previous movie's picture.
        holder.thumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(movie.getPath(), MediaStore.Images.Thumbnails.MINI_KIND));
        // Set on every bind, false included, so a recycled cell never carries another movie's
        // selection.
        holder.itemView.setSelected(movie.getIsseleced());
        // A new listener on each bind captures the final movie of this position, so a click
        // deletes the movie the cell shows now, not one bound to the view earlier.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoListActivity) context).deletevideo(movie);
            }
        });
    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }
}
