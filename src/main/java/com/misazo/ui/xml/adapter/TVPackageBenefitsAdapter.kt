/*
 * Feeds a RecyclerView one text row for each benefit string, with rows inflated through the
 * activity. When onClick is given, a tap on a row reports that row's text. The list is fixed when
 * the adapter is built, and nothing here changes it.
 */
package com.misazo.ui.xml.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.misazo.ui.R

/** The benefits of a package, one line each; onClick, when given, is told which was chosen. */
class TVPackageBenefitsAdapter(
    private val activity: Activity,
    private val onClick: ((String) -> Unit)?,
    private val benefits: List<String>
) : RecyclerView.Adapter<TVPackageBenefitsAdapter.BenefitViewHolder>() {

    /**
     * The text view is looked up once for each holder, so binding only sets the text.
     */
    class BenefitViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.cell_tv_package_benefit_text_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BenefitViewHolder(LayoutInflater.from(activity).inflate(R.layout.cell_tv_package_benefit, parent, false))

    override fun onBindViewHolder(holder: BenefitViewHolder, position: Int) {
        holder.textView.text = benefits[position]
        // The position is captured at binding, so the callback gets the text the row showed when
        // it was bound.
        onClick?.let { click -> holder.itemView.setOnClickListener { click(benefits[position]) } }
    }

    override fun getItemCount() = benefits.size
}
