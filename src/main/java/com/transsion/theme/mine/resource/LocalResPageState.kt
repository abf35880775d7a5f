/*
 * Wraps the local resource screen's UiState as the single IUiState value it exposes.
 */
package com.transsion.theme.mine.resource

import com.transsion.theme.common.basemvi.IUiState

data class LocalResPageState(val localResUiState: UiState) :
    IUiState
