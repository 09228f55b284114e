/*
 * Hands out Android Loopers from a lazily grown pool of HandlerThreads behind one shared instance.
 * Callers take an id from nextId and pass it to getLooper, which maps the id to a slot by taking
 * it modulo the static poolSize.
 */
package com.i.a.a.executor;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 动画解码构建Looper
 */
public class FrameDecoderExecutor {

    private static int poolSize = 4;
    private ArrayList<Looper> mLoopers = new ArrayList<>();
    private AtomicInteger counter = new AtomicInteger(0);

    private FrameDecoderExecutor() {
    }

    public void setPoolSize(int poolSize) {
        FrameDecoderExecutor.poolSize = poolSize;
    }

    public static FrameDecoderExecutor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Looper getLooper(int id) {
        // With poolSize 4, id 6 gives slot 2; a slot at or past the list size starts a new thread,
        // while a lower slot reuses its Looper.
        int index = id % poolSize;
        if (index >= mLoopers.size()) {
            HandlerThread handlerThread = new HandlerThread("FrameDecoderExecutor-" + index);
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            if (looper != null) {
                mLoopers.add(looper);
            } else {
                // 获取Looper失败时，返回已初始化的Looper
                for (Looper item : mLoopers) {
                    if (item != null) {
                        return item;
                    }
                }
            }
            // This is null only when no Looper could be obtained at all.
            return looper;
        }
        return mLoopers.get(index);
    }

    public int nextId() {
        return counter.getAndIncrement();
    }

    static class InstanceHolder {
        static final FrameDecoderExecutor INSTANCE = new FrameDecoderExecutor();
    }
}
