/*
 * Shows the in-app subscription packages the store offers and runs the purchase flow from package
 * choice through server confirmation. On the first resume the profile loads, and then the package
 * list loads whether or not the profile call succeeded. The list is split by device count into two
 * tabs, each backed by its own adapter. Choosing a package asks the server whether the purchase is
 * allowed, then starts either a new purchase through GMSIAPHandler or a plan change through
 * GMSIAPChangeHandler. A successful new purchase is posted to the server and acknowledged, with a
 * retry dialog for server failures; a separate handler restores earlier purchases.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.billingclient.api.Purchase
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.PackageElement
import com.misazo.activity.api.model.ProfileElement
import com.misazo.activity.api.model.PurchasedSuccessResponse
import com.misazo.activity.api.model.VerifyPrePurchaseData
import com.misazo.activity.iap.GMSIAPChangeHandler
import com.misazo.activity.iap.GMSIAPChangeHandlerDelegate
import com.misazo.activity.iap.GMSIAPHandler
import com.misazo.activity.iap.GMSIAPHandlerDelegate
import com.misazo.activity.mobile.ui.adapter.MBBuyPackageAdapter
import com.misazo.activity.mobile.ui.adapter.MBBuyPackageAdapterDelegate
import com.misazo.activity.util.LegalUtil
import com.misazo.activity.util.Utils
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger

import java.math.BigDecimal
import java.util.Currency

import timber.log.Timber

/**
 * Acts as the adapter's selection delegate and as delegate for both billing handlers, so package
 * taps, purchase results and plan-change results all arrive as callbacks on this activity.
 */
class MBBuyPackageActivity : AppCompatActivity(), MBBuyPackageAdapterDelegate, GMSIAPHandlerDelegate, GMSIAPChangeHandlerDelegate {

    private lateinit var mToolbar : Toolbar
    private lateinit var mSwipeRefreshLayout : SwipeRefreshLayout
    private lateinit var mRecyclerView : RecyclerView
    private lateinit var mTermAndConditionTextView : TextView
    private lateinit var mOpenTermOfUseButton : Button
    private lateinit var mOpenPrivacyPolicyButton : Button
    /**
     * Store SKU for the chosen package, taken from android_sku when Google Play services are
     * available and from hms_sku otherwise; an empty string is sent wherever it is still null.
     */
    private var mSkuToBuy: String? = null
    private lateinit var mProgressView: LinearLayout
    /**
     * Created on the first new purchase and reused afterwards; it also acknowledges purchases once
     * the server accepts them, and its connection is cleared in onDestroy.
     */
    internal var  mGMSIAPHandler: GMSIAPHandler? = null
    /**
     * Last purchase reported by the purchase handler, kept so a failed server post can be retried
     * and the purchase acknowledged after the post succeeds.
     */
    private var mRetryPurchase: Purchase? = null
    /**
     * Derived from the profile and handed to every adapter; it stays false until a profile load
     * succeeds, and remains false if the profile call fails.
     */
    private var mHasExistingActivePackage = false;
    private lateinit var mTab1DeviceButton : LinearLayout
    private lateinit var mTab1DeviceTitleTextView : TextView
    private lateinit var mTab3DeviceButton : LinearLayout
    private lateinit var mTab3DeviceTitleTextView : TextView
    private lateinit var mPackageBox : LinearLayout
    /**
     * Holds the same element as mSelectedPackageElement; its price is the value logged when a
     * purchase succeeds.
     */
    private var mPackageElementToBuy: PackageElement? = null
    private var mPackageList: List<PackageElement>? = null
    /**
     * Packages whose devices value is exactly 1.
     */
    private var mPackageList1: MutableList<PackageElement>? = null
    /**
     * Every other package, including any with devices set to null or to a count other than 1 or 3.
     */
    private var mPackageList3: MutableList<PackageElement>? = null
    private var mSelectedPackageElement : PackageElement? = null
    /**
     * Assigned in onCreate inside a try block, so it stays uninitialised if creating the logger
     * throws.
     */
    private lateinit var logger: AppEventsLogger
    private lateinit var mRestorePurchaseButton : Button
    private var mGMSIAPChangeHandler: GMSIAPChangeHandler? = null
    /**
     * Makes onResume load data only the first time; later reloads come from the swipe-to-refresh
     * gesture.
     */
    private var isLoadOnce = false
    private lateinit var mExistingPackageLayout : LinearLayout
    private lateinit var mExistingPackageUsernameTextView : TextView
    private lateinit var mExistingPackagePackageNameTextView : TextView
    private lateinit var mExistingPackageExpiredDateTextView : TextView
    val TAG : String = "MBBuyPackageActivity"


