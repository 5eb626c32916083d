/*
 * Lists the subtitle appearance settings as RecyclerView rows, each showing a localized title and
 * the value currently saved for it. onCreateViewHolder inflates the row layout and stores the
 * parent's context. onBindViewHolder uses that context to open the private preferences file and
 * read the value under the row's key, falling back to a default when the key is absent. The holder
 * shows that value, replacing known color and edge-style names saved in English or Thai with the
 * current locale's label. It reports the row index to the delegate on tap, and the row indices
 * come from MBSettingSubtitleMenu.
 */
package com.misazo.activity.mobile.ui.adapter

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R

class MBSettingSubtitleMenuAdapter(var delegate: MBSettingSubtitleMenuAdapterDelegate) :
    RecyclerView.Adapter<MBSettingSubtitleMenuAdapter.MBSettingSubtitleMenuViewHolder>() {

    /**
     * Set in onCreateViewHolder; onBindViewHolder needs it both for the titles and to open the
     * preferences file.
     */
    var mContext : Context? = null

    class MBSettingSubtitleMenuViewHolder(
        itemView: View,
        private val delegate: MBSettingSubtitleMenuAdapterDelegate
    ) : RecyclerView.ViewHolder(itemView) {

        private var mItemLayout : ConstraintLayout? = itemView.findViewById(R.id.cell_mb_side_menu_item_layout)
        private var mItemTextView : TextView? = itemView.findViewById(R.id.cell_mb_side_menu_item_text_view)
        /**
         * Shows the saved value beside the title.
         */
        private var mValueTextView : TextView? = itemView.findViewById(R.id.cell_mb_side_menu_value_text_view)

        /**
         * The raw value is written first, so a value outside the list below, such as a font size
         * like "100%", still shows as stored. A match in the when then overwrites it with the
         * localized resource; for example, a saved "Cyan" becomes R.string.Cyan.
         */
        fun bindMenuItem(menuName: String, position: Int, value: String) {
            mItemTextView?.text = menuName
            mValueTextView?.text = value
            mItemLayout?.setOnClickListener {
                delegate.onSettingMenuItemSelected(position)
            }

            // Stored values may be saved in English or Thai; show the label for the current locale.
            when (value) {
                "None" -> {mValueTextView?.text = itemView.context.getString(R.string.None)}
                "Depressed" -> {mValueTextView?.text = itemView.context.getString(R.string.Depressed)}
                "Uniform" -> {mValueTextView?.text = itemView.context.getString(R.string.Uniform)}
                "Dropshadow" -> {mValueTextView?.text = itemView.context.getString(R.string.Dropshadow)}
                "Raised" -> {mValueTextView?.text = itemView.context.getString(R.string.Raised)}
                "White" -> {mValueTextView?.text = itemView.context.getString(R.string.White)}
                "Cyan" -> {mValueTextView?.text = itemView.context.getString(R.string.Cyan)}
                "Red" -> {mValueTextView?.text = itemView.context.getString(R.string.Red)}
                "Black" -> {mValueTextView?.text = itemView.context.getString(R.string.Black)}
                "Yellow" -> {mValueTextView?.text = itemView.context.getString(R.string.Yellow)}
                "Magenta" -> {mValueTextView?.text = itemView.context.getString(R.string.Magenta)}
                "Green" -> {mValueTextView?.text = itemView.context.getString(R.string.Green)}
                "Blue" -> {mValueTextView?.text = itemView.context.getString(R.string.Blue)}
                "ไม่มี" -> {mValueTextView?.text = itemView.context.getString(R.string.None)}
                "ตัวหนังสือยกนูน" -> {mValueTextView?.text = itemView.context.getString(R.string.Raised)}
                "ตัวหนังสือมีเงาสีดำ" -> {mValueTextView?.text = itemView.context.getString(R.string.Dropshadow)}
                "ตัวหนังสือมีขอบดำ" -> {mValueTextView?.text = itemView.context.getString(R.string.Uniform)}
                "ตัวหนังสือมีเงาสีขาว" -> {mValueTextView?.text = itemView.context.getString(R.string.Depressed)}
                "สีขาว" -> {mValueTextView?.text = itemView.context.getString(R.string.White)}
                "สีฟ้า" -> {mValueTextView?.text = itemView.context.getString(R.string.Cyan)}
                "สีม่วง" -> {mValueTextView?.text = itemView.context.getString(R.string.Magenta)}
                "สีแดง" -> {mValueTextView?.text = itemView.context.getString(R.string.Red)}
                "สีเขียว" -> {mValueTextView?.text = itemView.context.getString(R.string.Green)}
                "สีเหลือง" -> {mValueTextView?.text = itemView.context.getString(R.string.Yellow)}
                "สีดำ" -> {mValueTextView?.text = itemView.context.getString(R.string.Black)}
                "สีน้ำเงิน" -> {mValueTextView?.text = itemView.context.getString(R.string.Blue)}
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MBSettingSubtitleMenuViewHolder {
        mContext = parent.context

        val settingMenuItemView: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_mb_side_menu_setting_subtitle, parent, false)

        return MBSettingSubtitleMenuViewHolder(settingMenuItemView, delegate)
    }

    override fun onBindViewHolder(holder: MBSettingSubtitleMenuViewHolder, position: Int) {
        // Opened on every bind. If mContext is still null, this is null and every value lookup in
        // the branches below is null too.
        val subtitleSetting: SharedPreferences? = mContext?.getSharedPreferences("SettingSubtitlle", Context.MODE_PRIVATE)

        when (position) {
            MBSettingSubtitleMenu.Text.position -> {
                val sideMenuName: String = mContext?.getString(R.string.text) ?: "Text"
                // getString returns the default only when the key is absent. The default here is
                // the localized White label, so nothing saved yet shows White.
                val textName = subtitleSetting?.getString("text", mContext?.getString(R.string.White))

                    // The !! relies on mContext being set, which onCreateViewHolder does before
                    // RecyclerView binds a newly created holder.
                    holder.bindMenuItem(sideMenuName, MBSettingSubtitleMenu.Text.position, textName!!)

            }
            MBSettingSubtitleMenu.Background.position -> {
                val sideMenuName: String = mContext?.getString(R.string.background) ?: "Background"
                // Background and Window both default to the localized None label.
                val backgroundName = subtitleSetting?.getString("background", mContext?.getString(R.string.None))
                holder.bindMenuItem(sideMenuName, MBSettingSubtitleMenu.Background.position, backgroundName!!)
            }
            MBSettingSubtitleMenu.Window.position -> {
                val sideMenuName: String = mContext?.getString(R.string.window) ?: "Window"
                val windowName = subtitleSetting?.getString("window", mContext?.getString(R.string.None))
                holder.bindMenuItem(sideMenuName, MBSettingSubtitleMenu.Window.position, windowName!!)
            }
            MBSettingSubtitleMenu.FontSize.position -> {
                val sideMenuName: String = mContext?.getString(R.string.font_size) ?: "Font Size"
                // This default is a literal rather than a resource, and it matches no case in
                // bindMenuItem, so it is shown unchanged.
                val fontSizeName = subtitleSetting?.getString("font_size", "100%")
                holder.bindMenuItem(sideMenuName, MBSettingSubtitleMenu.FontSize.position, fontSizeName!!)
            }
            MBSettingSubtitleMenu.TextEdgeStyle.position -> {
                val sideMenuName: String = mContext?.getString(R.string.text_edge_style) ?: "Text Edge Style"
                // Edge style defaults to the localized Uniform label.
                val textEdgeStyleName = subtitleSetting?.getString("text_edge_style", mContext?.getString(R.string.Uniform))
                holder.bindMenuItem(sideMenuName, MBSettingSubtitleMenu.TextEdgeStyle.position, textEdgeStyleName!!)
            }
        }
    }

    override fun getItemCount(): Int {
        // Five rows, one per MBSettingSubtitleMenu constant, at positions 0 to 4.
        return MBSettingSubtitleMenu.values().size
    }
}
