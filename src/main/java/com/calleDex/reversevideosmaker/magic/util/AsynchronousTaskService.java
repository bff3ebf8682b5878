package com.calleDex.reversevideosmaker.magic.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks one after another on a worker thread of its own. A task may queue further tasks on
 * this service or on another one; they run once it has returned.
 */
public class AsynchronousTaskService {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public Future<Integer> runAsynchronously(Callable<Integer> task) {
        return executor.submit(task);
    }
}
