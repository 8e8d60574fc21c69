package com.valrimex.app.utils.prefs

import com.valrimex.app.keystore.EncryptionManager
import com.valrimex.app.keystore.KeyStoreWrapper
import com.valrimex.app.model.user.User

/**
 * Singleton object that manages all user-related preferences
 * Initialize with SharedPreferencesManager instance via init() method
 */
object UserPreferencesManager {

    /**
     * Both stay null until init(). Until then every save and remove does nothing, every get
     * returns null, and getUser returns null.
     */
    private var keyStoreWrapper: KeyStoreWrapper? = null
    private var prefs: SharedPreferencesManager? = null

    /**
     * Keys used for storing user data in KeyStore
     */
    class KeyStoreKeys {
        companion object {
            /**
             * These names serve both the encrypted entries and the plain preferences read during
             * migration. Renaming one leaves data stored under the old name unreachable from both
             * paths.
             */
            const val userId = "id"
            const val userUUID = "uuid"
            const val userFirstName = "firstName"
            const val userLastName = "lastName"
            const val userEmail = "email"
            const val userEmailVerified = "emailVerified"
            const val userPhoneMobile = "phoneMobile"
            const val userPhoneMobileVerified = "phoneMobileVerified"
            const val userBirthday = "birthday"
            const val userLanguage = "language"
            const val userPaymentProviderRegistered = "paymentProviderRegistered"
            const val accessToken = "accessToken"
            const val refreshToken = "refreshToken"
            const val deviceId = "deviceId"
        }
    }

    /**
     * Initialize with SharedPreferencesManager and EncryptionManager instances
     */
    fun init(
        sharedPreferencesManager: SharedPreferencesManager,
        encryptionManager: EncryptionManager = EncryptionManager()
    ) {
        prefs = sharedPreferencesManager
        // Calling init again replaces both references with a new wrapper. A new EncryptionManager
        // is made on each call unless one is passed in.
        keyStoreWrapper = KeyStoreWrapper(sharedPreferencesManager, encryptionManager)
    }

    /**
     * Save complete user object
     */
    fun saveUser(user: User) {
        // A null field is skipped rather than cleared, so a value stored earlier under that key
        // survives. Call removeUser first to replace a user completely. The device ID is not
        // written here.
        saveAccessToken(user.accessToken)
        saveRefreshToken(user.refreshToken)
        saveUserId(user.id)
        saveUserUUID(user.uuid)
        saveUserFirstName(user.firstName)
        saveUserLastName(user.lastName)
        saveUserEmail(user.email)
        saveUserEmailVerified(user.emailVerified)
        saveUserPhoneMobile(user.phoneMobile)
        saveUserPhoneMobileVerified(user.phoneMobileVerified)
        saveUserBirthday(user.birthday)
        saveUserLanguage(user.language)
        saveUserPaymentProviderRegistered(user.paymentProviderRegistered)
    }

    /**
     * Get complete user object
     */
    fun getUser(): User? {
        // No stored user ID means no user, even when other fields are present. The third
        // constructor argument is always null here.
        return getUserId()?.let {
            User(
                it,
                getUserUUID(),
                null,
                getUserFirstName(),
                getUserLastName(),
                getUserEmail(),
                getUserEmailVerified(),
                getUserPhoneMobile(),
                getUserPhoneMobileVerified(),
                getUserBirthday(),
                getUserLanguage(),
                getUserPaymentProviderRegistered(),
                getAccessToken(),
                getRefreshToken()
            )
        }
    }

    /**
     * Remove complete user object
     */
    fun removeUser() {
        // The device ID is not removed here, so it outlives removeUser. The order of removals
        // carries no dependency.
        removeAccessToken()
        removeRefreshToken()
        removeUserId()
        removeUserFirstName()
        removeUserLastName()
        removeUserEmail()
        removeUserEmailVerified()
        removeUserPhoneMobile()
        removeUserPhoneMobileVerified()
        removeUserBirthday()
        removeUserLanguage()
        removeUserPaymentProviderRegistered()
        removeUserUUID()
    }

    /**
     * Save access token
     */
    fun saveAccessToken(token: String?) {
        // A null token leaves any stored token in place; use removeAccessToken to clear it.
        token?.let {
            keyStoreWrapper?.set(it, KeyStoreKeys.accessToken)
        }
    }

    /**
     * Get access token
     */
    fun getAccessToken(): String? {
        return keyStoreWrapper?.getString(KeyStoreKeys.accessToken)
    }

    /**
     * Remove access token
     */
    fun removeAccessToken() {
        keyStoreWrapper?.removeObject(KeyStoreKeys.accessToken)
    }

    /**
     * Save refresh token
     */
    fun saveRefreshToken(token: String?) {
        token?.let {
            keyStoreWrapper?.set(it, KeyStoreKeys.refreshToken)
        }
    }

