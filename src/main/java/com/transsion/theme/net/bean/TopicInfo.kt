/*
 * Gson model for a topic entry, holding an id, module code, name and cover image path, all kept
 * intact under code shrinking.
 */
package com.transsion.theme.net.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class TopicInfo(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("moduleCode")
    val moduleCode: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("coverImgPath")
    val coverImgPath: String = "",
)
