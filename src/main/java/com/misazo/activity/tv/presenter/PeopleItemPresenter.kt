/*
 * Shows people and tag-like entries as fixed-size PeopleItemCardView cards in a Leanback row and
 * opens a product grid when one is clicked. onBindViewHolder accepts an ActorsElement, a
 * DirectorsElement or a HashMap<String, String>. It writes the card's label, derives a mode
 * string, and then installs focus and click listeners. A click blurs the window's root view and
 * calls onClick, which maps the mode to the extras for TVProductGridListActivity.
 */
package com.misazo.activity.tv.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.leanback.widget.Presenter

import com.misazo.activity.R
import com.misazo.activity.api.model.ActorsElement
import com.misazo.activity.api.model.DirectorsElement
import com.misazo.activity.tv.customui.PeopleItemCardView
import com.misazo.activity.tv.ui.TVProductGridListActivity

import java.util.HashMap

import jp.wasabeef.blurry.Blurry

import timber.log.Timber

class PeopleItemPresenter(var activity: Activity, var width : Int, var height : Int) : Presenter() {

    class PeopleItemViewHolder(view : View): ViewHolder(view) {
        /**
         * Bind stores the item in the one field that matches its type and leaves the other two as
         * they were.
         */
        var actorsElement : ActorsElement? = null
        var directorsElement : DirectorsElement? = null
        var peopleDict = HashMap<String, String>()
        var imageView : PeopleItemCardView

        init {
            imageView =  view as PeopleItemCardView
        }
    }

    /**
     * Every card gets the width and height passed to the presenter.
     */
    override fun onCreateViewHolder(parent: ViewGroup): PeopleItemViewHolder {
        val mContext = parent.context
        val cardView = PeopleItemCardView(mContext)

        cardView.layoutParams = ViewGroup.LayoutParams(width, height)
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true
        return PeopleItemViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        var mode : String? = null
        Timber.d("Handle product item : " + item)
        if(item is ActorsElement) {
            val act = item as ActorsElement
            (viewHolder as PeopleItemViewHolder).actorsElement = act
            Timber.d("Handle on : " + act)
            viewHolder!!.imageView!!.peopleTextView!!.text = act.name
            // Actors and directors share the people mode, which onClick resolves through the
            // element's slug.
            mode = "people"
        } else if(item is DirectorsElement) {
            val act = item as DirectorsElement
            (viewHolder as PeopleItemViewHolder).directorsElement = act
            Timber.d("Handle on : " + act)
            viewHolder!!.imageView!!.peopleTextView!!.text = act.name
            mode = "people"
        } else {
            var act = item as HashMap<String, String>
            (viewHolder as PeopleItemViewHolder).peopleDict = act

            // The map key is used as the click mode, its value as the label
            var keys = act.keys
            // The key becomes the mode and its value the label, so {"tag": "Comedy"} shows Comedy
            // with mode tag. With several entries, the last one iterated in HashMap order wins.
            for (k in keys) {
                viewHolder!!.imageView!!.peopleTextView!!.text = act.get(k)
                mode = k
            }

        }

        // Gaining focus swaps in the select_border drawable, and losing focus clears the
        // background.
        viewHolder!!.view.setOnFocusChangeListener { view, onFocus ->
            if(onFocus) {
                viewHolder!!.view!!.background = viewHolder!!.view!!.context!!.getDrawable(R.drawable.select_border)
            } else  {
                viewHolder!!.view!!.background = null
            }
        }


        viewHolder!!.view.setOnClickListener {
            Timber.d("product mode : " + mode)

            // The blur is laid over the whole window's root view, dimmed with a translucent black
            // and animated over 500 ms, before onClick starts the next activity.
            val blurredView: View = (viewHolder as PeopleItemViewHolder).view!!.getRootView()
            Blurry.with(activity)
                .radius(10)
                .sampling(8)
                .color(Color.argb(66, 0, 0, 0))
                .async()
                .animate(500)
                .onto(blurredView as ViewGroup)

            // mode is captured from this bind, so the click uses the item that was shown when the
            // listener was set.
            onClick(mode!!, item!!)
        }
    }

    /**
     * Actors and directors contribute a slug, and any other item is taken as the map that was
     * bound. The mode then picks the extras; a mode other than people, category or tag starts
     * nothing.
     */
    private fun onClick(mode : String, item : Any) {
        var product = HashMap<String, String>()
        var slug : String? = null
        Timber.d("product mode : " + mode + " item : " + item)
        if(item is ActorsElement) {
            // slug!! throws if the element has no slug.
            slug = (item as ActorsElement).slug!!
        } else if(item is DirectorsElement) {
            slug = (item as DirectorsElement).slug!!
        } else {
            product = item as HashMap<String, String>
        }

        when(mode) {
            "people" -> {
                val intent = Intent(activity, TVProductGridListActivity::class.java)
                intent.putExtra("TVListGenreActivityGenreName", slug)
                intent.putExtra("TVListGenreActivityList", mode)
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }
            "category" -> {
                val intent = Intent(activity, TVProductGridListActivity::class.java)
                // mode was read from this map's keys, so getValue finds it and passes the shown
                // label as the genre name.
                intent.putExtra("TVListGenreActivityGenreName", product.getValue(mode))
                intent.putExtra("TVListGenreActivityList", mode)
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

            }
            "tag" -> {
                val intent = Intent(activity, TVProductGridListActivity::class.java)
                intent.putExtra("TVListGenreActivityGenreName", product.getValue(mode))
                intent.putExtra("TVListGenreActivityList", mode)
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

            }
        }
    }

    companion object {
        private const val TAG = "PeopleItemPresenter"
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }
}