    /**
     * Get refresh token
     */
    fun getRefreshToken(): String? {
        return keyStoreWrapper?.getString(KeyStoreKeys.refreshToken)
    }

    /**
     * Remove refresh token
     */
    fun removeRefreshToken() {
        keyStoreWrapper?.removeObject(KeyStoreKeys.refreshToken)
    }

    /**
     * Save user ID
     */
    fun saveUserId(id: Int?) {
        id?.let {
            // Numbers and flags are stored as strings and parsed on read by getInt and getBoolean.
            // For example, ID 42 is stored as "42" and true is stored as "true".
            keyStoreWrapper?.set(it.toString(), KeyStoreKeys.userId)
        }
    }

    /**
     * Get user ID
     */
    fun getUserId(): Int? {
        return keyStoreWrapper?.getInt(KeyStoreKeys.userId)
    }

    /**
     * Remove user ID
     */
    fun removeUserId() {
        keyStoreWrapper?.removeObject(KeyStoreKeys.userId)
    }

    /**
     * Save user UUID
     */
    fun saveUserUUID(uuid: String?) {
        uuid?.let {
            keyStoreWrapper?.set(it, KeyStoreKeys.userUUID)
        }
    }

    /**
     * Get user UUID
     */
    fun getUserUUID(): String? {
        return keyStoreWrapper?.getString(KeyStoreKeys.userUUID)
    }

    /**
     * Remove user UUID
     */
    fun removeUserUUID() {
        keyStoreWrapper?.removeObject(KeyStoreKeys.userUUID)
    }

    /**
     * Save user first name
     */
    fun saveUserFirstName(firstName: String?) {
        firstName?.let {
            keyStoreWrapper?.set(it, KeyStoreKeys.userFirstName)
        }
    }

    /**
     * Get user first name
     */
    fun getUserFirstName(): String? {
        return keyStoreWrapper?.getString(KeyStoreKeys.userFirstName)
    }

    /**
     * Remove user first name
     */
    fun removeUserFirstName() {
        keyStoreWrapper?.removeObject(KeyStoreKeys.userFirstName)
    }

    /**
     * Save user last name
     */
    fun saveUserLastName(lastName: String?) {
        lastName?.let {
            keyStoreWrapper?.set(it, KeyStoreKeys.userLastName)
        }
    }

    /**
     * Get user last name
     */
    fun getUserLastName(): String? {
        return keyStoreWrapper?.getString(KeyStoreKeys.userLastName)
    }

    /**
     * Remove user last name
     */
    fun removeUserLastName() {
        keyStoreWrapper?.removeObject(KeyStoreKeys.userLastName)
    }

    /**
     * Save user email
     */
    fun saveUserEmail(email: String?) {
        email?.let {
            keyStoreWrapper?.set(it, KeyStoreKeys.userEmail)
        }
    }

    /**
     * Get user email
     */
    fun getUserEmail(): String? {
        return keyStoreWrapper?.getString(KeyStoreKeys.userEmail)
    }

    /**
     * Remove user email
     */
    fun removeUserEmail() {
        keyStoreWrapper?.removeObject(KeyStoreKeys.userEmail)
    }

    /**
     * Save user email verified status
     */
    fun saveUserEmailVerified(emailVerified: Boolean?) {
        emailVerified?.let {
            keyStoreWrapper?.set(it.toString(), KeyStoreKeys.userEmailVerified)
        }
    }

    /**
     * Get user email verified status
     */
    fun getUserEmailVerified(): Boolean? {
        return keyStoreWrapper?.getBoolean(KeyStoreKeys.userEmailVerified)
    }

    /**
     * Remove user email verified status
     */
    fun removeUserEmailVerified() {
        keyStoreWrapper?.removeObject(KeyStoreKeys.userEmailVerified)
    }

    /**
     * Save user phone mobile
     */
    fun saveUserPhoneMobile(phoneMobile: String?) {
        phoneMobile?.let {
            keyStoreWrapper?.set(it, KeyStoreKeys.userPhoneMobile)
        }
    }

    /**
     * Get user phone mobile
     */
    fun getUserPhoneMobile(): String? {
        return keyStoreWrapper?.getString(KeyStoreKeys.userPhoneMobile)
    }

    /**
     * Remove user phone mobile
     */
    fun removeUserPhoneMobile() {
        keyStoreWrapper?.removeObject(KeyStoreKeys.userPhoneMobile)
    }

    /**
     * Save user phone mobile verified status
     */
    fun saveUserPhoneMobileVerified(phoneMobileVerified: Boolean?) {
        phoneMobileVerified?.let {
            keyStoreWrapper?.set(it.toString(), KeyStoreKeys.userPhoneMobileVerified)
        }
    }

