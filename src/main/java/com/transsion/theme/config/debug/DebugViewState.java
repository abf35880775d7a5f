/*
 * Immutable UI state holding three debug switches: the test environment, Athena debug, and jumping
 * to launcher local themes. Values are never changed in place. A change produces a new instance
 * through copy. Value-based equals and hashCode compare all three flags, so two states with the
 * same flags count as equal.
 */
package com.transsion.theme.config.debug;

import com.transsion.theme.common.basemvi.IUiState;

public final class DebugViewState implements IUiState {
    private final boolean testEnv;
    private final boolean athenaDebug;
    private final boolean jumpLauncherLocalThemes;

    public DebugViewState(boolean testEnv, boolean athenaDebug, boolean jumpLauncherLocalThemes) {
        this.testEnv = testEnv;
        this.athenaDebug = athenaDebug;
        this.jumpLauncherLocalThemes = jumpLauncherLocalThemes;
    }

    public final boolean getTestEnv() {
        return testEnv;
    }

    public final boolean getAthenaDebug() {
        return athenaDebug;
    }

    public final boolean getJumpLauncherLocalThemes() {
        return jumpLauncherLocalThemes;
    }

    public final DebugViewState copy(boolean testEnv, boolean athenaDebug, boolean jumpLauncherLocalThemes) {
        return new DebugViewState(testEnv, athenaDebug, jumpLauncherLocalThemes);
    }

    /**
     * Bit-masked copy: a set bit keeps the existing field and ignores the matching argument. Bit 1
     * covers testEnv, bit 2 athenaDebug and bit 4 jumpLauncherLocalThemes. For example, flags 5
     * keeps testEnv and jumpLauncherLocalThemes from state and takes only athenaDebug from the
     * arguments. Flags 0 takes all three arguments.
     */
    public static DebugViewState copy(DebugViewState state, boolean testEnv, boolean athenaDebug, boolean jumpLauncherLocalThemes, int flags, Object nothing) {
        return state.copy(
                (flags & 1) != 0 ? state.testEnv : testEnv,
                (flags & 2) != 0 ? state.athenaDebug : athenaDebug,
                (flags & 4) != 0 ? state.jumpLauncherLocalThemes : jumpLauncherLocalThemes
        );
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DebugViewState)) {
            return false;
        }
        DebugViewState otherState = (DebugViewState) other;
        if (testEnv != otherState.testEnv) {
            return false;
        }
        if (athenaDebug != otherState.athenaDebug) {
            return false;
        }
        return jumpLauncherLocalThemes == otherState.jumpLauncherLocalThemes;
    }

    @Override
    public int hashCode() {
        // Chains the three flag hashes with the usual multiply-by-31 step over the same fields
        // equals compares, so equal states always hash alike.
        int result = Boolean.hashCode(testEnv);
        result = result * 31 + Boolean.hashCode(athenaDebug);
        return result * 31 + Boolean.hashCode(jumpLauncherLocalThemes);
    }

    @Override
    public String toString() {
        return "DebugViewState(isTestEnv=" + testEnv +
                ", athenaDebug=" + athenaDebug +
                ", jumpLauncherLocalThemes=" + jumpLauncherLocalThemes + ")";
    }
}
