/*
 * Holds the editable photo list for the profile life screen and turns it into RecyclerView rows.
 * loadMedias fills origMedias and editMedias, either from the locally stored user or from copies
 * of userMedias. Each later add, replace, remove or move changes editMedias and publishes fresh
 * buildItems output through itemsLiveData. selectedTag and editingMedia carry state from starting
 * AddDescAct to handling its result in addMedia or replaceEditingMedia. submit hands editMedias
 * back to the caller unless the list holds more than ten items.
 */
package com.weltelor.x.profile.my.editmylife

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.net.toUri
import androidx.lifecycle.MutableLiveData
import com.weltelor.app.R
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.data.Image
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.UserMedia
import com.weltelor.x.db.user.profile.mediaList
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.profile.my.editmylife.binder.EditMyLifeImageBinder
import com.weltelor.x.profile.my.editmylife.binder.LineBinder
import com.weltelor.x.profile.my.editmylife.binder.MaxCountBinder
import com.weltelor.x.profile.my.editmylife.binder.TagGuideBinder
import com.weltelor.x.profile.my.editmylife.binder.TagGuideNullBinder
import com.weltelor.x.profile.my.editmylife.binder.TagTitleBinder
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.AuditRepo
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.MediaCompressor
import com.weltelor.app.utils.AddressData.buildLifestyleTags
import com.weltelor.app.utils.AddressData.buildPhotoTips
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.j.prefs.BooleanPreference
import com.weltelor.app.utils.MediaCompressor.FileListCallback
import java.io.File

class EditMyLifeViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {
    /**
     * Set by editMedia and read by replaceEditingMedia to find which item to swap.
     */
    var editingMedia: UserMedia? = null
    lateinit var origUser: User
    lateinit var editUser: User
    lateinit var from: String
    /**
     * When non-null, loadMedias copies these instead of reading the stored user.
     */
    var userMedias: ArrayList<UserMedia>? = null

    var origMedias = arrayListOf<UserMedia>()
    var editMedias = arrayListOf<UserMedia>()

    /**
     * The Boolean is true only for reorders from moveMediaUp or moveMediaDown, and false for every
     * other rebuild.
     */
    val itemsLiveData = MutableLiveData<Pair<List<Any>, Boolean>>()

    val auditLiveData: MutableLiveData<AuditResp> = AuditRepo.auditResultLiveData

    /**
     * The count includes guide rows, not just photos. For example, photos tagged 1 and 0 give the
     * header, 2 images, 3 tag guides and the untagged guide, which is 7 rows, so the counter is 6.
     */
    val counterLiveData = MutableLiveData<Int>()//总数=itemsize - 1

    val guidePref = BooleanPreference("is_show_my_life_guide", true)

    /**
     * Set to true by submit when editMedias holds more than ten items.
     */
    val limitLiveData = MutableLiveData<Boolean>()

    fun loadMedias() {
        if (userMedias == null) {
            // Runs off the main thread, so results are posted rather than set.
            AndroidUtils.runInBackground {
                val u = UserRepository.getLocalUser(AccountRepository.getUserId())
                u?.let {
                    origUser = it
                    // Keeps only media that have an image URL and a non-empty description.
                    it.mediaList().filter { it.image?.url != null && !it.description.isNullOrEmpty() }.forEach { media -> origMedias.add(media) }
                    origUser.medias = origMedias
                }
                // A second lookup fills editUser with its own list, editMedias, while origUser
                // keeps origMedias.
                val eu = UserRepository.getLocalUser(AccountRepository.getUserId())
                eu?.let {
                    editUser = eu
                    it.mediaList().filter { it.image?.url != null && !it.description.isNullOrEmpty() }.forEach { media -> editMedias.add(media) }
                    editUser.medias = editMedias
                }
                val items = buildItems(editMedias)
                itemsLiveData.postValue(Pair(items, false))
                counterLiveData.postValue(items.size - 1)
            }
        } else {
            val tempList = arrayListOf<UserMedia>()
            // The same filter applies, and separate copies go into origMedias and into the new
            // editMedias list.
            userMedias?.filter { it.image?.url != null && !it.description.isNullOrEmpty() }?.forEach { media ->
                origMedias.add(media.copy())
                tempList.add(media.copy())
            }
            editMedias = tempList
            val items = buildItems(editMedias)
            itemsLiveData.postValue(Pair(buildItems(editMedias), false))

            counterLiveData.postValue(items.size - 1)
        }
        AuditRepo.refreshIfEmpty()
    }

