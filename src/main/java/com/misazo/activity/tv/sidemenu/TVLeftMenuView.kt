/*
 * A vertical side menu view for TV screens that shows nine main panels and four extra panels, and
 * forwards each panel click to the hosting context as a numeric menu id. It has two states. When
 * collapsed, labels are blank and the selected panel is painted with a light-blue background and
 * primary-colored icon. When expanded, labels are filled in, panels become focusable with a hover
 * drawable, and focus moves to the selected panel. All these steps read the shared
 * `currentSelected` id, so that id must be set (through `setupDefaultMenu` or `changeFocusTo`)
 * before the state changes. `animateView` is a separate helper that animates a view's width.
 */
package com.misazo.activity.tv.sidemenu

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.content.ContextCompat.getColor
import com.misazo.activity.R
import com.misazo.activity.databinding.MenuLayoutBinding
import timber.log.Timber

class TVLeftMenuView : LinearLayout {
    private var mContext: Context? = null
    /**
     * Filled by casting the constructor's context, so the view can only be built inside a context
     * that implements `MenuItemClickListener`; any other context throws a ClassCastException
     * during construction.
     */
    private var menuItemClick: MenuItemClickListener? = null
    /**
     * Holds one of the ids 11–19 from the companion object. The default of 11 is `HOME_MENU`, so
     * Home is highlighted if no caller sets a selection.
     */
    var currentSelected = 11
    private var leftMenusShown = false
    /**
     * Read from the `leftMenu` string array. `setMenusText` indexes positions 0–8, so the array
     * needs at least nine entries in panel order.
     */
    private var menuTitles = arrayOf<String>()
    private lateinit var binding: MenuLayoutBinding


    constructor(context: Context) : super(context) {
        setupMenuUI(context);
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupMenuUI(context);
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        setupMenuUI(context);
    }


    /**
     * Shared by all three constructors. It must run before any other method, because every other
     * method reads `binding`, which is `lateinit` and assigned only here.
     */
    private fun setupMenuUI(context: Context) {
        mContext = context;
        menuItemClick = context as MenuItemClickListener
        menuTitles = resources.getStringArray(R.array.leftMenu)

        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(getColor(context, R.color.new_design_bg_blue))


        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflates the menu layout with this view as its parent, so the panels become this
        // layout's content and `childCount` later counts them.
        binding = MenuLayoutBinding.inflate(inflater, this)

        // Each main panel reports its own companion-object id (11–19). These are the same ids that
        // the focus and highlight switches match on.
        binding.menuHomePanel.setOnClickListener {
            menuItemClick!!.menuItemClick(HOME_MENU)
        }
        binding.menuMoviesPanel.setOnClickListener {
            menuItemClick!!.menuItemClick(MOVIES_MENU)
        }
        binding.menuSeriesPanel.setOnClickListener {
            menuItemClick!!.menuItemClick(SERIES_MENU)
        }
        binding.menuUpcomingPanel.setOnClickListener {
            menuItemClick!!.menuItemClick(UPCOMING_MENU)
        }
        binding.menuTvPanel.setOnClickListener {
            menuItemClick!!.menuItemClick(TV_MENU)
        }
        binding.menuSearchPanel.setOnClickListener {
            menuItemClick!!.menuItemClick(SEARCH_MENU)
        }
        binding.menuFavoritePanel.setOnClickListener {
            menuItemClick!!.menuItemClick(FAVORITE_MENU)
        }
        binding.menuSettingPanel.setOnClickListener {
            menuItemClick!!.menuItemClick(SETTING_MENU)
        }
        binding.menuNotificationPanel.setOnClickListener {
            menuItemClick!!.menuItemClick(NOTIFICATION_MENU)
        }
        // The panels for the ids that TVMainTabsActivity.menuItemClick handles beyond 19.
        binding.menuSportsPanel.setOnClickListener { menuItemClick!!.menuItemClick(20) }
        binding.menuBuypackagePanel.setOnClickListener { menuItemClick!!.menuItemClick(21) }
        binding.menuUpgradePackagePanel.setOnClickListener { menuItemClick!!.menuItemClick(22) }
        binding.menuProfilePanel.setOnClickListener { menuItemClick!!.menuItemClick(23) }
    }