    /**
     * The layout must be inflated before setupUI, since every view lookup there depends on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_buy_package)
        try {
            // A failure to create the logger is caught and logged so the screen is still built.
            logger = AppEventsLogger.newLogger(this)
        } catch (e:Exception){
            Timber.d("Failed while trying to init facebook logger")
        }
        setupUI()
    }
    /**
     * Binds views and wires listeners only; no data is requested here, because loading starts from
     * onResume.
     */
    private fun setupUI(){
        mToolbar = findViewById(R.id.mb_buy_package_tool_bar)
        setSupportActionBar(mToolbar)
        title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mSwipeRefreshLayout = findViewById(R.id.mb_buy_package_swipe_refresh_layout)
        // Refreshing reloads the profile, and the profile callbacks then reload the package list,
        // so the whole chain runs again.
        mSwipeRefreshLayout.setOnRefreshListener { loadProfile() }

        mRecyclerView = findViewById(R.id.mb_buy_package_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mTermAndConditionTextView = findViewById(R.id.mb_buy_package_term_and_condition_text_view)
        mOpenTermOfUseButton = findViewById(R.id.mb_buy_package_term_of_use_button)
        mOpenTermOfUseButton.setOnClickListener {
            LegalUtil.openTermAndConditionFromActivity(this)
        }

        mOpenPrivacyPolicyButton = findViewById(R.id.mb_buy_package_privacy_policy_button)
        mOpenPrivacyPolicyButton.setOnClickListener {
            LegalUtil.openPrivacyPolicyFromActivity(this)
        }
        mProgressView = findViewById(R.id.progressView)

        mRestorePurchaseButton = findViewById(R.id.mb_buy_package_restore_button)
        mRestorePurchaseButton.setOnClickListener {
            onRestorePurchaseClicked()
        }

        mTab1DeviceButton = findViewById(R.id.mb_buy_package_tab_1_device_button)
        mTab1DeviceButton.setOnClickListener {
            show1DeviceTab()
        }
        mTab1DeviceTitleTextView = findViewById(R.id.mb_buy_package_tab_1_title_text_view)

        mTab3DeviceButton = findViewById(R.id.mb_buy_package_tab_3_device_button)
        mTab3DeviceButton.setOnClickListener {
            show3DeviceTab()
        }
        mTab3DeviceTitleTextView = findViewById(R.id.mb_buy_package_tab_3_title_text_view)
        mPackageBox = findViewById(R.id.mb_buy_package_outer_layout)
        // Clips the box's children to the view's outline, so content stays inside its background
        // shape.
        mPackageBox.clipToOutline = true

        mExistingPackageLayout = findViewById(R.id.mb_buy_package_existing_package_layout)
        // Tapping the current-package card opens the account detail screen.
        mExistingPackageLayout.setOnClickListener {
            openAccountMenu()
        }
        mExistingPackageUsernameTextView  = findViewById(R.id.mb_buy_package_username_text_view)
        mExistingPackagePackageNameTextView  = findViewById(R.id.mb_buy_package_package_name_text_view)
        mExistingPackageExpiredDateTextView  = findViewById(R.id.mb_buy_package_package_expired_date_text_view)
    }

    override fun onResume() {
        super.onResume()
        // The flag is set before the call, so a pause and resume while the request is still
        // running doesn't start a second load.
        if (!isLoadOnce) {
            isLoadOnce = true
            loadProfile()
        }
    }

    /**
     * Each billing connection is cleared with its exceptions swallowed, so super.onDestroy always
     * runs.
     */
    override fun onDestroy() {
        mGMSIAPChangeHandler?.let{
            try  {
                it.clearConnection()
            }catch(ex: Exception) {

            }
        }
        mGMSIAPHandler?.let{
            try  {
                it.clearConnection()
            }catch(ex: Exception) {

            }
        }
        super.onDestroy()
    }
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the custom exit animation replaces the default one.
        overridePendingTransition(R.anim.scale_up,R.anim.slide_out_exit)
    }

