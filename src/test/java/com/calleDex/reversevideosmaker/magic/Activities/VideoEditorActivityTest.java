/*
 * Makes real media with the ffmpeg and ffprobe executables from the bytedeco packages, runs
 * VideoEditorActivity on those paths under Robolectric, and measures what it writes. Shadowed
 * metadata and media players answer the has-audio and duration questions the activity asks.
 * finish() pumps the main looper and waits on the activity's two static task queues until three
 * rounds in a row find nothing left to run. It then collects the VideoListActivity intents.
 * Outputs are the VIDEO_ files in a package-named folder on external storage.
 */
package com.calleDex.reversevideosmaker.magic.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.calleDex.reversevideosmaker.magic.R;

import org.bytedeco.javacpp.Loader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Trim, reverse, join and audio choices run through the real ffmpeg pipeline; then the rules
 * and error paths that it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorActivityTest {
    /**
     * Text of the chosen-music label when nothing is chosen; it has trailing spaces, unlike the
     * list's own "     No Music" entry.
     */
    private static final String NO_MUSIC = "     No Music     ";
    private File folder;

    @Before
    public void setUp() {
        // The editor's working folder: intermediates and outputs both land here, and sources are
        // placed in its parent.
        folder = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getPackageName());
        // Every player, the music previews among them, answers as a 2 s clip.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    // ---- helpers: the bundled ffmpeg makes and measures the media ----

    private static String run(Class<?> program, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        // Loader.load unpacks the bundled native executable for the given class and returns its
        // path, so the host needs no ffmpeg of its own.
        command.add(Loader.load(program));
        command.addAll(List.of(args));
        // ffmpeg writes its log, including volumedetect's result, to stderr; merging the streams
        // lets one read capture it.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor, so the process cannot block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes());
        // The output is the assertion message, so a nonzero exit fails the test and shows ffmpeg's
        // log.
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** A 2 s clip, each frame a key frame, with a tone or without audio. */
    private static File clip(File file, boolean audio) throws Exception {
        file.getParentFile().mkdirs();
        // -y overwrites a file left from an earlier run; testsrc at 10 fps for 2 s gives 20 frames
        // of 160x120.
        List<String> args = new ArrayList<>(List.of("-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10"));
        if (audio) {
            // Adds a 300 Hz, 2 s sine as a second input and encodes it as AAC.
            args.addAll(List.of("-f", "lavfi", "-i", "sine=frequency=300:duration=2", "-c:a", "aac"));
        }
        // -g 1 sets a key-frame interval of one frame; -shortest ends the file with the shorter
        // input.
        args.addAll(List.of("-c:v", "mpeg4", "-g", "1", "-shortest", file.getPath()));
        run(org.bytedeco.ffmpeg.ffmpeg.class, args.toArray(new String[0]));
        return file;
    }

    private static double duration(File file) throws Exception {
        // csv=p=0 prints only the number, for example "2.000000" plus a newline, which trim
        // removes before parsing.
        return Double.parseDouble(run(org.bytedeco.ffmpeg.ffprobe.class, "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()).trim());
    }

    private static boolean hasAudio(File file) throws Exception {
        // Only audio streams are listed, so any "audio" in the output means the file has at least
        // one.
        return run(org.bytedeco.ffmpeg.ffprobe.class, "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_type", "-of", "csv=p=0", file.getPath()).contains("audio");
    }

    /** Loudest sample in dB; digital silence reads -91 dB. */
    private static double maxVolume(File file) throws Exception {
        String output = run(org.bytedeco.ffmpeg.ffmpeg.class, "-nostdin", "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-");
        // 11 is the length of "max_volume:"; the value runs up to "dB", so " -20.5 dB" parses as
        // -20.5.
        String value = output.substring(output.indexOf("max_volume:") + 11);
        return Double.parseDouble(value.substring(0, value.indexOf("dB")).trim());
    }

    private VideoEditorActivity editor(File source, boolean hasAudio) {
        if (hasAudio) {
            // Only sources with audio get the key; a silent source has no has-audio entry at all.
            ShadowMediaMetadataRetriever.addMetadata(source.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditorActivity.class).putExtra("path", source.getPath());
        // setup() brings the activity to resumed, so its views and the state of the audio checkbox
        // are ready to check.
        return Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();
    }

    private static void click(VideoEditorActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The video is prepared as 2 s long, then the left thumb is dragged to the bar's middle. */
    private static void trimToSecondHalf(VideoEditorActivity activity) throws Exception {
        VideoView videoView = activity.findViewById(R.id.videoView);
        // The VideoView reports 2000 ms, and calling its prepared listener with a prepared player
        // runs whatever the activity sets up once the video is ready.
        shadowOf(videoView).setDuration(2000);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadowOf(videoView).getVideoPath());
        player.prepare();
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        View bar = activity.findViewById(R.id.rangeseekbar);
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Down at x=0 grabs the left thumb; move and up at half the width leave it in the middle,
        // so 2000 ms maps to about 1000 ms, within 1.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        assertEquals(1000, activity.previous_left, 1);
    }

    /** Runs the pipeline to its end; gives the paths that the result list was opened with. */
    private static List<String> finish(VideoEditorActivity activity) throws Exception {
        // A two-minute limit, so a pipeline that never settles ends the loop instead of hanging.
        long deadline = System.currentTimeMillis() + 120_000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // Waiting on an empty task submitted to a single-thread queue means every task queued
            // before it has run. Both queues are drained, because a task on one can queue work on
            // the other.
            VideoEditorActivity.asynchronousTaskService.runAsynchronously(() -> 0).get();
            VideoEditorActivity.asynchronousTaskService1.runAsynchronously(() -> 0).get();
            // A round counts as quiet only if the looper is still idle after both waits, since
            // finished tasks may post to it. A busy round resets the count to 0.
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
        List<String> opened = new ArrayList<>();
        // Drains every started intent and checks each one is the list, so the size of the result
        // also counts how often the list opened.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(VideoListActivity.class.getName(), intent.getComponent().getClassName());
            opened.add(intent.getStringExtra("path"));
        }
        return opened;
    }

    private File[] outputs() {
        // Only results start with VIDEO_, so intermediates such as cut_video*.mp4 are left out.
        return folder.listFiles((dir, name) -> name.startsWith("VIDEO_"));
    }

    /** The only output, which must be the one path the list was opened with. */
    private File onlyOutput(List<String> opened) {
        File[] outputs = outputs();
        assertEquals(1, outputs.length);
        // The list must have opened exactly once, with this file's path.
        assertEquals(List.of(outputs[0].getPath()), opened);
        return outputs[0];
    }

    // ---- the whole edit ----

    @Test
    public void defaultChoicesGiveOneReversedVideoAndOpenTheListOnce() throws Exception {
        // The source is written to the folder's parent, so it never counts among outputs or in
        // folder.list().
        VideoEditorActivity activity = editor(clip(new File(folder.getParentFile(), "source.mp4"), true), true);
        click(activity, R.id.start_edit);
        click(activity, R.id.start_processing);
        File output = onlyOutput(finish(activity));
        assertTrue(output.getName().endsWith(".mp4"));
        // Reversing keeps the 2 s length; 0.25 s allows for container rounding.
        assertEquals(2.0, duration(output), 0.25);
        // After opening the list, the editor finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trimmedOriginalThenReversedWithMusicLastsTwiceTheTrimAndClearsIntermediates() throws Exception {
        // Writes a 1 s, 880 Hz tone as 1.mp3 in the files dir, the first track the music list
        // offers.
        run(org.bytedeco.ffmpeg.ffmpeg.class, "-f", "lavfi", "-i", "sine=frequency=880:duration=1",
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "1.mp3").getPath());
        // The shadowed retriever answers has-audio only for paths given to it, so the trimmed
        // intermediate's path is registered too.
        ShadowMediaMetadataRetriever.addMetadata(new File(folder, "cut_video.mp4").getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        VideoEditorActivity activity = editor(clip(new File(folder.getParentFile(), "source.mp4"), true), true);
        trimToSecondHalf(activity);
        click(activity, R.id.start_edit);
        click(activity, R.id.selected_music_name);
        ((RadioGroup) activity.findViewById(R.id.musiclist)).check(1);
        click(activity, R.id.music_select);
        ((RadioGroup) activity.findViewById(R.id.outputmovietype)).check(R.id.original_reversed);
        click(activity, R.id.start_processing);

        File output = onlyOutput(finish(activity));
        // From trimToSecondHalf: 2 s source, trimmed to 1 s, played forward and then reversed,
        // gives 2 s.
        assertEquals(2.0, duration(output), 0.25);
        assertTrue(hasAudio(output));
        // The folder holding only the output shows every intermediate was deleted.
        assertEquals(List.of(output.getName()), List.of(folder.list()));
    }

    @Test
    public void sourceWithoutAudioDisablesTheAudioChoiceAndIsStillReversed() throws Exception {
        VideoEditorActivity activity = editor(clip(new File(folder.getParentFile(), "silent.mp4"), false), false);
        CheckBox keepAudio = activity.findViewById(R.id.removeaudio_checkbox);
        // With no has-audio metadata, the checkbox is disabled and its label says the video has no
        // audio.
        assertFalse(keepAudio.isEnabled());
        assertEquals("     No audio in video.", keepAudio.getText().toString());
        click(activity, R.id.start_edit);
        click(activity, R.id.start_processing);
        assertEquals(2.0, duration(onlyOutput(finish(activity))), 0.25);
    }

    @Test
    public void removingTheAudioGivesOneSilentVideo() throws Exception {
        VideoEditorActivity activity = editor(clip(new File(folder.getParentFile(), "source.mp4"), true), true);
        click(activity, R.id.start_edit);
        // This click marks the audio for removal, and the output's volume shows the result.
        click(activity, R.id.removeaudio_checkbox);
        click(activity, R.id.start_processing);
        // -80 dB leaves a margin above the -91 dB that digital silence reads.
        assertTrue(maxVolume(onlyOutput(finish(activity))) < -80);
    }

    // ---- rules and error paths ----

    @Test
    public void takenNamesGetACounterAndMatroskaSourcesGiveMp4() throws Exception {
        // Taking cut_video.mp4 in advance makes the editor add a counter to the intermediate's
        // name.
        folder.mkdirs();
        new File(folder, "cut_video.mp4").createNewFile();
        // A Matroska source, with processing started without opening the options.
        VideoEditorActivity activity = editor(clip(new File(folder.getParentFile(), "source.mkv"), true), true);
        trimToSecondHalf(activity);
        click(activity, R.id.start_processing);
        File output = onlyOutput(finish(activity));
        assertTrue(output.getName().endsWith(".mp4"));
        // files_to_delete holds the counter-named intermediate by absolute path.
        assertEquals(List.of(new File(folder, "cut_video1.mp4").getAbsolutePath()), activity.files_to_delete);
        // The file the test created is kept, and only the editor's own intermediate is removed.
        assertTrue(new File(folder, "cut_video.mp4").exists());
        assertFalse(new File(folder, "cut_video1.mp4").exists());
    }

    @Test
    public void aFailingStageHidesTheProgressAndOpensNothing() throws Exception {
        // No file exists at this path, so the first stage has nothing to read.
        VideoEditorActivity activity = editor(new File(folder.getParentFile(), "missing.mp4"), false);
        click(activity, R.id.start_processing);
        // Checked before finish pumps anything: the progress view shows as soon as processing
        // starts.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertTrue(finish(activity).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // On failure the editor stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backClosesTheOptionsThenReturnsFromTheMusicListThenLeaves() {
        VideoEditorActivity activity = editor(new File(folder.getParentFile(), "source.mp4"), true);
        // The options panel and the music list, each shown and hidden by back presses.
        View options = activity.findViewById(R.id.reversoption), music = activity.findViewById(R.id.musicselect);
        click(activity, R.id.start_edit);
        // The first back with the options open only closes them.
        activity.onBackPressed();
        assertEquals(View.GONE, options.getVisibility());
        click(activity, R.id.start_edit);
        click(activity, R.id.selected_music_name);
        // Back from the music list returns to the options, which are still shown.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, options.getVisibility());
        assertEquals(View.GONE, music.getVisibility());
        // This back closes the options without leaving; only the next one finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void musicListOffersEachTrackAndOnlySelectRecordsTheChoice() throws Exception {
        for (String name : new String[]{"1.mp3", "2.mp3"}) {
            // Empty files are enough for the list to offer both tracks.
            new File(RuntimeEnvironment.getApplication().getFilesDir(), name).createNewFile();
        }
        VideoEditorActivity activity = editor(new File(folder.getParentFile(), "source.mp4"), true);
        RadioGroup list = activity.findViewById(R.id.musiclist);
        TextView chosen = activity.findViewById(R.id.selected_music_name);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((RadioButton) list.getChildAt(i)).getText().toString());
        }
        // The first label has no trailing spaces, so it differs from NO_MUSIC.
        assertEquals(List.of("     No Music", "     Music 1", "     Music 2"), labels);

        click(activity, R.id.selected_music_name);
        // Select with the default entry still checked shows the no-music text.
        click(activity, R.id.music_select);
        assertEquals(NO_MUSIC, chosen.getText().toString());

        click(activity, R.id.selected_music_name);
        // Button id 2 is the entry labelled Music 2.
        list.check(2);
        click(activity, R.id.music_select);
        assertEquals("     Music 2", chosen.getText().toString());

        click(activity, R.id.selected_music_name);
        list.check(1);
        // Cancel keeps the earlier choice and hides the list.
        click(activity, R.id.music_cancel);
        assertEquals("     Music 2", chosen.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.musicselect).getVisibility());
    }
}
