/*
 * Shows a debug screen of three flag toggles and two actions, each row identified by a fixed
 * itemId. Tapping a toggle row does not edit that row; it sends the opposite of the shown value to
 * the view model as an intent. Three coroutines each watch one flag of the view model's state, and
 * when it changes they copy submittedList, replace that row's value and submit the copy. onCreate
 * must run setupViews before registerEvents, because the collectors read the adapter and
 * submittedList.
 */
package com.transsion.theme.config.debug

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.DrawableIds
import app.util.AppEnvironment
import app.util.HttpUrlUtils
import com.transsion.theme.config.debug.qrcode.ScannerPreviewActivity
import databinding.ActivityDebugBinding
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class DebugPanelActivity : AppCompatActivity() {
    private var binding: ActivityDebugBinding? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: DebugPanelAdapter? = null

    /**
     * The rows last submitted. The adapter's currentList changes only once its diff is done, so
     * collectors that emit in the same pass each build on this list, not on the adapter's.
     */
    private var submittedList: List<DebugPanelItem>? = null

    /**
     * Created directly on first access, so each activity instance gets its own DebugViewModel, and
     * every viewModel read goes through this one instance.
     */
    private val viewModelLazy: Lazy<DebugViewModel> = lazy { DebugViewModel() }
    private val viewModel: DebugViewModel get() = viewModelLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDebugBinding.inflate(layoutInflater)
        setContentView(binding?.getRoot())
        // Order matters here: the collectors started in registerEvents look up rows in the adapter
        // and in submittedList, and setupViews fills both.
        setupViews()
        registerEvents()
    }

    private fun setupViews() {
        binding?.titleBar?.back?.setImageResource(DrawableIds.backIcon)
        // finishAfterTransition plays any return transition before closing, where a plain finish
        // would not.
        binding?.titleBar?.back?.setOnClickListener(View.OnClickListener { v: View? ->
            ActivityCompat.finishAfterTransition(this)
        })
        binding?.titleBar?.title?.setText("Debug Panel")

        recyclerView = binding?.recyclerView
        recyclerView?.setLayoutManager(LinearLayoutManager(this).apply {
            setOrientation(RecyclerView.VERTICAL)
        })

        // Initial values are read once from the global flags. Ids 0 to 2 must match the ids the
        // collectors search for. Rows 3 and 4 are actions, and no collector ever changes their
        // value.
        val lists = listOf<DebugPanelItem>(
            DebugPanelItem(0, "服务端测试环境", HttpUrlUtils.useTestServer),
            DebugPanelItem(1, "埋点打印Log", AppEnvironment.athenaDebugMode),
            DebugPanelItem(2, "'我的主题' 跳转到Launcher页面", AppEnvironment.jumpLauncherLocalThemes),
            DebugPanelItem(3, "扫描二维码", false),
            DebugPanelItem(4, "关闭 Debug Panel", false),
        )

        adapter = DebugPanelAdapter(object : DebugEventListener {
            override fun onEvent(item: DebugPanelItem) {
                Log.d(TAG, "onItemClick " + item)
                when (item.itemId) {
                    // Sends the inverse of what the row shows. For example, a row showing true
                    // sends UpdateServerTestEnv(false). The row itself flips only when the state's
                    // testEnv follows.
                    0 -> viewModel.sendUiIntent(DebugPanelIntent.UpdateServerTestEnv(!item.itemValue))

                    1 -> viewModel.sendUiIntent(
                            DebugPanelIntent.UpdateAthenaDebugMode(
                                !item.itemValue
                            )
                        )

                    2 -> viewModel.sendUiIntent(
                            DebugPanelIntent.JumpLauncherLocalThemes(
                                !item.itemValue
                            )
                        )

                    // Opens the QR scanner on top of this screen. Nothing here waits for its
                    // result.
                    3 -> this@DebugPanelActivity.startActivity(
                        Intent(
                            this@DebugPanelActivity,
                            ScannerPreviewActivity::class.java
                        )
                    )

                    // Clears the debug panel flag in AppEnvironment, then closes this screen.
                    4 -> {
                        AppEnvironment.setDebugPanelMode(false)
                        finish()
                    }

                    else -> { }
                }
            }
        })
        recyclerView?.setAdapter(adapter)
        // Set alongside the first submit so that every later update copies this list.
        submittedList = lists
        adapter?.submitList(lists)
    }

    private fun registerEvents() {
        // 收集状态流 - 测试环境
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The cast assumes every emitted state is a DebugViewState; any other type throws
                // ClassCastException. distinctUntilChanged keeps this collector quiet when only
                // another flag changes.
                viewModel.state
                    .map { state -> (state as DebugViewState).testEnv }
                    .distinctUntilChanged()
                    .collect { isTestEnv ->
                        // 需要找到对应索引的项
                        val targetIndex = adapter?.currentList?.indexOfFirst { it.itemId == 0 } ?: -1
                        Log.d(TAG, "uiStateFlow  isTestEnv = $isTestEnv, targetIndex = $targetIndex")

                        // The index comes from currentList but is applied to submittedList. This
                        // works because updates only replace values in place and never add, drop
                        // or reorder rows, so id 0 stays at position 0. A missing row gives -1,
                        // and the update is skipped.
                        if (targetIndex >= 0) {
                            // 获取当前数据列表
                            val currentList = submittedList?.toMutableList()

                            // 创建更新后的数据项
                            currentList?.set(targetIndex, currentList[targetIndex].copy(itemValue = isTestEnv))

                            // 更新数据列表
                            submittedList = currentList
                            // A fresh copy is submitted each time, because handing the adapter the
                            // same list instance again is treated as no change.
                            adapter?.submitList(currentList)
                        }
                    }
            }
        }

        // 收集状态流 - Athena调试模式
        lifecycleScope.launch {
            // Same pattern for the logging flag and row id 1. It runs independently of the other
            // collectors and pauses while the screen is below STARTED.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state
                    .map { state -> (state as DebugViewState).athenaDebug }
                    .distinctUntilChanged()
                    .collect { athenaDebug ->
                        // 需要找到对应索引的项
                        val targetIndex = adapter?.currentList?.indexOfFirst { it.itemId == 1 } ?: -1
                        Log.d(TAG, "uiStateFlow  athenaDebug = $athenaDebug, targetIndex = $targetIndex")

                        if (targetIndex >= 0) {
                            // 获取当前数据列表
                            val currentList = submittedList?.toMutableList()

                            // 创建更新后的数据项
                            currentList?.set(targetIndex, currentList[targetIndex].copy(itemValue = athenaDebug))

                            // 更新数据列表
                            submittedList = currentList
                            adapter?.submitList(currentList)
                        }
                    }
            }
        }

        // 收集状态流 - Launcher本地主题
        lifecycleScope.launch {
            // Same pattern for the launcher jump flag and row id 2.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state
                    .map { state -> (state as DebugViewState).jumpLauncherLocalThemes }
                    .distinctUntilChanged()
                    .collect { jumpLauncherLocalThemes ->
                        // 需要找到对应索引的项
                        val targetIndex = adapter?.currentList?.indexOfFirst { it.itemId == 2 } ?: -1
                        Log.d(TAG, "uiStateFlow  jumpLauncherLocalThemes = $jumpLauncherLocalThemes, targetIndex = $targetIndex")

                        if (targetIndex >= 0) {
                            // 获取当前数据列表
                            val currentList = submittedList?.toMutableList()

                            // 创建更新后的数据项
                            currentList?.set(targetIndex, currentList[targetIndex].copy(itemValue = jumpLauncherLocalThemes))

                            // 更新数据列表
                            submittedList = currentList
                            adapter?.submitList(currentList)
                        }
                    }
            }
        }
    }

    /**
     * TAG labels every log line written by the click handler and the three collectors.
     */
    companion object {
        private const val TAG = "DebugPanelActivity"
    }
}
