/*
 * Base for view models that take UI intents through a channel and publish one state. sendUiIntent
 * hands each intent to the channel from viewModelScope, one collector started in init passes
 * intents one at a time to handleIntent, and subclasses fold results into state with updateState.
 */
package com.transsion.theme.common.basemvi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel() {

    /**
     * createInitialState runs here while the base class is still being built, before subclass
     * properties are set, so it must not read them.
     */
    private val mutableState: MutableStateFlow<IUiState> = MutableStateFlow(createInitialState())
    val state: StateFlow<IUiState> = mutableState

    /**
     * The default channel has no buffer: each send waits until the collector takes the intent.
     */
    private val intentChannel = Channel<IUiIntent>()
    private val intentFlow = intentChannel.receiveAsFlow()

    init {
        viewModelScope.launch {
            intentFlow.collect { intent: IUiIntent ->
                handleIntent(intent)
            }
        }
    }

    protected abstract fun handleIntent(intent: IUiIntent)

    /**
     * 子类在这里创建初始状态
     **/
    protected abstract fun createInitialState(): IUiState

    /*********************************************************************************
     *                                一，意图部分
     *********************************************************************************
     */

    /**
     * UI层发送意图
     */
    fun sendUiIntent(uiIntent: IUiIntent) {
        viewModelScope.launch {
            intentChannel.send(uiIntent)
        }
    }

    /**
     * Compare-and-set loop: if another update lands between the read and the write, copy runs
     * again on the newer value, so copy may run more than once and should have no side effects.
     */
    protected fun updateState(copy: (IUiState) -> IUiState) {
        do {
            val state = mutableState.value
        } while (!mutableState.compareAndSet(state, copy(state)))
    }
}
