/*
 * Shows debug panel rows in a RecyclerView; ListAdapter diffs each submitted list with
 * DebugPanelItem.diffCallback, and every holder gets the same listener, so a tap delivers that
 * row's item to it.
 */
package com.transsion.theme.config.debug

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import databinding.ItemDebugPanelBinding

class DebugPanelAdapter(
    private val callback: DebugEventListener,
) : ListAdapter<DebugPanelItem, DebugPanelViewHolder>(DebugPanelItem.diffCallback) {
    companion object {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DebugPanelViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return DebugPanelViewHolder(
            callback,
            ItemDebugPanelBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: DebugPanelViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }
}
