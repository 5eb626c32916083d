/*
 * Turns each screen request into one MonoMaxService call that carries the bearer token, user agent
 * and, where the endpoint takes one, the selected sub-profile from Config, plus the language from
 * AppLanguage, all read when the function runs. Most functions go through enqueue, which splits
 * the reply into success with the body or failed with a status and message. The TV overloads use
 * enqueueWithError to pass on the API's error data too, and some hand the call to dedicated
 * callback classes. The Synchronous functions block through execute and return null on any
 * failure. A null Context means Config.instanceRef, which must already be set.
 */
package com.misazo.activity.api

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.model.*
import com.misazo.activity.util.AppLanguage
import com.misazo.data.network.model.ErrorBody
import com.misazo.data.network.model.ErrorData
import com.misazo.player.data.model.sport.matchlive.next.MatchLiveNextResponse
import com.misazo.sport.data.model.detail.MatchDetailResponse
import com.misazo.sport.data.model.vod.SportVODListResponse
import com.misazo.ui.model.sport.Event2TrackDataModel
import java.net.HttpURLConnection
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * The screens' way to the API: each call sends one MonoMaxService request with the account's
 * headers and answers through two lambdas. Success gets the body of a 2xx reply; failure gets the
 * HTTP status (0 when none came back) and the server's message.
 */
object MonoMaxAPI {

    /**
     * A getter, not a stored value: every use asks getRemoteConfigServiceInstance again. Each
     * request therefore goes through whatever instance it returns at that moment, and
     * getProductDetail's two requests each resolve it separately.
     */
    private val service: MonoMaxService
        get() = MonoMaxService.getRemoteConfigServiceInstance()

    /**
     * Without a Context this falls back on Config.instanceRef, which is set only once
     * Config.getInstance has run; MisazoApplication.onCreate does that first.
     */
    private fun config(context: Context?): Config =
        if (context != null) Config.getInstance(context) else Config.instanceRef

    /**
     * A missing token still yields a header, "Bearer " with nothing after it; a token abc gives
     * "Bearer abc".
     */
    private fun authorization(context: Context?) = "Bearer " + (config(context).accessToken ?: "")

    private fun userAgent(context: Context?) = config(context).userAgent

    /**
     * Takes no Context: the language comes from AppLanguage's ISO code at call time.
     */
    private fun language() = AppLanguage.getISO2AppLanguage()

    /** The selected sub-profile, or null (no header) for the main profile. */
    private fun subProfile(context: Context?): Int? = config(context).selectedSubProfileID.takeIf { it != 0 }

    /**
     * The error body can be read only once, so it is read here into a string. A JSON body with a
     * message field gives that text. A missing field, an empty body (JSONObject throws on "") or a
     * non-JSON body falls back to the HTTP reason phrase, so {"message":"x"} gives x while an HTML
     * page gives response.message().
     */
    private fun errorMessage(response: Response<*>): String {
        val error = response.errorBody()?.string()
        return try {
            JSONObject(error ?: "").optString("message", response.message())
        } catch (ex: Exception) {
            response.message()
        }
    }

