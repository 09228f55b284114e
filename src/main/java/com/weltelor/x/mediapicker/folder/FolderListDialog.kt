/*
 * Bottom-sheet dialog that lists media folders. Picking a folder reports its position and name to
 * the activity-scoped PickerViewModel, then closes the dialog. The folder list arrives through
 * newInstance or setMediaList, which pass it straight to the lazily built adapter, even before the
 * view exists. onViewCreated then fetches the shared view model and attaches the adapter to the
 * list.
 */
package com.weltelor.x.mediapicker.folder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.weltelor.app.R
import com.weltelor.mediapicker.picker.PickerViewModel
import kotlinx.android.synthetic.main.mediapicker_item_list_dialog.*

class FolderListDialog : BottomSheetDialogFragment() {

    private val folderAdapter by lazy {
        FolderAdapter(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Reads the tags that FolderAdapter's row click handler sets just before calling
                // this listener.
                var position = v.getTag(R.id.view_position) as Int
                var model = v.getTag(R.id.view_model) as FolderAdapter.FolderViewMode
                // Depends on initViewModel having run, because no row can be clicked until
                // onViewCreated has attached the adapter.
                activityViewMode.selectFolder(position, model.name)
                dismiss()
            }
        })
    }

    private lateinit var mediaList: List<FolderAdapter.FolderViewMode>

    private lateinit var activityViewMode: PickerViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mediapicker_item_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view model is fetched before the adapter is attached, so it is ready before any
        // click can arrive.
        initViewModel()
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = folderAdapter
    }

    private fun initViewModel() {
        // Scoped to the host activity so the selection reaches the activity's shared
        // PickerViewModel; requires the fragment to be attached.
        activityViewMode = ViewModelProviders.of(activity!!).get(PickerViewModel::class.java)
    }

    fun setMediaList(mediaList: List<FolderAdapter.FolderViewMode>) {
        this.mediaList = mediaList
        folderAdapter.setFolders(this.mediaList)
    }

    companion object {
        /**
         * The list is set directly on the new instance rather than passed through the fragment's
         * arguments.
         */
        fun newInstance(data: ArrayList<FolderAdapter.FolderViewMode>): FolderListDialog {
            return FolderListDialog().apply {
                setMediaList(data)
            }
        }
    }
}
