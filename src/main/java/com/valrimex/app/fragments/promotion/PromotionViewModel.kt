/*
 * Turns a fetched promotion list into a flat list of section-header and item cell models for a
 * RecyclerView, and drives reloads. Emitting on updatePromotions starts a fetch through the
 * repository; a successful response is written to promotions, whose observer groups them by code
 * type, refills cellViewModels and posts showPromotions, after which promotionsReloaded is posted.
 * Errors go to errorHandler, and progressBarAnimating tracks the fetch. Because both chains are
 * MediatorLiveData sources, they only run while promotionsReloaded and showPromotions have active
 * observers.
 */
package com.valrimex.app.fragments.promotion

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.valrimex.app.data.PromotionRepository
import com.valrimex.app.extensions.addSourceOnce
import com.valrimex.app.fragments.promotion.promotionCellViewModels.ActivePromotionCellModel
import com.valrimex.app.fragments.promotion.promotionCellViewModels.PromotionCellModel
import com.valrimex.app.fragments.promotion.promotionCellViewModels.PromotionSectionCellModel
import com.valrimex.app.model.promotions.CodeType
import com.valrimex.app.model.promotions.Promotion
import com.valrimex.app.model.promotions.PromotionTypeSection
import com.valrimex.app.retrofit.CallbackResponse
import com.valrimex.app.utils.error.APIError
import com.valrimex.app.utils.promotion.PromotionHelper

class PromotionViewModel(application: Application,
                         private val promotionRepository: PromotionRepository)
    : AndroidViewModel(application) {

    /**
     * Raw promotion list; setting it is what rebuilds cellViewModels through the showPromotions
     * source.
     */
    val promotions = MutableLiveData<List<Promotion>>()

    /**
     * Trigger only: each emitted value starts one fetch, provided promotionsReloaded is being
     * observed.
     */
    val updatePromotions = MediatorLiveData<Unit>()
    /**
     * Carries no data; observers read cellViewModels once this is posted.
     */
    val showPromotions = MediatorLiveData<Unit>()

    /**
     * Posted only after a successful fetch has updated promotions, never on an error response.
     */
    val promotionsReloaded = MediatorLiveData<Unit>()

    val progressBarAnimating = MutableLiveData<Boolean>()
    val errorHandler = MutableLiveData<APIError>()

    /**
     * Ordered headers and items; it is mutated in place, so anything holding this same list
     * reference sees each rebuild.
     */
    var cellViewModels: MutableList<PromotionCellModel> = mutableListOf()

    init {
        showPromotions.addSource(promotions, object : Observer<List<Promotion>> {
            override fun onChanged(promotionsList: List<Promotion>?) {
                // A null list is treated as empty, which yields the single no-promotions header.
                val dict = promotionsToCellDictionary(promotionsList ?: emptyList())

                val viewModels: MutableList<PromotionCellModel> = mutableListOf()

                // Keys come back in insertion order because the map is a LinkedHashMap, so
                // sections appear in the order each code type first occurs.
                for (key in dict.keys) {
                    dict[key]?.let { viewModelsWithKey ->
                        viewModels.addAll(viewModelsWithKey)
                    }
                }

                // Clearing and refilling keeps the same list object instead of assigning a new
                // one.
                cellViewModels.clear()
                cellViewModels.addAll(viewModels)
                showPromotions.postValue(Unit)
            }
        })

        promotionsReloaded.addSource(updatePromotions, object : Observer<Unit> {
            override fun onChanged(unit: Unit?) {
                progressBarAnimating.value = true

                // Each trigger subscribes to a fresh LiveData returned by the repository.
                promotionsReloaded.addSourceOnce(fetchPromotions()) { promotionResponse ->
                    if (promotionResponse?.error != null) {
                        progressBarAnimating.value = false
                        errorHandler.postValue(promotionResponse.error)
                    } else {
                        promotionResponse?.data?.let {
                            progressBarAnimating.value = false
                            // This is set before promotionsReloaded is posted, so the cell
                            // rebuild runs first while showPromotions is observed.
                            promotions.value = it
                            promotionsReloaded.postValue(Unit)
                        }
                    }
                }
            }
        })
    }

    private fun fetchPromotions(): LiveData<CallbackResponse<List<Promotion>>> {
        return promotionRepository.getPromotions()
    }

    private fun promotionsToCellDictionary(promotionsList: List<Promotion>)
            : MutableMap<CodeType, MutableList<PromotionCellModel>> {
        // Insertion order is kept so the flattened cell list groups each type under its header in
        // first-seen order.
        val dict: MutableMap<CodeType, MutableList<PromotionCellModel>> = LinkedHashMap()

        if (promotionsList.isEmpty()) {
            // When user has no promotions we show a single NO_PROMOTIONS section with 0 units
            val codeType = CodeType.NO_PROMOTIONS
            val sectionInfo = PromotionTypeSection(codeType, "0")
            val cellModels: MutableList<PromotionCellModel> = mutableListOf()
            cellModels.add(0, PromotionSectionCellModel(sectionInfo))
            dict[codeType] = cellModels
        } else {
            // One section header per code type, followed by its active promotions
            for (promotion in promotionsList) {
                // Promotions whose codeType is null get neither a header nor an item.
                val codeType = promotion.codeType
                codeType?.let { type ->
                    val remainingBalance = PromotionHelper.getRemainingBalanceOfType(type, promotionsList)
                    val sectionInfo = PromotionTypeSection(type, remainingBalance, promotion.maxUsage)

                    // Only the first promotion of a type creates the header, so the header's
                    // maxUsage comes from that promotion. Example: [A(X), B(Y), C(X)] gives X:
                    // [header, A, C] and Y: [header, B], flattened to header X, A, C, header Y, B.
                    if (dict[type] == null) {
                        val cellModels: MutableList<PromotionCellModel> = mutableListOf()
                        cellModels.add(0, PromotionSectionCellModel(sectionInfo))
                        dict[type] = cellModels
                    }
                    dict[type]?.add(ActivePromotionCellModel(promotion))
                }
            }
        }
        return dict
    }
}
