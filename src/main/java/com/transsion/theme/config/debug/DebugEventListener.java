/*
 * Single-method callback that hands a DebugPanelItem to its implementer.
 */
package com.transsion.theme.config.debug;

public interface DebugEventListener {
    void onEvent(DebugPanelItem item);
}
