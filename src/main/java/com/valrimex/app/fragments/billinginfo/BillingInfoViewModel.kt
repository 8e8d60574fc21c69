/*
 * Holds the billing form's editable fields as LiveData and compares them with a prefilled user and
 * address to decide which sections changed. It saves the changed sections one at a time through
 * UserRepository. Each field edit runs a source on checkForChanges, which sets the name, email or
 * address flag. isAnythingUnsaved folds those flags into thereAreUnsavedChanges. An emission on
 * saveChanges sends the first changed section, and a successful reply clears that flag and
 * re-posts saveChanges while anything is still unsaved. MediatorLiveData sources run only while
 * the mediator is observed, so the screen must observe checkForChanges, thereAreUnsavedChanges,
 * validateEmail and updateUserInfo for any of this to happen.
 */
package com.valrimex.app.fragments.billinginfo

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.valrimex.app.data.UserRepository
import com.valrimex.app.extensions.convertToCountryCode
import com.valrimex.app.model.user.AddressType
import com.valrimex.app.model.user.EmailUpdateRequest
import com.valrimex.app.model.user.User
import com.valrimex.app.model.user.UserAddress
import com.valrimex.app.model.user.UserUpdateRequest
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.utils.error.APIError
import com.valrimex.app.utils.prefs.UserPreferencesManager
import com.valrimex.app.utils.uivalidation.UIValidationService
import com.valrimex.app.utils.uivalidation.ValidationResult

/**
 * The repository's update methods each return a LiveData of CallbackResponse, which this class
 * consumes by adding it as a source of updateUserInfo.
 */
class BillingInfoViewModel(application: Application, private val repository: UserRepository) : AndroidViewModel(application) {

    //OBSERVABLES
    val firstName = MutableLiveData<String>()
    val lastName = MutableLiveData<String>()
    val email = MutableLiveData<String>()

    val streetName = MutableLiveData<String>()
    val streetNumber = MutableLiveData<String>()
    val zipCode = MutableLiveData<String>()
    val cityName = MutableLiveData<String>()
    val country = MutableLiveData<String>()

    /**
     * These are the baseline for every comparison, but they are not sources of any mediator.
     * Setting them does not recompute the change flags; that happens only on the next edit of a
     * field.
     */
    val preFillingUser = MutableLiveData<User>()
    val preFillingAddress = MutableLiveData<UserAddress>()

    /**
     * These are not edited on this screen; they are sent as they stand in UserUpdateRequest
     * alongside the names.
     */
    var birthday: String? = null
    var language: String? = null
    /**
     * Mirrors the latest validateEmail result and stays false until email first receives a
     * non-null value.
     */
    var isEmailValid = false

    //HANDLE ERROR
    val errorHandler = MutableLiveData<APIError>()

    //PROGRESS BAR
    val progressBarIsAnimating = MutableLiveData<Boolean>()

    //SAVE CHANGES
    val saveChanges = MutableLiveData<Unit>()

    //CHECK FOR CHANGES
    private val userNameChanged = MediatorLiveData<Boolean>()
    /**
     * Written only by the field sources in checkForChanges, and reset to false after the matching
     * section saves successfully.
     */
    private val emailChanged = MediatorLiveData<Boolean>()
    private val addressChanged = MediatorLiveData<Boolean>()
    /**
     * Never given a value itself; it only hosts the field sources, so observing it is what keeps
     * the change detection running.
     */
    val checkForChanges = MediatorLiveData<Unit>()

    val thereAreUnsavedChanges = MediatorLiveData<Boolean>()

    //UPDATE USER INFO
    val updateUserInfo = MediatorLiveData<User>()

    //Email Validation
    val validateEmail = MediatorLiveData<ValidationResult>()

