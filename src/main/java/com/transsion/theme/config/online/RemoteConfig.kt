/*
 * Holds two feature switches read by Gson, each an Int flag; MineViewModel treats only 1 as on,
 * and the defaults of 0 mean off.
 */
package com.transsion.theme.config.online

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RemoteConfig(

    /**
     * 是否开启锁屏
     * 0 关闭，1 开启
     */
    @SerializedName("lockScreen_enable")
    val lockScreenEnable: Int = 0,

    /**
     * 是否开启息屏显示
     * 0 关闭，1 开启
     */
    @SerializedName("aod_enable")
    val aodEnable: Int = 0,
)
