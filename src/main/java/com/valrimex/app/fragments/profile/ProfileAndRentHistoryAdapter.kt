package com.valrimex.app.fragments.profile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valrimex.app.R
import com.valrimex.app.fragments.profile.profileCellViewModels.ProfileCellModel
import com.valrimex.app.fragments.profile.profileCellViewModels.ProfileCellType
import com.valrimex.app.fragments.profile.profileViewHolders.FreeMinutesViewHolder
import com.valrimex.app.fragments.profile.profileViewHolders.ProfileCellViewHolder
import com.valrimex.app.fragments.profile.profileViewHolders.RentHistorySectionViewHolder
import com.valrimex.app.fragments.profile.profileViewHolders.RentHistoryViewHolder
import com.valrimex.app.fragments.profile.profileViewHolders.RentStatisticsViewHolder

/**
 * Each cell type is a view type, so a holder is only reused for a cell of its own type, also after
 * cells are inserted ahead of it.
 */
class ProfileAndRentHistoryAdapter(private val cellModels: List<ProfileCellModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holders that are not a ProfileCellViewHolder are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ProfileCellViewHolder)?.setData(cellModels[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the cell type's ordinal (see getItemViewType). As a when expression it must
        // cover every ProfileCellType.
        return when(ProfileCellType.values()[viewType]) {
            ProfileCellType.RENT_STATISTICS -> RentStatisticsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.rent_statistics_item, parent, false))
            ProfileCellType.FREE_MINUTES -> FreeMinutesViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.free_minutes_item, parent, false))
            ProfileCellType.HISTORY_ITEM -> RentHistoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.renthistory_item, parent, false))
            ProfileCellType.HISTORY_TITLE -> RentHistorySectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.renthistory_title, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return cellModels.size
    }

    // The cell type is used as view type so onCreateViewHolder can pick the holder
    override fun getItemViewType(position: Int): Int {
        return cellModels[position].type.ordinal
    }
}