    //MARK: IAP Utils
    private fun getIAPChannel(): String{
        // Returns "hms" only when Google Play services are missing and HMS is present; in both
        // other cases it returns "android".
        if (Utils.isGooglePlayServicesAvailable(this)){
            return "android"
        }else if (Utils.isHMSAvailable(this)){
            return "hms"
        }else{
            return "android"
        }
    }

    //MARK: Load Package
    private fun loadPackageList() {
        // Turns on the refresh spinner, and each of the two callbacks below turns it off again.
        Timber.d("Loading package list ")
        mSwipeRefreshLayout.isRefreshing = true

        // The channel from getIAPChannel decides which store's packages the server returns.
        MonoMaxAPI.getInAppPackagesList(this,
                this.getIAPChannel(),
                this::onLoadPackageListSuccess,
                this::onLoadPackageListFailed)
    }
    internal fun onLoadPackageListSuccess(packageList : List<PackageElement>){
        mSwipeRefreshLayout.isRefreshing = false
        Timber.d("load package success : $packageList")
        // Splitting also chooses and fills the visible tab, so the list shown reflects the newest
        // response.
        splitPackage(packageList)
    }
    internal fun onLoadPackageListFailed(code :Int , message : String){
        mSwipeRefreshLayout.isRefreshing = false
        // Shows the server's code and message directly and leaves the previous lists in place.
        Toast.makeText(this ,"Load package failed , code : $code,message : $message",Toast.LENGTH_SHORT).show()
    }

    /**
     * Called by the adapter when a package is tapped; it records the choice, logs an add-to-cart
     * event, and then asks the server whether the purchase may go ahead.
     */
    override fun onPackageSelected(packageElement: PackageElement) {
        mSelectedPackageElement = packageElement;
        mSkuToBuy = if (Utils.isGooglePlayServicesAvailable(this)) packageElement.android_sku else packageElement.hms_sku
        mPackageElementToBuy = packageElement
        Timber.d("sku to buy : $mSkuToBuy")
        // Currency is fixed to "thb" and a null price is logged as 0.0; for example, a price of
        // 199 is logged as 199.0, with the title used both as content and as content type.
        logAddToCartEvent(packageElement.title,packageElement.android_sku,packageElement.title,"thb",(packageElement.price ?: 0).toDouble() )
        this.verifyPrePurchase()
    }

    /**
     * Rebuilds both lists on every load. For example, devices values 1, 3 and null give one
     * package in mPackageList1 and two in mPackageList3.
     */
    private fun splitPackage(packageList : List<PackageElement>){
        mPackageList = packageList
        mPackageList1 =  mutableListOf()
        mPackageList3 =  mutableListOf()

        packageList.forEach {
            if (it.devices == 1){
                mPackageList1?.add(it)
            }else{
                mPackageList3?.add(it)
            }
        }
        // Opens the multi-device tab when there are no single-device packages; otherwise the
        // single-device tab is shown first.
        if (mPackageList1.isNullOrEmpty()){
            show3DeviceTab()
        }else{
            show1DeviceTab()
        }
    }
    //MARK: Post Package

    private fun showLoading(){
        mProgressView.visibility = View.VISIBLE
    }
    private fun hideLoading(){
        mProgressView.visibility = View.GONE
    }
    /**
     * Shows the progress overlay before the call; both callbacks hide it.
     */
    private fun verifyPrePurchase() {
        Timber.d("Verifying prepurchase ")
        showLoading()
        // Sends the channel string "android" and the chosen SKU, using an empty string if no SKU
        // is set.
        MonoMaxAPI.verifyPrePurchase(this,
                "android",
                mSkuToBuy ?: "",
                this::onVerifyPrePurchaseSuccess,
                this::onVerifyPrePurchaseFailed)
    }

