package com.garvolia.common.android.concurrent

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs short background jobs (file and bitmap work) off the main thread, on a shared pool. */
object TaskRunner {
    private val executor: ExecutorService by lazy { Executors.newCachedThreadPool() }

    @JvmStatic
    fun execute(task: Runnable) {
        executor.execute(task)
    }
}
