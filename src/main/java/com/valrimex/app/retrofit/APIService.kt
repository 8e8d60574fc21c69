/*
 * Declares the HTTP endpoints as Retrofit methods, each returning a Call that sends nothing until
 * it is executed or enqueued. Authenticated methods take the token as an explicit Authorization
 * header argument, which FLARequestRetrier replaces with the stored access token when one is
 * saved. Paths that begin with "/" resolve against the host root of the base URL, and the others
 * are appended to the base URL's path. This only matters if the base URL has a path of its own.
 */
package com.valrimex.app.retrofit

import com.valrimex.app.fragments.paymentdetails.AddPaymentRequest
import com.valrimex.app.fragments.vehiclecard.StartRentRequest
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

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * This interface serves as a bridge between the FLA API calls
 * and Retrofit, which is responsible for their implementation
 */
interface APIService {

    /**
     * Void responses carry no parsed body, so callers can judge success only from the HTTP status.
     */
    @Headers("Content-Type: application/json")
    @POST("verification/phone/start")
    fun sendVerificationCode(@Body verificationCodeRequest: VerifyPhoneRequest): Call<Void>

    /**
     * Sends a SignUpRequest, not the VerifyPhoneRequest used to start verification, and returns
     * the resulting User.
     */
    @Headers("Content-Type: application/json")
    @POST("verification/phone/verify")
    fun verifyPhone(@Body verificationCodeRequest: SignUpRequest): Call<User>

    @Headers("Content-Type: application/json")
    @POST("signup/phone")
    fun signUp(@Body signUpRequest: SignUpRequest): Call<User>

    /**
     * FLARequestRetrier executes this synchronously after a 401. It has no Authorization header,
     * so the retrier sends it without substituting a token.
     */
    @Headers("Content-Type: application/json")
    @POST("login/refresh")
    fun loginByRefreshToken(@Body request: RefreshTokenRequest): Call<RefreshTokenResponse>

    /**
     * Needs no Authorization header.
     */
    @GET("/beta/status")
    fun getBetaStatus(): Call<BetaStatusResponse>

    /**
     * Retrofit URL-encodes the path value by default, so a code such as "A/B" is sent as "A%2FB"
     * and stays a single segment.
     */
    @GET("devices/{qrCode}")
    fun getDevice(@Header("Authorization") accessToken: String, @Path("qrCode") qrCode: String): Call<Device>

    /**
     * The four query values describe a rectangle by its top-left and bottom-right corners, each
     * sent as a separate latitude or longitude parameter.
     */
    @GET("devices")
    fun getDevices(
            @Header("Authorization") accessToken: String,
            @Query("latitudeTopLeft") latitudeTopLeft: Double,
            @Query("longitudeTopLeft") longitudeTopLeft: Double,
            @Query("latitudeBottomRight") latitudeBottomRight: Double,
            @Query("longitudeBottomRight") longitudeBottomRight: Double,
    ): Call<DevicesResponse>

    /**
     * Takes the same rectangle parameters as getDevices, so one map viewport can drive both calls.
     */
    @GET("areas")
    fun getAreas(
            @Header("Authorization") accessToken: String,
            @Query("latitudeTopLeft") latitudeTopLeft: Double,
            @Query("longitudeTopLeft") longitudeTopLeft: Double,
            @Query("latitudeBottomRight") latitudeBottomRight: Double,
            @Query("longitudeBottomRight") longitudeBottomRight: Double,
    ): Call<AreasResponse>

    /**
     * The token is nullable. Retrofit omits a header whose value is null, and the retrier then
     * leaves the request without a token.
     */
    @GET("/termsconditions/tac/get")
    fun getTermsAndConditions(
            @Header("Authorization") accessToken: String?,
            @Query("country") country: String,
            @Query("locale") locale: String
    ): Call<TermsAndConditionsResponse>

    @POST("/termsconditions/tac/accept")
    fun acceptTermsAndConditions(
            @Header("Authorization") accessToken: String,
            @Body termsAndConditionsRequest: TermsAndConditionsRequest
    ): Call<Void>

    /**
     * The user id is an Int path segment. The full update body replaces fields through PUT, unlike
     * the POST sub-resources below.
     */
    @PUT("/users/{id}")
    fun updateUser(
            @Header("Authorization") accessToken: String,
            @Path("id") id: Int,
            @Body userUpdateRequest: UserUpdateRequest
    ): Call<User>

    @GET("/users/{id}")
    fun getUserById(
            @Header("Authorization") accessToken: String,
            @Path("id") id: Int
    ): Call<User>

    @GET("/zones")
    fun getZones(@Header("Authorization") accessToken: String): Call<ZonesResponse>

    @GET("/promo-codes")
    fun getPromotions(@Header("Authorization") accessToken: String): Call<List<Promotion>>

    @POST("/promo-codes/activations")
    fun activatePromoCode(
            @Header("Authorization") accessToken: String,
            @Body activatePromoCodeRequest: ActivatePromoCodeRequest
    ): Call<Void>

    @Headers("Content-Type: application/json")
    @POST("payments/add")
    fun addPaymentOption(
            @Header("Authorization") accessToken: String,
            @Body addPaymentRequest: AddPaymentRequest
    ): Call<PaymentOptions>

    @Headers("Content-Type: application/json")
    @POST("rents/start")
    fun startRent(
            @Header("Authorization") accessToken: String,
            @Body startRentRequest: StartRentRequest
    ): Call<Rent>

    /**
     * The rent id is a String path segment, while user ids elsewhere are Int.
     */
    @POST("rents/{rentId}/end")
    fun endRent(
            @Header("Authorization") accessToken: String,
            @Path("rentId") rentId: String
    ): Call<Rent>

    @GET("/rents/active")
    fun getActiveRents(@Header("Authorization") accessToken: String): Call<RentsList>

    /**
     * Pages through /rents. For example, page=2 and size=20 are sent as "/rents?page=2&size=20".
     */
    @GET("/rents")
    fun getFinishedRents(
            @Header("Authorization") accessToken: String,
            @Query("page") page: Int,
            @Query("size") size: Int
    ): Call<RentsList>

    @POST("/users/{id}/email")
    fun updateUserEmail(
            @Header("Authorization") accessToken: String,
            @Path("id") id: Int,
            @Body emailUpdateRequest: EmailUpdateRequest
    ): Call<User>

    @POST("/users/{id}/address")
    fun updateUserAddress(
            @Header("Authorization") accessToken: String,
            @Path("id") id: Int,
            @Body userAddress: UserAddress
    ): Call<User>

    /**
     * Reuses VerifyPhoneRequest as the body for changing the user's phone number.
     */
    @POST("/users/{id}/phone")
    fun updateUserPhone(
            @Header("Authorization") accessToken: String,
            @Path("id") id: Int,
            @Body phoneUpdateRequest: VerifyPhoneRequest
    ): Call<User>
}
