/*
 * Starts separate image and video loads through LoaderManager, using one MediaLoaderCallbacks
 * instance per kind. It keeps the latest folder list of each kind in images and videos. Each load
 * method wires a callback that stores the result before forwarding it to the caller's lambda.
 */
package com.weltelor.mediapicker.loader

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.LoaderManager
import com.weltelor.x.mediapicker.loader.bean.Folder

class MediaPicker(val activity: AppCompatActivity) {

    /**
     * These stay null until the first result arrives, and a loader reset turns them into empty
     * lists.
     */
    var images: ArrayList<Folder>? = null
    var videos: ArrayList<Folder>? = null

    var imageLoader: MediaLoaderCallbacks? = null
    var videoLoader: MediaLoaderCallbacks? = null

    fun loadImages(imageCallBack: (ArrayList<Folder>) -> Unit) {
        val bundle = Bundle().apply {
            putBoolean(MediaLoaderCallbacks.INCLUDE_IMAGE_KEY, true)
        }
        if (imageLoader == null) imageLoader = MediaLoaderCallbacks(activity)
        imageLoader?.let {
            // Each call replaces the callback, so only the latest lambda receives later results.
            it.setCallback(object : MediaLoaderCallbacks.MediaCallback{
                override fun onResult(list: ArrayList<Folder>) {
                    images = list
                    imageCallBack(list)
                }
            })
             // Ids 1 and 2 keep the two loads apart. If loader 1 already exists, initLoader reuses
             // it and ignores the new bundle.
             LoaderManager.getInstance(activity).initLoader(1, bundle, it)
        }


    }


    fun loadVideos(videoCallBack: (ArrayList<Folder>) -> Unit) {
        val bundle = Bundle().apply {
            putBoolean(MediaLoaderCallbacks.INCLUDE_VIDEO_KEY, true)
        }
        if (videoLoader == null) videoLoader = MediaLoaderCallbacks(activity)
        videoLoader?.let {
            it.setCallback(object : MediaLoaderCallbacks.MediaCallback{
                override fun onResult(list: ArrayList<Folder>) {
                    videos = list
                    videoCallBack(list)
                }
            })
            LoaderManager.getInstance(activity).initLoader(2, bundle, it)
        }
    }

}
