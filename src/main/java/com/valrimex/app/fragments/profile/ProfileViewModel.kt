/*
 * Builds the profile screen's list of cell models and exposes it, with loading, error and
 * navigation signals, as LiveData for a fragment to observe. On construction it fetches the stored
 * user, then adds a statistics cell, loads promotions into a free-minutes cell and requests the
 * first page of finished rents, grouped into sections by date. Repository results arrive as
 * LiveData registered as sources on MediatorLiveData fields. Each handler changes the shared
 * cellViewModels list and then posts refreshList so the view redraws. Rent paging depends on the
 * rents field keeping the last page it received.
 */
package com.valrimex.app.fragments.profile

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.valrimex.app.app.log
import com.valrimex.app.data.PromotionRepository
import com.valrimex.app.data.RentRepository
import com.valrimex.app.data.UserRepository
import com.valrimex.app.extensions.parseToDate
import com.valrimex.app.extensions.getFinalURLString
import com.valrimex.app.fragments.profile.profileCellViewModels.FreeMinutesCellModel
import com.valrimex.app.fragments.profile.profileCellViewModels.ProfileCellModel
import com.valrimex.app.fragments.profile.profileCellViewModels.RentHistoryCellModel
import com.valrimex.app.fragments.profile.profileCellViewModels.RentHistorySectionCellModel
import com.valrimex.app.fragments.profile.profileCellViewModels.RentStatisticsCellModel
import com.valrimex.app.fragments.settings.SettingsMenuItem
import com.valrimex.app.global.GlobalAppConstants
import com.valrimex.app.global.GlobalSignals
import com.valrimex.app.model.authentication.AuthenticationStatus
import com.valrimex.app.model.promotions.Promotion
import com.valrimex.app.model.rent.Rent
import com.valrimex.app.model.rent.RentsList
import com.valrimex.app.model.user.User
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.utils.error.APIError
import com.valrimex.app.utils.prefs.UserPreferencesManager

import java.net.MalformedURLException
import java.net.URL
import java.util.Date

