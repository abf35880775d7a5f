/*
 * Keeps the list of installed resources of one requested type for a local resources page and
 * publishes it to the UI as page states. BuildLocalRes reads installed packages on an IO
 * coroutine, marks the applied one, keeps fonts only when they support the current language, then
 * swaps the list in on the main thread and publishes a Content state. It also posts the installed
 * ids to a server. A successful response stores remote resource info and sends CheckUpdateFlag,
 * which reruns applyUpdateInfo to flag items whose remote version is newer. Edit-mode intents
 * rebuild the list from item copies, and the shared items reference is replaced under a lock on
 * the view model.
 */
package com.transsion.theme.mine.resource

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.transsion.resource.theme.GlobalThemeServiceManager
import com.transsion.resource.theme.TranThemePackageInfo
import com.transsion.theme.common.basemvi.BaseViewModel
import com.transsion.theme.common.basemvi.IUiIntent
import com.transsion.theme.net.ResourceListResponse
import com.transsion.theme.net.bean.ResourceInfo
import request.PostRequest
import net.melsatia.StringCallback
import app.apps.ThemeUtils
import app.json.JsonAnalysis
import app.resources.ThemeManager
import app.theme.manager.ThemeObserver
import app.util.FontXmlParser
import app.util.HttpUrlUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

class LocalResViewModel : BaseViewModel() {

    /**
     * Publishes a copy of the current page state.
     */
    private fun sendUiState(reduce: LocalResPageState.() -> LocalResPageState) =
        updateState { (it as LocalResPageState).reduce() }

    /**
     * Used both for content resolver queries and for the current locale language.
     */
    private val context: Context = ThemeManager.getContext()
    /**
     * Handlers mostly replace this reference with a new list of copied items, while BuildLocalRes
     * clears and refills it. All of them do so inside synchronized(this).
     */
    private var items: MutableList<LocalResItem> = mutableListOf()
    /**
     * Set only after the Enter or Exit edit-mode state has been sent, so a reader during that send
     * still sees the previous value.
     */
    var editMode = false
        private set

    /**parse net about resource*/
    private var remoteResources: List<ResourceInfo> = mutableListOf()
    private val gson: Gson = Gson()
    /**
     * The page stays Idle until the first BuildLocalRes publishes a Content state.
     */
    override fun createInitialState() = LocalResPageState(UiState.Idle)

    override fun handleIntent(intent: IUiIntent) {
        // Any intent that is not a LocalResIntent makes this cast throw.
        handleUiIntent(intent as LocalResIntent)
    }

