/*
 * Runs the Android TV screen that lists purchasable packages and takes the user through buying one
 * with Google Play billing. Each resume reloads the list from MonoMaxAPI into a single leanback
 * row, and PackagePresenter reports the chosen card back through onPackageSelected. A selection
 * triggers a profile check, then GMSIAPHandler starts the purchase. A successful purchase is
 * posted to the backend, then acknowledged, and the user is moved to TVPackageResultActivity. The
 * selection fields and mRetryPurchase carry state between these asynchronous callbacks. Restoring
 * purchases goes through a separate handler with its own delegate, so it never touches the
 * purchase callbacks of this activity.
 */
package com.misazo.activity.tv.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.VerticalGridView
import com.android.billingclient.api.Purchase
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.PackageElement
import com.misazo.activity.api.model.ProfileElement
import com.misazo.activity.api.model.PurchasedSuccessResponse
import com.misazo.activity.iap.GMSIAPHandler
import com.misazo.activity.iap.GMSIAPHandlerDelegate
import com.misazo.activity.tv.presenter.PackagePresenter
import com.misazo.activity.tv.presenter.PackagePresenterDelegate
import com.misazo.activity.util.Utils
import com.misazo.activity.util.ViewUtil
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import java.math.BigDecimal
import java.util.Currency
import timber.log.Timber

