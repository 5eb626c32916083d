/*
 * Lists a channel's programs as rows of begin time and title, or shows a single placeholder row
 * when the list is empty. For an empty list, getItemCount reports 1, onCreateViewHolder inflates
 * the empty layout instead of the program layout, and onBindViewHolder binds nothing. The
 * placeholder row therefore keeps the content its layout was inflated with.
 */
package com.misazo.activity.mobile.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.api.model.LiveProgramElement
import timber.log.Timber

class MBChannelProgramAdapter(var programList: List<LiveProgramElement>) :
    RecyclerView.Adapter<MBChannelProgramAdapter.MBChannelProgramViewHolder>() {

    companion object {
        val TAG = MBChannelProgramAdapter::class.java.simpleName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBChannelProgramViewHolder {
        if (!programList.isEmpty()) {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.cell_mb_live_channel_program_element, parent, false)
            return MBChannelProgramViewHolder(view)
        } else {
            var view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.cell_mb_live_channel_program_empty, parent, false)
            return MBChannelProgramViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        // An empty list still gives one row, so the placeholder shows; with 3 programs the count
        // is 3.
        if (programList.isEmpty()) return 1
        return programList.size;
    }

    override fun onBindViewHolder(holder: MBChannelProgramViewHolder, position: Int) {
        // For an empty list the only row is the placeholder, and indexing programList at position
        // 0 would be out of range.
        if (!programList.isEmpty()) {
            holder.bindProgramElement(programList[position])
        }
    }

    class MBChannelProgramViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Nullable because findViewById returns null when the inflated layout lacks the id; the ?.
         * calls in bindProgramElement then skip a missing view.
         */
        var programTimeTextView: TextView? = null
        var programNameTextView: TextView? = null

        init {
            programTimeTextView =
                itemView.findViewById(R.id.cell_mb_live_channel_program_element_time_text_view)
            programNameTextView =
                itemView.findViewById(R.id.cell_mb_live_channel_program_element_name_text_view)
        }

        fun bindProgramElement(programElement: LiveProgramElement) {
            // Uses the outer class's TAG, which the nested holder reaches through the companion
            // object.
            Timber.tag(TAG).d("Binding program : " + programElement)
            programTimeTextView?.setText(programElement.begin_time);
            programNameTextView?.setText(programElement.title)
        }
    }
}
