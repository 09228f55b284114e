/*
 * Shows an evaluation text as one row of a multitype RecyclerView list. The holder finds its
 * TextView once at creation, and onBindViewHolder copies each Model's evaluation string into it.
 */
package com.weltelor.x.profile.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import me.drakeet.multitype.ItemViewBinder

/**
 * 详情-评价
 */
class EvaluationBinder : ItemViewBinder<EvaluationBinder.Model, EvaluationBinder.EvaluationHolder>() {

    override fun onBindViewHolder(holder: EvaluationHolder, item: Model) {
        // A null evaluation goes straight to setText, and TextView shows it as empty.
        holder.evaluation.text = item.evaluation
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EvaluationHolder {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        val rootView = inflater.inflate(R.layout.rv_item_profile_evaluation, parent, false)
        return EvaluationHolder(rootView)
    }

    /**
     * 评价数据模型
     */
    data class Model(var evaluation: String?)

    /**
     * 评价Holder
     */
    class EvaluationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val evaluation = itemView.findViewById<TextView>(R.id.profileEvaluation)
    }
}
