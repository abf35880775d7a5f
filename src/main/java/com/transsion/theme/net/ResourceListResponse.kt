/*
 * Top-level Gson model of a resource list reply, carrying status, message and an optional
 * ResourceListData payload.
 */
package com.transsion.theme.net

import com.google.gson.annotations.SerializedName

data class ResourceListResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("data")
    val data: ResourceListData?=null
)
