package hyperion.interstore.impl

import android.content.Context
import android.util.Log
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableList
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.transsion.security.aosp.hap.base.TranConstantsTmp
import com.transsion.security.aosp.hap.base.interstore.InterStoreApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import rb.ObjectSerializer
import rb.SingletonHolder

class TranStorePrefs(context_: Context, namespace: String) :
    InterStoreApi {
    private val logTag = "StorePrefs"

    // key under which the serialized list of all stored keys is kept
    private val listKey = "1c1de458-c44b-11eb-8529-0242ac130003"

    /**
     * Index of keys written through move. A key is added only if it is absent, and each insert or
     * removal rewrites the index's serialized copy.
     */
    private val items = ObservableArrayList<String>()

    companion object :
        SingletonHolder<TranStorePrefs, Context, String>(creator = ::TranStorePrefs)

    /**
     * A corrupted file is replaced by empty preferences, which also drops the index, so the next
     * load starts with an empty list.
     */
    private val dataStoreDelegate =
        preferencesDataStore(
            name = namespace,
            corruptionHandler = ReplaceFileCorruptionHandler(
                produceNewData = {
                    Log.e(logTag, "something went wrong!! preferences corrupted!")
                    emptyPreferences()
                }
            )
        )

    //extension property for Context
    private val Context.stringDataStore: DataStore<Preferences>
            by dataStoreDelegate
    private var dataStore = context_.stringDataStore

    init {
        runBlocking {
            // The constructor cannot suspend, so it blocks until the saved index is read. A
            // missing entry, or a payload that is not an ArrayList, leaves the index empty.
            load(listKey)?.let { bytes ->
                val list: Any? = ObjectSerializer.loads(bytes)
                if (list is ArrayList<*>) {
                    @Suppress("UNCHECKED_CAST")
                    items.addAll(list as ArrayList<String>)
                }
            }
        }

        // The listener is attached only after loading, so that addAll of the stored keys does not
        // write the same index back. Only inserts and removals persist the list; the other events
        // do nothing.
        items.addOnListChangedCallback(object : ObservableList.OnListChangedCallback<ObservableList<String>>() {
            override fun onChanged(sender: ObservableList<String>?) {
            }

            override fun onItemRangeChanged(
                sender: ObservableList<String>?,
                positionStart: Int,
                itemCount: Int
            ) {
            }

            override fun onItemRangeInserted(
                sender: ObservableList<String>?,
                positionStart: Int,
                itemCount: Int
            ) {
                // This fires synchronously inside items.add, so the calling coroutine's thread
                // waits until the full list is saved.
                runBlocking {
                    if (sender != null) {
                        val bytes = ObjectSerializer.dumps(ArrayList(sender))
                        // Saved through saveBytesInner rather than move, so listKey never
                        // enters the index itself.
                        if (bytes != null) saveBytesInner(listKey, bytes)
                    }
                }
            }

            override fun onItemRangeMoved(
                sender: ObservableList<String>?,
                fromPosition: Int,
                toPosition: Int,
                itemCount: Int
            ) {
            }

            override fun onItemRangeRemoved(
                sender: ObservableList<String>?,
                positionStart: Int,
                itemCount: Int
            ) {
                runBlocking {
                    if (sender != null) {
                        val bytes = ObjectSerializer.dumps(ArrayList(sender))
                        if (bytes != null) saveBytesInner(listKey, bytes)
                    }
                }
            }
        })
    }

    override suspend fun store(key: String, bytes: ByteArray) {
        // Bytes travel as a string; load decodes with the same charset to get them back.
        move(key, String(bytes, TranConstantsTmp.ISO88591))
    }

    /**
     * Returns null when the key has no entry; otherwise it reverses the charset conversion done by
     * store.
     */
    override suspend fun load(key: String): ByteArray? {
        val v = exists(key) ?: return null
        return v.toByteArray(TranConstantsTmp.ISO88591)

    }

    override suspend fun remove(key: String) {
        val keyPref = stringPreferencesKey(key)
        dataStore.edit {
            it.remove(keyPref)
        }
        // Removing a key that is not in the index changes nothing, so no callback fires and the
        // index is not rewritten.
        items.remove(key)
    }

    override suspend fun move(key: String, value: String) {
        // The value is written before the key joins the index, so any indexed key's value has
        // already been saved.
        saveStringInner(key, value)
        if (items.indexOf(key) == -1)
            items.add(key)
    }

    override suspend fun clearAll(): List<String> {
        return items.toList()
    }

    /**
     * Reads only the current snapshot through the first emission of the data flow, and returns the
     * raw string or null.
     */
    override suspend fun exists(key: String): String? {
        val keyPref = stringPreferencesKey(key)
        return dataStore.data.map { preferences ->
            preferences[keyPref]
        }.first()
    }

    /**
     * Writes the value without touching the index.
     */
    suspend fun saveStringInner(key: String, value: String) {
        val keyPref = stringPreferencesKey(key)
        dataStore.edit {
            it[keyPref] = value
        }
    }

    suspend fun saveBytesInner(key: String, value: ByteArray) {
        saveStringInner(key, String(value, TranConstantsTmp.ISO88591))
    }
}
