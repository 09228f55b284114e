/*
 * Shows an editable list of the user's life photos and forwards every edit to EditMyLifeViewModel,
 * which owns the data. The activity copies the launch extras into the view model and registers one
 * binder for each row model type. It then observes four LiveData streams: the row list, the audit
 * result, the over-limit flag and a scroll target. Row clicks, picker results and returned edit
 * results all go back to the view model as calls, and the view model posts a new row list.
 * Pressing back asks the view model to submit.
 */
package com.weltelor.x.profile.my.editmylife

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.collection.arrayMapOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.data.Image
import com.weltelor.x.db.user.UserMedia
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.network.api.body.isLifeRejected
import com.weltelor.x.profile.my.editmylife.binder.ImageDesBinder
import com.weltelor.x.profile.my.editmylife.binder.LineBinder
import com.weltelor.x.profile.my.editmylife.binder.MaxCountBinder
import com.weltelor.x.profile.my.editmylife.binder.EditMyLifeImageBinder
import com.weltelor.x.profile.my.editmylife.binder.TagGuideBinder
import com.weltelor.x.profile.my.editmylife.binder.TagGuideNullBinder
import com.weltelor.x.profile.my.editmylife.binder.TagTitleBinder
import com.weltelor.x.profile.my.infostandard.InfoStandardAct
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.AddressData
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.dpToPx
import kotlinx.android.synthetic.main.activity_edit_my_life.*
import me.drakeet.multitype.MultiTypeAdapter
import org.json.JSONObject

/**
 * Both lateinit fields are assigned in onCreate, by initViewModel and initViews. Touching either
 * one before that throws.
 */
class EditMyLifeAct : BaseActivity() {
    private lateinit var viewModel: EditMyLifeViewModel
    private lateinit var adapter: MultiTypeAdapter


    companion object {
        const val EXTRA_USER_MEDIAS = "USER_MEDIAS"
        const val REQUEST_CODE_ADD = 0
        const val REQUEST_CODE_EDIT = 1
        /**
         * The "FROM" key is read back in initViewModel. userMedias may be null, and initViewModel
         * hands that null on to the view model unchanged.
         */
        fun createIntent(context: Context, from: String, userMedias: ArrayList<UserMedia>? = null): Intent {
            val intent = Intent(context, EditMyLifeAct::class.java)
            intent.putExtra("FROM", from)
            intent.putParcelableArrayListExtra(EXTRA_USER_MEDIAS, userMedias)
            return intent
        }
    }