class TVPackageActivity : FragmentActivity(), PackagePresenterDelegate,
    GMSIAPHandlerDelegate {

    companion object {
        /** The extras that callers open this screen and its result screen with. */
        const val kCategoryID = "kCategoryID"
        const val kMovieElementJson = "kMovieElementJson"
    }

    private lateinit var mVerticalGridView: VerticalGridView
    /**
     * Set together with mPackageElementToBuy in onPackageSelected; proceedToIAP reads the SKU, and
     * the purchase success callback later reads the package's price.
     */
    private var mSkuToBuy: String? = null
    private var mPackageElementToBuy: PackageElement? = null
    var mGMSIAPHandler: GMSIAPHandler? = null
    /**
     * Holds the Purchase from the last billing success; both the acknowledge after a successful
     * backend post and the retry dialog read their data from it.
     */
    private var mRetryPurchase: Purchase? = null
    private lateinit var mProgressView: LinearLayout
    private lateinit var mRestoreButton: Button
    private var mSelectedPackageElement: PackageElement? = null

    // facebook app event
    private lateinit var logger: AppEventsLogger

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_package)
        try {
            // If creating the logger throws, the lateinit stays unset; logAddToCartEvent checks
            // isInitialized, and the logPurchase call sits inside a try, so neither crashes.
            logger = AppEventsLogger.newLogger(this)
        } catch (e: Exception) {
            Timber.d("Failed while trying to init facebook logger")
        }
        mVerticalGridView = findViewById(R.id.tv_package_vertical_grid_view)
        // Lets child views draw outside their own bounds instead of being clipped to the grid.
        mVerticalGridView.clipChildren = false
        val f = ResourcesCompat.getFont(this, R.font.notosans)

        mRestoreButton = findViewById(R.id.tv_package_restore_button)
        mRestoreButton.setOnClickListener { onRestorePurchaseClicked() }
        mRestoreButton.typeface = f
        mProgressView = findViewById(R.id.progressView)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume, not just in onCreate, rebuilds the list each time the screen
        // comes back to the foreground, for example after the billing UI closes.
        loadPackageList()
    }

    private fun loadPackageList() {
        Timber.d("Loading package list")
        ViewUtil.showLoadingProgressViewForActivity(this)

        MonoMaxAPI.getInAppPackagesList(
            this,
            "androidtv",
            this::onLoadPackageListSuccess,
            this::onLoadPackageListFailed
        )
    }

    internal fun onLoadPackageListSuccess(packages: List<PackageElement>) {

        // The API answers asynchronously and may arrive after the activity has begun finishing, so
        // the view is left alone in that case.
        if (isFinishing) {
            return
        }

        ViewUtil.hideLoadingProgressViewForActivity(this)
        Timber.d("on load package list success")
        if (packages.isEmpty()) {
            Timber.d("Package list is empty")
            runOnUiThread {
                Toast.makeText(
                    this@TVPackageActivity,
                    R.string.profile_no_package,
                    Toast.LENGTH_LONG
                ).show()
            }
            return
        }

        // Every package goes into one ListRow, so the vertical grid shows a single horizontal row;
        // PackagePresenter gets this activity as its delegate, which routes card clicks to
        // onPackageSelected.
        val gridRowAdapter = ArrayObjectAdapter(ListRowPresenter())
        val gridAdapter = ArrayObjectAdapter(PackagePresenter(this))

        for (packageElement in packages) {
            gridAdapter.add(packageElement)
        }
        gridRowAdapter.add(ListRow(gridAdapter))
        val itemBridgeAdapter = ItemBridgeAdapter(gridRowAdapter)
        mVerticalGridView.adapter = itemBridgeAdapter

    }

    internal fun onLoadPackageListFailed(errorCode: Int, message: String) {

        if (isFinishing) {
            return
        }

        ViewUtil.hideLoadingProgressViewForActivity(this)
        Timber.d("on load package failed , code : $errorCode ,message : $message")
    }

    override fun onPackageSelected(packageElement: PackageElement) {
        Timber.d("package selected : " + packageElement.title)
        mSelectedPackageElement = packageElement
        mSkuToBuy = packageElement.androidtv_sku
        mPackageElementToBuy = packageElement
        Timber.d("sku to buy : $mSkuToBuy")

        // A null price is logged as 0.0, so an item with no price still produces an add-to-cart
        // event.
        logAddToCartEvent(packageElement.title, packageElement.androidtv_sku,
            packageElement.title, "thb", packageElement.price?.toDouble()?:0.toDouble())

        // The purchase does not start here; it waits for the profile check, which ends in either
        // proceedToIAP or notifyNotEligible.
        checkEligibleForIAP()
    }

    private fun showLoading() {
        mProgressView.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        mProgressView.visibility = View.GONE
    }

    private fun checkEligibleForIAP() {
        showLoading()

        MonoMaxAPI.getProfile(
            this,
            this::onProfileLoadSuccess,
            this::onProfileLoadFailed
        )

    }

    internal fun onProfileLoadSuccess(response: ProfileElement) {

        hideLoading()

        Timber.d("profile load : $response")

        // is_allow_iap is a nullable Boolean, so only an explicit true proceeds; false or null
        // shows the not-eligible dialog.
        if (response.is_allow_iap == true) {
            proceedToIAP()
        } else {
            notifyNotEligible()
        }
    }

    internal fun onProfileLoadFailed(code: Int, message: String) {
        hideLoading()
        Toast.makeText(this, R.string.mb_buy_package_failed_to_load_profile, Toast.LENGTH_SHORT)
            .show()

    }

    private fun proceedToIAP() {
        Timber.d("Proceeding to IAP")
        if (Utils.isGooglePlayServicesAvailable(this)) {
            Timber.d("Buying with google")
            // A new handler is created for each purchase and kept in mGMSIAPHandler, which the
            // acknowledge step uses later.
            mGMSIAPHandler = GMSIAPHandler(this, this)
            // A null SKU is passed on as an empty string rather than stopping the flow.
            mGMSIAPHandler!!.purchaseSKU(mSkuToBuy ?: "")
        } else {
            Timber.d("Buying with HMS")
        }
    }

    private fun notifyNotEligible() {
        // Skips showing the dialog once the activity is destroyed or finishing.
        if (isDestroyed || isFinishing) {
            return
        }

        Timber.d("Notify not eligible")

        AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
            .setTitle(R.string.mb_buy_package_cannot_proceed)
            .setMessage(R.string.mb_buy_package_you_already_have_package)
            .setNeutralButton(R.string.OK) { dialog, _ -> dialog.cancel() }.show()
    }

    override fun onGMSPurchaseSuccess(purchase: Purchase?) {
        // The purchase is stored before its fields are checked, so the retry dialog and the
        // acknowledge step can both reach it later.
        mRetryPurchase = purchase
        Toast.makeText(this@TVPackageActivity, "Purchase success", Toast.LENGTH_SHORT).show()
        Timber.d("purchase object : $purchase")
        Timber.d("order id : " + purchase?.orderId)
        Timber.d("purchase token : " + purchase?.purchaseToken)
        // Only the first SKU of the purchase is read; a purchase with several SKUs is posted under
        // the first one.
        Timber.d("sku : " + purchase?.skus?.get(0))

        val orderID = purchase?.orderId
        val purchaseToken = purchase?.purchaseToken
        val sku = purchase?.skus?.get(0)

        // If any of the order ID, token or SKU is missing, nothing is posted and the user sees the
        // generic failure toast.
        if (orderID == null || purchaseToken == null || sku == null) {
            Timber.d("order id = $orderID , purchase Token = $purchaseToken , sku = $sku")
            onGMSPurchaseFailed()
        } else {
            postPurchaseGoogle(orderID, purchaseToken, sku)
        }

        // This analytics step runs whether or not the backend post was started; for example, a
        // package price of 99 is logged as BigDecimal 99.0 in THB, and a missing package or price
        // is logged as 0.
        try {
            val price = mPackageElementToBuy?.price ?: 0
            val bd = BigDecimal.valueOf(price.toDouble())
            Timber.d("Logging purchase to fb, price : $bd")
            logger.logPurchase(bd, Currency.getInstance("THB"))
        } catch (e: Exception) {
            Timber.d("log failed while trying to log purchase to facebook")
        }
    }

    override fun onGMSPurchaseUserCanceled() {
    }

    override fun onGMSPurchaseFailed() {
        Toast.makeText(this@TVPackageActivity, R.string.purchase_failed_try_again, Toast.LENGTH_SHORT).show()
    }

    override fun onGMSPurchasePending(purchase: Purchase?) {
        Toast.makeText(this@TVPackageActivity, R.string.purchase_pending, Toast.LENGTH_SHORT).show()
    }

    private fun postPurchaseGoogle(orderID: String, purchaseToken: String, sku: String) {
        Timber.d(
            "Posting purchased google , order id : $orderID, purchase token ; $purchaseToken, sku : $sku"
        )
        // The loading overlay stays up until one of the two backend callbacks hides it.
        showLoading()
        MonoMaxAPI.postPurchasedSuccessGoogle(
            this,
            orderID,
            applicationContext.packageName,
            sku,
            purchaseToken,
            this::onPostPurchaseGoogleSuccess,
            this::onPostPurchaseGoogleFailed
        )
    }

    internal fun onPostPurchaseGoogleSuccess(response: PurchasedSuccessResponse) {
        hideLoading()
        Timber.d("on post purchase google success : $response")
        Timber.d("Sending acknowledge")

        // The acknowledge is sent only after the backend has accepted the purchase; any exception
        // here is logged, and the user still goes to the success page.
        try {
            Timber.d("Sending acknowledge ")
            mGMSIAPHandler?.sendSubscriptionAcknowledge(mRetryPurchase!!)
            Timber.d("acknowledge sended")
        } catch (e: java.lang.Exception) {
            Timber.e("Send acknowledge failed!!!! , " + e.message)
        }

        gotoSuccessPage()
    }

    internal fun onPostPurchaseGoogleFailed(errorCode: Int, message: String) {
        hideLoading()
        if (isFinishing) {
            return
        }

        // Maps the backend status to a message; for example, 409 shows the duplicate-order text,
        // 429 shows already-purchased, and 500 falls through to the generic text.
        val messageResId = when (errorCode) {
            409 -> R.string.purchase_duplicate_order_id
            429 -> R.string.purchase_already_purchased
            else -> R.string.purchase_failed_try_again
        }

        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show()

        // Only the generic failure offers a retry, because duplicates and already-purchased orders
        // would fail the same way again.
        if (messageResId == R.string.purchase_failed_try_again) {
            showRetryPostPurchase()
        }
    }

    private fun showRetryPostPurchase() {
        if (mRetryPurchase == null) {
            Timber.d("Retry purchase is null ,can't retry ")
            return
        }

        if (isFinishing) {
            Timber.d("Activity is gone , don't retry")
            return
        }

        // The retry button rebuilds the order ID, token and first SKU from mRetryPurchase and
        // repeats postPurchaseGoogle, which shows the loading overlay again and can bring this
        // dialog back on another failure.
        runOnUiThread {
            AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(R.string.mb_buy_package_cannot_proceed)
                .setMessage(R.string.purchase_failed_try_again)
                .setPositiveButton(R.string.try_again) { _, _ ->
                    val orderID = mRetryPurchase!!.orderId!!
                    val purchaseToken = mRetryPurchase!!.purchaseToken!!
                    val sku = mRetryPurchase!!.skus[0]!!

                    postPurchaseGoogle(orderID, purchaseToken, sku)
                }
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.cancel()
                }
                .show()
        }
    }

    private fun gotoSuccessPage() {
        val intent = Intent(this, TVPackageResultActivity::class.java)
        // Finishing first removes this screen from the back stack, so pressing back on the result
        // screen does not return to the package list.
        finish()
        startActivity(intent)
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Sends an event `fb_mobile_add_to_cart` with the following parameters:
     *  - `fb_content` - contentData
     *  - `fb_content_id` - contentId
     *  - `fb_content_type` - contentType
     *  - `fb_currency` - currency
     *
     * @param contentData description of the product being added
     * @param contentId id of the product being added
     * @param contentType the type of content being added
     * @param currency currency for the item price
     * @param price price of the item
     */
    fun logAddToCartEvent(
        contentData: String?,
        contentId: String?, contentType: String?, currency: String, price: Double
    ) {
        
        // Drops the event silently when the logger could not be created in onCreate.
        if (!::logger.isInitialized) return
        val bundle = Bundle()
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData)
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId)
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType)
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
        logger.logEvent(
            AppEventsConstants.EVENT_NAME_ADDED_TO_CART, price,
            bundle
        )
    }

    // region restore purchase logic
    private fun onRestorePurchaseClicked() {
        Timber.d("On restore purchase clicked")
        restorePurchase()
    }

    private fun restorePurchase() {
        Timber.d("Restore purchase")

        // This local handler is not stored in mGMSIAPHandler, so restore results come only to this
        // anonymous delegate.
        val handler = GMSIAPHandler(this@TVPackageActivity, object : GMSIAPHandlerDelegate {
            override fun onGMSPurchaseSuccess(purchase: Purchase?) {
                // A null purchase is ignored; otherwise the order ID, token and first SKU are read
                // with non-null assertions before posting.
                purchase ?: return
                Timber.d("Restore success for : $purchase")

                val orderID = purchase.orderId!!
                val purchaseToken = purchase.purchaseToken!!
                val sku = purchase.skus[0]!!

                // Each restored purchase is posted to the same backend endpoint as a new purchase;
                // backend errors are ignored without any message to the user.
                MonoMaxAPI.postPurchasedSuccessGoogle(
                    this@TVPackageActivity,
                    orderID,
                    applicationContext.packageName,
                    sku,
                    purchaseToken,
                    {
                        Timber.d("Post purchase google success")
                        // The acknowledge goes through mGMSIAPHandler, so it is only sent if a
                        // purchase was started earlier in this activity.
                        mGMSIAPHandler?.sendSubscriptionAcknowledge(purchase)
                    },
                    { _, _ -> /* no op*/ }
                )
            }

            override fun onGMSPurchaseUserCanceled() {
                Timber.d("user canceled")
            }

            override fun onGMSPurchaseFailed() {
                Timber.d("restore failed for")
            }

            override fun onGMSPurchasePending(purchase: Purchase?) {
                Timber.d("Pending")
            }

            // Reports the overall restore result after the purchase callbacks; no dialog is shown
            // if the activity is finishing.
            override fun onGMSRestoreSuccess() {
                Timber.d("Restore success")
                if (isFinishing) {
                    return
                }

                AlertDialog.Builder(
                    this@TVPackageActivity,
                    android.R.style.Theme_Material_Light_Dialog_Alert
                )
                    .setTitle(R.string.restore_purchase_success)
                    .setMessage(R.string.check_profile_for_info)
                    .setNeutralButton(R.string.OK) { dialog, _ ->
                        dialog.cancel()
                    }.show()
            }

            // Shown when the handler finds nothing to restore; like the success dialog, it is
            // skipped once the activity is finishing.
            override fun onGMSRestoreNotFound() {
                Timber.d("Restore nto found")
                if (isFinishing) {
                    return
                }

                AlertDialog.Builder(
                    this@TVPackageActivity,
                    android.R.style.Theme_Material_Light_Dialog_Alert
                )
                    .setTitle(R.string.restore_purchase_not_found)
                    .setMessage(R.string.restore_purchase_not_found_more_info)
                    .setNeutralButton(R.string.OK) { dialog, _ ->
                        dialog.cancel()
                    }.show()
            }
        })

        handler.restorePurchase(true)
    }
}
