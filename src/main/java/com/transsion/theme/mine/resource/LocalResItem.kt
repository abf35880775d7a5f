/*
 * Holds one installed theme package with the flags its list row shows, plus the DiffUtil callback
 * that lets the list adapter match rows by package id and redraw a row only when one of its flags
 * changes.
 */
package com.transsion.theme.mine.resource

import androidx.recyclerview.widget.DiffUtil
import com.transsion.resource.theme.TranThemePackageInfo

data class LocalResItem(val packageInfo: TranThemePackageInfo,
    val isUsing: Boolean,
    val needUpdate: Boolean,
    val editMode: Boolean,
    val checked: Boolean = false,
    val downloadUrl: String? = null) {
    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<LocalResItem>() {
            override fun areItemsTheSame(
                oldItem: LocalResItem,
                newItem: LocalResItem
            ): Boolean {
                return oldItem.packageInfo.id == newItem.packageInfo.id
            }

            override fun areContentsTheSame(
                oldItem: LocalResItem,
                newItem: LocalResItem
            ): Boolean {
                // packageInfo and downloadUrl are not compared, so a change of downloadUrl alone
                // with the same flags does not rebind the row.
                return oldItem.isUsing == newItem.isUsing &&
                        oldItem.needUpdate == newItem.needUpdate &&
                        oldItem.editMode == newItem.editMode &&
                        oldItem.checked == newItem.checked
            }

        }
    }
}
