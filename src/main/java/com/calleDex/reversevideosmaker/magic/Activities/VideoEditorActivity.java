/*
 * Lets the user trim a video, reverse it, optionally join the reversed clip with the forward clip,
 * and replace or mix its audio, then opens VideoListActivity with the finished file. onCreate
 * builds the controls and a music list from the app's internal files folder. onStartProcessing
 * starts a chain of FFmpeg steps (cut, reverse, combine, remove audio, add audio, re-add audio) in
 * which each step's success callback starts the next. The steps share state through fields: the
 * trim bounds, the output-type radio group, the audio checkbox, the selected music label and
 * files_to_delete. A step whose output is given a "VIDEO_" name ends the chain through deltefiles.
 */
package com.calleDex.reversevideosmaker.magic.Activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.ohoussein.playpause.PlayPauseView;
import com.calleDex.reversevideosmaker.magic.R;
import com.calleDex.reversevideosmaker.magic.util.AsynchronousTaskService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class VideoEditorActivity extends AppCompatActivity {

    /**
     * Last thumb positions of the range bar, in milliseconds. onRangeChanged keeps them current
     * and onStartProcessing reads them as the trim bounds. previous_right is set to the duration
     * once the video is prepared, so an untouched bar means no trim.
     */
    float previous_left = 0, previous_right = 0;
    private VideoView videoView;
    private RelativeLayout musicselect, reversoption,progress;
    private RangeSeekBar rangeseekbar;
    private RadioGroup musiclist, outputmovietype;
    private TextView selected_music_name,loadingtextview;
    /**
     * Preview player for the music list. It is replaced on each new choice and stopped when the
     * list closes or No Music is picked.
     */
    MediaPlayer mpintro;
    /**
     * Enabled only when the source video has an audio track. Checked means the original audio is
     * kept; unchecked means it is replaced with silence before any music is added.
     */
    private CheckBox removeaudio_checkbox;
    private String originalVideoPath;
    /**
     * Static, so it is shared by every instance of this screen. The cut, reverse, combine,
     * remove-audio and add-audio steps all submit their callables to it.
     */
    protected static final AsynchronousTaskService asynchronousTaskService = new AsynchronousTaskService();
    /**
     * Second service, used only by executeReAddAudioCommand, which is submitted from inside a
     * callable that was handed to the first service.
     */
    protected static final AsynchronousTaskService asynchronousTaskService1 = new AsynchronousTaskService();

    /**
     * Paths of intermediate outputs. deltefiles removes each one that still exists once a final
     * file is produced; nothing in this class removes entries from the list.
     */
    public List<String> files_to_delete = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen with no title bar; requestWindowFeature has to be called before
        // setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_editor);

        // Source video path from the launching intent. Every step takes its output extension from
        // it, and it is the input of the cut step, or of the reverse step when there is no trim.
        originalVideoPath = getIntent().getStringExtra("path");

        loadingtextview = (TextView) findViewById(R.id.loadingtextview);

        musiclist = (RadioGroup) findViewById(R.id.musiclist);

        selected_music_name = (TextView) findViewById(R.id.selected_music_name);

        musicselect = (RelativeLayout) findViewById(R.id.musicselect);
        musicselect.setVisibility(View.GONE);

        // Must come after the musiclist lookup, because it adds radio buttons to that group.
        getallmusicfiles();

        reversoption = (RelativeLayout) findViewById(R.id.reversoption);

        rangeseekbar = (RangeSeekBar) findViewById(R.id.rangeseekbar);

        progress = (RelativeLayout) findViewById(R.id.progress);

        outputmovietype = (RadioGroup) findViewById(R.id.outputmovietype);

        removeaudio_checkbox = (CheckBox) findViewById(R.id.removeaudio_checkbox);

        // The checkbox's enabled flag doubles as the record of whether the source has audio. Later
        // steps read isEnabled() instead of probing the file again.
        removeaudio_checkbox.setEnabled(isVideoHaveAudioTrack(originalVideoPath));
        Log.d("MyMessage", "IS VIDEO HAS SOUND  : " +
                isVideoHaveAudioTrack(originalVideoPath) + " : " +
                removeaudio_checkbox.isEnabled());

        // A video with audio starts with "keep audio" checked. A silent one starts unchecked and
        // disabled, so isChecked() being false does not by itself mean the user asked to remove
        // audio.
        removeaudio_checkbox.setChecked(removeaudio_checkbox.isEnabled());

        if (!removeaudio_checkbox.isChecked()) {
            removeaudio_checkbox.setText("     No audio in video.");
            // A grey tint and a changed label show that a silent source has no audio to remove.
            removeaudio_checkbox.setButtonTintList(ContextCompat.getColorStateList(this, R.color.greycolor));
        }

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVideoPath(originalVideoPath);
        // Playback starts at once. The prepared listener below sets up the range bar when the
        // duration is known.
        videoView.start();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                // The bar spans 0 to the duration in milliseconds, for example 0 to 10000 for a
                // ten-second clip, and both thumbs start at the ends.
                rangeseekbar.setRange(0, mediaPlayer.getDuration());
                rangeseekbar.setValue(0, mediaPlayer.getDuration());
                previous_right = mediaPlayer.getDuration();

                rangeseekbar.setOnRangeChangedListener(new OnRangeChangedListener() {
                    @Override
                    public void onRangeChanged(RangeSeekBar rangeSeekBar, float leftValue, float rightValue, boolean isFromUser) {
                        // Comparing with the stored values tells which thumb moved. The left thumb
                        // is tested first, so if both changed, only the left indicator is updated
                        // and seeked to.
                        if (leftValue != previous_left) {
                            setIndicatorText(leftValue, true);
                        } else if (rightValue != previous_right) {
                            setIndicatorText(rightValue, false);
                        }
                        // Stored on every callback, so the fields always match the bar when
                        // onStartProcessing reads them.
                        previous_left = leftValue;
                        previous_right = rightValue;
                    }

                    @Override
                    public void onStartTrackingTouch(RangeSeekBar rangeSeekBar, boolean isLeft) {
                    }

                    @Override
                    public void onStopTrackingTouch(RangeSeekBar rangeSeekBar, boolean isLeft) {
                    }
                });
            }
        });

        final PlayPauseView playpause = (PlayPauseView) findViewById(R.id.play_pause_view);
        playpause.change(false);
        // Fade-out for the play/pause icon: it waits two seconds, fades over one second, and stays
        // hidden because of setFillAfter.
        final Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(1000 * 2);
        fadeOut.setDuration(1000);
        fadeOut.setFillAfter(true);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Restores full opacity first, since the previous fade left the icon invisible.
                playpause.setAlpha(1.0f);

                // isPlay() reflects the icon before the toggle: when it shows play, a touch starts
                // the video, otherwise it pauses. toggle() then flips the icon to match.
                if (playpause.isPlay()) {
                    videoView.start();
                } else {
                    videoView.pause();
                }
                playpause.toggle();
                playpause.startAnimation(fadeOut);
                // Returning false leaves the event unconsumed, so it also reaches the VideoView's
                // own touch handling.
                return false;
            }
        });

        musiclist.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Id 0 is the No Music button. Any other id n plays filesDir/n.mp3 as a looping
                // preview; for example, id 2 plays 2.mp3.
                if (radioGroup.getCheckedRadioButtonId() != 0) {
                    String path = VideoEditorActivity.this.getFilesDir().getPath() + "/" + radioGroup.getCheckedRadioButtonId() + ".mp3";
                    // Stops and releases the previous preview before a new player replaces it,
                    // so only one track plays.
                    if (mpintro != null) {
                        mpintro.stop();
                        mpintro.release();
                    }
                    mpintro = MediaPlayer.create(VideoEditorActivity.this, Uri.parse(path));
                    mpintro.setLooping(true);
                    mpintro.start();
                } else {
                    // Choosing No Music only stops the preview. The player is released later, when
                    // a new choice replaces it.
                    if (mpintro != null) {
                        mpintro.stop();
                    }
                }
            }
        });

    }

    /**
     * Adds a No Music button with id 0, then one button for each entry in the internal files
     * folder, with ids 1 up to the entry count. The id is also the number shown in the label and
     * used in the n.mp3 path built by the preview and the audio steps. With three files, the
     * buttons are 0 to 3, labelled No Music and Music 1 to Music 3.
     */
    public void getallmusicfiles() {
        String path = getFilesDir().getPath();
        Log.d("MyMessage", "Path: " + path);

        File directory = new File(path);
        // The loop needs listFiles() to return an array; it returns null when the path cannot be
        // listed as a directory.
        File[] files = directory.listFiles();
        Log.d("MyMessage", "Size: " + files.length);

        RadioButton radio_no = new RadioButton(VideoEditorActivity.this);
        radio_no.setId(0);
        radio_no.setSelected(true);
        radio_no.setText("     No Music");
        radio_no.setTextColor(ContextCompat.getColor(VideoEditorActivity.this, R.color.grey_Textcolor));
        // The second tint call replaces the first, so the button shows editColor. The same applies
        // to the per-file buttons below.
        radio_no.setButtonTintList(ContextCompat.getColorStateList(this, R.color.white));
        radio_no.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(VideoEditorActivity.this, R.color.editColor)));
        radio_no.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        musiclist.addView(radio_no);

        for (int i = 0; i < files.length; i++) {
            Log.e("MyMessage", "FileName : " + files[i].getName());
            RadioButton c = new RadioButton(this);
            // Ids start at 1 so that they never collide with the No Music id 0.
            c.setId(i + 1);
            c.setText("     Music " + c.getId());
            c.setTextColor(ContextCompat.getColor(this, R.color.grey_Textcolor));
            c.setButtonTintList(ContextCompat.getColorStateList(this, R.color.white));
            c.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(VideoEditorActivity.this, R.color.editColor)));
            c.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            musiclist.addView(c);
        }
        // Checking the button only after all buttons exist fires the group listener with id 0,
        // which only stops a preview if one is playing.
        radio_no.setChecked(true);
    }

    /**
     * Swaps the options panel for the music list.
     */
    public void selectmusic(View view) {
        reversoption.setVisibility(View.GONE);
        musicselect.setVisibility(View.VISIBLE);
    }

    /**
     * Only the music_select button copies the choice into selected_music_name; any other button
     * closes the list and leaves the label as it was. Later steps compare this label to "     No
     * Music     " and parse the number out of it, so its spacing must stay exactly as written
     * here. The preview is stopped in both cases.
     */
    public void musicbuttonclick(View view) {
        reversoption.setVisibility(View.VISIBLE);
        if (view.getId() == R.id.music_select) {
            int selectedId = musiclist.getCheckedRadioButtonId();
            if (selectedId == 0) {
                selected_music_name.setText("     No Music     ");
            } else {
                selected_music_name.setText("     Music " + selectedId);
            }
        }
        musicselect.setVisibility(View.GONE);
        if (mpintro != null) {
            mpintro.stop();
        }
    }

    /**
     * Formats a thumb position given in milliseconds as hours:minutes:seconds. For example,
     * 3725000 ms gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, so "01:02:05". It
     * then seeks the video to that position and pauses, so the frame shown matches the thumb.
     */
    public void setIndicatorText(float offset, boolean is_left) {
        String string = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours((long) offset), TimeUnit.MILLISECONDS.toMinutes((long) offset) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long) offset)), TimeUnit.MILLISECONDS.toSeconds((long) offset) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) offset)));

        if (is_left) {
            rangeseekbar.getLeftSeekBar().setIndicatorText(string);
        } else {
            rangeseekbar.getRightSeekBar().setIndicatorText(string);
        }
        videoView.seekTo((int) offset);
        videoView.pause();
    }

     /**
      * Opens the options panel; onBackPressed closes it again.
      */
     public void onStartEdit(View view) {
         reversoption.setVisibility(View.VISIBLE);
     }

    /**
     * Entry point of the processing chain. If either thumb has left its end, the selected span is
     * cut first; otherwise the whole source goes straight to reverseVideo. For a 10000 ms video
     * with thumbs at 1500 and 4000, 1500 > 0, so the span from 1500 to 4000 ms is cut.
     */
    public void onStartProcessing(View view) {
        if (videoView != null) {
            videoView.pause();
        }
        // Min and max handle crossed thumbs: left 4000 and right 1500 still give from 1500 and to
        // 4000.
        float from = (previous_left < previous_right) ? previous_left : previous_right;
        float to = (previous_left > previous_right) ? previous_left : previous_right;

        Log.d("MyMessage", from + " :  :  " + to);
        Log.d("MyMessage", previous_left + " :  :  " + previous_right);

        Log.d("MyMessage", (previous_right > 0) + "   ::   " + (previous_right < videoView.getDuration()));
        if (previous_left > 0 || previous_right < videoView.getDuration()) {
            executeCutVideoCommand(from, to);
        } else {
            reverseVideo(originalVideoPath);
        }
    }

    /**
     * Back closes the options panel, or returns from the music list to the options panel, and only
     * leaves the screen when neither is showing.
     */
    @Override
    public void onBackPressed() {
        if(reversoption.getVisibility()==View.VISIBLE)
        {
            reversoption.setVisibility(View.GONE);
        }
        else if(musicselect.getVisibility()==View.VISIBLE)
        {
            reversoption.setVisibility(View.VISIBLE);
            musicselect.setVisibility(View.GONE);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Writes the given text to temp.txt in the app's folder on external storage.
     */

    public void writeStringAsFile(final String fileContents) {
        // mkdir creates only the last folder level. If the folder is missing and cannot be
        // created, nothing is written and nothing is logged.
        try {

            String dir = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName();
            File root = new File(dir);
            if (root.exists() || root.mkdir()) {
                FileWriter out = new FileWriter(new File(dir, "temp.txt"));
                out.write(fileContents);
                out.close();
            }
        } catch (IOException e) {
            Log.e("MyMessage", "File Writing Error : " + e);
        }
    }

    /**
     * Text forms of the commands. cut_command and reverse_command only feed the log, while the
     * remove-audio and add-audio steps run combine_command itself, split on spaces.
     */
    String cut_command;
    String reverse_command;
    String combine_command;

    /**
     * First step: copies the span from startMs to endMs of the source into a new file. On success
     * it passes that file to reverseVideo; on failure it only hides the progress panel.
     */
    private void executeCutVideoCommand(float startMs, float endMs) {

        progress.setVisibility(View.VISIBLE);

        loadingtextview.setText("Cutting Video...");

        String dir = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName();
        File root = new File(dir);
        if (root.exists() || root.mkdir()) {

            String extension = originalVideoPath.substring(originalVideoPath.lastIndexOf("."));
            File file;
            // WebM and MKV sources get an .mp4 output name; every other extension is kept as it
            // is.
            if (extension.equals(".webm") || extension.equals(".mkv")) {
                file = new File(root, "cut_video" + ".mp4");
            } else {
                file = new File(root, "cut_video" + extension);
            }
            // Finds an unused name by appending a counter: cut_video.mp4, then cut_video1.mp4,
            // cut_video2.mp4 and so on.
            int counter = 0;
            while (file.exists()) {
                counter++;
                if (extension.equals(".webm") || extension.equals(".mkv")) {
                    file = new File(root, "cut_video" + counter + ".mp4");
                } else {
                    file = new File(root, "cut_video" + counter + extension);
                }
            }
            final String filePath = file.getAbsolutePath();

            // The clip length in seconds passed to -t, not an end time. For 1500 ms to 4000 ms,
            // start is 1.5 and duration is 2.5.
            double duration = (double) (endMs - startMs) / 1000;
            double start = (double) (startMs) / 1000;

            cut_command = "-y -i " + originalVideoPath + " -ss " + start + " -t " + duration + " -c copy " + filePath;

            // The cut file is always an intermediate, so it is queued for deletion before the
            // command runs.
            files_to_delete.add(filePath);

            Log.e("MyMessage", "CUT COMMAND : " + cut_command);

            List<String> command = new ArrayList<>();

            // -y overwrites an existing file, -ss after -i applies the start to the input as it is
            // read, and -c copy copies the streams without re-encoding.
            command.add("-y");
            command.add("-i");
            command.add(originalVideoPath);
            command.add("-ss");
            command.add("" + start);
            command.add("-t");
            command.add("" + duration);
            command.add("-c");
            command.add("copy");
            command.add(filePath);

            final String[] cmd = command.toArray(new String[command.size()]);

            asynchronousTaskService.runAsynchronously(new Callable<Integer>() {
                @Override
                public Integer call() {
                    // A return code of 0 means success. The reverse step is then started from
                    // within this callable, with the cut file as its input.
                    int rc = FFmpeg.execute(cmd);
                    Log.e("MyMessage", "RESULT CODE : " + rc);
                    if (rc == 0) {
                        reverseVideo(filePath);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                            }
                        });
                    }
                    return rc;
                }
            });
        }
    }

    /**
     * Second step: reverses both the video and the audio of cut_video, which is either the cut
     * file or the original source. The output is final only for the reversed-only type when there
     * is no music and no audio removal to do. Otherwise the chosen output type decides whether
     * combine, remove-audio or add-audio follows.
     */
    public void reverseVideo(final String cut_video) {

        progress.setVisibility(View.VISIBLE);

         // The label change is posted with runOnUiThread because this method is also called from
         // the cut step's callable.
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingtextview.setText("Reversing Video...");
            }
        });

        String dir = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName();
        File root = new File(dir);
        if (root.exists() || root.mkdir()) {

            String extension = originalVideoPath.substring(originalVideoPath.lastIndexOf("."));

            String dest_File_Name = "reverse_video";
            Log.e("MyMessage", " CONDITIONS : " + outputmovietype.getCheckedRadioButtonId() + " : " + removeaudio_checkbox.isEnabled() + " : " + selected_music_name.getText().toString().equals("     No Music     "));
            // Only the plain reversed output can end at this stage, and only with no audio change
            // and no music. In that case the file gets a final "VIDEO_" name; every other choice
            // keeps "reverse_video" for later steps.
            if (outputmovietype.getCheckedRadioButtonId() == R.id.reversed) {
                // The first branch covers a source with audio that is kept; the second covers a
                // source without audio. Either one, together with No Music, makes this step the
                // last.
                if (removeaudio_checkbox.isEnabled() && removeaudio_checkbox.isChecked() && selected_music_name.getText().toString().equals("     No Music     ")) {
                    dest_File_Name = "VIDEO_" + new Date().getTime();
                } else if (!removeaudio_checkbox.isEnabled() && selected_music_name.getText().toString().equals("     No Music     ")) {
                    dest_File_Name = "VIDEO_" + new Date().getTime();
                }
            }

            final String finalDestFileName = dest_File_Name;
            File file;
            if (extension.equals(".webm") || extension.equals(".mkv")) {
                file = new File(root, finalDestFileName + ".mp4");
            } else {
                file = new File(root, finalDestFileName + extension);
            }
            int counter = 0;
            while (file.exists()) {
                counter++;
                if (extension.equals(".webm") || extension.equals(".mkv")) {
                    file = new File(root, finalDestFileName + counter + ".mp4");
                } else {
                    file = new File(root, finalDestFileName + counter + extension);
                }
            }
            final String filePath = file.getAbsolutePath();

            // -vf reverse and -af areverse play the frames and the samples backwards, so both
            // streams are re-encoded rather than copied.
            reverse_command = "-i " + cut_video + " -vf reverse -af areverse " + filePath;

            Log.e("MyMessage", "REVERSE COMMAND : " + reverse_command);

            List<String> command = new ArrayList<>();

            command.add("-i");
            command.add(cut_video);
            command.add("-vf");
            command.add("reverse");
            command.add("-af");
            command.add("areverse");
            command.add(filePath);

            final String[] cmd = command.toArray(new String[command.size()]);

            asynchronousTaskService.runAsynchronously(new Callable<Integer>() {
                @Override
                public Integer call() {
                    // On success, the output type, read again here, picks the next step. On
                    // failure, only the progress panel is hidden.
                    int rc = FFmpeg.execute(cmd);
                    if (rc == 0) {
                        // Outputs named "VIDEO_<millis>" are final results: they are kept, queued
                        // intermediates are removed, the list screen opens and the pipeline ends
                        // here. Any other name marks an intermediate that is queued for deletion.
                        if (!finalDestFileName.contains("VIDEO_")) {
                            files_to_delete.add(filePath);
                        } else {
                            deltefiles(filePath);
                            return rc;
                        }

                        Log.e("MyMessage", "REVERSE DONE");
                        // reversed_original puts the reversed clip first and the forward clip
                        // second; original_reversed uses the opposite order.
                        if (outputmovietype.getCheckedRadioButtonId() == R.id.reversed_original) {
                            Log.e("MyMessage", "REVERSED ORIGINAL");
                            executeCombineVideoCommand(filePath, cut_video);
                        }
                        if (outputmovietype.getCheckedRadioButtonId() == R.id.original_reversed) {
                            Log.e("MyMessage", "ORIGINAL REVERSED");
                            executeCombineVideoCommand(cut_video, filePath);
                        }
                        if (outputmovietype.getCheckedRadioButtonId() == R.id.reversed) {
                            Log.e("MyMessage", "ONLY REVERSE");
                            runOnUiThread(new Runnable() {
                                @Override

                                public void run() {
                                    // Unchecked means the original audio is dropped first; checked
                                    // means it is kept and the music step follows directly.
                                    if (!removeaudio_checkbox.isChecked()) {
                                        executeRemoveAudioCommand(filePath);
                                    } else {
                                        executeAddAudioCommand(filePath);
                                    }
                                }
                            });
                        }
                    }
                    else{
                        Log.e("MyMessage", "REVERSE RESULT CODE : " + rc);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                            }
                        });
                    }
                    return rc;
                }
            });
        }
    }

    /**
     * Third step, used for the two joined output types: concatenates the two clips in the given
     * order, with audio when the first clip has a track. The result then goes to remove-audio or
     * add-audio, unless it is already final.
     */
    private void executeCombineVideoCommand(final String pathToVideo1, final String pathToVideo2) {

        Log.e("MyMessage", "COMBINING VIDEO");

        progress.setVisibility(View.VISIBLE);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingtextview.setText("Combining Videos...");
            }
        });

        String dir = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName();
        File root = new File(dir);
        if (root.exists() || root.mkdir()) {
            Log.e("MyMessage", "IN COMNDITION");
            String extension = originalVideoPath.substring(originalVideoPath.lastIndexOf("."));

            String dest_File_Name = "combine_video";
            // The joined file is final when there is no music and the audio was either absent or
            // kept. Both checks produce the same "VIDEO_" name form.
            if (!removeaudio_checkbox.isEnabled() && selected_music_name.getText().toString().equals("     No Music     ")) {
                dest_File_Name = "VIDEO_" + new Date().getTime();
            }
            if (removeaudio_checkbox.isEnabled() && removeaudio_checkbox.isChecked() && selected_music_name.getText().toString().equals("     No Music     ")) {
                dest_File_Name = "VIDEO_" + new Date().getTime();
            }

            final String finalDestFileName = dest_File_Name;
            File file;
            if (extension.equals(".webm") || extension.equals(".mkv")) {
                file = new File(root, dest_File_Name + ".mp4");
            } else {
                file = new File(root, dest_File_Name + extension);
            }

            int counter1 = 0;
            while (file.exists()) {
                counter1++;
                if (extension.equals(".webm") || extension.equals(".mkv")) {
                    file = new File(root, dest_File_Name + counter1 + ".mp4");
                } else {
                    file = new File(root, dest_File_Name + counter1 + extension);
                }
            }
            final String filePath = file.getAbsolutePath();

            Log.e("MyMessage", "CHECKING AUDIO");

            List<String> command1 = new ArrayList<>();

            // Only the first input is probed, but the audio form of the filter reads an audio
            // stream from each clip ([0:a:0] and [1:a:0]).
            if (isVideoHaveAudioTrack(pathToVideo1)) {
                combine_command = "-i " + pathToVideo1 + " -i " + pathToVideo2 + " -filter_complex [0:v:0][0:a:0][1:v:0][1:a:0]concat=n=2:v=1:a=1[outv][outa] " +
                        "-map [outv] -map [outa] " + filePath;

                command1.add("-i");
                command1.add(pathToVideo1);
                command1.add("-i");
                command1.add(pathToVideo2);
                command1.add("-filter_complex");
                // concat=n=2:v=1:a=1 joins two segments with one video and one audio stream each,
                // and labels the outputs outv and outa for the -map options.
                command1.add("[0:v:0][0:a:0][1:v:0][1:a:0]concat=n=2:v=1:a=1[outv][outa]");
                command1.add("-map");
                command1.add("[outv]");
                command1.add("-map");
                command1.add("[outa]");
                command1.add(filePath);

            } else {
                combine_command = "-i " + pathToVideo1 + " -i " + pathToVideo2 + " -filter_complex [0:v:0][1:v:0]concat=n=2:v=1[outv] " +
                        "-map [outv] " + filePath;

                command1.add("-i");
                command1.add(pathToVideo1);
                command1.add("-i");
                command1.add(pathToVideo2);
                command1.add("-filter_complex");
                command1.add("[0:v:0][1:v:0]concat=n=2:v=1[outv]");
                command1.add("-map");
                command1.add("[outv]");
                command1.add(filePath);
            }

            final String[] cmd1 = command1.toArray(new String[command1.size()]);
            Log.e("MyMessage", "COMBINE COMMAND : " + combine_command);

            asynchronousTaskService.runAsynchronously(new Callable<Integer>() {
                @Override
                public Integer call() {
                    int rc = FFmpeg.execute(cmd1);
                    Log.e("MyMessage", "COMBINE RESULT CODE : " + rc);
                    if (rc == 0) {
                        if (!finalDestFileName.contains("VIDEO_")) {
                            files_to_delete.add(filePath);
                        } else {
                            deltefiles(filePath);
                            return rc;
                        }
                        Log.e("MyMessage", "VIDEO COMBINED SUCCESFULLY " + removeaudio_checkbox.isChecked());
                        // Unchecked: strip the original audio next. Checked: keep it and go on to
                        // the music step.
                        if (!removeaudio_checkbox.isChecked()) {
                            executeRemoveAudioCommand(filePath);
                        } else {
                            executeAddAudioCommand(filePath);
                        }
                    }
                    else{
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                            }
                        });
                    }
                    return rc;
                }
            });
        }
    }

    /**
     * Replaces the video's audio with silence. anullsrc supplies an endless silent track, the
     * video stream is copied, the silence is encoded as AAC, and -shortest stops the output at the
     * video's end. With No Music the result is final; otherwise it goes on to
     * executeAddAudioCommand, where the music is mixed in.
     */
    private void executeRemoveAudioCommand(final String path_to_video) {

        Log.e("MyMessage", "REMOVING AUDIO FROM VIDEO");

        progress.setVisibility(View.VISIBLE);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingtextview.setText("Removing audio...");
            }
        });

        String dir = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName();
        File root = new File(dir);
        if (root.exists() || root.mkdir()) {

            Log.e("MyMessage", "IN COMNDITION");

            String extension = originalVideoPath.substring(originalVideoPath.lastIndexOf("."));

            String dest_File_Name = "removeaudio_video";
            if (selected_music_name.getText().toString().equals("     No Music     ")) {
                dest_File_Name = "VIDEO_" + new Date().getTime();
            }

            final String finalDestFileName = dest_File_Name;
            File file;
            if (extension.equals(".webm") || extension.equals(".mkv")) {
                file = new File(root, dest_File_Name + ".mp4");
            } else {
                file = new File(root, dest_File_Name + extension);
            }

            int counter1 = 0;
            while (file.exists()) {
                counter1++;
                if (extension.equals(".webm") || extension.equals(".mkv")) {
                    file = new File(root, dest_File_Name + counter1 + ".mp4");
                } else {
                    file = new File(root, dest_File_Name + counter1 + extension);
                }
            }
            final String filePath = file.getAbsolutePath();

            combine_command = "-f lavfi -i anullsrc -i " + path_to_video + " -shortest -c:v copy -c:a aac -map 0:a -map 1:v " + filePath;

            Log.e("MyMessage", "REMOVE AUDIO COMMAND : " + combine_command);

            asynchronousTaskService.runAsynchronously(new Callable<Integer>() {
                @Override
                public Integer call() {
                    // This overload of execute splits combine_command on the given delimiter, so
                    // every path placed in the command must be free of spaces.
                    int rc = FFmpeg.execute(combine_command, " ");
                    Log.e("MyMessage", "REMOVE RESULT CODE : " + rc);
                    if (rc == 0) {
                        if (!finalDestFileName.contains("VIDEO_")) {
                            files_to_delete.add(filePath);
                        } else {
                            deltefiles(filePath);
                            return rc;
                        }
                        Log.e("MyMessage", "REMOVE AUDIO SUCCESFULLY");
                        executeAddAudioCommand(filePath);
                    }
                    else{
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                            }
                        });
                    }
                    return rc;
                }
            });
        }
    }

    /**
     * Music step. With No Music, the input itself is treated as the final output. Otherwise the
     * selected n.mp3 is looped under the video. When the source had audio (checkbox enabled), the
     * music is mixed into the existing audio in one pass. When it had none, a silent track is
     * added first and executeReAddAudioCommand does the mixing, because amix needs an [0:a] input.
     */
    private void executeAddAudioCommand(final String path_to_video) {

        progress.setVisibility(View.VISIBLE);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingtextview.setText("Adding audio...");
            }
        });

        if (selected_music_name.getText().toString().equals("     No Music     ")) {
            Log.e("MyMesage", "NO MUSIC SELECTED");
            deltefiles(path_to_video);
            return;
        }

        // The label has the form "     Music n" with five leading spaces. split(" ") gives five
        // empty strings, then "Music", then "n", so index 6 is the number. For "     Music 3", the
        // path is filesDir/3.mp3.
        final String finalselectedaudiofilepath = getFilesDir().getPath() + "/" + selected_music_name.getText().toString().split(" ")[6] + ".mp3";

        Log.e("MyMessage", "SELECTED AUDIO PATH : " + finalselectedaudiofilepath + " : " + selected_music_name.getText() + " : " + selected_music_name.getText().toString().split(" ").length);

        String dir = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName();
        File root = new File(dir);
        if (root.exists() || root.mkdir()) {
            Log.e("MyMessage", "IN COMNDITION");

            String extension = originalVideoPath.substring(originalVideoPath.lastIndexOf("."));

            String dest_File_Name = "VIDEO_" + new Date().getTime();

            File file;
            if (extension.equals(".webm") || extension.equals(".mkv")) {
                file = new File(root, dest_File_Name + ".mp4");
            } else {
                file = new File(root, dest_File_Name + extension);
            }

            int counter1 = 0;
            while (file.exists()) {
                counter1++;
                if (extension.equals(".webm") || extension.equals(".mkv")) {
                    file = new File(root, dest_File_Name + counter1 + ".mp4");
                } else {
                    file = new File(root, dest_File_Name + counter1 + extension);
                }
            }
            final String filePath = file.getAbsolutePath();

            if (removeaudio_checkbox.isEnabled()) {
                // amovie with loop=0 repeats the music without end, and asetpts=N/SR/TB renumbers
                // its timestamps from the sample count so the repeats run on. amix blends the
                // music with the video's audio, and -shortest then ends the file with the video.
                combine_command = "-i " + path_to_video + " -filter_complex amovie=" + finalselectedaudiofilepath + ":loop=0,asetpts=N/SR/TB[aud];" +
                        "[0:a][aud]amix[a] -map 0:v -map [a] " +
                        "-c:v copy -c:a aac -b:a 256k -shortest " + filePath;
            } else {
                combine_command = "-f lavfi -i anullsrc -i " + path_to_video + " -shortest -c:v copy -c:a aac -map 0:a -map 1:v " + filePath;
            }

            Log.e("MyMessage", "ADD AUDIO COMMAND : " + combine_command);

            asynchronousTaskService.runAsynchronously(new Callable<Integer>() {
                @Override
                public Integer call() {
                    int rc = FFmpeg.execute(combine_command, " ");
                    Log.e("MyMessage", "RETURN CODE : " + rc);
                    if (rc == 0) {
                        // For a silent source, this output only carries the added empty track. It
                        // is queued for deletion even though its name starts with VIDEO_, and
                        // after a three-second wait the re-add step mixes the music into it.
                        if (!removeaudio_checkbox.isEnabled()) {
                            files_to_delete.add(filePath);
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            executeReAddAudioCommand(filePath);
                        } else {
                            deltefiles(filePath);
                        }
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                        }
                    });
                    return rc;
                }
            });
        }
    }

    /**
     * Final mixing step for sources without audio. The input already carries the silent track from
     * executeAddAudioCommand, and the same amix filter blends the looped music into it. On success
     * the result goes to deltefiles. The work is submitted to asynchronousTaskService1 rather than
     * to the service that ran the calling callable.
     */
    private void executeReAddAudioCommand(final String path_to_video) {

        progress.setVisibility(View.VISIBLE);

         runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingtextview.setText("Adding new audio...");
            }
        });

        Log.e("MyMessage", "executeReAddAudioCommand");

        // Returns early when no music is chosen, in which case the input becomes the final output.
        if (selected_music_name.getText().toString().equals("     No Music     ")) {
            Log.e("MyMesage", "RE NO MUSIC SELECTED");
            deltefiles(path_to_video);
            return;
        }

        // Same label parsing as in executeAddAudioCommand: "     Music 2" gives 2.mp3 in the
        // internal files folder.
        final String finalselectedaudiofilepath = getFilesDir().getPath() + "/" + selected_music_name.getText().toString().split(" ")[6] + ".mp3";

        Log.e("MyMessage", "RE SELECTED AUDIO PATH : " + finalselectedaudiofilepath + " : " + selected_music_name.getText() + " : " + selected_music_name.getText().toString().split(" ").length);

        String dir = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName();
        File root = new File(dir);
        if (root.exists() || root.mkdir()) {
            Log.e("MyMessage", "RE IN COMNDITION");

            String extension = originalVideoPath.substring(originalVideoPath.lastIndexOf("."));

            String dest_File_Name = "VIDEO_" + new Date().getTime();

            File file;
            if (extension.equals(".webm") || extension.equals(".mkv")) {
                file = new File(root, dest_File_Name + ".mp4");
            } else {
                file = new File(root, dest_File_Name + extension);
            }

            int counter1 = 0;
            while (file.exists()) {
                counter1++;
                if (extension.equals(".webm") || extension.equals(".mkv")) {
                    file = new File(root, dest_File_Name + counter1 + ".mp4");
                } else {
                    file = new File(root, dest_File_Name + counter1 + extension);
                }
            }
            final String filePath = file.getAbsolutePath();

            Log.d("MyMessage", "VIDEO HAS AUDIO CHANNEL : " + isVideoHaveAudioTrack(path_to_video));

                // Unlike the add-audio step, there is no branch here: the input is expected to
                // have the audio track added earlier, which amix reads as [0:a].
                combine_command = "-i " + path_to_video + " -filter_complex amovie=" + finalselectedaudiofilepath + ":loop=0,asetpts=N/SR/TB[aud];" +
                        "[0:a][aud]amix[a] -map 0:v -map [a] -c:v copy -c:a aac -b:a 256k -shortest " + filePath;

            Log.e("MyMessage", "RE ADD AUDIO COMMAND : " + combine_command);

            asynchronousTaskService1.runAsynchronously(new Callable<Integer>() {
                @Override
                public Integer call() {
                    int rc = FFmpeg.execute(combine_command, " ");

                    Log.e("MyMessage", "RESULT CODE : " + rc);

                    if (rc == 0) {
                        Log.e("MyMessage", "AUDIO RE ADDED SUCCESFULLY");
                        deltefiles(filePath);
                    }

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                        }
                    });
                    return rc;
                }
            });
        }
    }

    /**
     * Ends the chain: deletes every queued intermediate that still exists, asks the media scanner
     * to index the output, opens VideoListActivity with the output path and finishes this screen.
     * It is called from the step callables, so the progress panel change is posted to the UI
     * thread.
     */
    public void deltefiles(String outputpath) {

        for(String filepath: files_to_delete){
            File file = new File(filepath);
            if (file.exists()) {
                Log.d("MyMessage", "PATH : " + file.getPath());
                file.delete();
            }
        }

        // The scan broadcast makes the new file show up in media queries, such as those made by
        // gallery apps.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputpath))));
        Intent intent = new Intent(VideoEditorActivity.this, VideoListActivity.class);
        intent.putExtra("path", outputpath);
        startActivity(intent);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
            }
        });

        finish();
    }

    /**
     * Reads the container's has-audio metadata. The key gives "yes" when an audio track exists,
     * and any other value, or null, counts as no audio. The result sets the checkbox state in
     * onCreate and picks the concat form in the combine step.
     */
    private boolean isVideoHaveAudioTrack(String pathToVideo) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(pathToVideo);

        String hasAudio = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        try {
            retriever.release();
        } catch (IOException e) {
            Log.e("MyMessage", "Retriever Release Error : " + e);
        }

        return hasAudio != null && hasAudio.equals("yes");
    }

}
