/*
 * Combines the account and detail-list states for the whole page; each update copies it and
 * replaces one part.
 */
package com.transsion.theme.mine

import com.transsion.theme.common.basemvi.IUiState

data class MinePageState(
    val accountUiStatue: AccountState, val mineDetailState: MineDetailState,
) : IUiState