    private fun buildItems(list: List<UserMedia>): ArrayList<Any> {
        val items = arrayListOf<Any>()
        // The header row is always first, which is why the counts subtract one.
        items.add(TagTitleBinder.TagTitleModel(""))
        var tagSet = 0
        // media without a tag
        var untaggedCount = 0
        list.forEachIndexed { index, media ->
            val showUp = list.size > 1 && index != 0
            val showDown = list.size > 1 && index != list.size - 1
            if (media.image?.url?.toUri() != null) {
                items.add(EditMyLifeImageBinder.ImageModel(media, showUp, showDown))
            }
            // Both null and 0 count as untagged.
            if (media.tag == null) {
                untaggedCount++
            } else {
                if (media.tag == 0) {
                    untaggedCount++
                }
            }
            // A divider follows the tenth photo, but only when there are more than ten.
            if (index == 9 && list.size > 10) {
                items.add(LineBinder.LineModel(""))
            }
        }

        val tags = list.map { it.tag }

        // Each of tags 1 to 4 either counts toward tagSet or, when no media carries it, adds a
        // guide row for that tag.
        if (tags.contains(1)) {
            tagSet++
        } else {
            items.add(TagGuideBinder.TagGuideModel(buildLifestyleTags().getValue(1)!!, buildPhotoTips().getValue(1)!!))
        }
        if (tags.contains(2)) {
            tagSet++
        } else {
            items.add(TagGuideBinder.TagGuideModel(buildLifestyleTags().getValue(2)!!, buildPhotoTips().getValue(2)!!))
        }
        if (tags.contains(3)) {
            tagSet++
        } else {
            items.add(TagGuideBinder.TagGuideModel(buildLifestyleTags().getValue(3)!!, buildPhotoTips().getValue(3)!!))
        }
        if (tags.contains(4)) {
            tagSet++
        } else {
            items.add(TagGuideBinder.TagGuideModel(buildLifestyleTags().getValue(4)!!, buildPhotoTips().getValue(4)!!))
        }

        // The untagged guide shows while fewer than six media have no tag.
        if (untaggedCount < 6) {
            items.add(TagGuideNullBinder.TagGuideNullModel(""))
        }

        // Only exactly ten photos qualify: six untagged plus four tagged, and since all of tags 1
        // to 4 are present, that means one photo per tag.
        if (list.size == 10 && untaggedCount == 6 && tagSet == 4) {
            items.add(MaxCountBinder.MaxCountModel(""))
        }

        return items
    }

    fun pickImages(act: Activity, uriList: ArrayList<Uri>) {
        // Only the first compressed file is used. Its bounds are read without decoding pixels to
        // get the width and height, and then AddDescAct opens with the selected tag's label, or an
        // empty string.
        MediaCompressor.create().load(uriList).start(object : FileListCallback {
            override fun onFilesReady(list: List<File>) {
                AndroidUtils.runInBackground {
                    val uri = Uri.fromFile(list[0])
                    val image = Image(url = uri.toString())
                    val newOpts = BitmapFactory.Options()
                    newOpts.inJustDecodeBounds = true
                    newOpts.inSampleSize = 1
                    BitmapFactory.decodeFile(File(uri.path).absolutePath, newOpts)
                    image.width = newOpts.outWidth
                    image.height = newOpts.outHeight
                    act.startActivityForResult(AddDescAct.createIntent(BaseApplication.instance, image, buildLifestyleTags().getValue(selectedTag)
                            ?: ""), EditMyLifeAct.REQUEST_CODE_ADD)
                    act.overridePendingTransition(R.anim.slide_in_from_bottom_alpha, R.anim.fade_out)
                }
            }
        })
    }

    /**
     * Set by selectGuideTag or resetSelectedTag before picking, and read by pickImages and
     * addMedia; 0 means untagged.
     */
    var selectedTag = 0

    fun removeMedia(model: EditMyLifeImageBinder.ImageModel) {
        editMedias.remove(model.media)
        // Uses setValue, so it must run on the main thread.
        itemsLiveData.value = Pair(buildItems(editMedias), false)
    }