    /**
     * Chooses the purchase path from the server's answer: a new purchase, a plan change or a
     * dialog explaining why the purchase can't go ahead.
     */
    internal fun onVerifyPrePurchaseSuccess(verifyPrePurchaseData: VerifyPrePurchaseData){
        Timber.d("verify prepurchase success : $verifyPrePurchaseData")
        hideLoading()
        val allow = verifyPrePurchaseData.allow;
        val mode = verifyPrePurchaseData.mode;
        val buyingSku = verifyPrePurchaseData.buying_sku;
        val currentSku = verifyPrePurchaseData.current_sku;
        val currentPurchaseToken = verifyPrePurchaseData.current_purchase_token;

        // Compared with true, so a null allow is treated the same as a refusal.
        if (allow == true){
            Timber.d("purchase allowed")
            // Mode matching ignores case; a null mode matches none of the branches and ends in the
            // unknown-mode dialog.
            if (mode.equals("new_package",ignoreCase = true)){
                Timber.d("New Purchase mode")
                launchNewPurchaseIAP();
            }else if (mode.equals("IMMEDIATE_WITH_TIME_PRORATION",ignoreCase = true) || mode.equals("DEFERRED",ignoreCase = true)){
                Timber.d("Change package mode")
                // Any null field from the server becomes an empty string before it reaches the
                // change handler.
                launchChangePackageIAP(currentSku ?: "" , buyingSku ?: "",mode ?: "", currentPurchaseToken ?: "")
            }else{
                Timber.d("Unknown purchase mode")
                val unknownMode = getString(R.string.mb_buy_package_unknown_mode)
                this@MBBuyPackageActivity.notifyNotEligible(unknownMode)
            }
        }else{
            val reason = verifyPrePurchaseData.reason ?: ""
            // An empty or missing reason falls back to the generic load-failed text.
            val failedToProceedMoreInfo = if (reason.isNullOrEmpty()) getString(R.string.general_load_failed) else reason
            this@MBBuyPackageActivity.notifyNotEligible(failedToProceedMoreInfo)
        }
    }
    /**
     * Only hides the overlay, so the user sees no message for this failure.
     */
    internal fun onVerifyPrePurchaseFailed(code: Int,message: String){
        Timber.d("Verify prepurchase failed , code : $code, message : $message")
        hideLoading();
    }

    private fun launchNewPurchaseIAP(){
        Timber.d("Proceeding to new Purchase IAP")
        if (Utils.isGooglePlayServicesAvailable(this)){
            Timber.d("Buying with google")
            // The handler is built once, with this activity as both context and delegate, so
            // results come back through the onGMSPurchase callbacks.
            if (mGMSIAPHandler == null){
                mGMSIAPHandler = GMSIAPHandler(this,this)
            }
            mGMSIAPHandler?.purchaseSKU(mSkuToBuy ?: "")

        }else{
            Timber.d("Buying with HMS")
        }

    }
    private fun notifyNotEligible(message : String){
        // Skips the dialog when the activity is finishing or destroyed, because showing a dialog
        // on a window that is going away can throw.
        if (this.isDestroyed || this.isFinishing){
            return
        }
        Timber.d("Notify not eligible")
        AlertDialog.Builder(this)
                .setTitle(R.string.mb_buy_package_cannot_proceed)
                .setMessage(message)
                .setNeutralButton(R.string.OK) { dialog, _ ->
                    dialog.cancel()
                }
                .show()
    }

    /**
     * Builds the change handler once; it reports back through the onSubsChange callbacks.
     */
    private fun launchChangePackageIAP(currentSku: String,buyingSku: String,mode: String,currentPurchaseToken: String){
        Timber.d("launching change package , current sku : $currentSku , buyingSku : $buyingSku, mode : $mode , current purchase token : $currentPurchaseToken")
        if (mGMSIAPChangeHandler == null){
            mGMSIAPChangeHandler = GMSIAPChangeHandler(this,this)
        }
        mGMSIAPChangeHandler?.changeSubscription(currentSku,buyingSku,mode,currentPurchaseToken)
    }

    override fun onGMSRestoreSuccess() {
        super.onGMSRestoreSuccess()
    }

    override fun onGMSRestoreNotFound() {
        super.onGMSRestoreNotFound()
    }

    override fun onSubsChangeSuccess(purchase: Purchase?) {
        Timber.d("on change success : $purchase")
        // A plan change goes straight to the result page, with no server post from this activity.
        this.gotoSuccessPage()
    }

    override fun onSubsChangeFailed() {
        // Shows a toast only; the user can select the package again to retry.
        val errMessage = getString(R.string.purchase_failed_try_again)
        Toast.makeText(this ,errMessage, Toast.LENGTH_SHORT).show()
    }

    override fun onSubsChangeUserCanceled() {
        Timber.d("on change package user cancel")
    }

    override fun onSubsChangePending(purchase: Purchase?) {
        Timber.d("on change package user pending")
    }



