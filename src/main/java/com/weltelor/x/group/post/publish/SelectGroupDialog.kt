/*
 * Shows a full-screen bottom-style dialog that lists the groups held by GroupPostRepository,
 * sorted by id, and reports the tapped group through onSelected. The list is filled once, in init,
 * from the LiveData's current value. Groups loaded later do not appear, and a null value gives an
 * empty list. Tapping outside does not close the dialog; the back icon and picking a group both
 * do.
 */
package com.weltelor.x.group.post.publish

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.group.data.Group
import com.weltelor.x.group.post.GroupPostRepository
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.MultiTypeAdapter

class SelectGroupDialog(
	act: Activity,
	private val onSelected: (Group) -> Unit
) : LayoutContainer {
	/**
	 * Inflated without a parent; the dialog shows this view through setView.
	 */
	private val dialogView: View = LayoutInflater.from(act).inflate(R.layout.select_group_dialog, null)
	private val dialog: AlertDialog = AlertDialog.Builder(act, R.style.FullScreen_BottomDialogStyle)
		.setView(dialogView)
		.create()

	override val containerView: View?
		get() = dialogView

	fun show() = dialog.show()

	init {
		dialog.setCanceledOnTouchOutside(false)
		setupBackButton()
		setupGroupList()
	}

	private fun setupGroupList() {
		val mAdapter = MultiTypeAdapter()
		mAdapter.register(SelectGroupAdapter.Model::class.java, SelectGroupAdapter { holder ->
			onSelected(holder.model.group)
			dialog.dismiss()
		})
		val list = mutableListOf<SelectGroupAdapter.Model>()
		GroupPostRepository.groupsLiveData.value?.sortedWith(GroupIdComparator)?.forEach {
			list.add(SelectGroupAdapter.Model(it))
		}
		mAdapter.items = list

		val rv = dialogView.findViewById<RecyclerView>(R.id.select_group_dialog_rv)
		rv.adapter = mAdapter
	}

	private fun setupBackButton() {
		dialogView.findViewById<ImageView>(R.id.select_group_dialog_title_back)
			.setOnClickListener {
				dialog.dismiss()
			}
	}

	private object GroupIdComparator : Comparator<Group> {
		override fun compare(a: Group, b: Group): Int {
			// Sorts in ascending order of id; for example, ids 5 and 2 are listed as 2, then 5.
			return a.id.compareTo(b.id)
		}
	}
}
