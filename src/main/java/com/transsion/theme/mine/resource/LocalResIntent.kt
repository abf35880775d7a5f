/*
 * Defines the actions the local resource screen can send as IUiIntent values: building the list
 * for a resource type, clicking or checking items, entering and leaving edit mode, selecting or
 * unselecting all, deleting, and checking for updates.
 */
package com.transsion.theme.mine.resource

import com.transsion.theme.common.basemvi.IUiIntent

sealed class LocalResIntent : IUiIntent {
    data class BuildLocalRes(val resourceType: Int) : LocalResIntent()

    data class CheckClick(val item: LocalResItem) : LocalResIntent()
    object CheckUpdateFlag : LocalResIntent(){
        override fun hashCode(): Int {
            return -997367129
        }

        override fun toString(): String {
            return "CheckUpdateFalg"
        }
    }
    data class EnterEditMode(val item: LocalResItem) : LocalResIntent()
    /**
     * The actions with no data are singletons, and their fixed hashCode values keep their hashes
     * the same between runs instead of identity based.
     */
    object DeleteRes : LocalResIntent(){
        override fun hashCode(): Int {
            return -691805547
        }
    }
    object SelectAll : LocalResIntent(){
        override fun hashCode(): Int {
            return -2049087835
        }
    }
    object UnSelectAll : LocalResIntent(){
        override fun hashCode(): Int {
            return -1909494772
        }
    }
    object ExitEditMode : LocalResIntent(){
        override fun hashCode(): Int {
            return 1039365739
        }
    }
}