    /**
     * Type 3 (fonts) compares font paths against the provider row marked as used. Type 4 compares
     * the running theme id and is false while the global-theme AOD is disabled. Every other type
     * compares the running theme id unless the lock wallpaper comes from another app.
     */
    private fun isThemeApplied(id: String, type: Int): Boolean {
        return when (type) {
            // font resources
            3 -> {
                val fontPathFromId = ThemeUtils.getFontPath(id)
                // Stays empty when no row has is_used equal to 1 or when the query fails.
                var currentFontPath: String? = ""
                context?.let {
                    val language = it.resources.configuration.locale.language
                    // Filters provider rows to the device language; with an English locale the
                    // argument is "en".
                    val selection: String =
                        "language" + "=?"
                    val selectionArgs = arrayOf(language)

                    var cursor: Cursor? = null
                    var exception: Exception? = null
                    try {
                        cursor = it.contentResolver.query(
                            Uri.parse("content://com.transsion.magicfont.provider/fonts"),
                            null,
                            selection,
                            selectionArgs,
                            null
                        )

                        // A zero count or a failed moveToFirst only logs, leaving currentFontPath
                        // empty.
                        if (cursor?.count ?: 0 > 0 && cursor?.moveToFirst() == true) {
                            do {
                                val fontPath =
                                    if (cursor.getColumnIndex("font_path") >= 0) cursor.getString(
                                        cursor.getColumnIndex("font_path")
                                    ) else ""
                                // For "fonts/Abc.ttf" this yields "Abc". A path whose remainder
                                // has no dot throws here, and the outer catch ends the loop early.
                                val fontName = fontPath?.substring(fontPath.indexOf("/") + 1)
                                    ?.let { name -> name.substring(0, name.indexOf(".")) }
                                val fileName =
                                    if (cursor.getColumnIndex("fileName") >= 0) cursor.getString(
                                        cursor.getColumnIndex("fileName")
                                    ) else ""
                                val fontHash =
                                    if (cursor.getColumnIndex("font_hash") >= 0) cursor.getString(
                                        cursor.getColumnIndex(
                                            "font_hash"
                                        )
                                    ) else ""
                                // Rows are scanned in cursor order, so if several rows have
                                // is_used 1, the last one becomes currentFontPath.
                                val isUsed = if (cursor.getColumnIndex("is_used") > 0)
                                    cursor.getInt(
                                        cursor.getColumnIndex(
                                            "is_used"
                                        )
                                    )
                                else 0
                                val language =
                                    if (cursor.getColumnIndex("language") > 0)
                                        cursor.getString(
                                            cursor.getColumnIndex(
                                                "language"
                                            )
                                        ) else ""
                                if (isUsed == 1) {
                                    currentFontPath = fontPath
                                }
                                Log.d(
                                    TAG,
                                    "font path: $fontPath | Font Name: $fileName | Font Hash: $fontHash | Language: $language |  mIsUsed: $isUsed"
                                )
                            } while (cursor.moveToNext())
                        } else {
                            Log.d(TAG, "queryFontsByLanguage: query result is null")
                        }
                    } catch (e: Exception) {
                        // Only the first failure is kept, so a later close error cannot hide the
                        // query error.
                        exception = e
                    }
                    // Close runs in its own try, so the cursor is closed even after the query or
                    // loop has thrown.
                    try {
                        cursor?.close()
                    } catch (e: Exception) {
                        if (exception == null) exception = e
                    }
                    exception?.let { e ->
                        Log.d(TAG, "queryFontsByLanguage: query failed: $e")
                    }
                }
                // Plain string equality; a font is applied only when its path from ThemeUtils
                // equals the used row's font_path exactly.
                fontPathFromId == currentFontPath
            }
            4 -> !ThemeUtils.isAodFromGlobalThemeDisabled(context) && ThemeUtils.getRunningThemeInfo(type)?.id == id
            else -> !ThemeUtils.isLockWallpaperFromOtherApp(context) && ThemeUtils.getRunningThemeInfo(type)?.id == id
        }
    }

