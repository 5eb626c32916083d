/*
 * Shows subtitle setting options as focusable text cards and saves the chosen option to the
 * SettingSubtitlle shared preferences when a card is clicked. Each item is a HashMap whose key
 * names a setting and whose value is the option text. onBindViewHolder puts the value on the card,
 * keeps the key as the mode, and gives both to onClick through the click listener. onClick stores
 * the value under the preference key of the same name, or, for the tag mode, resets all five
 * subtitle keys to their defaults.
 */
package com.misazo.activity.tv.presenter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.leanback.widget.Presenter

import com.misazo.activity.R
import com.misazo.activity.tv.customui.SettingSubtitleCardView

import timber.log.Timber

class SettingSubtitleItemPresenter(
    var activity: Activity,
    var width: Int,
    var height: Int
) : Presenter() {

    companion object {
        private val TAG = SettingSubtitleItemPresenter::class.java.simpleName
    }

    /**
     * The size comes from the constructor and is fixed when the view is created. The card is
     * focusable so that remote navigation can land on it.
     */
    override fun onCreateViewHolder(parent: ViewGroup): SettingSubtitleItemViewHolder {
        return SettingSubtitleItemViewHolder(
            SettingSubtitleCardView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(this@SettingSubtitleItemPresenter.width, this@SettingSubtitleItemPresenter.height)
                isFocusable = true
                isFocusableInTouchMode = true
            })
    }

    /**
     * mode stays null unless item is a HashMap, and clicking such a card then throws at mode!!.
     * With several entries the loop leaves the last entry's value on the card and that entry's key
     * as mode. With one entry, such as font_size mapped to 100%, the card reads 100% and mode is
     * font_size.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        var mode:String? = null
        Timber.d("Handle product item : $item")
        if(item is HashMap<*,*>) {
            val type : HashMap<String, String> =  item as HashMap<String, String>
            (viewHolder as SettingSubtitleItemViewHolder).apply {
                this.settingSubtitleSelect = type
                Timber.d("Handle on : $type")
                for((key,value) in type){
                    imageView.settingSubtitleTextView.text=type[key]
                    mode = key
                }
            }
        }
        // Like the product cards, a focused card shows select_border and an unfocused card has no
        // background.
        viewHolder!!.view.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                viewHolder.view.background = viewHolder.view.context.getDrawable(R.drawable.select_border)
            } else {
                viewHolder.view.background = null
            }
        }
        // The click captures this bind's mode and item, so a recycled card saves what it currently
        // shows.
        viewHolder.view.setOnClickListener {
            Timber.d("product mode : $mode")
            onClick(mode!!, item!!)
        }
    }

    /**
     * A non-map item falls back to an empty map, where getValue throws for any mode. The map must
     * contain mode as a key, including tag, because the log line reads that key before any branch
     * runs.
     */
    private fun onClick(mode: String, item: Any) {
        val type : HashMap<String, String> =  HashMap()
        val preferences = activity.getSharedPreferences("SettingSubtitlle", Context.MODE_PRIVATE)
        val types : HashMap<String, String> =  (if(item is HashMap<*,*>) {
            item as HashMap<String, String>
        }else{
            type
        })
        Timber.d("setting mode : $mode item : ${types.getValue(mode)}")
        // The toast appears before anything is written, and it appears for every mode, including
        // one that no branch matches.
        Toast.makeText(activity,R.string.save,Toast.LENGTH_SHORT).show()
        // Each branch commits with apply(), which writes asynchronously and returns at once. Modes
        // other than these six change nothing.
        when(mode){
            "text"->{
                preferences.edit().apply{
                    putString("text",types.getValue(mode))
                    apply()
                }
            }
            "background"->{
                preferences.edit().apply{
                    putString("background",types.getValue(mode))
                    apply()
                }
            }
            "window"->{
                preferences.edit().apply{
                    putString("window",types.getValue(mode))
                    apply()
                }
            }
            "text_edge_style"->{
                preferences.edit().apply{
                    putString("text_edge_style",types.getValue(mode))
                    apply()
                }
            }
            "font_size"->{
                preferences.edit().apply{
                    putString("font_size",types.getValue(mode))
                    apply()
                }
            }
            "tag"->{
                // The tag mode ignores the item's value and restores the defaults: White text,
                // None for background and window, 100% font size and Uniform edge style. All of
                // these come from string resources except the size.
                preferences.edit().apply{
                    putString("text",activity.getString(R.string.White))
                    putString("background",activity.getString(R.string.None))
                    putString("window",activity.getString(R.string.None))
                    putString("font_size","100%")
                    putString("text_edge_style",activity.getString(R.string.Uniform))
                    apply()
                }
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

    }

    /**
     * settingSubtitleSelect keeps the map last bound to this holder. The card view is cast once,
     * and its text view shows the option.
     */
    class SettingSubtitleItemViewHolder(view: View) : ViewHolder(view) {
        var settingSubtitleSelect: HashMap<String, String>  =  HashMap()
        var imageView: SettingSubtitleCardView = view as SettingSubtitleCardView
    }
}
