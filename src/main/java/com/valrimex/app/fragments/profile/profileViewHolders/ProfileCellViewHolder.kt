/*
 * Base for the profile list view holders: setData takes any ProfileCellModel, and each subclass
 * casts it to the model type it expects.
 */
package com.valrimex.app.fragments.profile.profileViewHolders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valrimex.app.fragments.profile.profileCellViewModels.ProfileCellModel

abstract class ProfileCellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun setData(cellModel: ProfileCellModel)
}
