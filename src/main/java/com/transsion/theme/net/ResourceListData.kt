/*
 * Gson model for a resource list payload: JSON key "resourceList" fills list, and count defaults
 * to zero.
 */
package com.transsion.theme.net

import com.google.gson.annotations.SerializedName

import com.transsion.theme.net.bean.ResourceInfo

data class ResourceListData(
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("resourceList")
    val list: List<ResourceInfo>?= emptyList()
)
