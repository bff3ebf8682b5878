/*
 * Stand-in for mobile-ffmpeg's FFmpeg class, which no registry here serves: it runs the ffmpeg
 * program that org.bytedeco:ffmpeg ships. Only the members that this app calls.
 */
package com.arthenica.mobileffmpeg;

import android.util.Log;

import org.bytedeco.javacpp.Loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final String TAG = "mobile-ffmpeg";

    /** Runs ffmpeg with these arguments and returns its exit code; 0 is success. */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class));
        command.add("-nostdin");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = output.readLine()) != null) {
                    Log.d(TAG, line);
                }
            }
            return process.waitFor();
        } catch (IOException e) {
            Log.e(TAG, "ffmpeg did not run: " + e);
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 255;
        }
    }

    /** Splits the command on the delimiter, then runs it as execute(String[]) does. */
    public static int execute(String command, String delimiter) {
        return execute(command.split(Pattern.quote(delimiter)));
    }
}
