/*
 * Shows a three-column grid of media of one type, image or video, taken from the fragment
 * arguments. Items come from the activity-scoped PickerViewModel's LiveData, and selection state
 * also goes through it. A tap on an item's check circle toggles its selection. Other taps are
 * forwarded to the shared view model with the item's position. The view models must be initialised
 * before the grid is set up and observed.
 */
package com.weltelor.x.mediapicker.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseFragment
import com.weltelor.x.mediapicker.gallery.view.GridSpacingItemDecoration
import com.weltelor.mediapicker.picker.PickerViewModel
import com.weltelor.x.mediapicker.loader.bean.Media

class GalleryFragment : BaseFragment() {

    lateinit var adapter: MediaAdapter

    companion object {
        @JvmStatic
        fun newInstance(mediaType: String, mediaCount: Int) = GalleryFragment().apply {
            arguments = Bundle().apply {
                putString(BUNDLE_MEDIA_TYPE, mediaType)
                putInt(BUNDLE_MEDIA_COUNT, mediaCount)
            }
        }

        const val MEDIA_TYPE_IMAGE = "image"
        const val MEDIA_TYPE_VIDEO = "video"

        private const val BUNDLE_MEDIA_TYPE = "mediaType"
        private const val BUNDLE_MEDIA_COUNT = "mediaCount"
    }

    private lateinit var galleryVM: GalleryViewModel
    private lateinit var sharedViewModel: PickerViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mediapicker_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first: observeViewModels reads the lateinit galleryVM and sharedViewModel, and
        // the click lambdas read sharedViewModel.
        initViewModels()
        setupRecyclerView()
        observeViewModels()
    }


    private fun initViewModels() {
        galleryVM = getViewModel(GalleryViewModel::class.java)
        // Arguments are expected from newInstance; without them mediaType stays uninitialised and
        // reading it in observeViewModels throws.
        arguments?.let {
            galleryVM.mediaType = it.getString(BUNDLE_MEDIA_TYPE)
            galleryVM.mediaCount = it.getInt(BUNDLE_MEDIA_COUNT)
        }
        activity?.let {
            // Scoping to the activity makes this fragment share one PickerViewModel instance with
            // everything else in the same activity, so selections are shared across fragments.
            sharedViewModel = ViewModelProviders.of(it).get(PickerViewModel::class.java)
        }
    }

    private fun setupRecyclerView() {
        val gridLayoutManager = GridLayoutManager(context, 3)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            GridSpacingItemDecoration(3, 10, true)
        )
        // Relies on the clicked view carrying its item under R.id.view_model and its holder under
        // R.id.view_holder. toggleMedia returns the new checked state, which is written to both
        // the circle and the item model so a rebind shows the same state.
        adapter = MediaAdapter({
            val media = it.getTag(R.id.view_model) as MediaAdapter.GalleryViewModel
            val toggle = sharedViewModel.toggleMedia(media.obj as Media)
            val holder = it.getTag(R.id.view_holder) as MediaAdapter.MediaViewHolder
            holder.checkCircle.setChecked(toggle, true)
            (it.getTag(R.id.view_model) as MediaAdapter.GalleryViewModel).isChecked = toggle
        }, {
            // Forwards the adapter position and media from the view's tags.
            val pos = it.getTag(R.id.view_position) as Int
            val item = it.getTag(R.id.view_model) as MediaAdapter.GalleryViewModel
            sharedViewModel.onMediaClicked(activity!!, pos, item.obj as Media)
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun observeViewModels() {
        // Any other type matches no branch, so nothing is observed and the grid stays empty.
        when (galleryVM.mediaType) {
            MEDIA_TYPE_IMAGE -> {
                // viewLifecycleOwner removes the observer when the view is destroyed; each
                // emission is copied so the adapter gets a new list instance.
                sharedViewModel.imageItems.observe(viewLifecycleOwner, Observer { items ->
                    adapter.submitList(items.toMutableList())
                })
            }
            MEDIA_TYPE_VIDEO -> {
                sharedViewModel.videoItems.observe(viewLifecycleOwner, Observer { items ->
                    adapter.submitList(items.toMutableList())
                })
            }

        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