    //MARK: GMS IAP Success Handler
    override fun onGMSPurchaseSuccess(purchase: Purchase?) {
        // The purchase is stored before any checks, so the retry dialog and the later
        // acknowledgement can both use it.
        this.mRetryPurchase = purchase
        Toast.makeText(this ,"Purchase success", Toast.LENGTH_SHORT).show()
        Timber.d("purchase object : $purchase")
        Timber.d("order id : ${purchase?.orderId}")
        Timber.d("purchase token : ${purchase?.purchaseToken}")
        Timber.d("sku : ${purchase?.skus?.get(0)}")
        val orderId = purchase?.orderId
        val purchaseToken  = purchase?.purchaseToken
        // Only the first SKU of the purchase is posted.
        val sku = purchase?.skus?.get(0)
        // If any of the three values is missing, the failure toast is shown and nothing is posted.
        if (orderId == null || purchaseToken == null || sku == null ){
            Timber.d("order id = $orderId , purchase Token = $purchaseToken , sku = $sku")
            this@MBBuyPackageActivity.onGMSPurchaseFailed()
        }else{
            this@MBBuyPackageActivity.postPurchaseGoogle(orderId,purchaseToken,sku)
        }
        // Purchase logging runs in both branches above, even when the post was skipped.
        try {
            // Uses the chosen package's price with null as 0; for example, a price of 99 becomes
            // BigDecimal 99.0, logged in THB.
            val numberPrice = BigDecimal.valueOf((mPackageElementToBuy?.price ?: 0).toDouble())
            Timber.d("Logging purchase to fb, price : $numberPrice")
            logger.logPurchase(numberPrice, Currency.getInstance("THB"))
        } catch (ex: Exception) {
            Timber.d("log failed while trying to log purchase to facebook")
        }
    }

    //MARK: GMS IAP Fail Handler
    override fun onGMSPurchaseFailed() {
        Toast.makeText(this,R.string.purchase_failed_try_again,Toast.LENGTH_SHORT).show()
    }
    //MARK: GMS IAP Pending Handler
    override fun onGMSPurchasePending(purchase: Purchase?) {
        Toast.makeText(this ,R.string.purchase_pending, Toast.LENGTH_SHORT).show()
    }

