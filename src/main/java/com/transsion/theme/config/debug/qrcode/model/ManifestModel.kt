/*
 * Holds manifest fields read by Gson; only appResourceDir maps from a differently named JSON key,
 * app_resource_dir.
 */
package com.transsion.theme.config.debug.qrcode.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ManifestModel(
    @SerializedName("app_resource_dir") val appResourceDir: String,
    val author: String,
    val description: String,
    val id: String,
    val name: String,
    val type:Int,
    val version:Int
)
