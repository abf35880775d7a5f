/*
 * Intents from the debug panel, each carrying the new value of one setting; DebugViewModel handles
 * every subtype.
 */
package com.transsion.theme.config.debug

import com.transsion.theme.common.basemvi.IUiIntent

sealed class DebugPanelIntent : IUiIntent {
    data class UpdateServerTestEnv(val isTestEnv: Boolean) : DebugPanelIntent()
    data class UpdateAthenaDebugMode(val isDebug: Boolean) : DebugPanelIntent()
    data class JumpLauncherLocalThemes(val jumpLauncher: Boolean) : DebugPanelIntent()
}