    /**
     * Ids outside 11–19, such as 20–23 from the extra panels, match no branch, so focus stays
     * where it was.
     */
    private fun focusCurrentSelectedMenu() {
        when (currentSelected) {
            HOME_MENU -> {
                binding.menuHomePanel.requestFocus()
            }
            MOVIES_MENU -> {
                binding.menuMoviesPanel.requestFocus()
            }
            SERIES_MENU -> {
                binding.menuSeriesPanel.requestFocus()
            }
            UPCOMING_MENU -> {
                binding.menuUpcomingPanel.requestFocus()
            }
            TV_MENU -> {
                binding.menuTvPanel.requestFocus()
            }
            SEARCH_MENU -> {
                binding.menuSearchPanel.requestFocus()
            }
            FAVORITE_MENU -> {
                binding.menuFavoritePanel.requestFocus()
            }
            SETTING_MENU -> {
                binding.menuSettingPanel.requestFocus()
            }
            NOTIFICATION_MENU -> {
                binding.menuNotificationPanel.requestFocus()
            }
        }
    }

    /**
     * Only paints the selected panel and never clears the others. `changeFocusTo` runs
     * `resetMenus` first for that reason; a direct call after a selection change leaves the old
     * panel painted too.
     */
    private fun highlightCurrentSelectedMenu() {

        when (currentSelected) {
            HOME_MENU -> {
                binding.menuHomePanel.setBackgroundColor(
                    getColor(
                        context,
                        R.color.new_design_bg_light_blue
                    )
                )
                binding.menuHomeImageView.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))
            }
            MOVIES_MENU -> {
                binding.menuMoviesPanel.setBackgroundColor(
                    getColor(
                        context,
                        R.color.new_design_bg_light_blue
                    )
                )

                binding.menuMoviesImageView.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))
            }
            SERIES_MENU -> {
                binding.menuSeriesPanel.setBackgroundColor(
                    getColor(
                        context,
                        R.color.new_design_bg_light_blue
                    )
                )

                binding.menuSeriesImageView.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))

            }
            UPCOMING_MENU -> {
                binding.menuUpcomingPanel.setBackgroundColor(
                    getColor(
                        context,
                        R.color.new_design_bg_light_blue
                    )
                )

                binding.menuUpcomingImageView.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))

            }
            TV_MENU -> {
                binding.menuTvPanel.setBackgroundColor(getColor(context, R.color.new_design_bg_light_blue))

                binding.menuTvImageView.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))

            }
            SEARCH_MENU -> {
                binding.menuSearchPanel.setBackgroundColor(
                    getColor(
                        context,
                        R.color.new_design_bg_light_blue
                    )
                )

                binding.menuSearchImageView.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))
            }
            FAVORITE_MENU -> {
                binding.menuFavoritePanel.setBackgroundColor(
                    getColor(
                        context,
                        R.color.new_design_bg_light_blue
                    )
                )

                binding.menuFavoriteImageView.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))
            }
            SETTING_MENU -> {
                binding.menuSettingPanel.setBackgroundColor(
                    getColor(
                        context,
                        R.color.new_design_bg_light_blue
                    )
                )

                binding.menuSettingImageView.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))
            }
            NOTIFICATION_MENU -> {
                binding.menuNotificationPanel.setBackgroundColor(
                    getColor(
                        context,
                        R.color.new_design_bg_light_blue
                    )
                )

                binding.menuNotificationImageView.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))
            }
        }
    }


    /**
     * Blanks every label, leaving only the icons in the collapsed state. The four extra panels
     * have no label handling here.
     */
    private fun resetMenusText() {
        binding.menuHomeTextView.text = ""
        binding.menuMoviesTextView.text = ""
        binding.menuSeriesTextView.text = ""
        binding.menuUpcomingTextView.text = ""
        binding.menuTvTextView.text = ""
        binding.menuSearchTextView.text = ""
        binding.menuFavoriteTextView.text = ""
        binding.menuSettingTextView.text = ""
        binding.menuNotificationTextView.text = ""
    }

    /**
     * Maps title positions to panels by fixed index: position 0 is Home and position 8 is
     * Notification. Reordering the string array relabels the panels without changing their ids.
     */
    private fun setMenusText() {
        binding.menuHomeTextView.text = menuTitles[0]
        binding.menuMoviesTextView.text = menuTitles[1]
        binding.menuSeriesTextView.text = menuTitles[2]
        binding.menuUpcomingTextView.text = menuTitles[3]
        binding.menuTvTextView.text = menuTitles[4]
        binding.menuSearchTextView.text = menuTitles[5]
        binding.menuFavoriteTextView.text = menuTitles[6]
        binding.menuSettingTextView.text = menuTitles[7]
        binding.menuNotificationTextView.text = menuTitles[8]
    }

    /**
     * The work is posted to the main looper 100 ms later, the same length as `animateView`'s
     * duration. Labels and focus therefore arrive after that delay. A new Handler is made on each
     * call and nothing is cancelled, so a `setupMenuClosedUI` call inside that window is still
     * followed by this expanded setup.
     */
    fun setupMenuExpandedUI() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            setMenusText()
            changeMenuFocusStatus(true)
            focusCurrentSelectedMenu()
        }, 100)
    }

    /**
     * Runs at once, unlike the delayed expand. It blanks the labels, then clears focus and
     * restores the selected-panel highlight through `changeMenuFocusStatus(false)`.
     */
    fun setupMenuClosedUI() {
        resetMenusText()
        changeMenuFocusStatus(false)
    }


    /**
     * Walks the direct children of this layout. With false, each child loses focusability and
     * focus, and the selected highlight is applied again. With true, each child gets the hover
     * drawable and the selected icon turns white.
     */
    private fun changeMenuFocusStatus(status: Boolean) {
        Timber.d("Changemenu focus tatus to : $status")
        val count = childCount
        Timber.d("child count : $count")

        for (i in 0 until count) {
            val child = getChildAt(i)

            child.isFocusable = status
            child.isFocusableInTouchMode = status

            if (!status) {
                child.clearFocus()

                // Called once per child although it depends only on `currentSelected`. Repeating
                // it is harmless because it sets the same two values each time.
                highlightCurrentSelectedMenu()
            } else {
                //reset childs
                child.setBackgroundColor(Color.TRANSPARENT)
                child.background =
                    ContextCompat.getDrawable(child.context, R.drawable.drawable_menu_hover)

                // Also repeated for each child. It only changes the selected icon's tint back from
                // the primary color to white so it shows against the hover drawable.
                changeMenuColor()
            }
        }
    }

    /**
     * Changes only the icon tint. Backgrounds are left to `changeMenuFocusStatus`, which sets them
     * just before this call.
     */
    private fun changeMenuColor() {
        Timber.d("Change menu color ")


        when (currentSelected) {
            HOME_MENU -> {
                binding.menuHomeImageView?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))

            }
            MOVIES_MENU -> {
                binding.menuMoviesImageView?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))

            }
            SERIES_MENU -> {
                binding.menuSeriesImageView?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))

            }
            UPCOMING_MENU -> {
                binding.menuUpcomingImageView?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))

            }
            TV_MENU -> {
                binding.menuTvImageView?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))

            }
            SEARCH_MENU -> {
                binding.menuSearchImageView?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))
            }
            FAVORITE_MENU -> {
                binding.menuFavoriteImageView?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))

            }
            SETTING_MENU -> {
                binding.menuSettingImageView?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))

            }
            NOTIFICATION_MENU -> {
                binding.menuNotificationImageView?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))

            }
        }
    }

    /**
     * Records the selection and forces the collapsed focus state, which paints the selected panel.
     * Other panels are not cleared here, so this suits an initial setup rather than a later
     * change.
     */
    fun setupDefaultMenu(menuId: Int) {
        currentSelected = menuId
        leftMenusShown = false


        changeMenuFocusStatus(false)
    }


    /**
     * Implemented by the hosting context. It receives 11–19 from the main panels and 20–23 from
     * the extra panels.
     */
    interface MenuItemClickListener {
        fun menuItemClick(menuId: Int)
    }

    /**
     * Order matters: all nine panels are cleared before the new id is stored and painted. For
     * example, `changeFocusTo(16)` leaves only Search with a light-blue background and a
     * primary-colored icon. An id from 20 to 23 clears everything and paints nothing.
     */
    fun changeFocusTo(menuId: Int) {
        resetMenus()

        currentSelected = menuId

        highlightCurrentSelectedMenu()
    }

    /**
     * Brings all nine main panels back to a transparent background and a white icon, the
     * unselected look, whatever was highlighted before.
     */
    private fun resetMenus() {
        Timber.d("Reset menu")

        val defaultTint = ColorStateList.valueOf(getColor(context, R.color.white))

        binding.menuSearchImageView?.imageTintList = defaultTint
        binding.menuSearchPanel.setBackgroundColor(Color.TRANSPARENT)

        binding.menuHomeImageView?.imageTintList = defaultTint
        binding.menuHomePanel.setBackgroundColor(Color.TRANSPARENT)

        binding.menuMoviesImageView?.imageTintList = defaultTint
        binding.menuMoviesPanel.setBackgroundColor(Color.TRANSPARENT)

        binding.menuSeriesImageView?.imageTintList = defaultTint
        binding.menuSeriesPanel.setBackgroundColor(Color.TRANSPARENT)

        binding.menuUpcomingImageView?.imageTintList = defaultTint
        binding.menuUpcomingPanel.setBackgroundColor(Color.TRANSPARENT)

        binding.menuTvImageView?.imageTintList = defaultTint
        binding.menuTvPanel.setBackgroundColor(Color.TRANSPARENT)

        binding.menuFavoriteImageView?.imageTintList = defaultTint
        binding.menuFavoritePanel.setBackgroundColor(Color.TRANSPARENT)

        binding.menuSettingImageView?.imageTintList = defaultTint
        binding.menuSettingPanel.setBackgroundColor(Color.TRANSPARENT)

        binding.menuNotificationImageView?.imageTintList = defaultTint
        binding.menuNotificationPanel.setBackgroundColor(Color.TRANSPARENT)
    }


    companion object {
        /**
         * Panel ids, in the same order as the `leftMenu` title positions 0–8; for example,
         * `SEARCH_MENU` 16 pairs with `menuTitles[5]`.
         */
        const val HOME_MENU = 11
        const val MOVIES_MENU = 12
        const val SERIES_MENU = 13
        const val UPCOMING_MENU = 14
        const val TV_MENU = 15
        const val SEARCH_MENU = 16
        const val FAVORITE_MENU = 17
        const val SETTING_MENU = 18
        const val NOTIFICATION_MENU = 19


        const val TAG_HOME = "HOME"
        const val TAG_MOVIE = "MOVIE"
        const val TAG_SERIES = "SERIES"
        const val TAG_UPCOMING = "UPCOMING"
        const val TAG_TV = "TV"
        const val TAG_SEARCH = "SEARCH"
        const val TAG_FAVORITE = "FAVORITE"
        const val TAG_SETTINGS = "SETTINGS"
        const val TAG_NOTIFICATION = "NOTIFICATION"

        /**
         * Resizes only the width, by writing each frame's value into the view's layout params and
         * requesting layout. The animator must produce Int values, such as one from
         * `ValueAnimator.ofInt(80, 300)`, which widens the view from 80 to 300 px over 100 ms; a
         * float animator throws ClassCastException in the listener. Each call adds another update
         * listener, so passing the same animator twice leaves both listeners running.
         */
        fun animateView(view: View, valueAnimator: ValueAnimator) {
            valueAnimator.addUpdateListener { animation ->
                val layoutParams = view.layoutParams
                val animatedValue = animation.animatedValue as Int
                layoutParams.width = animatedValue
                view.requestLayout()
            }
            // The accelerating curve starts the width change slowly and speeds it up toward the
            // end value; `start` begins it right away.
            valueAnimator.interpolator = AccelerateInterpolator()
            valueAnimator.duration = 100.toLong()
            valueAnimator.start()
        }
    }


}
