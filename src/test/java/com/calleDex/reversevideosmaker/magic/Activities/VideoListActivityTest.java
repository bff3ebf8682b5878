/*
 * Builds VideoListActivity over files in the package-named folder on external storage. Assertions
 * check the grid's item count, the VideoView's path, the cells' selected state, toasts and
 * finishing. Taps are sent as raw down and up events to the RecyclerView itself, so they pass
 * through its item-touch listener. The main looper is idled after each step, so posted updates
 * land before the assertions run.
 */
package com.calleDex.reversevideosmaker.magic.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.calleDex.reversevideosmaker.magic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** The grid of results plays, marks, and deletes its entries. */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    private static View cell(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // this line would then throw NullPointerException.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void gridPlaysTheFirstThenTheTappedOneAndDeletes() throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getPackageName());
        folder.mkdirs();
        List<String> paths = Arrays.asList(new File(folder, "VIDEO_1.mp4").getPath(), new File(folder, "VIDEO_2.mp4").getPath());
        // Empty files are enough here, because the test checks only paths and counts.
        for (String path : paths) {
            new File(path).createNewFile();
        }
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.moveilist);
        VideoView video = activity.findViewById(R.id.videoView2);
        assertEquals(2, grid.getAdapter().getItemCount());
        String first = shadowOf(video).getVideoPath();
        // The test does not pin down which file plays first, so only membership is checked.
        assertTrue(paths.contains(first));

        View second = cell(grid, 1);
        // A point 10 px inside the cell's left and bottom edges, so findChildViewUnder picks cell
        // 1.
        float x = second.getLeft() + 10, y = second.getBottom() - 10;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart are well short of the long-press timeout, so the detector
        // reports a single tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        String tapped = shadowOf(video).getVideoPath();
        assertNotEquals(first, tapped);
        assertTrue(paths.contains(tapped));
        // Cells are fetched again after idling, because a rebind may have put a different view at
        // each position.
        assertTrue(cell(grid, 1).isSelected());
        assertFalse(cell(grid, 0).isSelected());

        // Deleting the cell that is playing.
        cell(grid, 1).findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        // With the tapped video gone, the remaining one plays again.
        assertEquals(first, shadowOf(video).getVideoPath());
        assertEquals("Video deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFolderSaysSoAndCloses() {
        // No files are created here, so the list opens with nothing in it.
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        assertEquals("There is no video in list.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
