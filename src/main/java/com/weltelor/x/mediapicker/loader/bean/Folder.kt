/*
 * Groups a list of media items under one folder name and path.
 */
package com.weltelor.x.mediapicker.loader.bean

data class Folder(var name: String, var path: String, var medias: ArrayList<Media>)