class ProfileViewModel(
    application: Application,
    private val userRepository: UserRepository,
    private val rentRepository: RentRepository,
    private val promotionRepository: PromotionRepository
) : AndroidViewModel(application) {

    private companion object {
        const val TAG = "ProfileViewModel"
    }

    /**
     * Null until the first page of finished rents arrives. After that, later pages are passed to
     * its appendLastFetchElements, and its nextPage, limit and hasMoreResults decide the next
     * request.
     */
    var rents: RentsList? = null

    val progressBarIsAnimating = MutableLiveData<Boolean>()
    val errorHandler = MutableLiveData<APIError>()
    /**
     * Emits Unit whenever cellViewModels changed, and also hosts the user and rent sources, which
     * MediatorLiveData only observes while refreshList itself has an active observer.
     */
    val refreshList: MediatorLiveData<Unit> = MediatorLiveData()
    val dismiss: MutableLiveData<Unit> = MutableLiveData()
    val openPromotions: MutableLiveData<Unit> = MutableLiveData()
    val openSettingsMenu: MutableLiveData<Unit> = MutableLiveData()
    val editSettingsItemSelected: MutableLiveData<SettingsMenuItem> = MutableLiveData()
    val goToInvoiceLink: MediatorLiveData<String> = MediatorLiveData()
    val noRentHistory: MediatorLiveData<Unit> = MediatorLiveData()
    val promotions: MediatorLiveData<List<Promotion>> = MediatorLiveData()
    /**
     * Ordered as the statistics cell when present, then the free-minutes cell, then rent sections
     * with the newest date first, extended page by page.
     */
    var cellViewModels: MutableList<ProfileCellModel> = mutableListOf()
    var userInfo: MediatorLiveData<User> = MediatorLiveData()

    init {
        configureCellItems()
    }

    /**
     * Only LOGOUT is handled here; every other item is forwarded to the view through
     * editSettingsItemSelected.
     */
    fun settingsMenuItemSelected(item: SettingsMenuItem) {
        when (item) {
            SettingsMenuItem.LOGOUT -> logoutUser()
            else -> editSettingsItemSelected.postValue(item)
        }
    }

    /**
     * The statistics cell is added before loadPromotions runs, because loadPromotions places the
     * free-minutes cell directly after it.
     */
    private fun configureCellItems() {
        getUserAndReload {
            userInfo.value?.statistic?.let {
                cellViewModels.add(RentStatisticsCellModel(it))
            }
            loadPromotions()
            loadRentHistory()
        }
    }

    /**
     * Does nothing when no user id is stored, so completion never runs. Otherwise completion runs
     * on every emission that carries data, and on an error it is skipped and the error goes to
     * errorHandler.
     */
    fun getUserAndReload(completion: () -> Unit) {
        UserPreferencesManager.getUserId()?.let {
            progressBarIsAnimating.postValue(true)
            refreshList.addSource(getUserByID(it)) {
                it?.let {
                    it.data?.let {
                        // Set with value rather than postValue so that completion can read the
                        // user at once, as configureCellItems does for the statistics.
                        userInfo.value = it
                        completion()
                        progressBarIsAnimating.postValue(false)
                    } ?: it.error?.run {
                        progressBarIsAnimating.postValue(false)
                        errorHandler.postValue(this)
                    }
                }
            }
        }
    }

    private fun getUserByID(id: Int): LiveData<CallbackResponse<User>> {
        return userRepository.getUserById(id)
    }

    private fun getFinishedRents(page: Int, size: Int): LiveData<CallbackResponse<RentsList>> {
        return rentRepository.getFinishedRents(page, size)
    }

    private fun promotionsSource(): LiveData<CallbackResponse<List<Promotion>>> {
        return promotionRepository.getPromotions()
    }

    /**
     * The first call asks for page 0 with the default fetch limit, and later calls use the stored
     * list's nextPage and limit.
     */
    fun loadRentHistory() {
        // Stop requesting results if there are no more pages
        rents?.let { if (!it.hasMoreResults()) return }
        progressBarIsAnimating.postValue(true)
        refreshList.addSource(
                getFinishedRents(
                    rents?.nextPage() ?: 0,
                    rents?.limit ?: GlobalAppConstants.defaultFetchLimit
                ),
                Observer {
                    progressBarIsAnimating.postValue(false)
                    it?.let {
                        it.data?.let {
                            // Built from this response only, so just the cells for the newly
                            // fetched page are appended below the existing ones.
                            val rentCells = rentsToCellDictionary(it.elements)
                            rents?.let { rentsList ->
                                rentsList.appendLastFetchElements(it.elements)
                            } ?: run {
                                rents = it
                            }
                            val cells = mutableListOf<ProfileCellModel>()
                            // Sorting the date keys in descending order puts a later day's section
                            // ahead of an earlier one within the page.
                            rentCells.keys.sortedDescending().forEach {
                                rentCells[it]?.let {
                                    cells.addAll(it)
                                }
                            }
                            // Any empty page, including a later one, posts noRentHistory instead
                            // of adding cells.
                            if (it.elements.isNotEmpty()) {
                                cellViewModels.addAll(cells)
                            } else {
                                noRentHistory.postValue(Unit)
                            }
                            // Posted even when the page was empty, so the view redraws in both
                            // cases.
                            refreshList.postValue(Unit)
                            progressBarIsAnimating.postValue(false)
                        } ?: it.error?.run {
                            progressBarIsAnimating.postValue(false)
                            errorHandler.postValue(this)
                        }
                    }
                }
        )
    }

    /**
     * Every call registers another promotions source, and the cell update below keeps a single
     * free-minutes cell however often this runs.
     */
    fun loadPromotions() {
        progressBarIsAnimating.postValue(true)
        promotions.addSource(promotionsSource(), Observer {
            it?.apply {
                data?.run {
                    promotions.postValue(data)
                    progressBarIsAnimating.postValue(false)
                    // The free-minutes cell sits right after the statistics cell, or first when
                    // the user has none. If one is already there, only its count is updated.
                    // Otherwise one is inserted there, so repeated loads never add a second one.
                    val index = if (cellViewModels.firstOrNull() is RentStatisticsCellModel) 1 else 0
                    if (cellViewModels.size > index && cellViewModels[index] is FreeMinutesCellModel) {
                        (cellViewModels[index] as? FreeMinutesCellModel)?.freeMinutes = data.size
                        refreshList.postValue(Unit)
                    } else {
                        // The cell shows the number of promotions as its count, and a click on it
                        // asks the view to open promotions.
                        cellViewModels.add(index, FreeMinutesCellModel(data.size) {
                            openPromotions.postValue(Unit)
                        })
                        refreshList.postValue(Unit)
                    }
                } ?: error?.run {
                    progressBarIsAnimating.postValue(false)
                }
            }
        })
    }

    /**
     * The stored user is removed before LOGGED_OUT is broadcast, so anything reacting to the
     * signal no longer finds a user id.
     */
    private fun logoutUser() {
        UserPreferencesManager.removeUser()
        GlobalSignals.instance.authenticationChange.postValue(AuthenticationStatus.LOGGED_OUT)
    }

    // Returns a map of Date objects and an array of cell models
    // representing following sections plus rents on this date
    private fun rentsToCellDictionary(rents: List<Rent>): Map<Date, MutableList<ProfileCellModel>> {
        // Rents with no startTime, or whose date parseToDate cannot produce, are left out. The
        // first rent on each date creates that date's section header.
        val result = mutableMapOf<Date, MutableList<ProfileCellModel>>()
        rents.forEach { rent ->
            rent.startTime?.let {
                it.parseToDate()?.let {
                    if (result[it] == null) {
                        result[it] = mutableListOf(RentHistorySectionCellModel(it))
                    }
                    // Each history cell's click resolves that rent's invoice link; a rent without
                    // an invoice passes an empty string.
                    result[it]?.add(RentHistoryCellModel(rent) {
                        handleInvoiceLink(rent.invoice ?: "")
                    })
                }
            }
        }
        return result
    }

    /**
     * Turns the progress indicator on, then resolves the link through getFinalURLString. A
     * non-null result is posted to goToInvoiceLink, and a null one becomes a generic APIError.
     */
    internal fun handleInvoiceLink(link: String) {
        progressBarIsAnimating.postValue(true)
        try {
            // Fetch final URL and post it to goToInvoiceLink
            URL(link).getFinalURLString {
                progressBarIsAnimating.postValue(false)
                it?.let {
                    goToInvoiceLink.postValue(it)
                } ?: errorHandler.postValue(APIError.error())
            }
        } catch (e: MalformedURLException) {
            log.logException(e)
            log.error(TAG, "Malformed URL: ${Log.getStackTraceString(e)}")
            progressBarIsAnimating.postValue(false)
            errorHandler.postValue(APIError.error())
        }
    }
}
