/*
 * Binds one LocalResItem to a list row. It shows the item's name, loads the first theme preview
 * file, toggles the using, update and checkbox markers, and forwards taps and long presses to the
 * ResourceObserver. The adapter creates one holder per row view and calls bind again when the view
 * is reused, so bind sets each marker's visibility and replaces both listeners on every call.
 */
package com.transsion.theme.mine.resource

import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.transsion.resource.theme.TranThemeFilesProvider
import databinding.ItemLocalResBinding
import image.ImageLoader
import app.util.FileUtil

class LocalResViewHolder(imageLoader: ImageLoader?,callback: ResourceObserver,binding: ItemLocalResBinding) : RecyclerView.ViewHolder(binding.root) {
    private val binding = binding
    private val imageLoader = imageLoader
    private val callback = callback
    fun bind(item: LocalResItem) {
        val itemName: String = item.packageInfo.getExtra("name")
        // An empty name extra falls back to the package description.
        binding.nameText.text = if (TextUtils.isEmpty(itemName)) item.packageInfo.description else itemName

        val paths = TranThemeFilesProvider.getInstance().getThemePreview(item.packageInfo.id)
        val previewImg = paths?.firstOrNull()
        if (FileUtil.fileExists(previewImg)) {
            Log.d("LocalResListAdapter", "previewImgPath: ${previewImg?.absolutePath}")
            imageLoader?.loadRounded(previewImg, binding.previewImage, 28f)
        } else {
            Log.w("LocalResListAdapter", "previewImgPath is empty")
            // Clearing the drawable stops a reused row from keeping the previous item's image.
            binding.previewImage.setImageDrawable(null)
        }
        binding.usingTag.visibility = if (item.isUsing) View.VISIBLE else View.GONE
        // The update tag is hidden in edit mode even when needUpdate is true.
        binding.updateTag.visibility =
            if (item.needUpdate && !item.editMode) View.VISIBLE else View.GONE
        binding.checkBox.visibility = if (item.editMode) View.VISIBLE else View.GONE
        if (item.editMode) {
            binding.checkBox.isChecked = item.checked
        }
        binding.root.setOnClickListener {
            callback.onItemClick(item)
        }
        binding.root.setOnLongClickListener {
            callback.onItemLongClick(item)
            true
        }
    }
}
