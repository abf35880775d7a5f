/*
 * Turns debug panel intents into state updates and stored settings. An intent sent through
 * BaseViewModel reaches handleIntent, which casts it and dispatches on its subtype. Each branch
 * first replaces the state with its reducer through updateState, then writes the new value to
 * AppEnvironment, and for the debug mode also to FeatureFlags. The first state is read back from
 * AppEnvironment, so a new panel shows the stored values.
 */
package com.transsion.theme.config.debug

import android.util.Log
import app.util.AppEnvironment
import app.util.HttpUrlUtils
import com.transsion.ga.FeatureFlags
import com.transsion.theme.common.basemvi.BaseViewModel
import com.transsion.theme.common.basemvi.IUiIntent

class DebugViewModel : BaseViewModel() {
    companion object {
        /**
         * Each reducer casts to one subtype, so a mismatched intent throws ClassCastException. It
         * builds the state with DebugViewState.copy, putting the intent's value in its own flag
         * and false in the other two, plus fixed trailing arguments. For example,
         * UpdateAthenaDebugMode(true) yields a state whose Athena flag is true and whose test-env
         * and jump flags are false.
         */
        private fun reduceTestEnv(uiIntent: DebugPanelIntent, state: DebugViewState) = DebugViewState.copy(
            state, (uiIntent as DebugPanelIntent.UpdateServerTestEnv).isTestEnv, false, false, 6, null
        )

        private fun reduceAthenaDebugMode(uiIntent: DebugPanelIntent, state: DebugViewState) =
            DebugViewState.copy(
                state, false, (uiIntent as DebugPanelIntent.UpdateAthenaDebugMode).isDebug, false, 5, null
            )

        private fun reduceJumpLauncher(uiIntent: DebugPanelIntent, state: DebugViewState) =
            DebugViewState.copy(
                state, false, false, (uiIntent as DebugPanelIntent.JumpLauncherLocalThemes).jumpLauncher, 3, null
            )
    }

    override fun handleIntent(intent: IUiIntent) {
        // Any IUiIntent that is not a DebugPanelIntent throws ClassCastException here.
        handleUiIntent(intent as DebugPanelIntent)
    }

    protected fun handleUiIntent(uiIntent: DebugPanelIntent) {
        when (uiIntent) {
            is DebugPanelIntent.UpdateServerTestEnv -> {
                Log.d("DebugPanelViewModel", "handleUiIntent: UpdateTestEnv = ${uiIntent.isTestEnv}")
                // updateState finishes before the setting is stored, so the state already holds
                // the new value.
                updateState {
                    reduceTestEnv(uiIntent, it as DebugViewState)
                }
                AppEnvironment.setDebugTestEnv(uiIntent.isTestEnv)
            }

            is DebugPanelIntent.UpdateAthenaDebugMode -> {
                Log.d("DebugPanelViewModel", "handleUiIntent: UpdateAthenaDebugMode = ${uiIntent.isDebug}")
                updateState {
                    reduceAthenaDebugMode(uiIntent, it as DebugViewState)
                }
                FeatureFlags.setDebugMode(uiIntent.isDebug)
                // createInitialState reads athenaDebugMode back as athenaDebug, so the debug mode is
                // mirrored there.
                AppEnvironment.athenaDebugMode = uiIntent.isDebug
            }

            is DebugPanelIntent.JumpLauncherLocalThemes -> {
                Log.d("DebugPanelViewModel", "handleUiIntent: JumpLauncherLocalThemes = ${uiIntent.jumpLauncher}")
                updateState {
                    reduceJumpLauncher(uiIntent, it as DebugViewState)
                }
                // createInitialState reads it back as jumpLauncherLocalThemes.
                AppEnvironment.jumpLauncherLocalThemes = uiIntent.jumpLauncher
            }
        }
    }

    override fun createInitialState(): DebugViewState {
        val isTestEnv = AppEnvironment.isDebugTestEnv()
        // Side effect: each time this view model is built, the HTTP test-server flag is synced to
        // the stored environment.
        HttpUrlUtils.useTestServer = isTestEnv
        val isAthenaDebugMode = AppEnvironment.athenaDebugMode
        val isJumpLauncher = AppEnvironment.jumpLauncherLocalThemes
        return DebugViewState(
            isTestEnv,
            isAthenaDebugMode,
            isJumpLauncher
        )
    }
}
