/*
 * Binds leanback account package cards: each PackageRegistered item becomes a card showing its
 * name, title and expiry date, and the string "notpackage" becomes a card inviting the user to
 * subscribe. Depending on tier and status, clicking a card either opens the package purchase
 * screen through NavigateHelper or shows a detail dialog on the owning fragment's child fragment
 * manager. Focus changes repaint the card's rounded borders through ViewUtil. Card creation passes
 * the parent's context to the view holder through a shared companion field that holds a value only
 * for the duration of onCreateViewHolder.
 */
package com.misazo.setting.tv.presenter

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import androidx.leanback.widget.Presenter
import com.misazo.activity.tv.customui.AccountPackageImageCardView
import com.misazo.data.config.util.AppLanguage
import com.misazo.data.profile.data.model.PackageRegistered
import com.misazo.setting.R
import com.misazo.setting.tv.TVSettingAccountInfoFragment
import com.misazo.ui.util.NavigateHelper
import com.misazo.ui.util.ViewUtil
import com.misazo.ui.util.datetime.DateTimeUtils
import com.misazo.ui.xml.TVAccountPackageDetailFragment
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class AccountPackagePosterCardPresenter(
    var tvSettingFragment: TVSettingAccountInfoFragment,
    var activity: Activity,
    var context: Context,
    var width: Int,
    var height: Int
) :
    Presenter() {

    /**
     * The holder's init block reads mContext, so the field must be set before the holder is built;
     * it is cleared right after, because the companion field is shared by all presenter instances.
     */
    override fun onCreateViewHolder(parent: ViewGroup): AccountPackageViewHolder {
        mContext = parent.context

        val cardView = AccountPackageImageCardView(mContext!!)
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true

        val holder = AccountPackageViewHolder(cardView)
        mContext = null
        return holder
    }

    /**
     * Looked up lazily from Koin with this presenter's class as parameter, so resolution happens
     * on the first "buy" click.
     */
    private val navigateHelper: NavigateHelper by lazy {
        KoinJavaComponent.getKoin().get<NavigateHelper>(
            parameters = { parametersOf(AccountPackagePosterCardPresenter::class.java) }
        )
    }

    /**
     * "buy" opens the package screen with -1 as its argument; "description" shows
     * TVAccountPackageDetailFragment for packageRegister, which must then be non-null; any other
     * type only logs.
     */
    private fun onAccountPackageItemSelected(type: String, packageRegister: PackageRegistered? = null) {
        Timber.d("onAccountPackageItemSelected type : $type")
        if (type == "buy") {
            navigateHelper.navigateToTVPackage(activity, -1)
        } else if (type == "description") {
            TVAccountPackageDetailFragment(activity, packageRegister!!).show(
                tvSettingFragment.childFragmentManager,
                "TVAccountPackageDetailFragment"
            )
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        Timber.d("Handle on sport item : $item")
        // The Noto Sans font is loaded on every bind and applied below to the four text views of a
        // package card.
        val lightFontFamily = ResourcesCompat.getFont(activity, R.font.notosans)

        if (item is PackageRegistered) {
            val profilePackageRegistered = item as PackageRegistered

            val container = viewHolder as AccountPackageViewHolder
            container.profilePackageRegistered = profilePackageRegistered
            container.cardView.packageTitleTextView.visibility = View.VISIBLE
            container.cardView.packageExpireTextView.visibility = View.VISIBLE

            container.cardView.packageNameTextView.typeface = lightFontFamily
            container.cardView.packageTitleTextView.typeface = lightFontFamily
            container.cardView.packageExpireTextView.typeface = lightFontFamily
            container.cardView.packageAutoButton.typeface = lightFontFamily

            // Uses the same arguments the focus listener uses when focus is lost, so a recycled
            // card starts in its unfocused button style.
            ViewUtil.setStrokeRadiusForView(
                container.cardView.packageAutoButton,
                activity,
                8f,
                R.color.clear,
                R.color.gray_6B6B6B,
                2
            )

            val layoutParams = FrameLayout.LayoutParams(width, height)
            layoutParams.leftMargin = 0
            layoutParams.topMargin = 0
            layoutParams.rightMargin = 0
            layoutParams.bottomMargin = 0
            container.cardView.setPadding(0, 0, 0, 0)

            // When packageElement is null only the click listener is removed; the texts are not
            // rewritten here.
            if (profilePackageRegistered.packageElement != null) {
                var packageName = profilePackageRegistered.packageElement?.name ?: ""
                container.cardView.packageNameTextView.text = packageName
                val tempName = packageName
                // Shorten the name to fit on the first line with a trailing ellipsis
                container.cardView.packageNameTextView.post(Runnable {
                    if (container.cardView.packageNameTextView.lineCount > 1) {
                        try {
                            packageName =
                                tempName.substring(
                                    0,
                                    container.cardView.packageNameTextView.layout.getLineVisibleEnd(
                                        1 - 1
                                    ) - " ...".length
                                ) + " ..."
                            container.cardView.packageNameTextView.text = packageName
                        } catch (e: Exception) {
                            Timber.d("packageName : ${e.localizedMessage}")
                        }
                    }
                })
                container.cardView.packageTitleTextView.text =
                    profilePackageRegistered.packageElement?.displayTitle ?: ""
                // Expiry reads as the end-package label, a colon, then expiresAt formatted for the
                // device language with " - " replaced by a single space; a null expiresAt leaves
                // the part after the colon empty.
                container.cardView.packageExpireTextView.text = activity.getString(R.string.end_package) + " : " + "${profilePackageRegistered.expiresAt?.let {
                    DateTimeUtils.convertToDisplayDateTime(it,
                        AppLanguage.getDeviceLanguage())
                }?.replace(" - ", " ") ?: ""}"

                // Exact, case-sensitive match on "STARTER": such cards offer an upgrade, and
                // clicking goes to the purchase screen.
                if (profilePackageRegistered.tier.equals("STARTER", ignoreCase = false)) {
                    container.cardView.packageAutoButton.text =
                        activity.getString(R.string.upgrade)

                    ViewUtil.setStrokeRadiusForView(
                        container.cardView.packageLinearLayout,
                        activity,
                        8f,
                        R.color.gray_333333,
                        R.color.orangeWarning,
                        2
                    )

                    container.cardView.setOnClickListener {
                        onAccountPackageItemSelected(
                            "buy",
                            item as PackageRegistered
                        )
                    }
                } else {
                    // A null isExpired or isCanceled counts as true here, so a package with
                    // unknown status is shown as needing purchase; only a package known to be
                    // neither expired nor canceled gets the detail action.
                    if (profilePackageRegistered.isExpired != false || profilePackageRegistered.isCanceled != false) {
                        container.cardView.packageAutoButton.text =
                            activity.getString(R.string.subscribe_buy_package)

                        ViewUtil.setStrokeRadiusForView(
                            container.cardView.packageLinearLayout,
                            activity,
                            8f,
                            R.color.gray_333333,
                            R.color.orangeWarning,
                            2
                        )
                        container.cardView.setOnClickListener {
                            onAccountPackageItemSelected(
                                "buy",
                                item as PackageRegistered
                            )
                        }
                    } else {
                        container.cardView.setOnClickListener {
                            onAccountPackageItemSelected(
                                "description",
                                item as PackageRegistered
                            )
                        }
                        container.cardView.packageAutoButton.text =
                            activity.getString(R.string.detail)
                    }
                }
            } else {
                container.cardView.setOnClickListener(null)
            }
            // On focus the button and outline take their highlighted colors; on focus loss the
            // outline is painted with clear and 0, replacing the warning outline drawn above for
            // starter, expired or canceled cards.
            container.cardView.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    Timber.d("focus on ")
                    ViewUtil.setStrokeRadiusForView(
                        viewHolder.cardView.packageAutoButton,
                        activity,
                        8f,
                        R.color.orange_EB3606,
                        R.color.white,
                        1
                    )
                    ViewUtil.setStrokeRadiusForView(
                        viewHolder.cardView.packageLinearLayout,
                        activity,
                        8f,
                        R.color.gray_333333,
                        R.color.orangeWarning,
                        2
                    )
                } else {
                    ViewUtil.setStrokeRadiusForView(
                        viewHolder.cardView.packageAutoButton,
                        activity,
                        8f,
                        R.color.clear,
                        R.color.gray_6B6B6B,
                        2
                    )
                    ViewUtil.setStrokeRadiusForView(
                        viewHolder.cardView.packageLinearLayout,
                        activity,
                        8f,
                        R.color.gray_333333,
                        R.color.clear,
                        0
                    )
                }
            }
        } else if (item is String) {
            val mode = item as String

            val container = viewHolder as AccountPackageViewHolder
            container.mode = mode

            container.cardView.setPadding(0, 0, 0, 0)

            // Only "notpackage" is handled: the card hides title and expiry, shows the subscribe
            // text and leads to the purchase screen when clicked.
            if (mode == "notpackage") {
                container.cardView.packageTitleTextView.visibility = View.GONE
                container.cardView.packageExpireTextView.visibility = View.GONE
                container.cardView.packageNameTextView.text =
                    activity.getString(R.string.subscribe_to_content)

                ViewUtil.setStrokeRadiusForView(
                    container.cardView.packageAutoButton,
                    activity,
                    8f,
                    R.color.clear,
                    R.color.gray_6B6B6B,
                    2
                )
                container.cardView.setOnClickListener {
                    onAccountPackageItemSelected(
                        "buy"
                    )
                }
                // Unlike the package cards, this focus listener repaints only the button; the
                // outline is left untouched for this mode.
                container.cardView.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        Timber.d("focus on ")
                        ViewUtil.setStrokeRadiusForView(
                            viewHolder.cardView.packageAutoButton,
                            activity,
                            8f,
                            R.color.orange_EB3606,
                            R.color.white,
                            1
                        )
                    } else {
                        ViewUtil.setStrokeRadiusForView(
                            viewHolder.cardView.packageAutoButton,
                            activity,
                            8f,
                            R.color.clear,
                            R.color.gray_6B6B6B,
                            2
                        )
                    }
                }
            }
        }
    }

    /**
     * Only delegates to the leanback Presenter; the cards set their own listeners in
     * onBindViewHolder.
     */
    override fun setOnClickListener(holder: ViewHolder, listener: View.OnClickListener) {
        super.setOnClickListener(holder, listener)
    }

    /**
     * Nothing is released on unbind; listeners and texts stay on the view until the next bind
     * overwrites them.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {

    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {

    }

    /**
     * Wraps an AccountPackageImageCardView and records the bound item or mode string.
     */
    class AccountPackageViewHolder(view: View) : ViewHolder(view) {
        val cardView: AccountPackageImageCardView
        val defaultCardImage: Drawable
        var profilePackageRegistered: PackageRegistered? = null
        var mode: String? = null

        /**
         * The cast fails unless the view is an AccountPackageImageCardView, and mContext!! throws
         * unless onCreateViewHolder set it first.
         */
        init {
            cardView = view as AccountPackageImageCardView
            defaultCardImage =
                mContext!!.resources.getDrawable(R.drawable.tv_splash)
        }
    }

    companion object {

        /**
         * Shared by every presenter instance; non-null only while onCreateViewHolder builds a
         * holder.
         */
        private var mContext: Context? = null
    }

}