    init {
        // Registers the field sources before the flags are combined below.
        checkForChanges()

        thereAreUnsavedChanges.addSource(isAnythingUnsaved(userNameChanged, emailChanged, addressChanged)) {
            // Set at once, so a save handler that has just cleared its flag reads the new value.
            thereAreUnsavedChanges.value = it ?: false
        }

        validateEmail.addSource(email) {
            // Null is skipped, so when a field is cleared to "" and then nulled, the result for ""
            // stays the current one.
            if (it != null) {
                validateEmail.value = UIValidationService.validateEmail(it)

                isEmailValid = validateEmail.value?.isValid ?: false
            }
        }

        updateUserInfo.addSource(saveChanges) {
            if (it != null) {
                // Fixed priority of name, then email, then address. Each emission sends at most
                // one request, and later sections wait for the re-post after each success.
                if (userNameChanged.value == true) {
                    updatePersonalInfo()
                } else if (emailChanged.value == true) {
                    updateEmail()
                } else if (addressChanged.value == true) {
                    updateAddress()
                }
            }
        }
    }

    private fun checkForChanges() {
        checkForChanges.addSource(streetName) {
            // postValue delivers later on the main thread, so this source runs twice. First "" is
            // compared, which differs from a stored null and sets the flag to true; then null is
            // compared, which matches the stored null and sets it back.
            if (it == "") {
                streetName.postValue(null)
            }
            addressChanged.value = addressDiffers()
        }

        checkForChanges.addSource(streetNumber) {
            if (it == "") {
                streetNumber.postValue(null)
            }
            addressChanged.value = addressDiffers()
        }

        checkForChanges.addSource(zipCode) {
            if (it == "") {
                zipCode.postValue(null)
            }
            addressChanged.value = addressDiffers()
        }

        checkForChanges.addSource(cityName) {
            if (it == "") {
                cityName.postValue(null)
            }
            addressChanged.value = addressDiffers()
        }

        checkForChanges.addSource(country) {
            if (it == "") {
                country.postValue(null)
            }
            addressChanged.value = addressDiffers()
        }

        checkForChanges.addSource(firstName) {
            if (it == "") {
                firstName.postValue(null)
            }
            userNameChanged.value = userNameDiffers()
        }

        checkForChanges.addSource(lastName) {
            if (it == "") {
                lastName.postValue(null)
            }
            userNameChanged.value = userNameDiffers()
        }

        checkForChanges.addSource(email) {
            if (it == "") {
                email.postValue(null)
            }
            // Compared directly to the prefilled email. With no prefilled user, any non-null email
            // counts as a change.
            emailChanged.value = preFillingUser.value?.email != it
        }
    }

    /**
     * True when either name differs from the prefilled user.
     */
    private fun userNameDiffers() =
            preFillingUser.value?.firstName != firstName.value || preFillingUser.value?.lastName != lastName.value

    /**
     * True when any address field differs from the prefilled address. Stored addresses hold a
     * country code, so the picked country is converted before comparing; it counts only once the
     * picker has set it.
     */
    private fun addressDiffers(): Boolean {
        // With no prefilled address, every field is compared against null, so any non-null field
        // makes this true.
        val address = preFillingAddress.value
        return address?.addressLine1 != streetName.value || address?.addressLine2 != streetNumber.value ||
                address?.zipCode != zipCode.value || address?.city != cityName.value ||
                (country.value != null && address?.country != country.value?.convertToCountryCode())
    }

    private fun isAnythingUnsaved(userNameChanged: LiveData<Boolean>, emailChanged: LiveData<Boolean>, addressChanged: LiveData<Boolean>): LiveData<Boolean> {
        // These keep the latest value of each flag, so each emission can recompute the combined
        // result. For example, name true and email false gives true; after the name saves and
        // resets to false, the result drops to false unless email or address is true.
        var lastUserChange: Boolean? = null
        var lastEmailChange: Boolean? = null
        var lastAddressChange: Boolean? = null

        return MediatorLiveData<Boolean>().apply {
            fun update() {
                value = lastUserChange == true || lastEmailChange == true || lastAddressChange == true
            }
            addSource(userNameChanged) {
                lastUserChange = it
                update()
            }
            addSource(emailChanged) {
                lastEmailChange = it
                update()
            }
            addSource(addressChanged) {
                lastAddressChange = it
                update()
            }
        }
    }

