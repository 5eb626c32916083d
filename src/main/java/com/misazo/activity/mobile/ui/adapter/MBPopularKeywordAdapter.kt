/*
 * Shows the keyword text of each KeywordElement as a tappable row and passes the chosen keyword to
 * the delegate. keywordList and delegate are mutable properties read at bind time. Replacing them
 * therefore affects only rows bound afterwards, unless the adapter is told to refresh.
 */
package com.misazo.activity.mobile.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.api.model.KeywordElement

class MBPopularKeywordAdapter(var keywordList: List<KeywordElement>, var delegate: MBPopularKeywordAdapterDelegate) :
    RecyclerView.Adapter<MBPopularKeywordAdapter.MBPopularKeywordViewHolder>() {
    class MBPopularKeywordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById(R.id.cell_mb_catalog_select_text_view)
        fun bindKeyword(keywordElement: KeywordElement, delegate: MBPopularKeywordAdapterDelegate) {
            // A null keyword is passed to the delegate as an empty string, while the row's text is
            // simply set to null and shows nothing.
            itemView.setOnClickListener { delegate.onKeywordSelected(keywordElement.keyword ?: "") }
            textView.text = keywordElement.keyword
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBPopularKeywordViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_mb_catalog_select, parent, false)
        return MBPopularKeywordViewHolder(view)
    }

    override fun getItemCount(): Int = keywordList.size

    override fun onBindViewHolder(holder: MBPopularKeywordViewHolder, position: Int) {
        holder.bindKeyword(keywordList[position], delegate)
    }

    companion object {
        val TAG: String = MBPopularKeywordAdapter::class.java.simpleName
    }
}
