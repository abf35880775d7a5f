/*
 * Holds the LiveData state of the local theme screen and fetches theme resources from the server.
 * checkResUpdate sends a list of resource ids and publishes the returned resources to
 * resourceList. requestPremiumTheme sends isBuiltIn=1 for moduleCode=theme and publishes the
 * result to premiumList. Two loading flags feed a MediatorLiveData, so combined reads true only
 * once both are true: requestPremiumTheme sets one, and callers set the other through
 * setBuiltInFlag. Values are set with postValue, so network callbacks and callers may run on any
 * thread.
 */
package theme.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.json.JsonAnalysis
import app.server.HttpRequest
import app.util.HttpUrlUtils
import com.google.gson.Gson
import com.transsion.theme.net.ResourceListResponse
import com.transsion.theme.net.bean.ResourceInfo
import net.melsatia.StringCallback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONArray
import org.json.JSONObject

/**
 * 本地普通主题 ViewModel
 */
class LocalNormalThemeViewModel : ViewModel() {

    /**
     * Public and mutable. Only checkResUpdate writes it here, and only with a non-empty list.
     */
    val resourceList = MutableLiveData<List<ResourceInfo>?>()
    private val premiumThemes = MutableLiveData<List<ResourceInfo>>()
    private val premiumLoaded = MutableLiveData<Boolean>()
    private val builtInLoaded = MutableLiveData<Boolean>()
    /**
     * As a MediatorLiveData, it follows its two sources only while it has an active observer.
     */
    private val combinedReady = MediatorLiveData<Boolean>()
    private val gson = Gson()

    val premiumList: LiveData<List<ResourceInfo>> get() = premiumThemes
    private val premiumFlagLive: LiveData<Boolean> get() = premiumLoaded
    val builtInFlagLive: LiveData<Boolean> get() = builtInLoaded
    val combined: LiveData<Boolean> get() = combinedReady

    /**
     * Each flag change recomputes the result from both flags, so the order in which they arrive
     * does not matter.
     */
    init {
        combinedReady.addSource(builtInFlagLive) { combineWithPremium(it) }
        combinedReady.addSource(premiumFlagLive) { combineWithBuiltIn(it) }
    }

    private fun combineWithPremium(builtInFlag: Boolean?) {
        publishCombined(builtInFlag, premiumLoaded.value)
    }

    private fun combineWithBuiltIn(premiumFlag: Boolean?) {
        val builtInFlag = builtInLoaded.value
        publishCombined(builtInFlag, premiumFlag)
    }

    /**
     * Null counts as not loaded, so built-in true with premium never set yields false.
     */
    private fun publishCombined(builtInFlag: Boolean?, premiumFlag: Boolean?) {
        combinedReady.value = builtInFlag == true && premiumFlag == true
    }

    /**
     * 检查更新
     */
    fun checkResUpdate(resIds: ArrayList<String>) {
        // An empty id list sends no request and leaves resourceList unchanged.
        if (resIds.isEmpty()) {
            Log.d(TAG, "checkResUpdate, empty resIds!")
            return
        }
        val url = HttpUrlUtils.getResourceQueryUrl()
        val request = HttpRequest(url)
        //HTTP请求参数
        val jArray = JSONArray()
        for (s in resIds) {
            jArray.put(s)
        }
        // The body has the form {"resourceUuidList": [id, ...]}.
        val requestBody = JSONObject()
        requestBody.put("resourceUuidList", jArray)
        request.setJsonBody(requestBody)

        request.execute(object : StringCallback() {
            override fun onSuccess(result: String?, call: okhttp3.Call?, response: okhttp3.Response?) {
                Log.d(TAG, "checkResUpdate, success, result=$result")
                // The status is read from the JSON body. Only a body status of 200 leads to
                // parsing into ResourceListResponse, and parse failures are logged and swallowed.
                val statusCode = JsonAnalysis.parseStatus(result)
                if (statusCode == 200) {//http状态码为200时，表示请求成功
                    try {
                        val resourceResponse = gson.fromJson(result, ResourceListResponse::class.java)
                        val datas = resourceResponse.data
                        val lists = datas?.list
                        // A missing or empty list posts nothing, so observers keep their previous
                        // value.
                        if (lists != null && lists.isNotEmpty()) {
                            resourceList.postValue(lists)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "checkResUpdate, parse error, result=${e.message}")
                    }
                    Log.e(TAG, "checkResUpdate, success")
                } else {
                    Log.e(TAG, "checkResUpdate, fail, status=$statusCode")
                }
            }

            override fun onError(call: okhttp3.Call?, response: okhttp3.Response?, e: Exception?) {
                super.onError(call, response, e)
                Log.d(TAG, "checkResUpdate, error = ${e?.message} response=${response?.message}")
                HttpUrlUtils.closeResponse(response)
            }
        })
    }

    /**
     * postValue lets these setters be called from a background thread, and the change reaches
     * combined on the main thread.
     */
    fun setPremiumLoaded(flag: Boolean) {
        premiumLoaded.postValue(flag)
    }

    fun setBuiltInFlag(flag: Boolean) {
        builtInLoaded.postValue(flag)
    }

    /**
     * 查询精品主题列表
     */
    fun requestPremiumTheme() {
        // Resets the flag first so combined drops to false while the request is in flight. Because
        // postValue delivers only the latest pending value, a quick true can replace this false
        // before observers see it.
        premiumLoaded.postValue(false)
        var urlParse = HttpUrlUtils.getResourceQueryUrl().toHttpUrlOrNull()
        // Adds moduleCode=theme as a query parameter, while the body carries isBuiltIn=1.
        urlParse = urlParse?.newBuilder()?.addQueryParameter("moduleCode", "theme")?.build()
        val request = HttpRequest(urlParse.toString())
        val requestBody = JSONObject()
        requestBody.put("isBuiltIn", 1)
        request.setJsonBody(requestBody)

        request.execute(object : StringCallback() {
            override fun onSuccess(result: String?, call: okhttp3.Call?, response: okhttp3.Response?) {
                Log.d(TAG, "requestPremiumTheme, success, result=$result")
                val statusCode = JsonAnalysis.parseStatus(result)
                if (statusCode == 200) {//http状态码为200时，表示请求成功
                    try {
                        val resourceResponse = gson.fromJson(result, ResourceListResponse::class.java)
                        val datas = resourceResponse.data
                        val lists = datas?.list
                        if (lists != null && lists.isNotEmpty()) {
                            premiumThemes.postValue(lists)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "requestPremiumTheme, parse error, result=${e.message}")
                    }
                    Log.e(TAG, "requestPremiumTheme, success")
                } else {
                    Log.e(TAG, "requestPremiumTheme, fail, status=$statusCode")
                }
                // Set after any reply, whatever the status or parse outcome, and also in onError
                // below. Every completed request therefore ends with true, so combined is not left
                // waiting on a failed request.
                premiumLoaded.postValue(true)
            }

            override fun onError(call: okhttp3.Call?, response: okhttp3.Response?, e: Exception?) {
                super.onError(call, response, e)
                Log.d(TAG, "requestPremiumTheme, error = ${e?.message} response=${response?.message}")
                premiumLoaded.postValue(true)
                HttpUrlUtils.closeResponse(response)
            }
        })
    }

    companion object {
        private const val TAG = "LocalNormalThemeViewModel"
    }
}
