/*
 * Builds a Retrofit APIService for BASE_URL and wraps each backend endpoint in a method that adds
 * the stored access token and any request body, then returns the service's Call. Every request
 * goes through one shared apiService, whose OkHttp client runs FLARequestRetrier. The retrier uses
 * a second service without that interceptor. Changing BASE_URL rebuilds both services; Calls
 * created earlier keep the old address.
 */
package com.valrimex.app.retrofit

import com.valrimex.app.fragments.paymentdetails.AddPaymentRequest
import com.valrimex.app.fragments.vehiclecard.StartRentRequest
import com.valrimex.app.global.GlobalAppConstants
import com.valrimex.app.model.areas.AreasResponse
import com.valrimex.app.model.authentication.RefreshTokenRequest
import com.valrimex.app.model.authentication.RefreshTokenResponse
import com.valrimex.app.model.betastatus.BetaStatusResponse
import com.valrimex.app.model.devices.Device
import com.valrimex.app.model.devices.DevicesResponse
import com.valrimex.app.model.paymentoption.PaymentOptions
import com.valrimex.app.model.promotions.ActivatePromoCodeRequest
import com.valrimex.app.model.promotions.Promotion
import com.valrimex.app.model.rent.Rent
import com.valrimex.app.model.rent.RentsList
import com.valrimex.app.model.termsandconditions.TermsAndConditionsRequest
import com.valrimex.app.model.termsandconditions.TermsAndConditionsResponse
import com.valrimex.app.model.user.EmailUpdateRequest
import com.valrimex.app.model.user.SignUpRequest
import com.valrimex.app.model.user.User
import com.valrimex.app.model.user.UserAddress
import com.valrimex.app.model.user.UserUpdateRequest
import com.valrimex.app.model.user.VerifyPhoneRequest
import com.valrimex.app.model.zones.ZonesResponse
import com.valrimex.app.utils.RectangleCoordinates
import com.valrimex.app.utils.prefs.UserPreferencesManager

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Each method returns an unexecuted Call. Authorised calls carry the access token read when the
 * method runs, or an empty string where none is stored; FLARequestRetrier puts in the token stored
 * when the Call is executed, if there is one.
 */
object RetrofitClient {

    /**
     * Retrofit's baseUrl rejects a URL whose path does not end in '/', so a new value without the
     * trailing slash makes the setter throw. Kotlin assigns the initializer straight to the field,
     * so the setter does not run on first load.
     */
    var BASE_URL = "https://api.example/"
        set(value) {
            field = value
            // Retrofit fixes the base URL when it is built, so a new address needs a new service.
            apiService = initApiService()
        }

    /**
     * This is declared after BASE_URL because object properties initialise in textual order and
     * initApiService reads BASE_URL. Swapping the two would build against an uninitialised URL.
     */
    private var apiService = initApiService()

    /**
     * Each call creates two OkHttp clients and two Retrofit instances: a plain one handed to the
     * retrier and one with the retrier's interceptor, which is returned.
     */
    private fun initApiService() : APIService {
        val httpClientBuilder = OkHttpClient.Builder()

        // The retrier gets its own service built on a client without this interceptor
        httpClientBuilder.addInterceptor(FLARequestRetrier(service = provideAPIService()))

        // The builder already holds the interceptor; provideAPIService adds the timeouts to it and
        // builds it.
        return provideAPIService(httpClientBuilder)
    }

    /**
     * The default argument creates a fresh builder, which is how the retrier's service ends up
     * without an interceptor. Connect, read and write each get their own limit of
     * defaultRequestTimeout seconds, so a slow request can take longer than that limit in total.
     */
    private fun provideAPIService(httpClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()): APIService {
        httpClientBuilder
            .connectTimeout(GlobalAppConstants.defaultRequestTimeout, TimeUnit.SECONDS)
            .readTimeout(GlobalAppConstants.defaultRequestTimeout, TimeUnit.SECONDS)
            .writeTimeout(GlobalAppConstants.defaultRequestTimeout, TimeUnit.SECONDS)

        // Gson converts JSON bodies to and from the model classes. Endpoints typed Call<Void>
        // report their result only through the HTTP status.
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(APIService::class.java)
    }

    /**
     * Only phoneCountryCode and phoneNumber are taken from the argument to build a new request.
     * This endpoint is sent without a token.
     */
    fun sendVerificationCode(verifyPhoneRequest: VerifyPhoneRequest): Call<Void> {
        return apiService.sendVerificationCode(
            VerifyPhoneRequest(
                verifyPhoneRequest.phoneCountryCode,
                verifyPhoneRequest.phoneNumber
            )
        )
    }

    /**
     * The four corners are passed by position as top-left latitude, top-left longitude,
     * bottom-right latitude and bottom-right longitude, so they must match the order of the
     * getDevices parameters.
     */
    fun getAllDevicesInArea(params: RectangleCoordinates): Call<DevicesResponse> {
        return apiService.getDevices(
            UserPreferencesManager.getAccessToken() ?: "",
            params.latitudeTopLeft,
            params.longitudeTopLeft,
            params.latitudeBottomRight,
            params.longitudeBottomRight
        )
    }

