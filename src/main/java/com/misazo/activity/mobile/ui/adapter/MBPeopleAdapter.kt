/*
 * Shows a flat list of strings and styles each row by which group of dataDict it belongs to.
 * onBindViewHolder looks the item up in the "people", "category" and "tags" lists in that order,
 * then picks a text style and a mode tag. bindpeopleItem then routes taps to the delegate with
 * that tag and peopleDict. mContext is captured in onCreateViewHolder and read in onBindViewHolder
 * to load the font, so creation must come first, which RecyclerView ensures.
 */
package com.misazo.activity.mobile.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.facebook.FacebookSdk
import timber.log.Timber

/**
 * dataList sets the row order and row count, and dataDict is expected to hold the keys "people",
 * "category" and "tags". peopleDict is only handed on to the delegate when a row is tapped.
 */
class MBPeopleAdapter(
    var delegate: MBPeopleAdapterDelegate,
    val dataList: ArrayList<String>,
    val dataDict: HashMap<String, ArrayList<String>>,
    val peopleDict: HashMap<String, String>) :
    RecyclerView.Adapter<MBPeopleAdapter.MBPeopleAdapterViewHolder>() {

    var mContext: Context? = null

    class MBPeopleAdapterViewHolder(itemView: View, private var delegate: MBPeopleAdapterDelegate):
        RecyclerView.ViewHolder(itemView){
        var peopleTextView: TextView = itemView.findViewById(R.id.cell_people_item_text_view)

        /**
         * Title rows get their listener removed and clickability turned off, because a recycled
         * holder may still carry the listener from a clickable row it showed before.
         */
        fun bindpeopleItem(people: String, mode: String, peopleDict: HashMap<String, String>) {
            peopleTextView.text = people
            if (mode != "title") itemView.setOnClickListener { delegate.onPeopleClicked(people, mode, peopleDict) }
            else { itemView.setOnClickListener(null); itemView.isClickable = false }
        }

        fun setSizeTitleTextItem(){
            peopleTextView.setTextSize(18f)
            peopleTextView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            // Colours are resolved against the application context returned by FacebookSdk, not
            // the row's own context.
            peopleTextView.setTextColor(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.new_design_text_white_gray))
        }

        fun setSizeTextItem(){
            peopleTextView.setTextSize(16f)
            peopleTextView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            peopleTextView.setTextColor(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.new_design_text_mid_gray))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBPeopleAdapterViewHolder {
        val currentContext = parent.context
        mContext = currentContext
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_mb_people, parent, false)
        return MBPeopleAdapterViewHolder(view, delegate)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: MBPeopleAdapterViewHolder, position: Int) {
        try {
            val item = dataList[position]
            var tag = "people"
            // singleOrNull yields null both when the item is absent and when it appears more than
            // once, so a duplicated entry falls through to the next group. For example, "Drama"
            // found once in "category" gets the normal 16sp style and tag "category", while a
            // string found in no list becomes a bold 18sp "title" row.
            val people = dataDict["people"]!!.singleOrNull { it == item }
            if (people == null) {
                val category = dataDict["category"]!!.singleOrNull { it == item }
                if (category != null) {
                    holder.setSizeTextItem()
                    tag = "category"
                } else {
                    val tags = dataDict["tags"]!!.singleOrNull { it == item }
                    if (tags != null) {
                        holder.setSizeTextItem()
                        tag = "tags"
                    } else {
                        holder.setSizeTitleTextItem()
                        tag = "title"
                        Timber.d("Product Success Not FOUND!")
                    }
                }
            } else { holder.setSizeTextItem() }
            holder.bindpeopleItem(item, tag, peopleDict)
            holder.peopleTextView.typeface = ResourcesCompat.getFont(mContext!!, R.font.notosans)
        } catch (e: Exception) {
            Timber.e("Bind failed at position :"+position)
        }
    }
}
