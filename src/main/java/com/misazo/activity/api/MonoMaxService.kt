/*
 * Declares the Retrofit HTTP contract for the app's backend. Each abstract method maps to one
 * endpoint and returns a Call that does nothing until the caller runs execute or enqueue. When the
 * call succeeds, Gson decodes the body into the declared response type. The companion builds the
 * proxies that implement the interface: one on Config.BASE_API_URL, and a second, replaceable one
 * on Config.REMOTE_BASE_API_URL. Credentials, user agent, language and the optional sub-profile id
 * come in as header arguments on every call, so this code keeps no session state. Relative paths
 * resolve under the base URL's path, while the few paths that start with a slash replace that
 * path.
 */
package com.misazo.activity.api

import com.misazo.activity.Config
import com.misazo.activity.api.model.AcceptConsentFormBody
import com.misazo.activity.api.model.AcceptConsentResponse
import com.misazo.activity.api.model.AddSubProfileResponse
import com.misazo.activity.api.model.AuthResponse
import com.misazo.activity.api.model.CatalogHomeResponse
import com.misazo.activity.api.model.CatalogListResponse
import com.misazo.activity.api.model.CategoriesResponse
import com.misazo.activity.api.model.ChangePasswordBody
import com.misazo.activity.api.model.ChangePasswordResponse
import com.misazo.activity.api.model.CheckConsentResponse
import com.misazo.activity.api.model.DeleteAccountResponse
import com.misazo.activity.api.model.DeleteSubProfileBody
import com.misazo.activity.api.model.DeleteSubProfileResponse
import com.misazo.activity.api.model.DeviceTokenResponse
import com.misazo.activity.api.model.DevicesDeletedResponse
import com.misazo.activity.api.model.DevicesResponse
import com.misazo.activity.api.model.FacebookLoginBody
import com.misazo.activity.api.model.FavoriteAddedResponse
import com.misazo.activity.api.model.FavoriteDeletedResponse
import com.misazo.activity.api.model.FavoritesListResponse
import com.misazo.activity.api.model.ForgetPasswordEmailBody
import com.misazo.activity.api.model.ForgetPasswordEmailResponse
import com.misazo.activity.api.model.ForgetPasswordTelNoBody
import com.misazo.activity.api.model.ForgetPasswordTelNoResponse
import com.misazo.activity.api.model.GenericResponse
import com.misazo.activity.api.model.GenresResponse
import com.misazo.activity.api.model.HistoryResponse
import com.misazo.activity.api.model.HomeResponse
import com.misazo.activity.api.model.InboxMaskAsReadResponse
import com.misazo.activity.api.model.InboxResponse
import com.misazo.activity.api.model.InboxUnreadCountResponse
import com.misazo.activity.api.model.LiveHomeResponse
import com.misazo.activity.api.model.LiveProgramResponse
import com.misazo.activity.api.model.LoginBody
import com.misazo.activity.api.model.MovieListByCategoryTypeResponse
import com.misazo.activity.api.model.PackageStatusResponse
import com.misazo.activity.api.model.PackagesListResponse
import com.misazo.activity.api.model.PostPushNotificationBody
import com.misazo.activity.api.model.PostPushNotificationResponse
import com.misazo.activity.api.model.ProductListByGenreResponse
import com.misazo.activity.api.model.ProductResponse
import com.misazo.activity.api.model.ProfileResponse
import com.misazo.activity.api.model.PurchasedSuccessGoogleBody
import com.misazo.activity.api.model.PurchasedSuccessHMSBody
import com.misazo.activity.api.model.PurchasedSuccessResponse
import com.misazo.activity.api.model.QRLoginBody
import com.misazo.activity.api.model.QRLoginPollingResponse
import com.misazo.activity.api.model.RedeemCodeBody
import com.misazo.activity.api.model.RedeemCodeResponse
import com.misazo.activity.api.model.RefreshBody
import com.misazo.activity.api.model.Related2Response
import com.misazo.player.data.model.sport.matchlive.next.MatchLiveNextResponse
import com.misazo.sport.data.model.detail.MatchDetailResponse
import com.misazo.sport.data.model.vod.SportVODListResponse
import com.misazo.activity.api.model.RelatedResponse
import com.misazo.activity.api.model.RemindAddedResponse
import com.misazo.activity.api.model.RemindDeletedResponse
import com.misazo.activity.api.model.RequestResendOTPBody
import com.misazo.activity.api.model.RequestResendOTPResponse
import com.misazo.activity.api.model.ResendEmailBody
import com.misazo.activity.api.model.ResendEmailResponse
import com.misazo.activity.api.model.ResendForgetPasswordTelNoBody
import com.misazo.activity.api.model.ResendForgetPasswordTelNoResponse
import com.misazo.activity.api.model.ResendPasswordResponse
import com.misazo.activity.api.model.SearchOptionsResponse
import com.misazo.activity.api.model.SearchPopularKeywordResponse
import com.misazo.activity.api.model.SearchProductListResponse
import com.misazo.activity.api.model.SearchResultResponse
import com.misazo.activity.api.model.SignUpTelNoPostBody
import com.misazo.activity.api.model.SignUpTelNoResponse
import com.misazo.activity.api.model.SignUpWithEmailBody
import com.misazo.activity.api.model.SignUpWithEmailResponse
import com.misazo.activity.api.model.SportHomeResponse
import com.misazo.activity.api.model.StatusResponse
import com.misazo.activity.api.model.StreamResponse
import com.misazo.activity.api.model.SubProfileAvatarsResponse
import com.misazo.activity.api.model.SubProfileBody
import com.misazo.activity.api.model.ThreeBBLoginBody
import com.misazo.activity.api.model.TrackInAppPurchasedBody
import com.misazo.activity.api.model.TrackInAppPurchasedResponse
import com.misazo.activity.api.model.TrailersResponse
import com.misazo.activity.api.model.UpcomingResponse
import com.misazo.activity.api.model.UpdateSubProfileResponse
import com.misazo.activity.api.model.VerifyEmailBody
import com.misazo.activity.api.model.VerifyEmailResponse
import com.misazo.activity.api.model.VerifyForgetPasswordTelNoBody
import com.misazo.activity.api.model.VerifyForgetPasswordTelNoResponse
import com.misazo.activity.api.model.VerifyPrePurchaseResponse
import com.misazo.activity.api.model.VerifyTelNoBody
import com.misazo.activity.api.model.VerifyTelNoResponse
import com.misazo.activity.api.model.WatchProgressBody
import com.misazo.activity.api.model.WatchProgressUpdateResponse

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

