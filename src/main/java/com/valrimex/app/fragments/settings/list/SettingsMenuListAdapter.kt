/*
 * Shows settings row models in a RecyclerView, inflating one settings_menu_list_item view per
 * model and taking its icon and title from the row's type. A click on a row goes back to that
 * model's itemSelected, which fires the callback the model was built with.
 */
package com.valrimex.app.fragments.settings.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrimex.app.R
import com.valrimex.app.fragments.settings.icon
import com.valrimex.app.fragments.settings.title

class SettingsMenuListAdapter(private val items: ArrayList<SettingsMenuItemViewModel>) :
    RecyclerView.Adapter<SettingsMenuListAdapter.SettingsMenuItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsMenuItemHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.settings_menu_list_item, parent, false)
        return SettingsMenuItemHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SettingsMenuItemHolder, position: Int) {
        holder.setData(items[position])
    }

    inner class SettingsMenuItemHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        fun setData(item: SettingsMenuItemViewModel) {
            itemView.findViewById<ImageView>(R.id.option_icon).setImageDrawable(item.type.icon(itemView.resources))
            itemView.findViewById<TextView>(R.id.option_title).setText(item.type.title(itemView.resources))
            // The holder is its own click listener, and it is set again on each bind, so a reused
            // view always routes clicks through this holder.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition is read when the click happens, so the click maps to the row's
            // current place in items rather than the position it had when bound.
            items[adapterPosition].itemSelected()
        }
    }
}
