package com.transsion.theme.common.basemvi;

import androidx.annotation.Keep;

/**
 * @desc : UI 意图的标记接口
 */
@Keep
public interface IUiIntent {
}