import timber.log.Timber

/**
 * Default argument values on these methods are filled in by Kotlin at the call site before the
 * proxy sees the call. Java callers must therefore pass every argument explicitly. A non-2xx reply
 * still yields a Response, whose body is null and whose content sits in errorBody instead.
 */
interface MonoMaxService {

    /**
     * Holds the header-name constants used inside the annotations below, plus the two cached
     * proxies. The constants must stay const, because annotation arguments only accept
     * compile-time constants.
     */
    companion object {
        const val ACCEPT_APPLICATION_JSON = "Accept: application/json"
        const val USER_AGENT = "User-Agent"
        const val ACCEPT_LANGUAGE = "Accept-Language"
        /**
         * The argument bound to this header is sent exactly as given. Nothing in this interface
         * adds a scheme prefix, so callers must pass the complete header value the server expects.
         */
        const val AUTHORIZATION = "Authorization"
        /**
         * An Int argument is sent as its decimal text. Where the parameter is nullable, passing
         * null makes Retrofit leave the header out entirely. A value of 0 is still sent, as the
         * text "0".
         */
        const val SUBPROFILE = "X-Monomax-Subprofile"

        /**
         * Built once on first access, synchronized by Kotlin's default lazy mode.
         * Config.BASE_API_URL is read only at that moment, so later changes to it never reach this
         * instance. Retrofit rejects a base URL whose path does not end in a slash, so a bad value
         * fails on first use, not at startup.
         */
        val instance: MonoMaxService by lazy {
            val retrofit = Retrofit.Builder()
                .baseUrl(Config.BASE_API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            // Returns a dynamic proxy. Retrofit parses each method's annotations the first time
            // that method is invoked, so a malformed annotation surfaces at that call rather than
            // here.
            retrofit.create(MonoMaxService::class.java)
        }

        /**
         * Cache for the proxy built on the remote-config base URL. It stays null until one of the
         * two functions below fills it. Because it is a public var, any caller can also replace or
         * clear it.
         */
        var remoteConfigInstance: MonoMaxService? = null

        /**
         * Plain accessor for instance. Its first call triggers the lazy build.
         */
        fun getServiceInstance() = instance

        /**
         * Always builds a fresh proxy from the current Config.REMOTE_BASE_API_URL and overwrites
         * the cache, so run it after that value changes. Call objects already created from the
         * previous proxy keep the old base URL.
         */
        fun updateRemoteConfigServiceInstance(){
            remoteConfigInstance = Retrofit.Builder()
                .baseUrl(Config.REMOTE_BASE_API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MonoMaxService::class.java)
        }

        /**
         * Builds a proxy only when the cache is null. If Config.REMOTE_BASE_API_URL changed after
         * the first build, this keeps returning the proxy on the old URL until
         * updateRemoteConfigServiceInstance runs.
         */
        fun getRemoteConfigServiceInstance(): MonoMaxService {
            if (remoteConfigInstance == null) {
                remoteConfigInstance = Retrofit.Builder()
                    .baseUrl(Config.REMOTE_BASE_API_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(MonoMaxService::class.java)
            }
            // Logs the URL currently held in Config on every call. That can differ from the URL
            // the cached proxy was actually built with.
            Timber.d("Using remote config base url : ${Config.REMOTE_BASE_API_URL}")
            return remoteConfigInstance!!
        }
    }

    /**
     * Credentials travel as the JSON body, and there is no Authorization header. The Accept header
     * is written as a literal with the same text as ACCEPT_APPLICATION_JSON. AuthResponse is also
     * the type decoded by the other login methods and by refreshAuth.
     */
    @POST("account/login")
    @Headers("Accept: application/json")
    fun login(@Body loginBody: LoginBody,
              @Header(USER_AGENT) userAgent : String,
              @Header(ACCEPT_LANGUAGE) acceptLanguage : String
    ): Call<AuthResponse>

    /**
     * Same headers and response type as login. Only the path and the body type differ.
     */
    @POST("account/fblogin")
    @Headers("Accept: application/json")
    fun loginFacebook(@Body facebookBody: FacebookLoginBody,
                      @Header(USER_AGENT) userAgent : String,
                      @Header(ACCEPT_LANGUAGE) acceptLanguage : String
    ): Call<AuthResponse>

    /**
     * Identical in shape to login3BBBox: same body type, headers and response. Only the path
     * differs, login3bb here versus loginstb there.
     */
    @POST("account/login3bb")
    @Headers("Accept: application/json")
    fun login3BB(@Body threeBBLoginBody: ThreeBBLoginBody,
            @Header(USER_AGENT) userAgent : String,
            @Header(ACCEPT_LANGUAGE) acceptLanguage : String
    ): Call<AuthResponse>

    @POST("account/loginstb")
    @Headers("Accept: application/json")
    fun login3BBBox(@Body threeBBLoginBody: ThreeBBLoginBody,
            @Header(USER_AGENT) userAgent : String,
            @Header(ACCEPT_LANGUAGE) acceptLanguage : String
    ): Call<AuthResponse>

    /**
     * Sends no Authorization header. It posts the same body type, and decodes the same response
     * type, as allowDeviceLoginQR, which differs by carrying an Authorization header.
     */
    @POST("account/devicelogin")
    @Headers("Accept: application/json")
    fun loginWithQRPolling(@Body qrLoginBody: QRLoginBody,
                           @Header(USER_AGENT) userAgent : String,
                           @Header(ACCEPT_LANGUAGE) acceptLanguage : String
                 ) : Call<QRLoginPollingResponse>

    @POST("account/devicetoken")
    @Headers("Accept: application/json")
    fun requestQRDeviceToken(@Header(USER_AGENT) userAgent : String,
                             @Header(ACCEPT_LANGUAGE) acceptLanguage : String
    ): Call<DeviceTokenResponse>

    /**
     * The one QR method here that requires an Authorization value. Its body and response types
     * match loginWithQRPolling.
     */
    @POST("account/allowdevice")
    @Headers("Accept: application/json")
    fun allowDeviceLoginQR(@Body qrLoginBody: QRLoginBody,
                           @Header(AUTHORIZATION) authorization : String,
                           @Header(USER_AGENT) userAgent : String,
                           @Header(ACCEPT_LANGUAGE) acceptLanguage : String
    ): Call<QRLoginPollingResponse>

    /**
     * Retrofit matches parameters by annotation, not position, so the body can come last. A null
     * subProfileId omits the sub-profile header.
     */
    @POST("register_push_notification")
    @Headers("Accept: application/json")
    fun postRegisterPushNotification(@Header(AUTHORIZATION) authorization : String,
                                     @Header(USER_AGENT) userAgent : String,
                                     @Header(ACCEPT_LANGUAGE) acceptLanguage : String,
                                     @Header(SUBPROFILE) subProfileId : Int?,
                                     @Body postPushNotificationBody: PostPushNotificationBody
    ): Call<PostPushNotificationResponse>

    /**
     * Carries no sub-profile header. In this request the code is tied only to the authorized
     * account.
     */
    @POST("code/redeem")
    @Headers("Accept: application/json")
    fun redeemCode(@Header(AUTHORIZATION) authorization : String,
                   @Header(USER_AGENT) userAgent : String,
                   @Header(ACCEPT_LANGUAGE) acceptLanguage : String,
                   @Body redeemCodeBody: RedeemCodeBody
    ): Call<RedeemCodeResponse>

    /**
     * The tracking body is serialized by Gson. The decoded TrackInAppPurchasedResponse is separate
     * from the types used by the purchase-confirmation calls below.
     */
    @POST("track/inapp_purchased")
    @Headers("Accept: application/json")
    fun trackInAppPurchase(@Header(AUTHORIZATION) authorization : String,
                           @Header(USER_AGENT) userAgent : String,
                           @Header(ACCEPT_LANGUAGE) acceptLanguage : String,
                           @Body postBody: TrackInAppPurchasedBody
    ): Call<TrackInAppPurchasedResponse>

    /**
     * Google and HMS purchases post to separate paths with separate body types. Both decode
     * PurchasedSuccessResponse, so one result handler can serve both.
     */
    @POST("subscription/google/purchased")
    @Headers("Accept: application/json")
    fun postPurchasedSuccessGoogle(@Header(AUTHORIZATION) authorization : String,
                           @Header(USER_AGENT) userAgent : String,
                           @Header(ACCEPT_LANGUAGE) acceptLanguage : String,
                           @Body purchasedSuccessBody: PurchasedSuccessGoogleBody
    ): Call<PurchasedSuccessResponse>

    /**
     * Mirrors postPurchasedSuccessGoogle with the same headers. Only the path segment and the body
     * type differ.
     */
    @POST("subscription/hms/purchased")
    @Headers("Accept: application/json")
    fun postPurchasedSuccessHMS(@Header(AUTHORIZATION) authorization : String,
                                   @Header(USER_AGENT) userAgent : String,
                                   @Header(ACCEPT_LANGUAGE) acceptLanguage : String,
                                   @Body purchasedSuccessHMSBody: PurchasedSuccessHMSBody
    ): Call<PurchasedSuccessResponse>

    /**
     * GET with no query or path values; the three headers alone select the result.
     */
    @GET("subprofile/avatars")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getSubProfileAvatarTemplates(@Header(AUTHORIZATION) authorization: String,
                                     @Header(USER_AGENT) userAgent: String,
                                     @Header(ACCEPT_LANGUAGE) acceptLanguage: String,): Call<SubProfileAvatarsResponse>

    /**
     * Add and update post the same SubProfileBody type to different paths. Each decodes its own
     * response type.
     */
    @POST("subprofile/add")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun addSubProfile(@Header(AUTHORIZATION) authorization: String,
                      @Header(USER_AGENT) userAgent: String,
                      @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                      @Body subProfileBody: SubProfileBody): Call<AddSubProfileResponse>

    @POST("subprofile/update")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun updateSubProfile(@Header(AUTHORIZATION) authorization: String,
                         @Header(USER_AGENT) userAgent: String,
                         @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                         @Body subProfileBody: SubProfileBody): Call<UpdateSubProfileResponse>

    /**
     * Deletion takes its own body type rather than SubProfileBody.
     */
    @POST("subprofile/delete")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun deleteSubProfile(@Header(AUTHORIZATION) authorization: String,
                         @Header(USER_AGENT) userAgent: String,
                         @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                         @Body deleteSubProfileBody: DeleteSubProfileBody): Call<DeleteSubProfileResponse>

    /**
     * Unlike most sub-profile methods, subProfileId is a non-null Int defaulting to 0, so the
     * header is always sent. When the caller omits both defaults, the request is home?limit=20
     * with the sub-profile header set to "0".
     */
    @GET("home")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getHomeFeed(@Header(AUTHORIZATION) authorization: String,
                    @Header(USER_AGENT) userAgent: String, @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                    @Header(SUBPROFILE) subProfileId: Int = 0,
                    @Query("limit") limit: Int = 20): Call<HomeResponse>

    /**
     * Sends no sub-profile header, unlike getHomeFeed, but decodes the same HomeResponse. The
     * default limit gives movie/home?limit=20.
     */
    @GET("movie/home")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getHomeMovieFeed(@Header(AUTHORIZATION) authorization: String,
                    @Header(USER_AGENT) userAgent: String, @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                    @Query("limit") limit: Int = 20): Call<HomeResponse>

    /**
     * Same shape as getHomeMovieFeed; only the path prefix changes.
     */
    @GET("series/home")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getHomeSeriesFeed(@Header(AUTHORIZATION) authorization: String,
                    @Header(USER_AGENT) userAgent: String, @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                    @Query("limit") limit: Int = 20): Call<HomeResponse>

    /**
     * Only the three common headers; the authorization value alone selects the account.
     */
    @GET("account/profile")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getProfile(@Header(AUTHORIZATION) authorization: String, @Header(USER_AGENT) userAgent: String, @Header(ACCEPT_LANGUAGE) acceptLanguage: String): Call<ProfileResponse>

    /**
     * The consent form is the JSON body. checkConsent below reads the state through a GET with no
     * body.
     */
    @POST("account/accept_consent")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun acceptConsent(@Header(AUTHORIZATION) authorization: String, @Header(USER_AGENT) userAgent: String, @Header(ACCEPT_LANGUAGE) acceptLanguage: String, @Body acceptConsentFormBody: AcceptConsentFormBody): Call<AcceptConsentResponse>

    @GET("account/check_consent")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun checkConsent(@Header(AUTHORIZATION) authorization: String, @Header(USER_AGENT) userAgent: String, @Header(ACCEPT_LANGUAGE) acceptLanguage: String): Call<CheckConsentResponse>

    /**
     * Takes no paging or sub-profile values. The list calls below need a catalog id and key, which
     * callers must get from elsewhere.
     */
    @GET("catalogs/home")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getCatalogHome(@Header(AUTHORIZATION) authorization: String, @Header(USER_AGENT) userAgent: String, @Header(ACCEPT_LANGUAGE) acceptLanguage: String): Call<CatalogHomeResponse>

    /**
     * Path values are percent-encoded, so a key containing a space or slash stays one segment.
     * Also, limit has no default. For example, id 5, key "top picks" and limit 10 give
     * catalogs/5/top%20picks?limit=10.
     */
    @GET("catalogs/{catalog_id}/{catalog_key}")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getCatalogList(@Header(AUTHORIZATION) authorization: String,
                       @Header(USER_AGENT) userAgent: String,
                       @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                       @Path("catalog_id") catalogId: Int,
                       @Path("catalog_key") catalogKey: String ,
                       @Query("limit") limit: Int): Call<CatalogListResponse>

    /**
     * Passing null for subProfileId omits that header. The defaults produce fav?page=1&limit=100.
     */
    @GET("fav")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getFavorites(@Header(AUTHORIZATION) authorization: String,
                     @Header(USER_AGENT) userAgent: String,
                     @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                     @Header(SUBPROFILE) subProfileId: Int?,
                     @Query("page") page: Int = 1,
                     @Query("limit") limit: Int = 100): Call<FavoritesListResponse>

    /**
     * Has no body, so Retrofit sends an empty one with the POST. The product is identified only by
     * the id in the path.
     */
    @POST("products/{id}/add_fav")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun addFavourite(@Header(AUTHORIZATION) authorization: String,
                     @Header(USER_AGENT) userAgent: String,
                     @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                     @Header(SUBPROFILE) subProfileId: Int?,
                     @Path("id") productId: Int): Call<FavoriteAddedResponse>

    /**
     * Reminder and favourite add/delete calls mirror each other: same headers, product id in the
     * path, no body. Each decodes its own response type.
     */
    @POST("products/{id}/remind")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun addRemindUpcoming(@Header(AUTHORIZATION) authorization: String,
            @Header(USER_AGENT) userAgent: String,
            @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
            @Header(SUBPROFILE) subProfileId: Int?,
            @Path("id") productId: Int): Call<RemindAddedResponse>

    /**
     * Removes through a POST to a different path, not an HTTP DELETE.
     */
    @POST("products/{id}/delete_fav")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun deleteFavourite(@Header(AUTHORIZATION) authorization: String,
                        @Header(USER_AGENT) userAgent: String,
                        @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                        @Header(SUBPROFILE) subProfileId: Int?,
                        @Path("id") productId: Int): Call<FavoriteDeletedResponse>

    /**
     * Counterpart of addRemindUpcoming with the same path variable and headers.
     */
    @POST("products/{id}/delete_remind")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun deleteRemindUpcoming(@Header(AUTHORIZATION) authorization: String,
                             @Header(USER_AGENT) userAgent: String,
                             @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                             @Header(SUBPROFILE) subProfileId: Int?,
                             @Path("id") productId: Int): Call<RemindDeletedResponse>

    /**
     * Sends no Authorization header, so the request carries no account. It decodes the same
     * SearchResultResponse used by keyword search.
     */
    @GET("highlights")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getHighlights(
        @Header(USER_AGENT) userAgent: String,
        @Header(ACCEPT_LANGUAGE) acceptLanguage: String
    ): Call<SearchResultResponse>

    /**
     * The leading slash makes this path absolute on the host, dropping the base URL's own path.
     * With a base path of /x/y/, this resolves to /api/v2/history rather than /x/y/api/v2/history.
     * subProfileId is non-null here, so the header is always sent.
     */
    @GET("/api/v2/history")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getHistory(@Header(AUTHORIZATION) authorization: String,
                     @Header(USER_AGENT) userAgent: String,
                     @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                     @Header(SUBPROFILE) subProfileId: Int,
                     @Query("page") page: Int = 1,
                     @Query("limit") limit: Int = 100): Call<HistoryResponse>

    /**
     * Also host-absolute, so it ignores the base path like getHistory. No body is declared, so the
     * POST carries an empty one.
     */
    @POST("/api/v2/history/all/delete")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun deleteAllHistory(@Header(AUTHORIZATION) authorization: String,
                         @Header(USER_AGENT) userAGent: String,
                         @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                         @Header(SUBPROFILE) subProfileId: Int): Call<GenericResponse>

    /**
     * Annotation order does not matter to Retrofit. Both ids are required path values: for
     * example, productId 12 and episodeId 3 give products/12/3/watch, with the progress in the
     * JSON body.
     */
    @Headers(ACCEPT_APPLICATION_JSON)
    @POST("products/{productId}/{episodeId}/watch")
    fun updateWatchProgress(@Header(AUTHORIZATION) authorization: String,
                            @Header(USER_AGENT) userAgent: String,
                            @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                            @Header(SUBPROFILE) subProfileId: Int,
                            @Path("productId") productId: Int,
                            @Path("episodeId") episodeId: Int,
                            @Body watchProgressBody: WatchProgressBody): Call<WatchProgressUpdateResponse>

    /**
     * Retrofit URL-encodes query values, so callers pass the raw search text. All three query
     * values are required here.
     */
    @GET("search/keyword")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getSearchResult(@Header(AUTHORIZATION) authorization: String,
                        @Header(USER_AGENT) userAgent: String,
                        @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                        @Query("q") searchTerm: String ,
                        @Query("page") page: Int,
                        @Query("limit") limit: Int): Call<SearchResultResponse>

    /**
     * Popular keywords and popular titles decode different types. The title variant reuses
     * SearchResultResponse.
     */
    @GET("search/keyword/popular")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getSearchPopularKeyword(@Header(AUTHORIZATION) authorization: String,
                        @Header(USER_AGENT) userAgent: String,
                        @Header(ACCEPT_LANGUAGE) acceptLanguage: String): Call<SearchPopularKeywordResponse>

    @GET("search/title/popular")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getSearchPopularTitle(@Header(AUTHORIZATION) authorization: String,
                                @Header(USER_AGENT) userAgent: String,
                                @Header(ACCEPT_LANGUAGE) acceptLanguage: String): Call<SearchResultResponse>

    /**
     * Takes no query values; the decoded SearchOptionsResponse carries what the server returns for
     * the search filters.
     */
    @GET("search/options")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getSearchOptions(@Header(AUTHORIZATION) authorization: String,
                         @Header(USER_AGENT) userAgent: String,
                         @Header(ACCEPT_LANGUAGE) acceptLanguage: String
    ): Call<SearchOptionsResponse>

    /**
     * Every value is a non-null parameter, so each of kind, genre, sort, page and limit is always
     * appended. They appear in declaration order.
     */
    @GET("search/product")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getSearchProductList(@Header(AUTHORIZATION) authorization: String,
                             @Header(USER_AGENT) userAgent: String,
                             @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                             @Query("kind") kind: String ,
                             @Query("genre") genre: String ,
                             @Query("sort") sort: String ,
                             @Query("page") page: Int ,
                             @Query("limit") limit: Int): Call<SearchProductListResponse>

    /**
     * A null subProfileId omits the header. The availability query is required and has no default.
     */
    @GET("products/{productId}")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getProductDetail(@Header(AUTHORIZATION) authorization: String,
                         @Header(USER_AGENT) userAgent: String,
                         @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                         @Header(SUBPROFILE) subProfileId: Int?,
                         @Path("productId") productId: Int,
                         @Query("availability") availability : String): Call<ProductResponse>

    /**
     * related2 and related are separate endpoints, each with its own response type, both keyed by
     * the product id in the path.
     */
    @GET("products/{productId}/related2")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getProductRelated2(@Header(AUTHORIZATION) authorization: String,
                           @Header(USER_AGENT) userAgent: String,
                           @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                           @Path("productId") productId : Int): Call<Related2Response>

    @GET("products/{productId}/related")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getProductRelated(@Header(AUTHORIZATION) authorization: String,
                          @Header(USER_AGENT) userAgent: String,
                          @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                          @Path("productId") productId : Int): Call<RelatedResponse>

    /**
     * Stream details for one product; only the path id and the three common headers vary.
     */
    @GET("products/{productId}/streams")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getProductStreams(@Header(AUTHORIZATION) authorization: String,
                          @Header(USER_AGENT) userAgent: String,
                          @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                          @Path("productId") productId : Int) : Call<StreamResponse>

    /**
     * Same inputs as getProductStreams, on the trailers path.
     */
    @GET("products/{productId}/trailers")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getProductTrailers(@Header(AUTHORIZATION) authorization: String,
                           @Header(USER_AGENT) userAgent: String,
                         @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                           @Path("productId") productId : Int): Call<TrailersResponse>

    /**
     * A list becomes one competition[] parameter per element, in list order. A null list, or an
     * empty one, adds no such parameter. type and page are always sent.
     */
    @GET("sports/vods")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getSportListFeed(@Header(AUTHORIZATION) authorization: String,
                         @Header(USER_AGENT) userAgent: String,
                         @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                         @Query("type") type: String,
                         @Query("competition[]") competitions: List<String>?,
                         @Query("page") page: Int): Call<SportVODListResponse>

    /**
     * The match id goes in the path here, whereas getSportMatchesNext sends its id as a query
     * value.
     */
    @GET("sports/matches/{id}")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getSportMatchDetail(@Header(AUTHORIZATION) authorization: String,
                            @Header(USER_AGENT) userAgent: String,
                            @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                            @Path("id") id: Int): Call<MatchDetailResponse>

    /**
     * Decodes a type from the player module's sport data package rather than from api.model.
     */
    @GET("sports/matches/next")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getSportMatchesNext(@Header(AUTHORIZATION) authorization: String,
                            @Header(USER_AGENT) userAgent: String,
                            @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                            @Query("id") id: Int): Call<MatchLiveNextResponse>

    /**
     * Live TV home lives at livetv/home. getSportHome below uses the separate live/home path.
     */
    @GET("livetv/home")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getLiveTVHome(@Header(AUTHORIZATION) authorization: String,
                        @Header(USER_AGENT) userAgent: String,
                        @Header(ACCEPT_LANGUAGE) acceptLanguage: String
    ): Call<LiveHomeResponse>

    /**
     * Programs for one channel, selected by the numeric channel id in the path.
     */
    @GET("livetv/channels/{channel_id}/programs")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getChannelProgram(@Header(AUTHORIZATION) authorization: String,
                          @Header(USER_AGENT) userAgent: String,
                          @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                          @Path("channel_id") channelID: Int
                                               ): Call<LiveProgramResponse>

    /**
     * Account-level status, sent without a sub-profile header.
     */
    @GET("account/package_status")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getPackageStatus(@Header(AUTHORIZATION) authorization: String,
                         @Header(USER_AGENT) userAgent: String,
                         @Header(ACCEPT_LANGUAGE) acceptLanguage: String
    ): Call<PackageStatusResponse>

    /**
     * The channel string fills a path segment and is percent-encoded if needed.
     */
    @GET("packages/{channel}")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getPackagesList(@Header(AUTHORIZATION) authorization: String,
                          @Header(USER_AGENT) userAgent: String,
                          @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                                @Path("channel") channel : String): Call<PackagesListResponse>

    /**
     * Accept-Language is fixed to th,en by the annotation. There is no language parameter, so
     * callers cannot choose another.
     */
    @POST("account/new_password")
    @Headers("Accept: application/json", "Accept-Language: th,en")
    fun changePassword(@Body changePasswordBody: ChangePasswordBody,
                       @Header(AUTHORIZATION) authorization : String,
                       @Header(USER_AGENT) userAgent : String
    ): Call<ChangePasswordResponse>

    /**
     * genres and nav share the productType path segment and the GenresResponse type. They differ
     * only in the last path segment.
     */
    @GET("{productType}/genres")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getGenresList(@Header(AUTHORIZATION) authorization: String,
                      @Header(USER_AGENT) userAgent: String,
                      @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                      @Path("productType") productType: String): Call<GenresResponse>

    @GET("{productType}/nav")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getGenresNavList(@Header(AUTHORIZATION) authorization: String,
                      @Header(USER_AGENT) userAgent: String,
                      @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                      @Path("productType") productType: String ): Call<GenresResponse>

    @GET
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getMovieListByCategoryType(@Header(AUTHORIZATION) authorization: String,
                                   @Header(ACCEPT_LANGUAGE) acceptLanguage: String, @Url url: String): Call<MovieListByCategoryTypeResponse>

    /**
     * Category name and paging together select the page. It decodes the same
     * ProductListByGenreResponse as the genre, people and tag lists.
     */
    @GET("categories/{category_name}")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getProductListByCategory(@Header(AUTHORIZATION) authorization: String,
                              @Header(USER_AGENT) userAgent: String,
                              @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                              @Path("category_name") categoryName: String,
                              @Query("page") page: Int,
                              @Query("limit") limit: Int): Call<ProductListByGenreResponse>

    /**
     * Takes a numeric genre id and decodes ProductListByGenreResponse. getProductListByGenre below
     * takes a genre name and decodes HomeResponse instead.
     */
    @GET("{productType}/genres/{genresID}")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getProductListByGenres(@Header(AUTHORIZATION) authorization: String,
                              @Header(USER_AGENT) userAgent: String,
                              @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                              @Path("productType") productType: String,
                              @Path("genresID") genresID: Int,
                              @Query("page") page: Int,
                              @Query("limit") limit: Int): Call<ProductListByGenreResponse>

    /**
     * Genre name and title type are both path segments, and paging is sent as query values. The
     * home-style result reuses HomeResponse.
     */
    @GET("{title_type}/genre/{genre}/home")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getProductListByGenre(@Header(AUTHORIZATION) authorization: String,
                              @Header(USER_AGENT) userAgent: String,
                              @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                              @Path("title_type") titleType: String,
                              @Path("genre") genreName: String,
                              @Query("page") page: Int,
                              @Query("limit") limit: Int): Call<HomeResponse>

    /**
     * Same shape as getProductListByGenre, with the origin name in place of the genre.
     */
    @GET("{title_type}/origin/{origin}/home")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getProductListByOrigin(@Header(AUTHORIZATION) authorization: String,
                              @Header(USER_AGENT) userAgent: String,
                              @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                              @Path("title_type") titleType: String,
                              @Path("origin") originName: String,
                              @Query("page") page: Int,
                              @Query("limit") limit: Int): Call<HomeResponse>

    /**
     * Combines origin and genre in one path and returns the flat product list type, not
     * HomeResponse.
     */
    @GET("{title_type}/origin/{origin}/genre/{genre}")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getProductListByOriginGenre(@Header(AUTHORIZATION) authorization: String,
                              @Header(USER_AGENT) userAgent: String,
                              @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                              @Path("title_type") titleType: String,
                              @Path("origin") originName: String,
                              @Path("genre") genreName: String,
                              @Query("page") page: Int,
                              @Query("limit") limit: Int): Call<ProductListByGenreResponse>

    /**
     * The person's name is a path segment, so spaces and other reserved characters are
     * percent-encoded by Retrofit.
     */
    @GET("people/{people_name}")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getProductListByPeople(@Header(AUTHORIZATION) authorization: String,
                                    @Header(USER_AGENT) userAgent: String,
                                    @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                                    @Path("people_name") peopleName: String,
                                    @Query("page") page: Int,
                                    @Query("limit") limit: Int): Call<ProductListByGenreResponse>

    /**
     * Same shape as getProductListByPeople, keyed by a tag name.
     */
    @GET("tags/{tag_name}")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getProductListByTag(@Header(AUTHORIZATION) authorization: String,
                               @Header(USER_AGENT) userAgent: String,
                               @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                               @Path("tag_name") tagName: String,
                               @Query("page") page: Int,
                               @Query("limit") limit: Int): Call<ProductListByGenreResponse>

    /**
     * Requests live/home but decodes SportHomeResponse. With features left null, no features
     * parameter is sent at all.
     */
    @GET("live/home")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getSportHome(
        @Header(AUTHORIZATION) authorization: String,
        @Header(USER_AGENT) userAgent: String,
        @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
        @Query("features") features: String? = null
    ): Call<SportHomeResponse>

    /**
     * Recent inbox items; a null subProfileId omits the header.
     */
    @GET("inbox/recent")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getInboxRecent(@Header(AUTHORIZATION) authorization: String,
                     @Header(USER_AGENT) userAgent: String,
                     @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                    @Header(SUBPROFILE) subProfileId: Int?):  Call<InboxResponse>

    /**
     * Same headers as getInboxRecent, decoding only the unread count.
     */
    @GET("inbox/unreadcount")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getInboxUnreadCount(@Header(AUTHORIZATION) authorization: String,
                       @Header(USER_AGENT) userAgent: String,
                       @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                       @Header(SUBPROFILE) subProfileId: Int?):  Call<InboxUnreadCountResponse>

    /**
     * Has no body, so the POST sends an empty one. Only the headers identify which inbox is
     * marked.
     */
    @POST("inbox/markasread")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun postInboxMaskAsRead(@Header(AUTHORIZATION) authorization: String,
                         @Header(USER_AGENT) userAgent: String,
                         @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                         @Header(SUBPROFILE) subProfileId: Int?):  Call<InboxMaskAsReadResponse>

    /**
     * The password-reset calls send no Authorization header. Accept-Language is fixed to th,en,
     * and only the user agent is caller-supplied.
     */
    @POST("account/forget_password_email")
    @Headers("Accept: application/json", "Accept-Language: th,en")
    fun requestResetPasswordByEmail(@Body forgetPasswordEmailBody: ForgetPasswordEmailBody,
                       @Header(USER_AGENT) userAgent : String
    ): Call<ForgetPasswordEmailResponse>

    /**
     * Phone-based counterpart of the email reset request, with its own body and response types.
     */
    @POST("account/forget_password_telno")
    @Headers("Accept: application/json", "Accept-Language: th,en")
    fun requestResetPasswordByTelNo(@Body forgetPasswordTelNoBody: ForgetPasswordTelNoBody,
                             @Header(USER_AGENT) userAgent : String
    ): Call<ForgetPasswordTelNoResponse>

    /**
     * Posts the verification body for the phone-based reset under the same fixed headers.
     */
    @POST("account/verify_forget_password_telno")
    @Headers("Accept: application/json", "Accept-Language: th,en")
    fun verifyForgetPasswordByTelNo(@Body verifyForgetPasswordTelNoBody: VerifyForgetPasswordTelNoBody,
                             @Header(USER_AGENT) userAgent : String
    ): Call<VerifyForgetPasswordTelNoResponse>

    /**
     * Resend call for the phone-based reset, with its own body and response types.
     */
    @POST("account/resend_forget_password_telno")
    @Headers("Accept: application/json", "Accept-Language: th,en")
    fun requestResendPasswordByTelNo(@Body resendForgetPasswordTelNoBody: ResendForgetPasswordTelNoBody,
                             @Header(USER_AGENT) userAgent : String
    ): Call<ResendForgetPasswordTelNoResponse>

    /**
     * Despite the get prefix, this is a POST. The passed object is serialized by Gson as the JSON
     * body, and the result shares DeleteAccountResponse with getCanDelete.
     */
    @POST("account/delete")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getDeleteAccount(@Header(AUTHORIZATION) authorization: String,
                         @Header(USER_AGENT) userAgent: String,
                         @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                         @Body deletePostBody: ResendPasswordResponse
    ): Call<DeleteAccountResponse>

    /**
     * A plain GET whose reply uses the same DeleteAccountResponse type as the deletion POST.
     */
    @GET("account/can_delete")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getCanDelete(@Header(AUTHORIZATION) authorization: String,
                     @Header(USER_AGENT) userAgent: String,
                     @Header(ACCEPT_LANGUAGE) acceptLanguage: String): Call<DeleteAccountResponse>

    /**
     * Has no body, so Retrofit sends an empty one. Only the headers identify the session.
     */
    @POST("player/closed")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun closedPlayer(@Header(AUTHORIZATION) authorization: String,
                     @Header(USER_AGENT) userAgent: String,
                     @Header(ACCEPT_LANGUAGE) acceptLanguage: String): Call<StatusResponse>

    /**
     * The sign-up calls send no Authorization header. Each carries its own request body and
     * response type.
     */
    @POST("signup/otp_resend")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun signUpResendOTP(@Header(USER_AGENT) userAgent : String,
                        @Header(ACCEPT_LANGUAGE) acceptLanguage : String,
                        @Body requestResendOTPBody: RequestResendOTPBody
    ): Call<RequestResendOTPResponse>

    /**
     * Phone sign-up, posting SignUpTelNoPostBody.
     */
    @POST("signup/telno")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun signUpWithTelNo(@Header(USER_AGENT) userAgent : String,
                        @Header(ACCEPT_LANGUAGE) acceptLanguage : String,
                        @Body signUpTelNoPostBody: SignUpTelNoPostBody
    ): Call<SignUpTelNoResponse>

    /**
     * Posts the verification body and decodes VerifyTelNoResponse.
     */
    @POST("signup/telno_verify")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun signUpVerifyTelNo(@Header(USER_AGENT) userAgent : String,
                        @Header(ACCEPT_LANGUAGE) acceptLanguage : String,
                        @Body verifyTelNoBody: VerifyTelNoBody
    ): Call<VerifyTelNoResponse>

    /**
     * Email sign-up, with the same header pair as the phone path.
     */
    @POST("signup/email")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun signUpWithEmail(@Header(USER_AGENT) userAgent : String,
                        @Header(ACCEPT_LANGUAGE) acceptLanguage : String,
                        @Body signUpWithEmailBody: SignUpWithEmailBody
    ): Call<SignUpWithEmailResponse>

    /**
     * Email verification posts VerifyEmailBody.
     */
    @POST("signup/email_verify")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun verifyEmail(@Header(USER_AGENT) userAgent : String,
                    @Header(ACCEPT_LANGUAGE) acceptLanguage : String,
                    @Body verifyEmailBody: VerifyEmailBody
    ): Call<VerifyEmailResponse>

    /**
     * Resend for email sign-up, posting ResendEmailBody.
     */
    @POST("signup/email_resend")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun resendEmail(@Header(USER_AGENT) userAgent : String,
                        @Header(ACCEPT_LANGUAGE) acceptLanguage : String,
                        @Body resendEmailBody: ResendEmailBody
    ): Call<ResendEmailResponse>

    /**
     * With both defaults, the request is upcoming?limit=50&include_tbc=1. include_tbc is an Int,
     * so it is sent as a digit, not a boolean word.
     */
    @GET("upcoming")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getUpcoming(
        @Header(AUTHORIZATION) authorization: String,
        @Header(USER_AGENT) userAgent: String,
        @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
        @Query("limit") limit: Int = 50,
        @Query("include_tbc") include_tbc: Int = 1
    ): Call<UpcomingResponse>

    /**
     * Sends neither Authorization nor Accept-Language; the refresh data travels only in the body.
     * It decodes the same AuthResponse as the login calls.
     */
    @POST("refresh_token")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun refreshAuth(@Body refreshBody: RefreshBody,
                    @Header(USER_AGENT) userAgent : String
    ): Call<AuthResponse>

    /**
     * platform and buying_sku are both required and always sent as query values.
     */
    @GET("packages/verify_prepurchase")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun verifyPrePurchase(@Header(AUTHORIZATION) authorization: String,
                          @Header(USER_AGENT) userAgent: String,
                          @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                          @Query("platform") platform: String,
                          @Query("buying_sku") buying_sku: String,
    ): Call<VerifyPrePurchaseResponse>

    /**
     * Lists the account's devices with only the three common headers.
     */
    @GET("devices")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getDevices(@Header(AUTHORIZATION) authorization: String,
                   @Header(USER_AGENT) userAgent: String,
                   @Header(ACCEPT_LANGUAGE) acceptLanguage: String
    ): Call<DevicesResponse>

    /**
     * The device id goes in the path, and there is no body, so the POST carries an empty one.
     */
    @POST("devices/{id}/remove")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun deleteDevice(@Header(AUTHORIZATION) authorization: String,
                    @Header(USER_AGENT) userAgent: String,
                    @Header(ACCEPT_LANGUAGE) acceptLanguage: String,
                    @Path("id") deviceId: Int
    ): Call<DevicesDeletedResponse>

    /**
     * Host-absolute path, so the base URL's own path is dropped, as with the history calls. It
     * sends only the Authorization and Accept-Language headers, with no User-Agent.
     */
    @GET("/api/v1/categories")
    @Headers(ACCEPT_APPLICATION_JSON)
    fun getCategoriesList(@Header(AUTHORIZATION) authorization: String,
                      @Header(ACCEPT_LANGUAGE) acceptLanguage: String): Call<CategoriesResponse>
}
