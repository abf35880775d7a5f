package com.transsion.theme.common.basemvi;

import androidx.annotation.Keep;

/**
 * @desc : UI 状态的标记接口
 */
@Keep
public interface IUiState {
}
