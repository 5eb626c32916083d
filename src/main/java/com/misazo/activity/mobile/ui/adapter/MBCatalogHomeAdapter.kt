/*
 * Shows the items of the first entry in a CatalogHomeResponse's data as one text row per item.
 * Each row shows the item's name, and a tap on the row sends that item to the delegate's
 * onCatalogHomeSelect. The response is read again on every count and bind, so a replaced response
 * is what the next count and bind use.
 */
package com.misazo.activity.mobile.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.api.model.CatalogHomeItem
import com.misazo.activity.api.model.CatalogHomeResponse

class MBCatalogHomeAdapter(
    var catalogHomeResponse: CatalogHomeResponse,
    var delegate: MBCatalogHomeAdapterDelegate
) : RecyclerView.Adapter<MBCatalogHomeAdapter.MBCatalogHomeViewHolder>() {

    companion object {
        val TAG = MBCatalogHomeAdapter::class.java.simpleName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBCatalogHomeViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.cell_mb_catalog_select, parent, false)
        return MBCatalogHomeViewHolder(view)
    }

    /**
     * Only data[0] is counted. data must be non-null and hold at least one entry, or the !! or the
     * index throws, and a null items list gives 0 rows.
     */
    override fun getItemCount() = catalogHomeResponse.data!![0].items?.size ?: 0

    override fun onBindViewHolder(holder: MBCatalogHomeViewHolder, position: Int) {
        // items is non-null whenever a row exists, because a null list counts as 0 rows and
        // nothing is bound; the !! then rejects a null element at this position.
        val catalogHomeItem: CatalogHomeItem? = catalogHomeResponse.data!![0].items?.get(position)
        holder.bindCatalogHomeItem(catalogHomeItem!!, delegate)
    }

    class MBCatalogHomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView

        init {
            textView = itemView.findViewById(R.id.cell_mb_catalog_select_text_view)
        }

        fun bindCatalogHomeItem(
            catalogHomeItem: CatalogHomeItem,
            delegate: MBCatalogHomeAdapterDelegate
        ) {
            // The listener is replaced on each bind, so a recycled row reports the item it now
            // shows rather than the one it showed before.
            itemView.setOnClickListener {
                delegate.onCatalogHomeSelect(catalogHomeItem)
            }
            textView.text = catalogHomeItem.name
        }
    }
}
