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
import kotlinx.android.synthetic.main.menu_layout.view.*
import timber.log.Timber

class TVLeftMenuView : LinearLayout {
    private var mContext: Context? = null
    private var menuItemClick: MenuItemClickListener? = null
    /**
     * Starts at HOME_MENU (11).
     */
    var currentSelected = 11
    private var leftMenusShown = false
    private var menuTitles = arrayOf<String>()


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


    private fun setupMenuUI(context: Context) {
        mContext = context;
        // The hosting context must implement MenuItemClickListener, or this cast throws
        // ClassCastException while the view is being built. Every click handler below relies on
        // this listener.
        menuItemClick = context as MenuItemClickListener
        menuTitles = resources.getStringArray(R.array.leftMenu)

        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(getColor(context, R.color.new_design_bg_blue))


        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.menu_layout, this, true)

        // A click only reports the panel's id to the listener. currentSelected stays the same
        // until changeFocusTo or setupDefaultMenu is called.
        menu_home_panel.setOnClickListener {
            menuItemClick!!.menuItemClick(HOME_MENU)
        }
        menu_movies_panel.setOnClickListener {
            menuItemClick!!.menuItemClick(MOVIES_MENU)
        }
        menu_series_panel.setOnClickListener {
            menuItemClick!!.menuItemClick(SERIES_MENU)
        }
        menu_upcoming_panel.setOnClickListener {
            menuItemClick!!.menuItemClick(UPCOMING_MENU)
        }
        menu_tv_panel.setOnClickListener {
            menuItemClick!!.menuItemClick(TV_MENU)
        }
        menu_search_panel.setOnClickListener {
            menuItemClick!!.menuItemClick(SEARCH_MENU)
        }
        menu_favorite_panel.setOnClickListener {
            menuItemClick!!.menuItemClick(FAVORITE_MENU)
        }
        menu_setting_panel.setOnClickListener {
            menuItemClick!!.menuItemClick(SETTING_MENU)
        }
        menu_notification_panel.setOnClickListener {
            menuItemClick!!.menuItemClick(NOTIFICATION_MENU)
        }
    }

    private fun focusCurrentSelectedMenu() {
        // Ids outside 11 to 19 match no branch, and then no panel receives focus.
        when (currentSelected) {
            HOME_MENU -> {
                menu_home_panel.requestFocus()
            }
            MOVIES_MENU -> {
                menu_movies_panel.requestFocus()
            }
            SERIES_MENU -> {
                menu_series_panel.requestFocus()
            }
            UPCOMING_MENU -> {
                menu_upcoming_panel.requestFocus()
            }
            TV_MENU -> {
                menu_tv_panel.requestFocus()
            }
            SEARCH_MENU -> {
                menu_search_panel.requestFocus()
            }
            FAVORITE_MENU -> {
                menu_favorite_panel.requestFocus()
            }
            SETTING_MENU -> {
                menu_setting_panel.requestFocus()
            }
            NOTIFICATION_MENU -> {
                menu_notification_panel.requestFocus()
            }
        }
    }

    private fun highlightCurrentSelectedMenu() {

        when (currentSelected) {
            HOME_MENU -> {
                menu_home_panel.setBackgroundColor(
                    getColor(
                        context,
                        R.color.new_design_bg_light_blue
                    )
                )
                menu_home_image_view.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))
            }
            MOVIES_MENU -> {
                menu_movies_panel.setBackgroundColor(
                    getColor(
                        context,
                        R.color.new_design_bg_light_blue
                    )
                )

                menu_movies_image_view.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))
            }
            SERIES_MENU -> {
                menu_series_panel.setBackgroundColor(
                    getColor(
                        context,
                        R.color.new_design_bg_light_blue
                    )
                )

                menu_series_image_view.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))

            }
            UPCOMING_MENU -> {
                menu_upcoming_panel.setBackgroundColor(
                    getColor(
                        context,
                        R.color.new_design_bg_light_blue
                    )
                )

                menu_upcoming_image_view.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))

            }
            TV_MENU -> {
                menu_tv_panel.setBackgroundColor(getColor(context, R.color.new_design_bg_light_blue))

                menu_tv_image_view.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))

            }
            SEARCH_MENU -> {
                menu_search_panel.setBackgroundColor(
                    getColor(
                        context,
                        R.color.new_design_bg_light_blue
                    )
                )

                menu_search_image_view.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))
            }
            FAVORITE_MENU -> {
                menu_favorite_panel.setBackgroundColor(
                    getColor(
                        context,
                        R.color.new_design_bg_light_blue
                    )
                )

                menu_favorite_image_view.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))
            }
            SETTING_MENU -> {
                menu_setting_panel.setBackgroundColor(
                    getColor(
                        context,
                        R.color.new_design_bg_light_blue
                    )
                )

                menu_setting_image_view.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))
            }
            NOTIFICATION_MENU -> {
                menu_notification_panel.setBackgroundColor(
                    getColor(
                        context,
                        R.color.new_design_bg_light_blue
                    )
                )

                menu_notification_image_view.imageTintList =
                    ColorStateList.valueOf(getColor(context, R.color.primaryColor))
            }
        }
    }


    /**
     * In the collapsed state every title is cleared, so each row shows only its icon.
     */
    private fun resetMenusText() {
        menu_home_text_view.text = ""
        menu_movies_text_view.text = ""
        menu_series_text_view.text = ""
        menu_upcoming_text_view.text = ""
        menu_tv_text_view.text = ""
        menu_search_text_view.text = ""
        menu_favorite_text_view.text = ""
        menu_setting_text_view.text = ""
        menu_notification_text_view.text = ""
    }

    private fun setMenusText() {
        // Titles are read by position 0 to 8 in the order home, movies, series, upcoming, tv,
        // search, favorite, setting, notification. R.array.leftMenu needs at least nine entries in
        // that order, or expanding the menu throws ArrayIndexOutOfBoundsException.
        menu_home_text_view.text = menuTitles[0]
        menu_movies_text_view.text = menuTitles[1]
        menu_series_text_view.text = menuTitles[2]
        menu_upcoming_text_view.text = menuTitles[3]
        menu_tv_text_view.text = menuTitles[4]
        menu_search_text_view.text = menuTitles[5]
        menu_favorite_text_view.text = menuTitles[6]
        menu_setting_text_view.text = menuTitles[7]
        menu_notification_text_view.text = menuTitles[8]
    }

    fun setupMenuExpandedUI() {
        val handler = Handler(Looper.getMainLooper())
        // Titles, focusability and the focus request are applied 100 ms after this call, on the
        // main thread. A setupMenuClosedUI call made within those 100 ms is followed by this
        // block, which leaves the menu showing titles and focusable.
        handler.postDelayed({
            setMenusText()
            changeMenuFocusStatus(true)
            focusCurrentSelectedMenu()
        }, 100)
    }

    fun setupMenuClosedUI() {
        // The titles are cleared first. Focus is then removed from every child, and the current
        // selection is highlighted.
        resetMenusText()
        changeMenuFocusStatus(false)
    }


    private fun changeMenuFocusStatus(status: Boolean) {
        Timber.d("Changemenu focus tatus to : $status")
        val count = childCount
        Timber.d("child count : $count")

        // Only the direct children of this LinearLayout are visited, meaning the views that
        // inflating menu_layout attached here. Nested panels are reached only through those
        // children.
        for (i in 0 until count) {
            val child = getChildAt(i)

            child.isFocusable = status
            child.isFocusableInTouchMode = status

            if (!status) {
                child.clearFocus()

                // This runs once for every child. Each run applies the same colors to the same
                // panel, so the result does not depend on the number of children.
                highlightCurrentSelectedMenu()
            } else {
                //reset childs
                child.setBackgroundColor(Color.TRANSPARENT)
                // The hover drawable replaces the transparent color set just before it, so each
                // child ends up with the drawable as its background.
                child.background =
                    ContextCompat.getDrawable(child.context, R.drawable.drawable_menu_hover)

                // In the expanded state the selected icon is tinted white. In the collapsed state
                // highlightCurrentSelectedMenu tints it primaryColor and gives its panel the light
                // blue background.
                changeMenuColor()
            }
        }
    }

    private fun changeMenuColor() {
        Timber.d("Change menu color ")


        when (currentSelected) {
            HOME_MENU -> {
                menu_home_image_view?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))

            }
            MOVIES_MENU -> {
                menu_movies_image_view?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))

            }
            SERIES_MENU -> {
                menu_series_image_view?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))

            }
            UPCOMING_MENU -> {
                menu_upcoming_image_view?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))

            }
            TV_MENU -> {
                menu_tv_image_view?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))

            }
            SEARCH_MENU -> {
                menu_search_image_view?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))
            }
            FAVORITE_MENU -> {
                menu_favorite_image_view?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))

            }
            SETTING_MENU -> {
                menu_setting_image_view?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))

            }
            NOTIFICATION_MENU -> {
                menu_notification_image_view?.imageTintList =
                    (ColorStateList.valueOf(getColor(context, R.color.white)))

            }
        }
    }

    /**
     * Only the new selection is highlighted here. Panels highlighted earlier keep their colors
     * unless changeFocusTo has already cleared them.
     */
    fun setupDefaultMenu(menuId: Int) {
        currentSelected = menuId
        leftMenusShown = false


        changeMenuFocusStatus(false)
    }


    interface MenuItemClickListener {
        fun menuItemClick(menuId: Int)
    }

    fun changeFocusTo(menuId: Int) {
        // All panels are cleared before the new id is stored and highlighted. Skipping the reset
        // would leave the previous panel highlighted together with the new one.
        resetMenus()

        currentSelected = menuId

        highlightCurrentSelectedMenu()
    }

    private fun resetMenus() {
        Timber.d("Reset menu")

        val defaultTint = ColorStateList.valueOf(getColor(context, R.color.white))

        menu_search_image_view?.imageTintList = defaultTint
        menu_search_panel.setBackgroundColor(Color.TRANSPARENT)

        menu_home_image_view?.imageTintList = defaultTint
        menu_home_panel.setBackgroundColor(Color.TRANSPARENT)

        menu_movies_image_view?.imageTintList = defaultTint
        menu_movies_panel.setBackgroundColor(Color.TRANSPARENT)

        menu_series_image_view?.imageTintList = defaultTint
        menu_series_panel.setBackgroundColor(Color.TRANSPARENT)

        menu_upcoming_image_view?.imageTintList = defaultTint
        menu_upcoming_panel.setBackgroundColor(Color.TRANSPARENT)

        menu_tv_image_view?.imageTintList = defaultTint
        menu_tv_panel.setBackgroundColor(Color.TRANSPARENT)

        menu_favorite_image_view?.imageTintList = defaultTint
        menu_favorite_panel.setBackgroundColor(Color.TRANSPARENT)

        menu_setting_image_view?.imageTintList = defaultTint
        menu_setting_panel.setBackgroundColor(Color.TRANSPARENT)

        menu_notification_image_view?.imageTintList = defaultTint
        menu_notification_panel.setBackgroundColor(Color.TRANSPARENT)
    }


    companion object {
        /**
         * These ids are the values that currentSelected holds and that are passed to
         * menuItemClick. Every when block in this class matches against them.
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
         * The animator must produce Int values, as ofInt does, or the cast in the update listener
         * throws ClassCastException. Each call adds one more update listener to the animator that
         * is passed in.
         */
        fun animateView(view: View, valueAnimator: ValueAnimator) {
            valueAnimator.addUpdateListener { animation ->
                val layoutParams = view.layoutParams
                val animatedValue = animation.animatedValue as Int
                // The view's width is set to the animated value on every frame, so the width is
                // written in pixels.
                layoutParams.width = animatedValue
                view.requestLayout()
            }
            valueAnimator.interpolator = AccelerateInterpolator()
            valueAnimator.duration = 100.toLong()
            valueAnimator.start()
        }
    }


}