    //MARK: GMS IAP Cancel Handle
    override fun onGMSPurchaseUserCanceled() {
        // no-op
    }
    /**
     * Finishing before starting the result screen takes this activity off the back stack, so Back
     * from the result screen doesn't return here.
     */
    private fun gotoSuccessPage() {
        val intent = Intent(this@MBBuyPackageActivity, MBBuyPackageResultActivity::class.java)
        finish()
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_enter,R.anim.scale_down)
    }


    //MARK: POST PURCHASE Google
    private fun postPurchaseGoogle(orderID: String, purchaseToken: String, sku: String){
        Timber.d("Posting purchased google , order id : $orderID, purchase token ; $purchaseToken, sku : $sku")
        showLoading()
        // The app's own package name is sent with the order id, SKU and token.
        val packageName : String = applicationContext.packageName
        MonoMaxAPI.postPurchasedSuccessGoogle(this,
                orderID,
                packageName,
                sku,
                purchaseToken,
                this::onPostPurchaseGoogleSuccess,
                this::onPostPurchaseGoogleFailed)
    }
    /**
     * Acknowledges the purchase only after the server has accepted it; any exception, including a
     * missing stored purchase, is logged so the result page still opens.
     */
    internal fun onPostPurchaseGoogleSuccess(purchasesSuccessResponse: PurchasedSuccessResponse){
        hideLoading()
        Timber.d("on post purchase google success : $purchasesSuccessResponse")
        try{
            mGMSIAPHandler?.sendSubscriptionAcknowledge(this.mRetryPurchase!!)
        }catch (ex:Exception){
            Timber.e("Send acknowledge failed!!!! , ${ex.message}")
        }

        this@MBBuyPackageActivity.gotoSuccessPage()
    }
    internal fun onPostPurchaseGoogleFailed(code: Int,message: String){
        hideLoading()
        // Nothing is shown while the activity is finishing.
        if (this.isFinishing){
            return
        }

        // 409 means a duplicate order id and 429 means the package is already purchased; both show
        // a toast without offering a retry, while any other code also opens the retry dialog.
        when (code){
            409 ->{
                Toast.makeText(this@MBBuyPackageActivity,R.string.purchase_duplicate_order_id,Toast.LENGTH_SHORT).show()
            }
            429 ->{
                Toast.makeText(this@MBBuyPackageActivity,R.string.purchase_already_purchased,Toast.LENGTH_SHORT).show()
            }
            else ->{
                Toast.makeText(this@MBBuyPackageActivity,R.string.purchase_failed_try_again,Toast.LENGTH_SHORT).show()
                showRetryPostPurchase()
            }
        }
    }
    /**
     * Needs the stored purchase, because the retry posts that purchase's order id, token and first
     * SKU again.
     */
    private fun showRetryPostPurchase(){
        if (this.mRetryPurchase == null){
            Timber.d("Retry purchase is null ,can't retry ")
            return
        }
        if (this.isFinishing){
            Timber.d("Activity is gone , don't retry")
            return;
        }

        // Builds the dialog on the UI thread, whichever thread the failure callback ran on.
        runOnUiThread {
            AlertDialog.Builder(this@MBBuyPackageActivity)
                    .setTitle(R.string.mb_buy_package_cannot_proceed)
                    .setMessage(R.string.purchase_failed_try_again)
                    .setPositiveButton(R.string.try_again) { _, _ ->
                        this@MBBuyPackageActivity.postPurchaseGoogle(mRetryPurchase?.orderId!!,
                                mRetryPurchase?.purchaseToken!!,
                                mRetryPurchase?.skus?.get(0)!!
                        )

                    }
                    .setNegativeButton(R.string.cancel) { dialog, _ ->
                        dialog.cancel()
                    }
                    .show()
        }
    }
    /**
     * Sends the standard add-to-cart event with the price as the value to sum and the content
     * fields as parameters.
     */
    fun logAddToCartEvent(
            contentData: String?,
            contentId: String?,
            contentType: String?,
            currency: String?,
            price: Double )
    {
        val params = Bundle()
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData)
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId)
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType)
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, price, params)
    }

    private fun onRestorePurchaseClicked() {
        Timber.d("On restore purchase clicked")
        this.restorePurchase()
    }
        /**
         * Uses a new handler on each tap with its own anonymous delegate, so restore results never
         * reach the activity's new-purchase callbacks; the handler isn't stored in a field.
         */
        private fun restorePurchase() {
            Timber.d("Restore purchase")
            GMSIAPHandler(this@MBBuyPackageActivity, object : GMSIAPHandlerDelegate {

                // Each restored purchase is posted to the server in the same way as a new one; a
                // failed post is ignored and nothing is acknowledged for it.
                override fun onGMSPurchaseSuccess(purchase: Purchase?) {
                    if (purchase == null) {
                        return
                    }
                    Timber.d("Restore success for : $purchase")

                    val orderId = purchase.orderId
                    val purchaseToken = purchase.purchaseToken
                    val sku = purchase.skus[0]
                    val packageName : String = this@MBBuyPackageActivity.applicationContext.packageName

                    MonoMaxAPI.postPurchasedSuccessGoogle(
                            this@MBBuyPackageActivity,
                            orderId,
                            packageName,
                            sku,
                            purchaseToken,
                            { _: PurchasedSuccessResponse ->
                                Timber.d("Post purchase google success")
                                mGMSIAPHandler?.sendSubscriptionAcknowledge(purchase)
                            },
                            { _: Int, _: String -> })
                }

                override fun onGMSPurchaseFailed() {
                    Timber.d("restore failed for")
                }

                override fun onGMSPurchaseUserCanceled() {
                    Timber.d("user canceled")
                }

                override fun onGMSPurchasePending(purchase: Purchase?) {
                    Timber.d("Pending")
                }

                // Closing the dialog leaves the user on this screen, and the message points to the
                // profile for details.
                override fun onGMSRestoreSuccess() {
                    Timber.d("Restore success")
                    if (this@MBBuyPackageActivity.isFinishing) {
                        return
                    }
                    AlertDialog.Builder(this@MBBuyPackageActivity)
                            .setTitle(R.string.restore_purchase_success)
                            .setMessage(R.string.check_profile_for_info)
                            .setNeutralButton(R.string.OK) { dialog, _ ->
                                dialog.cancel()
                            }
                            .show()
                }

                override fun onGMSRestoreNotFound() {
                    Timber.d("Restore nto found")
                    // Same finishing check as the success dialog, so no dialog is shown on a
                    // closing window.
                    if (this@MBBuyPackageActivity.isFinishing) {
                        return
                    }
                    AlertDialog.Builder(this@MBBuyPackageActivity)
                            .setTitle(R.string.restore_purchase_not_found)
                            .setMessage(R.string.restore_purchase_not_found_more_info)
                            .setNeutralButton(R.string.OK) { dialog, _ ->
                                dialog.cancel()
                            }
                            .show()
                }
            }).restorePurchase(true)
        }
    //MARK: Change Tab
    private fun show1DeviceTab(){
        // The selected tab uses the package background with inactive-coloured text, and the other
        // tab gets the reverse colours; show3DeviceTab mirrors this.
        mTab1DeviceButton.setBackgroundColor(resources.getColor(R.color.package_bg))
        mTab1DeviceTitleTextView.setTextColor(resources.getColor(R.color.package_inactive_bg))

        mTab3DeviceButton.setBackgroundColor(resources.getColor(R.color.package_inactive_bg))
        mTab3DeviceTitleTextView.setTextColor(resources.getColor(R.color.primaryColor))

        // An empty or missing list clears the adapter, so the tab shows no rows.
        if (mPackageList1.isNullOrEmpty()){
            mRecyclerView.adapter = null
            return
        }
        // A new adapter is built on each switch, so it picks up the current value of
        // mHasExistingActivePackage.
        mRecyclerView.adapter = MBBuyPackageAdapter(mPackageList1!!,this,mHasExistingActivePackage)
    }
    private fun show3DeviceTab(){
        mTab1DeviceButton.setBackgroundColor(resources.getColor(R.color.package_inactive_bg))
        mTab1DeviceTitleTextView.setTextColor(resources.getColor(R.color.primaryColor))

        mTab3DeviceButton.setBackgroundColor(resources.getColor(R.color.package_bg))
        mTab3DeviceTitleTextView.setTextColor(resources.getColor(R.color.package_inactive_bg))
        if (mPackageList3.isNullOrEmpty()){
            mRecyclerView.adapter = null
            return
        }
        mRecyclerView.adapter = MBBuyPackageAdapter(mPackageList3!!,this,mHasExistingActivePackage)
    }

    //MARK: load profile

    private fun openAccountMenu(){
        // Opens the account screen on top of this one, so Back returns here.
        startActivity(Intent(this@MBBuyPackageActivity,MBAccountDetailActivity::class.java))
        overridePendingTransition(R.anim.slide_in_enter,R.anim.scale_down)
    }
    /**
     * Its result, success or failure, always leads on to loading the package list.
     */
    private fun loadProfile() {
        MonoMaxAPI.getProfile(this,
                this::onLoadProfileSuccess,
                this::onLoadProfileFailed)
    }
    internal fun onLoadProfileSuccess(profileElement: ProfileElement){
        // True only when both flags are explicitly false. A missing registration gives false, and
        // so does is_expired false with is_canceled null.
        mHasExistingActivePackage = (profileElement.package_registered?.is_expired == false) && (profileElement.package_registered?.is_canceled == false)
        mExistingPackageUsernameTextView.text = profileElement.username

        // A missing package name leaves only the label and separator.
        val packageName = "${getString(R.string.tv_setting_package_name)} : ${profileElement.package_registered?._package?.name ?: ""}"
        mExistingPackagePackageNameTextView.text = packageName

        // A missing expiry is passed to the formatter as an empty string.
        val  packageExpired = "${getString(R.string.tv_setting_package_expired)} : ${Utils.formatExpireDate( profileElement.package_registered?.expires_at  ?: "" )}"
        mExistingPackageExpiredDateTextView.text = packageExpired


        // The packages load after the profile so that the adapters get the active-package flag
        // computed above.
        this@MBBuyPackageActivity.loadPackageList()
    }
    internal fun onLoadProfileFailed(code: Int,message: String){
        // The error is shown but the package list still loads, with the flag left at its earlier
        // value.
        Toast.makeText(this@MBBuyPackageActivity,R.string.general_load_failed,Toast.LENGTH_SHORT).show()
        this@MBBuyPackageActivity.loadPackageList()
    }
}