    private fun updatePersonalInfo() {
        // Stays on across a chained save and is turned off only when nothing is left unsaved or an
        // error arrives.
        progressBarIsAnimating.postValue(true)

        val userId = UserPreferencesManager.getUserId()

        if (userId != null) {
            val userUpdate = UserUpdateRequest(
                    birthday = birthday,
                    firstName = firstName.value,
                    language = language,
                    lastName = lastName.value
            )

            updateUserInfo.addSource(updateUser(userId, userUpdate)) {
                if (it != null && it.data != null) {
                    // setValue runs through isAnythingUnsaved at once, so the check below already
                    // leaves out this section. With name and address changed, the check still
                    // reads true because of the address, and the re-posted saveChanges then sends
                    // the address.
                    userNameChanged.value = false
                    updateUserInfo.postValue(it.data)

                    if (thereAreUnsavedChanges.value == true) {
                        saveChanges.postValue(Unit)
                    } else {
                        progressBarIsAnimating.postValue(false)
                    }
                } else if (it?.error != null) {
                    // On error the chain stops and the flag stays true, so the next saveChanges
                    // emission sends this same section again.
                    progressBarIsAnimating.postValue(false)
                    errorHandler.postValue(it.error)
                }
            }
        }
    }

    private fun updateEmail() {
        progressBarIsAnimating.postValue(true)

        val userId = UserPreferencesManager.getUserId()

        if (userId != null) {
            updateUserInfo.addSource(updateUserEmail(userId, EmailUpdateRequest(
                    email = email.value
            ))) {
                if (it != null && it.data != null) {
                    // Same sequence as the name save: clear the flag first so the check below sees
                    // only the remaining sections.
                    emailChanged.value = false
                    updateUserInfo.postValue(it.data)

                    if (thereAreUnsavedChanges.value == true) {
                        saveChanges.postValue(Unit)
                    } else {
                        progressBarIsAnimating.postValue(false)
                    }
                } else if (it?.error != null) {
                    progressBarIsAnimating.postValue(false)
                    errorHandler.postValue(it.error)
                }
            }
        }
    }

    private fun updateAddress() {
        progressBarIsAnimating.postValue(true)

        val userId = UserPreferencesManager.getUserId()

        if (userId != null) {
            // The country goes through the same conversion as in addressDiffers, so a saved
            // address that matches the fields compares as unchanged.
            updateUserInfo.addSource(updateUserAddress(userId, UserAddress(
                    addressLine1 = streetName.value,
                    addressLine2 = streetNumber.value,
                    addressType = AddressType.BILLING_ADDRESS,
                    city = cityName.value,
                    country = country.value?.convertToCountryCode(),
                    zipCode = zipCode.value
            ))) {
                if (it != null && it.data != null) {
                    // Clearing the address flag here ends a chain that started with name or email,
                    // unless an edit made meanwhile set another flag.
                    addressChanged.value = false
                    updateUserInfo.postValue(it.data)

                    if (thereAreUnsavedChanges.value == true) {
                        saveChanges.postValue(Unit)
                    } else {
                        progressBarIsAnimating.postValue(false)
                    }
                } else if (it?.error != null) {
                    progressBarIsAnimating.postValue(false)
                    errorHandler.postValue(it.error)
                }
            }
        }
    }

    /**
     * This wrapper and the two below only forward to the repository; the result is handled by the
     * source that updatePersonalInfo, updateEmail or updateAddress adds.
     */
    private fun updateUser(id: Int, userUpdateRequest: UserUpdateRequest): LiveData<CallbackResponse<User>> {
        return repository.updateUser(id, userUpdateRequest)
    }

    private fun updateUserAddress(id: Int, userAddress: UserAddress): LiveData<CallbackResponse<User>> {
        return repository.updateUserAddress(id, userAddress)
    }

    private fun updateUserEmail(id: Int, emailUpdateRequest: EmailUpdateRequest): LiveData<CallbackResponse<User>> {
        return repository.updateUserEmail(id, emailUpdateRequest)
    }
}