    fun getDeviceByQrCode(qrCode: String): Call<Device> {
        return apiService.getDevice(UserPreferencesManager.getAccessToken() ?: "", qrCode)
    }

    /**
     * Uses the same corner order as getAllDevicesInArea.
     */
    fun getAllAreas(params: RectangleCoordinates): Call<AreasResponse> {
        return apiService.getAreas(
            UserPreferencesManager.getAccessToken() ?: "",
            params.latitudeTopLeft,
            params.longitudeTopLeft,
            params.latitudeBottomRight,
            params.longitudeBottomRight
        )
    }

    /**
     * No token is sent, since the user has none before sign-up.
     */
    fun signUp(request: SignUpRequest): Call<User> {
        return apiService.signUp(request)
    }

    /**
     * The refresh token goes in the body, not a header, so this call works without a stored access
     * token.
     */
    fun loginByRefreshToken(refreshToken: String): Call<RefreshTokenResponse> {
        return apiService.loginByRefreshToken(RefreshTokenRequest(refreshToken))
    }

    /**
     * userId and primary are sent with the payment token so the server knows which user gets it
     * and whether it becomes the primary option.
     */
    fun addPaymentOption(paymentTokenId: String, userId: Int, primary: Boolean): Call<PaymentOptions> {
        return apiService.addPaymentOption(
            UserPreferencesManager.getAccessToken() ?: "",
            AddPaymentRequest(paymentTokenId, userId, primary)
        )
    }

    /**
     * rentPhase is passed through as a string, along with the position where the rent starts.
     */
    fun startRent(qrCode: String, rentPhase: String, latitude: Double, longitude: Double): Call<Rent> {
        return apiService.startRent(
            UserPreferencesManager.getAccessToken() ?: "",
            StartRentRequest(qrCode, rentPhase, latitude, longitude)
        )
    }

    fun getActiveRents(): Call<RentsList> {
        return apiService.getActiveRents(UserPreferencesManager.getAccessToken() ?: "")
    }

    fun endRent(rentId: String): Call<Rent> {
        return apiService.endRent(UserPreferencesManager.getAccessToken() ?: "", rentId)
    }

    fun getUserById(id: Int): Call<User> {
        return apiService.getUserById(UserPreferencesManager.getAccessToken() ?: "", id)
    }

    /**
     * page and size are passed through unchanged, so paging follows whatever base and limits the
     * server uses.
     */
    fun getFinishedRents(page: Int, size: Int): Call<RentsList> {
        return apiService.getFinishedRents(UserPreferencesManager.getAccessToken() ?: "", page, size)
    }

    fun getZones(): Call<ZonesResponse> {
        return apiService.getZones(UserPreferencesManager.getAccessToken() ?: "")
    }

    fun updateUser(id: Int, userUpdateRequest: UserUpdateRequest): Call<User> {
        return apiService.updateUser(UserPreferencesManager.getAccessToken() ?: "", id, userUpdateRequest)
    }

    fun updateUserAddress(id: Int, userAddress: UserAddress): Call<User> {
        return apiService.updateUserAddress(UserPreferencesManager.getAccessToken() ?: "", id, userAddress)
    }

    fun updateUserEmail(id: Int, emailUpdateRequest: EmailUpdateRequest): Call<User> {
        return apiService.updateUserEmail(UserPreferencesManager.getAccessToken() ?: "", id, emailUpdateRequest)
    }

    /**
     * Sent without a token.
     */
    fun getBetaStatus(): Call<BetaStatusResponse> {
        return apiService.getBetaStatus()
    }

    fun updateUserPhone(id: Int, phoneUpdateRequest: VerifyPhoneRequest): Call<User> {
        return apiService.updateUserPhone(UserPreferencesManager.getAccessToken() ?: "", id, phoneUpdateRequest)
    }

    /**
     * Sent without a token and takes the full SignUpRequest, unlike sendVerificationCode.
     */
    fun verifyPhone(request: SignUpRequest): Call<User> {
        return apiService.verifyPhone(request)
    }

    fun getPromotions(): Call<List<Promotion>> {
        return apiService.getPromotions(UserPreferencesManager.getAccessToken() ?: "")
    }

    /**
     * The result is Call<Void>, so the caller learns about success only from the response status.
     */
    fun activatePromotion(activatePromoCodeRequest: ActivatePromoCodeRequest): Call<Void> {
        return apiService.activatePromoCode(UserPreferencesManager.getAccessToken() ?: "", activatePromoCodeRequest)
    }

    fun getTermsAndConditions(country: String, locale: String): Call<TermsAndConditionsResponse> {
        // Unlike the other authorised calls, this passes the token as it is, null included, so the
        // matching APIService parameter accepts null.
        return apiService.getTermsAndConditions(UserPreferencesManager.getAccessToken(), country, locale)
    }

    fun acceptTermsAndConditions(termsAndConditionsRequest: TermsAndConditionsRequest): Call<Void> {
        return apiService.acceptTermsAndConditions(UserPreferencesManager.getAccessToken() ?: "", termsAndConditionsRequest)
    }
}