    protected  fun handleUiIntent(uiIntent: LocalResIntent) {
        Log.d(TAG, "handleUiIntent: $uiIntent")
        when (uiIntent) {
            is LocalResIntent.BuildLocalRes -> {
                /**query installed packages off the main thread*/
                viewModelScope.launch(Dispatchers.IO) {
                    // Built entirely on the IO dispatcher; nothing touches items until the
                    // main-thread block below.
                    val localResItemList = mutableListOf<LocalResItem>()
                    val installPackageInfoList: MutableList<TranThemePackageInfo>? = GlobalThemeServiceManager.getInstance().getInstalledPackageInfoList(context)
                    val runningPackageInfoList: MutableList<TranThemePackageInfo>? = GlobalThemeServiceManager.getInstance().getCurrentRunningPackageInfoList(context)
                    runningPackageInfoList?.map { it.id }
                    // Taken before the language filter, so fonts hidden for this language are
                    // still sent in the update query.
                    val installIds = installPackageInfoList?.filter { it.type == uiIntent.resourceType }?.map { it.id }
                    installPackageInfoList?.filter { it.type == uiIntent.resourceType }?.forEach { packageInfo ->
                        val applyResult = isThemeApplied(packageInfo.id, packageInfo.type)
                        val localResItem = LocalResItem(
                            packageInfo,
                            isUsing = applyResult,
                            needUpdate = false,
                            editMode = false
                        )
                        // A font is listed only when its description file exists and names the
                        // current language. A missing file or unsupported language drops it.
                        if (packageInfo.type == 3){
                            val currentLanguage = context.resources.configuration.locale.language
                            val fontDescriptionFile = ThemeUtils.getFontDescriptionFile(packageInfo.id)
                            fontDescriptionFile?.let {
                                val supportLanguageList = FontXmlParser.readLanguageFromFile(it)
                                if (supportLanguageList.contains(currentLanguage)){
                                    localResItemList.add(localResItem)
                                }
                            }
                        }else{
                            localResItemList.add(localResItem)
                        }



                    }
                    // Null only when the installed list itself is null. An empty id list returns
                    // early inside checkResourceUpdates.
                    if (installIds != null) {
                        checkResourceUpdates(installIds)
                    }
                    // Uses whatever remote info an earlier response stored. A later response
                    // reaches the list through CheckUpdateFlag instead.
                    val finalList = if (remoteResources.isNotEmpty()) {
                        applyUpdateInfo(localResItemList)
                    } else {
                        localResItemList
                    }
                    withContext(Dispatchers.Main) {
                        // Locks the same view-model monitor that the intent handlers use, so a
                        // swap here cannot interleave with theirs.
                        synchronized(this@LocalResViewModel) {
                            items.clear()
                            items.addAll(finalList)
                        }
                        sendUiState { mapToContentState(this) }
                    }
                }
            }
            is LocalResIntent.CheckUpdateFlag -> {
                // Recomputes needUpdate and downloadUrl for the current items from the latest
                // remoteResources.
                synchronized(this) {
                    items = applyUpdateInfo().toMutableList()
                }
                sendUiState { mapToContentState(this) }
            }

            is LocalResIntent.EnterEditMode -> {
                // Items in use cannot be edited and never start checked; of the others, only the
                // long-pressed item starts checked.
                val newItems = synchronized(this) {
                    items.map { item ->
                        item.copy(
                            editMode = !item.isUsing,
                            checked = item.packageInfo.id == uiIntent.item.packageInfo.id && !item.isUsing
                        )
                    }.toMutableList()
                }
                synchronized(this) { items = newItems }
                sendUiState { mapToUpdatingState(this) }
                editMode = true
            }

            is LocalResIntent.CheckClick -> {
                // Only the clicked item is toggled, and only if it is not in use. Every other item
                // is still replaced by a copy.
                val clickedId = uiIntent.item.packageInfo.id
                val newItems = synchronized(this) {
                    items.map { item ->
                        if (item.packageInfo.id == clickedId && !item.isUsing) {
                            item.copy(checked = !item.checked)
                        } else {
                            item.copy()
                        }
                    }.toMutableList()
                }
                synchronized(this) { items = newItems }
                sendUiState { mapToCheckedState(this) }
            }

            is LocalResIntent.SelectAll -> {
                // Checks every item that is not in use; the in-use item stays as it was.
                val newItems = synchronized(this) {
                    items.map { item ->
                        if (!item.isUsing) item.copy(checked = true) else item.copy()
                    }.toMutableList()
                }
                synchronized(this) { items = newItems }
                sendUiState { mapToLoadedState(this) }
            }

            is LocalResIntent.UnSelectAll -> {
                // Clears the checked flag on every item, with no in-use exception.
                val newItems = synchronized(this) {
                    items.map { item ->
                        item.copy(checked = false)
                    }.toMutableList()
                }
                synchronized(this) { items = newItems }
                sendUiState { mapToReloadedState(this) }
            }

            is LocalResIntent.DeleteRes -> {
                // Takes a snapshot of the checked items under the lock, so the uninstall loop
                // works on a fixed list.
                val selected = synchronized(this) { getSelectedItems() }
                selected.forEach { item ->
                    GlobalThemeServiceManager.getInstance().uninstall(context, item.packageInfo.id) {
                            result ->
                        logUninstallResult(item, result)
                    }
                    ThemeObserver.getInstance().setXthFile(false, item.packageInfo.id)
                }

                // Removes every checked item whatever the uninstall result was. No new state is
                // published from this branch.
                synchronized(this) {
                    items = items.filter { !it.checked }.toMutableList()
                }
            }

            is LocalResIntent.ExitEditMode -> {
                // Turns off edit mode on every item but keeps the checked flags as they are.
                val newItems = synchronized(this) {
                    items.map { item ->
                        item.copy(editMode = false)
                    }.toMutableList()
                }
                synchronized(this) { items = newItems }
                sendUiState { mapToRefreshingState(this) }
                editMode = false
            }

        }
    }

    /**
     * toList hands the UI its own list, so later swaps or the clear-and-refill in BuildLocalRes do
     * not change an already published state. The other mappers do the same.
     */
    private fun mapToContentState(state: LocalResPageState): LocalResPageState {
        return state.copy(localResUiState = UiState.Content(items.toList()))
    }

    /**
     * Published for SelectAll. Reloaded and Checked below produce the same Loaded wrapper for
     * UnSelectAll and CheckClick.
     */
    private fun mapToLoadedState(state: LocalResPageState): LocalResPageState {
        return state.copy(localResUiState = UiState.Loaded(items.toList()))
    }

    private fun mapToReloadedState(state: LocalResPageState): LocalResPageState {
        return state.copy(localResUiState = UiState.Loaded(items.toList()))
    }

