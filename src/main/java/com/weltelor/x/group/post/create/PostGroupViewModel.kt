/*
 * Holds the state of a group post being written and turns it into a list of row models for the
 * screen. Loading tags, picking a tag, and adding or removing images each rebuild that list and
 * post it to `items`, so the rebuild can run from background threads. Title edits only refresh
 * `titleValid`, and content edits only store the text. Images are compressed by MediaCompressor,
 * measured off the main thread and added under a lock on `images`. `submit` builds a PostGroupReq
 * from the fields, hands it to GroupPostRepository and finishes the screen.
 */
package com.weltelor.x.group.post.create

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.weltelor.app.utils.MediaCompressor
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.data.Image
import com.weltelor.x.group.data.GroupActivity
import com.weltelor.x.group.data.GroupTag
import com.weltelor.x.group.data.GroupTags
import com.weltelor.x.group.data.PostGroupReq
import com.weltelor.x.group.post.GroupPostRepository
import com.weltelor.x.group.post.create.adapter.CreatePostEditAdapter
import com.weltelor.x.group.post.create.adapter.CreatePostImageAdapter
import com.weltelor.x.group.post.create.adapter.TagAdapter
import com.weltelor.x.group.post.create.adapter.TitleItemDelegate
import com.garvolia.common.android.animation.AndroidUtils
import com.weltelor.app.utils.MediaCompressor.FileListCallback
import io.reactivex.functions.Consumer
import java.io.File

class PostGroupViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {

	/**
	 * -1 means no "FROM" value set yet; isFromStart is true only at 0.
	 */
	var from: Int = -1
	var groupId: Long = 0L
	var activity: GroupActivity? = null
	var tags: GroupTags? = null
	var tag: GroupTag? = null
	var title: String? = null
	var textContent: String? = null
	private var anonymous = false
	val items = MutableLiveData<List<Any>>()
	var images: ArrayList<Image> = arrayListOf()
	val titleValid = MutableLiveData<Boolean>()
	val submittable = MutableLiveData<Boolean>()

	fun isFromStart(): Boolean {
		return from == 0
	}

	fun getImageCount(): kotlin.Int? {
		return images.size
	}

	@SuppressLint("CheckResult")
	fun loadTags() {
		GroupPostRepository.loadGroupsIfNeeded()
		GroupPostRepository.getGroupTags(groupId).subscribe(::onGroupTagsLoaded, IgnoreErrorConsumer)
	}

	private fun onGroupTagsLoaded(tags: GroupTags) {
		this.tags = tags
		rebuildItems()
	}

	fun selectTag(tag: GroupTag) {
		// Picking the tag that is already selected clears it; picking any other tag replaces it.
		this.tag = if (tag == this.tag) null else tag
		rebuildItems()
	}

	fun rebuildItems() {
		val list = mutableListOf<Any>()
		tags?.let {
			// TagAdapter gets 0 as the selected id when no tag is picked.
			list.add(TagAdapter.Model(it, tag?.id ?: 0L))
		}
		list.add(TitleItemDelegate.Model(tag, title))
		list.add(CreatePostEditAdapter.Model(textContent))
		// Uses the same lock as the background image loading, so the list does not change while it
		// is being copied.
		synchronized(images) {
			this.images.forEach {
				list.add(CreatePostImageAdapter.Model(it))
			}
		}
		// postValue is used rather than setValue because this method also runs inside the
		// background runnable in addImages.
		items.postValue(
			list
		)
	}

	fun updateContent(content: String) {
		this.textContent = content
	}

	fun setAnonymous(anon: Boolean) {
		anonymous = anon
	}

	fun addImages(uriList: ArrayList<Uri>) {
		MediaCompressor.create().load(uriList).start(object : FileListCallback {

			override fun onFilesReady(list: List<File>) {
				AndroidUtils.runInBackground(Runnable {
					list.forEach {
						val uri = Uri.fromFile(it)
						val image = Image(url = uri.toString())
						val newOpts = BitmapFactory.Options()
						// With inJustDecodeBounds set, only the width and height are read into the
						// options and no pixels are loaded.
						newOpts.inJustDecodeBounds = true
						newOpts.inSampleSize = 1
						BitmapFactory.decodeFile(File(uri.path).getAbsolutePath(), newOpts)
						image.width = newOpts.outWidth
						image.height = newOpts.outHeight
						synchronized(images) { images.add(image) }
					}
					// The list is rebuilt once after the whole batch, not once per image.
					rebuildItems()
				})
			}
		})
	}

	fun removeImage(holder: CreatePostImageAdapter.ImageViewHolder) {
		val image = holder.item.image
		synchronized(images) { images.remove(image) }
		rebuildItems()
	}

	fun isImageLimitReached(): Boolean {
		return images.size >= PostConstants.MAX_IMAGE_COUNT
	}

	fun onTitleChanged(title: String) {
		this.title = title
		updateTitleValid()
	}

	private fun updateTitleValid() {
		titleValid.postValue(isTitleFilled())
	}

	private fun isTitleFilled(): Boolean {
		return (this.title ?: "").trim().isNotEmpty()
	}

	fun updateSubmittable() {
		submittable.postValue(hasContent())
	}

	private fun hasContent(): Boolean {
		// A post counts as having content if it has at least one image or a non-blank title; body
		// text alone does not count.
		return getImageCount() !=0 || isTitleFilled()
	}

	fun submit() {
		val postGroupReq = PostGroupReq()
		postGroupReq.title = this.title?.trim() ?: ""
		val tagName = tag?.name
		if (tagName != null && tagName.isNotEmpty()) {
			// For example, tag "News" and title "Hi" give "News｜Hi", joined by a full-width bar.
			postGroupReq.title = "${tag?.name}｜${postGroupReq.title}"
		}
		postGroupReq.textContent = this.textContent?.trim() ?: ""
		postGroupReq.images = images
		postGroupReq.groupId = groupId
		// groupTagId stays null when no tag is picked, while the activity id falls back to 0.
		postGroupReq.groupTagId = tag?.id
		postGroupReq.isAnon = if (anonymous) 1 else 0
		postGroupReq.groupActivityId = activity?.id ?: 0L
		GroupPostRepository.submitPost(postGroupReq)
		finishAct()
	}

	/**
	 * Drops errors from tag loading, so after a failed load `tags` stays null and no tag row is
	 * added.
	 */
	private object IgnoreErrorConsumer : Consumer<Throwable> {
		override fun accept(t: Throwable) {
			ignoreError(t)
		}

		fun ignoreError(t: Throwable) {
			// Errors are ignored
		}

	}

}
