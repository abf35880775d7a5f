/*
 * Shows local theme items in a grid and sizes each preview image from the screen width, the item
 * spacing and the span count. Items arrive through ListAdapter's submitList and are diffed with
 * LocalResItem.diffCallback. Each bind goes to LocalResViewHolder, which reports taps to the
 * shared ResourceObserver.
 */
package com.transsion.theme.mine.resource

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import databinding.ItemLocalResBinding
import image.ImageLoader
import app.resources.DimenRes

class LocalResListAdapter(context: Context,
    layoutType: Int?,
    private val spanCount: Int,
    private val imageLoader: ImageLoader?,
    private val callback: ResourceObserver) :
    ListAdapter<LocalResItem, LocalResViewHolder>(LocalResItem.diffCallback) {
    private val itemSpacing = context.getResources().getDimensionPixelSize(DimenRes.itemMargin)
    private val screenWidth = context.getResources().getDisplayMetrics().widthPixels

    /**
     * Example: screenWidth 1080, itemSpacing 12 and spanCount 3 give (1080 - 24 - 72) / 3 = 328
     * wide, and then 16 * 328 / 9 = 583 high, a portrait ratio.
     */
    private var cellWidth =
        (screenWidth - itemSpacing * 2 - spanCount * itemSpacing * 2) / spanCount
    private var cellHeight = 16 * cellWidth / 9

    init {
        // layoutType 3 ignores spanCount, using two columns and a 9:16 landscape height instead.
        if (layoutType != null && layoutType == 3) {
            cellWidth = (screenWidth - itemSpacing * 2 - 2 * itemSpacing * 2) / 2
            cellHeight = 9 * cellWidth / 16
        }
    }

    fun bindItem(holder: LocalResViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalResViewHolder {
        val binding = ItemLocalResBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.previewImage.layoutParams.width = cellWidth
        binding.previewImage.layoutParams.height = cellHeight - itemSpacing
        Log.d("LocalResListAdapter", "mCellWidth: $cellWidth, mCellHeight: $cellHeight")
        return LocalResViewHolder(imageLoader, callback, binding)
    }

    override fun onBindViewHolder(holder: LocalResViewHolder, position: Int) {
        return bindItem(holder, position)
    }
}