    /**
     * The order matters: initViewModel assigns viewModel, initViews builds the lateinit
     * adapter, and only then do the observers start and loadMedias run, so the first posted list
     * always finds an adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_my_life)
        initViewModel()
        initViews()
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.itemsLiveData.observe(this, object : Observer<Pair<List<Any>, Boolean>> {
            override fun onChanged(t: Pair<List<Any>, Boolean>?) {
                if (t!!.second) {
                    val result = DiffUtil.calculateDiff(EditMyLifeDiffCallback(adapter.items as List<Any>, t.first), true)
                    adapter.items = t.first
                    result.dispatchUpdatesTo(adapter)
                } else {
                    adapter.items = t.first
                    adapter.notifyDataSetChanged()
                }
            }
        })
        viewModel.auditLiveData.observe(this, object : Observer<AuditResp> {
            override fun onChanged(t: AuditResp?) {
                // isLifeRejected is called on the nullable AuditResp itself. When the tip is
                // shown, the list gets 16dp of top padding.
                if (t.isLifeRejected()) {
                    editMyLifeRV.setPadding(0, 16.dpToPx(), 0, 0)
                    showRejectTip(true, t?.lifeRejectReason)
                } else {
                    editMyLifeRV.setPadding(0, 0, 0, 0)
                    showRejectTip(false, null)
                }
            }
        })
        viewModel.limitLiveData.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                // A null or false value does nothing, so only a posted true opens the dialog.
                if (t == true) {
                    showOverLimitDialog()
                }
            }
        })
        viewModel.counterLiveData.observe(this, object : Observer<Int> {
            override fun onChanged(t: Int?) {
                // The posted Int is used as an adapter position and scrolled to the top with no
                // offset.
                val layoutManager = editMyLifeRV.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(t!!, 0)
            }

        })
        // Loading starts only after all four observers are attached.
        viewModel.loadMedias()

    }

    private fun showRejectTip(show: Boolean, rejectReason: String?) {
        if (show) {
            fakeTopTipTitle.text = rejectReason
            editMyLifeRejectTip.visibility = View.VISIBLE
            // A new click listener replaces the old one each time the tip is shown. The tip opens
            // the info standard page at the my-life position.
            editMyLifeRejectTip.setOnClickListener {
                startActivity(InfoStandardAct.createIntent(this, InfoStandardAct.POSITION_MY_LIFE))
            }
        } else {
            editMyLifeRejectTip.visibility = View.GONE
        }
    }

    private fun initViewModel() {
        viewModel = getViewModel(EditMyLifeViewModel::class.java)
        // A missing "FROM" extra becomes an empty string. The page extras are then built from the
        // view model's getFromType, so from must be set first.
        viewModel.from = intent.getStringExtra("FROM") ?: ""
        viewModel.userMedias = intent.getParcelableArrayListExtra<UserMedia>(EXTRA_USER_MEDIAS)
        val pageExtras = JSONObject().apply {
            put("life_portrayal_view_from", viewModel.getFromType())
        }
        pageHelper.pageExtras = pageExtras
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so back does not close the activity here.
        viewModel.submit()
    }


    private fun initViews() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        adapter = MultiTypeAdapter()
        adapter.register(ImageDesBinder.ImageDesModel::class.java, ImageDesBinder())
        // The up and down handlers receive the row's view holder. The delete and image handlers
        // receive a view and read the ImageModel from its R.id.view_model tag.
        adapter.register(EditMyLifeImageBinder.ImageModel::class.java, EditMyLifeImageBinder(onClickUp = {
            // Scroll so that the item stays visible after moving up
            val lm = editMyLifeRV.layoutManager as LinearLayoutManager
            val childIndex = editMyLifeRV.indexOfChild(it.itemView)
            if (childIndex > 0) {
                // The first visible child has nothing above it, so it always scrolls. For any
                // other child, a scroll happens only when the neighbour above is cut off at the
                // top. The 50 offset is in pixels, not dp.
                val above = editMyLifeRV.getChildAt(childIndex - 1)
                if (above.top < 0) {
                    lm.scrollToPositionWithOffset(it.adapterPosition, 50)
                }
            } else {
                lm.scrollToPositionWithOffset(it.adapterPosition, 50)
            }
            EventTracker.sendModuleClick(pageId(), "e_mylifepage_shift_button")
            viewModel.moveMediaUp(it)
        }, onClickDown = {
            // Scroll so that the item stays visible after moving down
            val lm = editMyLifeRV.layoutManager as LinearLayoutManager
            val childIndex = editMyLifeRV.indexOfChild(it.itemView)
            if (childIndex < editMyLifeRV.childCount - 1) {
                // The row scrolls 50 pixels up from the top when the child below is cut off at the
                // bottom, or when the row itself starts above the top. The last visible child
                // always scrolls.
                val below = editMyLifeRV.getChildAt(childIndex + 1)
                if (below.bottom > editMyLifeRV.height) {
                    lm.scrollToPositionWithOffset(it.adapterPosition, -50)
                } else if (it.itemView.top < 0) {
                    lm.scrollToPositionWithOffset(it.adapterPosition, -50)
                }
            } else {
                lm.scrollToPositionWithOffset(it.adapterPosition, -50)
            }
            EventTracker.sendModuleClick(pageId(), "e_mylifepage_shift_button")
            viewModel.moveMediaDown(it)
        }, onClickDelete = {
            val vModel = it.getTag(R.id.view_model) as EditMyLifeImageBinder.ImageModel
            showDeleteDialog(vModel)
        }, onClickImage = {
            val vModel = it.getTag(R.id.view_model) as EditMyLifeImageBinder.ImageModel
            viewModel.editMedia(this, vModel.media)
        }))
        // The tag is selected before the picker opens, which suggests the view model ties the
        // picked images to that tag. The tracked value is the key that the lifestyle tag table
        // maps to the tag's title.
        adapter.register(TagGuideBinder.TagGuideModel::class.java, TagGuideBinder({
            viewModel.selectGuideTag(it)
            EventTracker.sendModuleClick(pageId(), "e_mylifepage_addphoto_area", arrayMapOf(Pair("mylifepage_addphoto_area_item", AddressData.buildLifestyleTags().getKey(it.item.title))))
            startMediaPicker()
        }))
        adapter.register(TagTitleBinder.TagTitleModel::class.java, TagTitleBinder({
            EventTracker.sendModuleClick(pageId(), "e_life_portrayal_case_buttton")
            DialogHelper.showMyLifeGuideDialog(this) {}.show()
        }))
        // Choosing the no-tag row clears the selection, and the event reports 0 as the item key.
        adapter.register(TagGuideNullBinder.TagGuideNullModel::class.java, TagGuideNullBinder({
            viewModel.resetSelectedTag(it)
            EventTracker.sendModuleClick(pageId(), "e_mylifepage_addphoto_area", arrayMapOf(Pair("mylifepage_addphoto_area_item", 0)))
            startMediaPicker()
        }))
        adapter.register(LineBinder.LineModel::class.java, LineBinder())
        adapter.register(MaxCountBinder.MaxCountModel::class.java, MaxCountBinder())

        // Move and change animations last 300 ms, which matches the moves that DiffUtil
        // dispatches.
        val animator = androidx.recyclerview.widget.DefaultItemAnimator()
        animator.moveDuration = 300
        animator.changeDuration = 300
        editMyLifeRV.itemAnimator = animator
        editMyLifeRV.adapter = adapter
        // The guide dialog shows only while the preference is true. It is set to false before
        // showing, so the dialog appears once. The !! throws if the preference returns null.
        if (viewModel.guidePref.get()!!) {
            viewModel.guidePref.set(false);
            DialogHelper.showMyLifeGuideDialog(this) {}.show()
        }
    }

    override fun onImagesSelected(uriList: ArrayList<Uri>) {
        // Images chosen through startMediaPicker are passed to the view model together with this
        // activity.
        viewModel.pickImages(this, uriList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both request codes expect an "image" parcelable and a "desc" string. A result that is
        // not OK, or that has no data, is ignored. ADD appends a new media item, while EDIT
        // replaces the one the view model marked as being edited.
        when (requestCode) {
            REQUEST_CODE_ADD -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val image = data.getParcelableExtra<Image>("image")
                    val desc = data.getStringExtra("desc")
                    viewModel.addMedia(image, desc)
                }
            }
            REQUEST_CODE_EDIT -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val image = data.getParcelableExtra<Image>("image")
                    val desc = data.getStringExtra("desc")
                    viewModel.replaceEditingMedia(image, desc)
                }
            }
        }

    }

    /**
     * The positive button finishes with a result through the view model. The negative button only
     * dismisses the dialog, so the user stays and can keep editing.
     */
    private fun showOverLimitDialog() {
        val dialog = AlertDialog.Builder(this)
                .setTitle("照片超过最大限制")
                .setMessage("超过10张后的内容将不会被展示")
                .setCancelable(true)
                .setPositiveButton("知道了", DialogInterface.OnClickListener { _, _ ->
                    viewModel.finishWithResult()
                })
                .setNegativeButton("去修改", DialogInterface.OnClickListener { _, _ ->
                })
                .create()
        dialog.show()
    }

    private fun showDeleteDialog(model: EditMyLifeImageBinder.ImageModel) {
        // Only OK removes the media. Cancel, or dismissing the dialog, leaves the list untouched.
        val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.DELETE_ITEM_MY_LIFE)
                .setPositiveButton(R.string.OK, DialogInterface.OnClickListener { _, _ -> viewModel.removeMedia(model) })
                .setNegativeButton(R.string.CANCEL, DialogInterface.OnClickListener { _, _ -> })
                .create()
        dialog.show()
    }

    override fun pageId(): String {
        // This id tags every module click sent from this screen.
        return "p_life_portrayal_view"
    }
}