    private fun mapToRefreshingState(state: LocalResPageState): LocalResPageState {
        return state.copy(localResUiState = UiState.Refreshing(items.toList()))
    }

    private fun mapToUpdatingState(state: LocalResPageState): LocalResPageState {
        return state.copy(localResUiState = UiState.Updating(items.toList()))
    }

    private fun mapToCheckedState(state: LocalResPageState): LocalResPageState {
        return state.copy(localResUiState = UiState.Loaded(items.toList()))
    }

    private fun logUninstallResult(item: LocalResItem, result: Int) {
        Log.d(TAG, "uninstall theme id : ${item.packageInfo.id}, result = $result")
    }

    /**
     * Sends a JSON body of the form {"resourceUuidList": [ids…]}; a null or empty list returns
     * before any request is built.
     */
    private fun checkResourceUpdates(ids: List<String>?) {
        if (ids.isNullOrEmpty()) {
            Log.d(TAG, "checkResUpdate, empty resIds!")
            return
        }
        val url = HttpUrlUtils.getResourceQueryUrl()
        val httpRequest: PostRequest = PostRequest(url)
        val jsonArr = JSONArray()
        for (uuid in ids) {
            jsonArr.put(uuid)
        }
        val jsonObj = JSONObject()
        jsonObj.put("resourceUuidList", jsonArr)
        httpRequest.upJson(jsonObj)
        httpRequest.execute(object : StringCallback() {
            override fun onSuccess(result: String?, call: okhttp3.Call?, response: Response?) {
                Log.d(TAG, "checkResUpdate, success, result=$result")
                // Only status 200 is parsed; any other status is logged and remoteResources stays
                // unchanged.
                val status = JsonAnalysis.parseStatus(result)
                when {
                    status == 200 -> {
                        try {
                            val resResp = gson.fromJson(result, ResourceListResponse::class.java)
                            // A null data or list leaves remoteResources unchanged and sends no
                            // refresh intent.
                            resResp.data?.list?.let { list ->
                                remoteResources = list.toMutableList()
                                //refresh item
                                sendUiIntent(LocalResIntent.CheckUpdateFlag)
                            }
                        } catch (e: Exception) {
                            // A Gson failure is logged, and remoteResources keeps its earlier
                            // value.
                            Log.e(TAG, "checkResUpdate, parse error, result=" + e.message)
                        }
                        Log.d(TAG, "checkResUpdate, success")
                        return
                    }
                    else -> {
                        Log.e(TAG, "checkResUpdate, fail, status=$status")
                    }
                }
            }

            override fun onError(call: okhttp3.Call?, response: Response?, e: Exception?) {
                super.onError(call, response, e)
                Log.d(
                    TAG,
                    "checkResUpdate, error = " + e?.message + " response=" + response?.message
                )
                // Closes the response body on the error path.
                HttpUrlUtils.closeResponse(response)
            }
        })
    }

    /**
     * Defaults to the current items. Callers inside this class use it with the lock held or on a
     * list that is not shared.
     */
    private fun applyUpdateInfo(list: List<LocalResItem> = items): List<LocalResItem> {
        val remoteResourceMap: MutableMap<String, ResourceInfo> = mutableMapOf()
        for (remoteRes in remoteResources) {
            // If two remote entries share a uuid, the later one wins.
            remoteResourceMap[remoteRes.resourceUuid] = remoteRes
        }
        val updatedList = mutableListOf<LocalResItem>()
        for (localResItem in list) {
            val remoteResource = remoteResourceMap[localResItem.packageInfo.id]
            val updatedItem = remoteResource?.let {
                // A strictly newer remote version marks the item; for example local 3 and remote 5
                // gives needUpdate true with downloadUrl set to filePath. Remote 3 or lower gives
                // null here.
                if (remoteResource.resourceVersion > localResItem.packageInfo.version) {
                    localResItem.copy(
                        needUpdate = true,
                        downloadUrl = remoteResource.filePath
                    )
                } else {
                    null
                }
            } ?: localResItem.copy(needUpdate = false)
            updatedList.add(updatedItem)
        }
        return updatedList
    }

    /**
     * Reads items directly; DeleteRes calls it inside synchronized(this).
     */
    fun getSelectedItems(): List<LocalResItem> {
        return items.filter { it.checked }
    }

    companion object {
        private const val TAG = "LocalResViewModel"
    }
}