    /**
     * True only above ten items, so exactly ten is allowed.
     */
    private fun isUserFull() = editMedias.size > 10


    /**
     * Remembers the item so replaceEditingMedia can swap it when AddDescAct returns. A missing tag
     * label or description is passed as an empty string.
     */
    fun editMedia(act: Activity, userMedia: UserMedia) {
        editingMedia = userMedia
        act.startActivityForResult(AddDescAct.createIntent(BaseApplication.instance, userMedia.image!!,
                buildLifestyleTags().getValue(userMedia.tag) ?: "", userMedia.description
                ?: ""), EditMyLifeAct.REQUEST_CODE_EDIT)
        act.overridePendingTransition(R.anim.slide_in_from_bottom_alpha, R.anim.fade_out)
    }

    private val isFromMyProfile get() = from == "MyProfileAct"

    private val isFromMeFragment get() = from == "MeFragment"

    private val isFromSuggestDepletion get() = from == "SUGGEST_DEPLETE"

    /**
     * The checks run in this order, and any other source gives -1.
     */
    fun getFromType(): Int {
        return when {
            isFromMyProfile -> 0
            isFromSuggestDepletion -> 1
            isFromMeFragment -> 2
            isFromSeeOrLike() -> 3
            else -> -1
        }
    }

    private fun isFromSeeOrLike(): Boolean {
        return from == "SeeFragment" || from == "MyLikeFragment"
    }

    fun selectGuideTag(holder: TagGuideBinder.GuideViewHolder) {
        // Looks up the tag key by the guide's title; the !! throws if that title has no key.
        selectedTag = buildLifestyleTags().getKey(holder.item.title)!!
    }

    fun resetSelectedTag(holder: TagGuideNullBinder.TagGuideNullViewHolder) {
        selectedTag = 0
    }

    fun addMedia(image: Image, desc: String) {
        val media = UserMedia(image = image, description = desc, tag = selectedTag, mediaType = "image/jpeg")
        editMedias.add(media)
        itemsLiveData.value = Pair(buildItems(editMedias), false)
        // Reads back the list just set, so the counter matches the rows shown.
        counterLiveData.postValue((itemsLiveData.value?.first?.size ?: 0) - 1)
    }

    fun moveMediaUp(holder: EditMyLifeImageBinder.ImageViewHolder) {
        // The target is clamped at 0. For example, moving C in [A,B,C] targets 1, and inserting
        // there after removal gives [A,C,B].
        var indexOf = editMedias.indexOf(holder.item.media)
        indexOf -= 1
        if (indexOf < 0) {
            indexOf = 0
        }
        editMedias.remove(holder.item.media)
        editMedias.add(indexOf, holder.item.media)
        itemsLiveData.value = Pair(buildItems(editMedias), true)
    }

    fun moveMediaDown(holder: EditMyLifeImageBinder.ImageViewHolder) {
        var indexOf = editMedias.indexOf(holder.item.media)
        // For example, moving B in [A,B,C] targets 2, and after removal leaves [A,C], B goes to
        // the end, giving [A,C,B].
        indexOf += 1
        editMedias.remove(holder.item.media)
        editMedias.add(indexOf, holder.item.media)
        itemsLiveData.value = Pair(buildItems(editMedias), true)
    }

    fun submit() {
        if (isUserFull()) {
            limitLiveData.value = true
            // An over-limit list is not returned; instead the screen gets the limit flag and a
            // counter of 11.
            counterLiveData.postValue(11)
        } else
            finishWithResult()
    }

    fun finishWithResult() {
        val intent = Intent()
        // The caller reads the edited list under the USER_MEDIAS key.
        intent.putParcelableArrayListExtra("USER_MEDIAS", editMedias)
        finishAct(Activity.RESULT_OK, intent)
    }

    fun replaceEditingMedia(image: Image, description: String?) {
        // The new media keeps the old media's tag and position.
        val media = UserMedia(image = image, description = description, tag = editingMedia?.tag, mediaType = "image/jpeg")
        // When editingMedia is not in the list, nothing is replaced, but the rows are still
        // rebuilt.
        val indexOf = editMedias.indexOf(editingMedia)
        if (indexOf != -1) {
            editMedias.remove(editingMedia)
            editMedias.add(indexOf, media)
        }
        itemsLiveData.value = Pair(buildItems(editMedias), false)
    }
}