    /**
     * success needs both a 2xx code and a parsed body. A 2xx reply with no body, such as a 204,
     * therefore reaches failed with that 2xx code and errorMessage's text.
     */
    private fun <T> enqueue(call: Call<T>, success: (T) -> Unit, failed: (Int, String) -> Unit) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    success(body)
                } else {
                    failed(response.code(), errorMessage(response))
                }
            }

            // Transport failures, timeouts and cancellations carry no status, so they report 0
            // with the exception's message, or an empty string when it has none.
            override fun onFailure(call: Call<T>, t: Throwable) {
                Timber.d("${call.request().url} failed : $t")
                failed(0, t.localizedMessage ?: "")
            }
        })
    }

    //region Auth
    fun refreshAuth(refreshToken: String, success: (AuthResponse?) -> Unit, failed: (String?) -> Unit) {
        // Needs no Context: the user agent comes from Config.instanceRef, and no token or language
        // is sent. The status code is dropped before failed is called.
        enqueue(service.refreshAuth(RefreshBody(refreshToken), userAgent(null)), success) { _, message -> failed(message) }
    }

    fun login3BB(context: Context, token: String, success: (AuthResponse?) -> Unit, failed: (Int, String) -> Unit) {
        // The sign-in calls send no authorization header; the caller receives the AuthResponse and
        // decides what to store.
        enqueue(service.login3BB(ThreeBBLoginBody(token), userAgent(context), language()), success, failed)
    }

    fun login3BBBox(context: Context, token: String, success: (AuthResponse?) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.login3BBBox(ThreeBBLoginBody(token), userAgent(context), language()), success, failed)
    }

    fun checkConsent(context: Context, success: (CheckConsentResponse?) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.checkConsent(authorization(context), userAgent(context), language()), success, failed)
    }

    fun postAcceptConsent(context: Context, version: Int, success: () -> Unit, failed: (Int, String) -> Unit) {
        // The reply's body is ignored, but success still fires only once enqueue has seen a 2xx
        // reply with a body.
        enqueue(service.acceptConsent(authorization(context), userAgent(context), language(), AcceptConsentFormBody(version)), { success() }, failed)
    }

    fun postPushNotificationTokenToServer(token: String, deviceId: String, platform: String, success: () -> Unit, failed: (Int, String) -> Unit) {
        // Runs without a Context, so the token and sub-profile are those of Config.instanceRef at
        // call time; the main profile passes null as its sub-profile.
        enqueue(service.postRegisterPushNotification(authorization(null), userAgent(null), language(), subProfile(null),
            PostPushNotificationBody(token, deviceId, platform)), { success() }, failed)
    }
    //endregion

    //region Feeds
    fun getHomeFeed(context: Context, success: (HomeResponse) -> Unit, failed: (Int, String) -> Unit) {
        // Here the main profile goes as 0, as in history and watch progress, while the inbox,
        // favourites, reminders and product detail calls pass null.
        enqueue(service.getHomeFeed(authorization(context), userAgent(context), language(), subProfile(context) ?: 0), success, failed)
    }

    /** For callers off the main thread (content providers, workers): the reply, or null when the call fails. */
    private fun <T> execute(call: Call<T>): T? = try {
        call.execute().takeIf { it.isSuccessful }?.body()
    } catch (ex: Exception) {
        Timber.d("${call.request().url} failed : $ex")
        null
    }

    fun getHomeFeedSynchronous(): HomeResponse? =
        execute(service.getHomeFeed(authorization(null), userAgent(null), language(), subProfile(null) ?: 0))

    /**
     * Always the first page, with 20 results.
     */
    fun getSearchResultSynchronous(query: String): SearchResultResponse? =
        execute(service.getSearchResult(authorization(null), userAgent(null), language(), query, 1, 20))

    /**
     * Sent without an authorization header; only the data list is returned, or null when the reply
     * has none.
     */
    fun getHighlightsSynchronous(): List<ProductElement>? =
        execute(service.getHighlights(userAgent(null), language()))?.data

    fun getHomeMovieFeed(context: Context, success: (HomeResponse) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getHomeMovieFeed(authorization(context), userAgent(context), language()), success, failed)
    }

    fun getHomeSeriesFeed(context: Context, success: (HomeResponse) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getHomeSeriesFeed(authorization(context), userAgent(context), language()), success, failed)
    }
    //endregion
    //region Sign-in, sign-up and passwords
    fun login(context: Context, username: String, password: String, success: (AuthResponse?) -> Unit, failed: (Int, String, AuthResponse?) -> Unit) {
        // Goes through LoginCallback instead of enqueue; its failed lambda also takes an
        // AuthResponse, and that callback decides when to fill it.
        service.login(LoginBody(username, password), userAgent(context), language()).enqueue(LoginCallback(failed, context, success))
    }

    fun loginFacebook(context: Context, token: String, userId: String, success: (AuthResponse?) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.loginFacebook(FacebookLoginBody(token, userId), userAgent(context), language()), success, failed)
    }

    fun signUpWithEmail(email: String, password: String, acceptVersion: Int, success: (SignUpWithEmailResponse?) -> Unit, failed: (Int, String) -> Unit) {
        // The sign-up, OTP and password-reset calls below take no Context and read the user agent
        // from Config.instanceRef; none of them sends an authorization header.
        enqueue(service.signUpWithEmail(userAgent(null), language(), SignUpWithEmailBody(email, password, acceptVersion)), success, failed)
    }

    fun signUpWithTelNo(telNo: String, password: String, acceptVersion: Int, success: (SignUpTelNoResponse?) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.signUpWithTelNo(userAgent(null), language(), SignUpTelNoPostBody(telNo, password, acceptVersion)), success, failed)
    }

    fun verifyTelNo(ref: Int, code: String, success: (VerifyTelNoResponse?) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.signUpVerifyTelNo(userAgent(null), language(), VerifyTelNoBody(ref, code)), success, failed)
    }

    fun resendOTP(ref: Int, success: (RequestResendOTPResponse?) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.signUpResendOTP(userAgent(null), language(), RequestResendOTPBody(ref)), success, failed)
    }

    fun requestPasswordResetByEmail(email: String, success: (ForgetPasswordEmailResponse?) -> Unit, failed: (Int, String) -> Unit) {
        // The password-reset requests send no language header, unlike the sign-up ones above.
        enqueue(service.requestResetPasswordByEmail(ForgetPasswordEmailBody(email), userAgent(null)), success, failed)
    }

    fun requestPasswordResetByTelNo(telNo: String, success: (ForgetPasswordTelNoResponse?) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.requestResetPasswordByTelNo(ForgetPasswordTelNoBody(telNo), userAgent(null)), success, failed)
    }

    fun verifyForgetPasswordByTelNo(ref: Int, code: String, password: String, success: (VerifyForgetPasswordTelNoResponse) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.verifyForgetPasswordByTelNo(VerifyForgetPasswordTelNoBody(ref, code, password), userAgent(null)), success, failed)
    }

    fun requestResendPasswordResetByTelNo(ref: Int, success: (ResendForgetPasswordTelNoResponse) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.requestResendPasswordByTelNo(ResendForgetPasswordTelNoBody(ref), userAgent(null)), success, failed)
    }

    fun changePassword(context: Context, password: String, confirmPassword: String, success: (ChangePasswordResponse) -> Unit, failed: (Int, String) -> Unit) {
        // In this service call the body comes before the headers, unlike most others here.
        enqueue(service.changePassword(ChangePasswordBody(password, confirmPassword), authorization(context), userAgent(context)), success, failed)
    }

    fun requestQRDeviceToken(context: Context, success: (DeviceTokenResponse?) -> Unit, failed: (Int, String) -> Unit) {
        // Reply handling lives in QRDeviceTokenCallback, which also receives the context.
        service.requestQRDeviceToken(userAgent(context), language()).enqueue(QRDeviceTokenCallback(failed, success, context))
    }

    fun loginWithQRPolling(context: Context, token: String, success: (QRLoginPollingResponse?) -> Unit, failed: (Int, String) -> Unit) {
        // One request per call; any repeated polling is up to the caller.
        enqueue(service.loginWithQRPolling(QRLoginBody(token), userAgent(context), language()), success, failed)
    }

    /** The phone, signed in, lets the TV that shows this QR token sign in to the same account. */
    fun allowDevice(context: Context, token: String, success: () -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.allowDeviceLoginQR(QRLoginBody(token), authorization(context), userAgent(context), language()), { success() }, failed)
    }
    //endregion

    //region Account
    /** Whether the account's package has expired or was cancelled, and whether it came from 3BB. */
    fun getPackageStatus(context: Context, success: (PackageStatusData?) -> Unit, failed: (Int, String) -> Unit) {
        // Only the response's data is handed on, and null data reaches success as null.
        enqueue(service.getPackageStatus(authorization(context), userAgent(context), language()), { success(it.data) }, failed)
    }

    fun getProfile(context: Context, success: (ProfileElement) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getProfile(authorization(context), userAgent(context), language()), { success(it.data) }, failed)
    }

    fun getSubProfileList(context: Context, success: (List<SubProfileElement>?) -> Unit, failed: (Int, String) -> Unit) {
        // Reuses the profile endpoint and hands on only its subprofiles list. Failures pass
        // through SubProfileFailureCallback, which wraps failed and itself serves as enqueue's
        // (Int, String) handler.
        enqueue(service.getProfile(authorization(context), userAgent(context), language()), { success(it.data.subprofiles) },
            SubProfileFailureCallback(failed))
    }

    fun getSubProfileTemplateList(context: Context, success: (List<SubProfileAvatarElement>?) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getSubProfileAvatarTemplates(authorization(context), userAgent(context), language()), { success(it.data) }, failed)
    }

    fun addSubProfile(context: Context, templateId: Int, subProfileName: String, isKid: Boolean, onSuccess: () -> Unit, onFailure: (Int, String) -> Unit) {
        // Adding sends a null id, while updateSubProfile below sends the existing id in the same
        // body type.
        enqueue(service.addSubProfile(authorization(context), userAgent(context), language(), SubProfileBody(null, subProfileName, isKid, templateId)),
            { onSuccess() }, onFailure)
    }

    fun updateSubProfile(context: Context, subProfileId: Int, subProfileName: String, isKid: Boolean, templateId: Int,
                         onSuccess: (UpdateSubProfileResponse?) -> Unit, onFailure: (Int, String) -> Unit) {
        service.updateSubProfile(authorization(context), userAgent(context), language(), SubProfileBody(subProfileId, subProfileName, isKid, templateId))
            .enqueue(UpdateSubProfileCallback(onFailure, onSuccess))
    }

    fun deleteSubProfile(context: Context, subProfileId: Int, onSuccess: () -> Unit, onFailure: (Int, String) -> Unit) {
        enqueue(service.deleteSubProfile(authorization(context), userAgent(context), language(), DeleteSubProfileBody(subProfileId)), { onSuccess() }, onFailure)
    }

    fun getDevices(context: Context, success: (DevicesResponse?) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getDevices(authorization(context), userAgent(context), language()), success, failed)
    }

    fun deleteDevice(context: Context, deviceId: Int, success: () -> Unit, failed: (String) -> Unit) {
        // The status code is dropped; failed gets only the message.
        enqueue(service.deleteDevice(authorization(context), userAgent(context), language(), deviceId), { success() }) { _, message -> failed(message) }
    }

    /** onError when the server refuses, e.g. while a subscription still runs. */
    fun getCanDelete(context: Context, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // A 2xx reply that sets can_delete to false goes to onError with its message, or an empty
        // string when there is none. True or a missing can_delete counts as allowed. HTTP and
        // network failures also reach onError, without their status.
        enqueue(service.getCanDelete(authorization(context), userAgent(context), language()),
            { if (it.can_delete == false) onError(it.message ?: "") else onSuccess() }) { _, message -> onError(message) }
    }

    fun getDeleteAccount(context: Context, password: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // The password travels as the request body, inside a ResendPasswordResponse.
        enqueue(service.getDeleteAccount(authorization(context), userAgent(context), language(), ResendPasswordResponse(password)),
            { onSuccess() }) { _, message -> onError(message) }
    }

    fun getNotificationInboxRecent(context: Context, success: (InboxData) -> Unit, failed: (Int, String) -> Unit) {
        // A 2xx reply without data reports failure with code 0 and "Body is null", the same code a
        // network failure gives.
        enqueue(service.getInboxRecent(authorization(context), userAgent(context), language(), subProfile(context)),
            { response -> response.data?.let(success) ?: failed(0, "Body is null") }, failed)
    }

    fun getNotificationUnreadCount(context: Context, success: (Int) -> Unit, failed: (Int, String) -> Unit) {
        // Missing data reads as a count of 0 rather than as a failure.
        enqueue(service.getInboxUnreadCount(authorization(context), userAgent(context), language(), subProfile(context)), { success(it.data?.count ?: 0) }, failed)
    }

    fun postNotificationMarkAsRead(context: Context, success: () -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.postInboxMaskAsRead(authorization(context), userAgent(context), language(), subProfile(context)), { success() }, failed)
    }
    //endregion

    //region Catalogue
    fun getGenresNavList(context: Context, productType: String, success: (GenresResponse) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getGenresNavList(authorization(context), userAgent(context), language(), productType), success, failed)
    }

    fun getProductListForCatalogID(context: Context, catalogId: Int, catalogKey: String, limit: Int, success: (List<ProductElement>) -> Unit, failed: (Int, String) -> Unit) {
        // Reply handling lives in CatalogListCallback rather than in enqueue.
        service.getCatalogList(authorization(context), userAgent(context), language(), catalogId, catalogKey, limit).enqueue(CatalogListCallback(failed, success))
    }

    /**
     * Overloaded by the genre's type. A String genre with titleType returns the whole
     * HomeResponse; an Int genreId with productType, below, returns only the products.
     */
    fun getProductListByGenre(context: Context, titleType: String, genre: String, page: Int, limit: Int, success: (HomeResponse) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getProductListByGenre(authorization(context), userAgent(context), language(), titleType, genre, page, limit), success, failed)
    }

    fun getProductListByGenre(context: Context, productType: String, genreId: Int, page: Int, limit: Int, success: (List<ProductElement>) -> Unit, failed: (Int, String) -> Unit) {
        // Missing data becomes an empty list, so an empty page still arrives as success; the
        // origin-genre, people, tag and category lists work the same way.
        enqueue(service.getProductListByGenres(authorization(context), userAgent(context), language(), productType, genreId, page, limit), { success(it.data.orEmpty()) }, failed)
    }

    fun getProductListByOrigin(context: Context, titleType: String, origin: String, page: Int, limit: Int, success: (HomeResponse) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getProductListByOrigin(authorization(context), userAgent(context), language(), titleType, origin, page, limit), success, failed)
    }

    fun getProductListByOriginGenre(context: Context, titleType: String, origin: String, genre: String, page: Int, limit: Int,
                                    success: (List<ProductElement>) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getProductListByOriginGenre(authorization(context), userAgent(context), language(), titleType, origin, genre, page, limit), { success(it.data.orEmpty()) }, failed)
    }

    fun getProductListByPeople(context: Context, peopleName: String, page: Int, limit: Int, success: (List<ProductElement>) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getProductListByPeople(authorization(context), userAgent(context), language(), peopleName, page, limit), { success(it.data.orEmpty()) }, failed)
    }

    fun getProductListByTag(context: Context, tagName: String, page: Int, limit: Int, success: (List<ProductElement>) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getProductListByTag(authorization(context), userAgent(context), language(), tagName, page, limit), { success(it.data.orEmpty()) }, failed)
    }

    fun getProductListByCategory(context: Context, categoryName: String, page: Int, limit: Int, success: (List<ProductElement>) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getProductListByCategory(authorization(context), userAgent(context), language(), categoryName, page, limit), { success(it.data.orEmpty()) }, failed)
    }

    /** The product, then the products related to it (null when those fail to load). */
    fun getProductDetail(context: Context, productId: Int, success: (ProductElement?, List<ProductElement>?) -> Unit, failed: (String) -> Unit) {
        // The related request starts only after the detail succeeds, and its failure still calls
        // success, with null as the related list. If the detail fails, only its message reaches
        // failed and no related request is made. The detail request sends the sub-profile; the
        // related request does not.
        enqueue(service.getProductDetail(authorization(context), userAgent(context), language(), subProfile(context), productId, "1"), { product ->
            enqueue(service.getProductRelated(authorization(context), userAgent(context), language(), productId),
                { success(product.data, it.data) }, { _, _ -> success(product.data, null) })
        }) { _, message -> failed(message) }
    }

    fun getProductRelated(context: Context, productId: Int, success: (List<ProductElement>?) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getProductRelated(authorization(context), userAgent(context), language(), productId), { success(it.data) }, failed)
    }

    fun getSportHome(context: Context, success: (SportHomeResponse?) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getSportHome(authorization(context), userAgent(context), language()), success, failed)
    }

    /** A page of sport videos of one type, of the chosen competitions (all when none). */
    fun getSportListFeed(context: Context, type: String, competitions: List<String>?, page: Int,
                         success: (SportVODListResponse) -> Unit, failed: (Int, String, ErrorElement?) -> Unit) {
        // failed's third argument is always null here, as in the two match calls below; the code
        // and message come from enqueue.
        enqueue(service.getSportListFeed(authorization(context), userAgent(context), language(), type, competitions, page), success) { code, message -> failed(code, message, null) }
    }

    /** A match, with the analytics event the server attaches to it. */
    fun getSportMatchDetail(context: Context, matchId: Int, success: (MatchDetailResponse, List<Event2TrackDataModel>?) -> Unit,
                            failed: (Int, String, ErrorElement?) -> Unit) {
        // success gets the whole response plus the track list from its data, or null when data is
        // missing.
        enqueue(service.getSportMatchDetail(authorization(context), userAgent(context), language(), matchId), { success(it, it.data?.track) }) { code, message -> failed(code, message, null) }
    }

    /** The matches that follow one. */
    fun getSportMatchesNext(context: Context, matchId: Int, success: (MatchLiveNextResponse?) -> Unit, failed: (Int, String, ErrorElement?) -> Unit) {
        enqueue(service.getSportMatchesNext(authorization(context), userAgent(context), language(), matchId), success) { code, message -> failed(code, message, null) }
    }

    /** The related products and the collection, as the TV detail shows them. */
    fun getProductRelated2(context: Context, productId: Int, success: (Related2Data?) -> Unit, failed: (Int, String?) -> Unit) {
        // Only data is handed on; failed's message parameter is nullable here, though enqueue
        // always passes a string.
        enqueue(service.getProductRelated2(authorization(context), userAgent(context), language(), productId), { success(it.data) }, failed)
    }

    /** As enqueue, for the TV screens: a refusal also hands on the error the API explained it with. */
    private fun <T> enqueueWithError(context: Context, call: Call<T>, success: (T) -> Unit, failed: (Int, String, ErrorData?) -> Unit) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    success(body)
                } else {
                    val error = runCatching { Gson().fromJson(response.errorBody()?.string(), ErrorBody::class.java) }.getOrNull()
                    failed(response.code(), error?.message ?: context.getString(R.string.api_status_unkown_error), error?.error)
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // No reply means no status, so the code is 0 and there is no error data.
                failed(0, t.localizedMessage ?: context.getString(R.string.api_status_unkown_error), null)
            }
        })
    }

    fun getProductStreams(context: Context, productId: Int, success: (StreamMeta) -> Unit, failed: (Int, String, ErrorData?) -> Unit) {
        // A 2xx reply whose data is missing reports failure with code 200, not the 0 that other
        // calls use for missing data. This overload, chosen by a three-argument failed, goes
        // through enqueueWithError; the two-argument one below uses ProductStreamsCallback.
        enqueueWithError(context, service.getProductStreams(authorization(context), userAgent(context), language(), productId), { body ->
            body.data?.let(success) ?: failed(HttpURLConnection.HTTP_OK, context.getString(R.string.api_status_unkown_error), null)
        }, failed)
    }

    fun getProductStreams(context: Context, productId: Int, success: (StreamMeta) -> Unit, failed: (Int, String) -> Unit) {
        service.getProductStreams(authorization(context), userAgent(context), language(), productId).enqueue(ProductStreamsCallback(failed, context, success))
    }

    fun getProductTrailers(context: Context, productId: Int, success: (List<TrailerElement>?) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getProductTrailers(authorization(context), userAgent(context), language(), productId), { success(it.data) }, failed)
    }

    fun getUpcoming(context: Context, success: (UpcomingResponse) -> Unit, failed: (Int, String) -> Unit) {
        // Reply handling lives in UpcomingCallback, and the context is passed on to it.
        service.getUpcoming(authorization(context), userAgent(context), language()).enqueue(UpcomingCallback(failed, context, success))
    }

    fun getLiveTVHome(context: Context, success: (List<LiveHomeChannel>?) -> Unit, failed: (Int, String) -> Unit) {
        // Hands on only the channels; missing data or channels arrive as null.
        enqueue(service.getLiveTVHome(authorization(context), userAgent(context), language()), { success(it.data?.channels) }, failed)
    }

    /** The programmes of all the days the API lists, in its order. */
    fun getLiveProgramForChannelID(channelId: Int, context: Context, success: (List<LiveProgramElement>?) -> Unit, failed: (Int, String) -> Unit) {
        // Flattens the days into one list, keeping day order and then item order; a day without
        // items adds nothing. For example, days [a, b] and [c] give [a, b, c], and missing data
        // gives null.
        enqueue(service.getChannelProgram(authorization(context), userAgent(context), language(), channelId),
            { success(it.data?.flatMap { day -> day.items.orEmpty() }) }, failed)
    }
    //endregion

    //region Favourites, reminders, history and progress
    fun getFavoritesList(context: Context, success: (List<FavoriteElement>?) -> Unit, failed: (String) -> Unit) {
        // The favourite and reminder calls send null as the sub-profile for the main profile and
        // drop the status before failed is called.
        enqueue(service.getFavorites(authorization(context), userAgent(context), language(), subProfile(context)), { success(it.data) }) { _, message -> failed(message) }
    }

    fun addFavorite(context: Context, productId: Int, success: () -> Unit, failed: (String) -> Unit) {
        enqueue(service.addFavourite(authorization(context), userAgent(context), language(), subProfile(context), productId), { success() }) { _, message -> failed(message) }
    }

    fun deleteFavorite(context: Context, productId: Int, success: () -> Unit, failed: (String) -> Unit) {
        enqueue(service.deleteFavourite(authorization(context), userAgent(context), language(), subProfile(context), productId), { success() }) { _, message -> failed(message) }
    }

    fun addRemindUpcoming(context: Context, productId: Int, success: () -> Unit, failed: (String) -> Unit) {
        enqueue(service.addRemindUpcoming(authorization(context), userAgent(context), language(), subProfile(context), productId), { success() }) { _, message -> failed(message) }
    }

    fun deleteRemindUpcoming(context: Context, productId: Int, success: () -> Unit, failed: (String) -> Unit) {
        enqueue(service.deleteRemindUpcoming(authorization(context), userAgent(context), language(), subProfile(context), productId), { success() }) { _, message -> failed(message) }
    }

    fun getHistory(context: Context, success: (List<HistoryElement>?) -> Unit, failed: (String) -> Unit) {
        // History, clearing it and watch progress send 0 for the main profile.
        enqueue(service.getHistory(authorization(context), userAgent(context), language(), subProfile(context) ?: 0), { success(it.data) }) { _, message -> failed(message) }
    }

    fun deleteAllHistory(context: Context, success: () -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.deleteAllHistory(authorization(context), userAgent(context), language(), subProfile(context) ?: 0), { success() }, failed)
    }

    fun updateWatchProgress(context: Context, productId: Int, episodeId: Int, position: Int, duration: Int, success: () -> Unit, failed: (String) -> Unit) {
        // position and duration go in the body; the product and episode ids travel as separate
        // arguments.
        enqueue(service.updateWatchProgress(authorization(context), userAgent(context), language(), subProfile(context) ?: 0, productId, episodeId,
            WatchProgressBody(position, duration)), { success() }) { _, message -> failed(message) }
    }

    fun closedPlayer(context: Context, success: () -> Unit, failed: (String) -> Unit) {
        // Sends no sub-profile and no body, only the account headers.
        enqueue(service.closedPlayer(authorization(context), userAgent(context), language()), { success() }) { _, message -> failed(message) }
    }
    //endregion

    //region Search
    fun getSearchResult(activity: Activity, q: String, page: Int, perPage: Int, success: (MutableList<ProductElement>) -> Unit, failed: (String) -> Unit) {
        // The Activity serves only as the Context for Config. Missing data becomes an empty list,
        // copied into a new mutable list that the caller may change.
        enqueue(service.getSearchResult(authorization(activity), userAgent(activity), language(), q, page, perPage),
            { success(it.data.orEmpty().toMutableList()) }) { _, message -> failed(message) }
    }

    fun getSearchPopularTitle(activity: Activity, success: (MutableList<ProductElement>) -> Unit, failed: (String) -> Unit) {
        enqueue(service.getSearchPopularTitle(authorization(activity), userAgent(activity), language()),
            { success(it.data.orEmpty().toMutableList()) }) { _, message -> failed(message) }
    }

    fun getSearchOptions(context: Context, success: (SearchOptionsResponse) -> Unit, failed: (Int, String) -> Unit) {
        // Reply handling lives in SearchOptionsCallback.
        service.getSearchOptions(authorization(context), userAgent(context), language()).enqueue(SearchOptionsCallback(failed, context, success))
    }

    fun getSearchProductList(context: Context, kind: String, genre: String, sort: String, page: Int, limit: Int,
                             success: (SearchProductListResponse?) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getSearchProductList(authorization(context), userAgent(context), language(), kind, genre, sort, page, limit), success, failed)
    }
    //endregion

    //region Packages and purchases
    fun getInAppPackagesList(context: Context, channel: String, success: (List<PackageElement>) -> Unit, failed: (Int, String) -> Unit) {
        // Hands on only data, the packages offered for the given channel.
        enqueue(service.getPackagesList(authorization(context), userAgent(context), language(), channel), { success(it.data) }, failed)
    }

    fun verifyPrePurchase(context: Context, platform: String, sku: String, success: (VerifyPrePurchaseData) -> Unit, failed: (Int, String) -> Unit) {
        // Reply handling lives in VerifyPrePurchaseCallback, which gets no context.
        service.verifyPrePurchase(authorization(context), userAgent(context), language(), platform, sku).enqueue(VerifyPrePurchaseCallback(failed, success))
    }

    fun postPurchasedSuccessGoogle(context: Context, orderId: String, packageName: String, sku: String, purchaseToken: String,
                                   success: (PurchasedSuccessResponse) -> Unit, failed: (Int, String) -> Unit) {
        // The Google Play order details go together in one body, and the reply is handed on whole.
        enqueue(service.postPurchasedSuccessGoogle(authorization(context), userAgent(context), language(),
            PurchasedSuccessGoogleBody(orderId, packageName, sku, purchaseToken)), success, failed)
    }

    fun redeemCode(context: Context, code: String, success: (RedeemCodeResponse) -> Unit, failed: (Int, String, ErrorData?) -> Unit) {
        // The two redeemCode overloads differ only in failed. With three parameters, the API's
        // error data comes through enqueueWithError; with two, plain enqueue is used.
        enqueueWithError(context, service.redeemCode(authorization(context), userAgent(context), language(), RedeemCodeBody(code)), success, failed)
    }

    fun redeemCode(context: Context, code: String, success: (RedeemCodeResponse) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.redeemCode(authorization(context), userAgent(context), language(), RedeemCodeBody(code)), success, failed)
    }
    //endregion
}
