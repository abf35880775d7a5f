/*
 * Holds the detail list state: INIT before any build, then SUCCESS carrying the built item list.
 */
package com.transsion.theme.mine

sealed class MineDetailState {
    /**
     * Detail初始状态
     */
    data object INIT : MineDetailState()

    /**
     * Detail列表构建成功
     */
    data class SUCCESS(val data: ArrayList<MineItemData>) : MineDetailState()
}
