/*
 * Lists the app languages with a check icon on the selected row. Its rows come from the
 * AppLanguageElement enum, not from a list field, so the row count and order follow the enum's
 * declaration order. Tapping a row passes that element to the delegate. The adapter never changes
 * selectedPosition itself; the caller must update it and refresh the list to move the check.
 */
package com.misazo.activity.mobile.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.util.AppLanguageElement
import timber.log.Timber

class MBLanguageListAdapter constructor(
    var context: Context,
    var delegate: MBLanguageListAdapterDelegate,
    var selectedPosition: Int = 0
) : RecyclerView.Adapter<MBLanguageListAdapter.MBLanguageViewHolder>() {

    class MBLanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mLanguageNameTextView : TextView = itemView.findViewById(R.id.cell_mb_language_text_view)
        private val mIconImageView : ImageView = itemView.findViewById(R.id.cell_mb_language_check_icon_image_view)
        fun bindLanguageName(
            languageElement : AppLanguageElement,
            delegate: MBLanguageListAdapterDelegate,
            isSelected : Boolean
        ) {
            // The Auto constant shows a localized label instead of its language property.
            if (languageElement == AppLanguageElement.Auto) {
                mLanguageNameTextView.text = itemView.context.getString(R.string.Automatic_language_select)
            }else {
                mLanguageNameTextView.text = languageElement.language
            }

            itemView.setOnClickListener {
                delegate.onLanguageSelect(languageElement)
            }

            // Both branches are set so a recycled holder drops the check from its previous row.
            if (isSelected) {
                mIconImageView.visibility = View.VISIBLE
            }else {
                mIconImageView.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBLanguageViewHolder {
        return  MBLanguageListAdapter.MBLanguageViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.cell_mb_language,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        // Logs on every call, and RecyclerView queries the count often.
        Timber.d("language size :  " + AppLanguageElement.values().size)
        return AppLanguageElement.values().size
    }

    override fun onBindViewHolder(holder: MBLanguageViewHolder, position: Int) {
        // isSelected is true only at the index equal to selectedPosition. The default 0 checks the
        // first enum constant, and an index outside the enum's range checks no row.
        holder.bindLanguageName(
            AppLanguageElement.values()[position],
            delegate, position == selectedPosition
        )
    }

}
