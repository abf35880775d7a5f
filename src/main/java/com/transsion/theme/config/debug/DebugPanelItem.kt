/*
 * One debug panel row: an id, a label and the boolean shown on its switch.
 */
package com.transsion.theme.config.debug

import androidx.recyclerview.widget.DiffUtil

data class DebugPanelItem(
    val itemId: Int,
    val name: String,
    val itemValue: Boolean,
) {
    companion object {
        /**
         * Rows match by itemId, and contents compare all three fields through data-class equality,
         * so flipping itemValue rebinds only that row.
         */
        val diffCallback = object : DiffUtil.ItemCallback<DebugPanelItem>() {
            override fun areItemsTheSame(
                oldItem: DebugPanelItem,
                newItem: DebugPanelItem
            ): Boolean = oldItem.itemId == newItem.itemId

            override fun areContentsTheSame(
                oldItem: DebugPanelItem,
                newItem: DebugPanelItem
            ): Boolean = oldItem == newItem
        }
    }
}
