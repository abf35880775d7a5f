/*
 * Describes one resource as Gson reads it from a resource list reply, with its identifiers,
 * version, free flag, image and file paths, text and tags.
 */
package com.transsion.theme.net.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ResourceInfo(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("fid")
    val fid: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("resourceUuid")
    val resourceUuid: String = "",
    @SerializedName("resourceVersion")
    val resourceVersion: Int = 0,
    @SerializedName("isFree")
    val isFree: Int = 0,
    @SerializedName("coverImgPath")
    val coverImgPath: String = "",
    @SerializedName("filePath")
    val filePath: String = "",
    @SerializedName("detailImgPath")
    val detailImgPath: String = "",
    @SerializedName("thumbnailPath")
    val thumbnailPath: String = "",
    @SerializedName("description")
    val description: String = "",
    @SerializedName("author")
    val author: String = "",
    @SerializedName("tag")
    val tag: List<String>? = emptyList(),
    @SerializedName("moduleCode")
    val moduleCode: String = ""
)
