/*
 * Wraps a RemoteConfig with a status and message; data stays null when no payload is present.
 */
package com.transsion.theme.config.online

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RemoteConfigResponse(

    @SerializedName("status")
    val status: Int = 0,

    @SerializedName("message")
    val message: String = "",

    @SerializedName("data")
    val data: RemoteConfig? = null
)
