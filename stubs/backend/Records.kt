/*
 * Part of the backend stand-in (see BackendStandIn.kt): the records the stand-in keeps in memory and
 * the shape of its data file. JSON names follow the app's model classes (com.valrimex.app.model).
 */
package backend

import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.util.UUID

/** Answered as an error body {"status", "error", "message"} (the app's ErrorResponse). */
class ApiError(val status: Int, message: String) : Exception(message)

/** A vehicle, serialised as the app's Device. */
class DeviceRec(
    var qrCode: String? = null, var name: String? = null, var description: String? = null, var type: String? = null,
    var energyLevel: Int? = null, var latitude: Double? = null, var longitude: Double? = null, var price: Int? = null,
    var priceTime: Int? = null, var initPrice: Int? = null, var currency: String? = null, var image: String? = null,
    var locked: Boolean? = null, var state: String? = null, var hornTimeInMs: Int? = null
) {
    /** Id of the user riding it; transient, so it is neither read from the data file nor sent. */
    @Transient var rentedBy: Int? = null
}

/** A promotion code of the data file; used = already redeemed, so activating it answers 409. */
class PromoDef(
    val code: String = "", val codeType: String? = null, val totalValue: Double? = null, val validFrom: String? = null,
    val validTo: String? = null, val maxUsage: JsonObject? = null, val used: Boolean = false
)

/** The terms items (id, url, type) served for one country and locale. */
class TermsSet(val country: String = "", val locale: String = "", val items: List<JsonObject> = listOf())

/** The data file. */
class DataFile(
    val betaStatus: JsonObject? = null, val devices: List<DeviceRec> = listOf(), val areas: List<JsonObject> = listOf(),
    val zones: List<JsonObject> = listOf(), val promoCodes: List<PromoDef> = listOf(), val terms: List<TermsSet> = listOf()
)

/** A user account; sent as the app's User by BackendStandIn.userJson. */
class UserRec(val id: Int, var phone: String) {
    val uuid: String = UUID.randomUUID().toString()
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var emailVerified = false
    var birthday: String? = null
    var language: String? = null
    var paymentProviderRegistered = false
    /** Addresses as sent (the app's UserAddress), at most one per addressType. */
    val addresses = mutableListOf<JsonObject>()
    val paymentOptions = mutableListOf<MutableMap<String, Any?>>()
    val usedPaymentTokens = mutableSetOf<String>()
    val acceptedTerms = mutableSetOf<String>()
    /** Activated promotions, as the app's Promotion. */
    val promotions = mutableListOf<Map<String, Any?>>()
    var failedPromoTries = 0
}

/** A rent; running while end is null. */
class RentRec(val id: Int, val userId: Int, val device: DeviceRec, val phase: String, val start: LocalDateTime) {
    var end: LocalDateTime? = null
}

/** An issued token: an access token, or a refresh token (refresh = true). */
class TokenRec(val userId: Int, val refresh: Boolean, var expiresAt: Long)

/** The tokens handed out at sign-up, login/refresh or registerUser. */
class Session(val userId: Int, val accessToken: String, val refreshToken: String)
