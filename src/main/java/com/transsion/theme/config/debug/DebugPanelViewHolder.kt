/*
 * Binds one debug row's title and switch, and passes the row's item to the listener when the row
 * is tapped.
 */
package com.transsion.theme.config.debug

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemDebugPanelBinding

class DebugPanelViewHolder(
    private val callback: DebugEventListener,
    private val binding: ItemDebugPanelBinding,
) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        private fun handleItemClick(
            holder: DebugPanelViewHolder,
            item: DebugPanelItem,
            view: View,
        ) {
            holder.callback.onEvent(item)
        }
    }

    fun bind(item: DebugPanelItem) {
        binding.row.viewTitle?.text = item.name
        binding.row.switch?.isChecked = item.itemValue
        // The listener is set again on every bind so it captures the item now shown, not one from
        // an earlier use of this recycled view.
        binding.root.setOnClickListener { view: View ->
            handleItemClick(
                this,
                item,
                view
            )
        }
        // Items 3 and 4 show no switch
        if (item.itemId == 3 || item.itemId == 4) {
            binding.row.switch?.visibility = View.GONE
        } else {
            // Reset here because a recycled view may still carry GONE from an earlier row.
            binding.row.switch?.visibility = View.VISIBLE
        }
    }
}
