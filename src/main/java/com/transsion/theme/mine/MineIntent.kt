/*
 * Lists the intents handled by MineViewModel.handleUiIntent: start a login, or build the item
 * list.
 */
package com.transsion.theme.mine

import com.transsion.theme.common.basemvi.IUiIntent

sealed class MineIntent : IUiIntent {
    //登录
    data object OnLogin : MineIntent()

    //获取详情列表
    data object BuildMineDetail : MineIntent()
}
