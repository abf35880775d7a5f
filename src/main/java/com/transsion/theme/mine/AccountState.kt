/*
 * Holds the login outcome for the page state: it starts at INIT, and the login callback replaces
 * it with SUCCESS or FAILURE.
 */
package com.transsion.theme.mine

import com.transsion.xaccounter.Profile

sealed class AccountState {

    /**
     * Account初始状态
     */
    data object INIT : AccountState()

    /**
     * 账号登录成功
     */
    data class SUCCESS(val profile: Profile?) : AccountState()

    /**
     * 账号登录失败
     */
    data class FAILURE(val errorCode: Int, val errorMessage: String?) : AccountState()

}
