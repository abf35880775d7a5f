package com.transsion.theme.mine.resource

/**
 * What the local resource list shows: nothing yet, or its rows after a build (Content), after
 * entering edit mode (Updating), after a selection change (Loaded) or after leaving edit mode
 * (Refreshing).
 */
sealed class UiState {
    object Idle : UiState()
    data class Content(val items: List<LocalResItem>) : UiState()
    data class Updating(val items: List<LocalResItem>) : UiState()
    data class Loaded(val items: List<LocalResItem>) : UiState()
    data class Refreshing(val items: List<LocalResItem>) : UiState()
}