    /**
     * Get user phone mobile verified status
     */
    fun getUserPhoneMobileVerified(): Boolean? {
        return keyStoreWrapper?.getBoolean(KeyStoreKeys.userPhoneMobileVerified)
    }

    /**
     * Remove user phone mobile verified status
     */
    fun removeUserPhoneMobileVerified() {
        keyStoreWrapper?.removeObject(KeyStoreKeys.userPhoneMobileVerified)
    }

    /**
     * Save user birthday
     */
    fun saveUserBirthday(birthday: String?) {
        birthday?.let {
            keyStoreWrapper?.set(it, KeyStoreKeys.userBirthday)
        }
    }

    /**
     * Get user birthday
     */
    fun getUserBirthday(): String? {
        return keyStoreWrapper?.getString(KeyStoreKeys.userBirthday)
    }

    /**
     * Remove user birthday
     */
    fun removeUserBirthday() {
        keyStoreWrapper?.removeObject(KeyStoreKeys.userBirthday)
    }

    /**
     * Save user language
     */
    fun saveUserLanguage(language: String?) {
        language?.let {
            keyStoreWrapper?.set(it, KeyStoreKeys.userLanguage)
        }
    }

    /**
     * Get user language
     */
    fun getUserLanguage(): String? {
        return keyStoreWrapper?.getString(KeyStoreKeys.userLanguage)
    }

    /**
     * Remove user language
     */
    fun removeUserLanguage() {
        keyStoreWrapper?.removeObject(KeyStoreKeys.userLanguage)
    }

    /**
     * Save user payment provider registered status
     */
    fun saveUserPaymentProviderRegistered(paymentProviderRegistered: Boolean?) {
        paymentProviderRegistered?.let {
            keyStoreWrapper?.set(it.toString(), KeyStoreKeys.userPaymentProviderRegistered)
        }
    }

    /**
     * Get user payment provider registered status
     */
    fun getUserPaymentProviderRegistered(): Boolean? {
        return keyStoreWrapper?.getBoolean(KeyStoreKeys.userPaymentProviderRegistered)
    }

    /**
     * Remove user payment provider registered status
     */
    fun removeUserPaymentProviderRegistered() {
        keyStoreWrapper?.removeObject(KeyStoreKeys.userPaymentProviderRegistered)
    }

    /**
     * Save device ID
     */
    fun saveDeviceID(deviceId: String?) {
        // As with the other setters, null leaves the stored device ID unchanged.
        deviceId?.let {
            keyStoreWrapper?.set(it, KeyStoreKeys.deviceId)
        }
    }

    /**
     * Get device ID
     */
    fun getDeviceID(): String? {
        return keyStoreWrapper?.getString(KeyStoreKeys.deviceId)
    }

    /**
     * Remove device ID
     */
    fun removeDeviceID() {
        keyStoreWrapper?.removeObject(KeyStoreKeys.deviceId)
    }

    /**
     * Moves the user data from the plain preferences into the encrypted KeyStore storage.
     */
    fun migrateToEncryptedDataIfNeeded() {
        // Runs only when a user ID can be read from the plain preferences; otherwise nothing is
        // touched. The plain read has to happen before removeUser, since the wrapper is built on
        // the same SharedPreferencesManager and uses the same key names.
        loadNonEncryptedUserData()?.let {
            // Clearing first means fields that are null in the loaded user end up absent, because
            // each save skips null instead of overwriting.
            removeUser()
            saveUser(it)
        }
    }

    /**
     * Reads the user data from the plain preferences, for the move into encrypted storage.
     */
    private fun loadNonEncryptedUserData(): User? {
        return try {
            // Reads plaintext values under the same key names the wrapper uses. Without a user ID
            // no user is built, whatever other fields exist.
            prefs?.getInt(KeyStoreKeys.userId)?.let { id ->
                User(
                    id,
                    prefs?.getString(KeyStoreKeys.userUUID),
                    null,
                    prefs?.getString(KeyStoreKeys.userFirstName),
                    prefs?.getString(KeyStoreKeys.userLastName),
                    prefs?.getString(KeyStoreKeys.userEmail),
                    prefs?.getBoolean(KeyStoreKeys.userEmailVerified),
                    prefs?.getString(KeyStoreKeys.userPhoneMobile),
                    prefs?.getBoolean(KeyStoreKeys.userPhoneMobileVerified),
                    prefs?.getString(KeyStoreKeys.userBirthday),
                    prefs?.getString(KeyStoreKeys.userLanguage),
                    prefs?.getBoolean(KeyStoreKeys.userPaymentProviderRegistered),
                    prefs?.getString(KeyStoreKeys.accessToken),
                    prefs?.getString(KeyStoreKeys.refreshToken)
                )
            }
        } catch (_: Throwable) {
            // A failure while reading any single field drops the whole user, so migration is
            // skipped and storage is left as it was.
            null
        }
    }
}
