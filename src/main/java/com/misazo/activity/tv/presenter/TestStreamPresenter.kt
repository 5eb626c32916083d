/*
 * Lists test streams as text cells in a Leanback row and reports a click on a cell to the
 * delegate. onCreateViewHolder inflates the genre item layout. TestStreamViewHolder sizes the cell
 * and holds its name view. onBindViewHolder passes each TestStreamElement and the delegate to
 * bindStream.
 */
package com.misazo.activity.tv.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.misazo.activity.R
import com.misazo.activity.api.model.TestStreamElement

class TestStreamPresenter( var delegate: TestStreamPresenterDelegate ) : Presenter() {

    class TestStreamViewHolder ( view: View) : ViewHolder(view) {

        init {
            // Every cell is 320 by 200 pixels, with a 72 pixel top margin and a 36 pixel right
            // margin, and this replaces any size from the layout.
            val layoutParams = LinearLayout.LayoutParams(320,200)
            layoutParams.setMargins(0,72,36,0)
            view.layoutParams = layoutParams
        }

        private var mStreamNameTextView : TextView = view.findViewById(R.id.cell_tv_genre_item_text_view)

        fun bindStream(testStreamElement : TestStreamElement, delegate: TestStreamPresenterDelegate) {
            mStreamNameTextView.text = testStreamElement.name
            // Each bind replaces the listener, so a recycled cell reports only the stream bound
            // last.
            view.setOnClickListener { _ ->
                delegate.onTestStreamSelected(testStreamElement)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent?.context!!)
        val view = layoutInflater.inflate(R.layout.cell_tv_genre_item, null, false)
        view.isFocusable = true
        view.isClickable = true
        view.isFocusableInTouchMode = false
        return TestStreamViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        (viewHolder as TestStreamViewHolder).bindStream(item as TestStreamElement, delegate)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }

}
