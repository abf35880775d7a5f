/*
 * Shows the locally stored resources of one type (lock screen, font or always-on display, picked
 * by an int intent extra) in a grid and lets the user open, multi-select and delete them. onCreate
 * reads the type, inflates the screen and a header row, then initViews wires the title bar and
 * RecyclerView, initObserver starts collecting view-model state, and last a BuildLocalRes intent
 * asks LocalResViewModel to load the list. List changes go out as LocalResIntent messages, and the
 * UiState that comes back drives the adapter, the empty view and the selection bar. Edit mode and
 * the selection live in the view model and are read back through editMode and getSelectedItems.
 */
package com.transsion.theme.mine.resource

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ui.singleview.SingleViewAdapter
import app.analytics.AnalyticsReporter
import app.recycler2.BaseThemeActivity
import app.recycler2.DebouncedClickListener
import app.recycler2.ThemeDialog
import com.bumptech.glide.Glide
import com.transsion.resource.theme.TranThemeFilesProvider
import com.transsion.theme.theme.view.LocalNormalDetailActivity
import app.thread.ResourceIntegers
import databinding.ActivityLocalResListBinding
import databinding.LocalResHeaderBinding
import databinding.PopupResSelectBinding
import app.font.FontUtils
import image.ImageLoader
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.resources.DimenRes
import app.resources.StringRes
import java.io.File

/**
 * @Description 本地资源列表
 */
class LocalResListActivity : BaseThemeActivity() {
    private var binding: ActivityLocalResListBinding?=null;
    private var headerBinding : LocalResHeaderBinding?=null
    /**
     * Set in initViews before initObserver runs, so state updates always find an adapter to submit
     * to.
     */
    private var resAdapter: LocalResListAdapter?= null
    /**
     * Scoped to this activity, so editMode and the selection persist across state emissions and
     * are shared by every click handler here.
     */
    private val viewModel by viewModels<LocalResViewModel>()

    private var recyclerView: RecyclerView?= null
    /**
     * Delete button in the title bar, shown on Updating and hidden on Refreshing or when back
     * leaves edit mode.
     */
    private var deleteContainer: FrameLayout ?= null
    private var deleteIcon: ImageView? = null
    private var backContainer: FrameLayout?=null
    private var titleView : TextView?=null
    /**
     * Replaces the title while in edit mode and opens the select-all popup when tapped.
     */
    private var selectModeBar: LinearLayout?=null
    private var selectCountText: TextView?=null

    /**
     * Holds whichever dialog was built last, either the delete confirmation or the dialog from
     * FontUtils.buildFontDialog.
     */
    private var deleteDialog: ThemeDialog? = null
    /**
     * Created on first use in onSelectBarClick and reused afterwards.
     */
    private var selectPopup: PopupWindow?=null
    /**
     * Stays -1 until onCreate reads the intent extra; -1 matches none of the TYPE_ constants,
     * which gives an empty title and analytics type.
     */
    private var resourceType: Int = -1
    private var imageLoader: ImageLoader? = null

    private fun initObserver(){
        lifecycleScope.launch {
            // Collection runs only while the activity is resumed and restarts on each resume, so
            // the latest state is applied again when the user returns, for example from the detail
            // screen.
            repeatOnLifecycle(Lifecycle.State.RESUMED){
                // The view model exposes a general page state; only its localResUiState part is
                // used here, and the cast assumes every emission is a LocalResPageState.
                viewModel.state.map {
                    (it as LocalResPageState).localResUiState
                }.collect { state ->
                    Log.d(TAG, "observerState localResState $state")
                    when (state) {
                        is UiState.Content -> {
                            // toMutableList hands the adapter a fresh copy rather than the view
                            // model's own list.
                            val localResList = state.items.toMutableList()
                            resAdapter?.submitList(localResList)
                            // Maps the resource type to an analytics label; for example TYPE_FONT
                            // (3) gives "font", and any type not listed leaves the empty string.
                            var type : String = ""
                            when(resourceType){
                                TYPE_LOCK_SCREEN->{
                                    type = "lockscreen"
                                }
                                TYPE_FONT -> {
                                    type = "font"
                                }

                                TYPE_AOD -> {
                                    type = "aod"
                                }
                            }
                            // Reported on every Content emission, so returning to the screen logs
                            // another show event.
                            AnalyticsReporter.logResourceLocalShow(localResList.size,type)
                            // The empty layout is toggled only for Content and Refreshing;
                            // Updating and Loaded keep whatever visibility it had.
                            if (localResList.isEmpty()) {
                                binding?.emptyLayout?.root?.visibility = View.VISIBLE
                            } else {
                                binding?.emptyLayout?.root?.visibility = View.GONE
                            }
                        }

                        is UiState.Updating -> {
                            // Updating means edit mode is active, so the delete button appears and
                            // the count and enabled state are refreshed before the list is
                            // resubmitted.
                            deleteContainer?.visibility = View.VISIBLE
                            updateSelectionUi()
                            resAdapter?.submitList(state.items.toMutableList())
                        }

                        is UiState.Loaded-> {
                            // Loaded refreshes selection UI and the list but leaves the delete
                            // button's visibility unchanged.
                            updateSelectionUi()
                            resAdapter?.submitList(state.items.toMutableList())
                        }

                        is UiState.Refreshing -> {
                            // Refreshing is the state after leaving edit mode or deleting, so the
                            // delete button is hidden and the empty view is re-evaluated against
                            // the new list.
                            deleteContainer?.visibility = View.GONE
                            updateSelectionUi()
                            val list = state.items.toMutableList()
                            resAdapter?.submitList(list)
                            if (list.isEmpty()) {
                                binding?.emptyLayout?.root?.visibility = View.VISIBLE
                            } else {
                                binding?.emptyLayout?.root?.visibility = View.GONE
                            }
                        }
                        else -> {}
                    }
                }
            }
        }

    }
    /**
     * Needs resourceType and headerBinding already set by onCreate, because the title, the span
     * setup and the header row all depend on them.
     */
    private fun initViews() {
        // One Glide-backed loader tied to this activity is shared with the adapter for all item
        // images.
        imageLoader = ImageLoader(Glide.with(this))
        backContainer = binding?.titleBar?.backLayout
        backContainer?.setOnClickListener{   view: View? ->
                onBackPressed()
        }
        titleView = binding?.titleBar?.title
        // The title follows the type; an unknown type such as the default -1 shows an empty title.
        titleView?.text = when (resourceType) {
            TYPE_LOCK_SCREEN -> {
                getString(StringRes.localLockscreenTitle)
            }
            TYPE_FONT -> {
                getString(StringRes.localFontTitle)
            }

            TYPE_AOD -> {
                getString(StringRes.localAodTitle)
            }

            else -> {
                ""
            }
        }
        deleteContainer = binding?.titleBar?.deleteLayout
        // Debounced so a fast double tap does not build the confirmation dialog twice.
        deleteContainer?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View) {
                onDeleteClick()
            }
        })
        deleteIcon = binding?.titleBar?.deleteIcon
        selectCountText =binding?.titleBar?.selectCount
        selectModeBar = binding?.titleBar?.selectBar
        selectModeBar?.setOnClickListener {
            onSelectBarClick(it)
        }

        recyclerView = binding?.recyclerView;
        // Column count for non-font types; the same value is passed to the adapter in every case,
        // even though the font grid below uses a fixed 2 columns.
        val spanCount = ResourceIntegers.getLocalResourceColumnCount()

        resAdapter = LocalResListAdapter(this, resourceType, spanCount,imageLoader, object :ResourceObserver {
            override fun onItemLongClick(item: LocalResItem) {
                Log.d(TAG, "onItemLongClick item = $item")
                // Items currently in use cannot be selected for deletion, so a long press on them
                // does not enter edit mode.
                if(!item.isUsing){
                    viewModel.sendUiIntent(LocalResIntent.EnterEditMode(item))
                }
            }

            override fun onItemClick(item: LocalResItem) {
                Log.d(TAG, "onItemClick item = $item")
                // In edit mode a tap toggles the item's check state instead of opening details.
                if (viewModel.editMode) {
                    viewModel.sendUiIntent(LocalResIntent.CheckClick(item))
                } else {
                    // Same type-to-label mapping as the analytics call in initObserver.
                    var type : String = ""
                    when(resourceType){
                        TYPE_LOCK_SCREEN->{
                            type = "lockscreen"
                        }
                        TYPE_FONT -> {
                            type = "font"
                        }

                        TYPE_AOD -> {
                            type = "aod"
                        }
                    }

                    AnalyticsReporter.logResourceLocalClick(item.packageInfo.id,type,null)

                    val detailIntent: Intent = Intent(
                        this@LocalResListActivity,
                        LocalNormalDetailActivity::class.java
                    )
                    // The extras below are the keys LocalNormalDetailActivity is started with; the
                    // uuid is the package id used for the preview lookups too.
                    detailIntent.putExtra("themeType", resourceType)
                    detailIntent.putExtra("ThemeName", item.packageInfo.getExtra("name"))
                    detailIntent.putExtra("isUpdatable", item.needUpdate)
                    detailIntent.putExtra("themeDownloadUrl", item.downloadUrl)
                    detailIntent.putExtra("themeUuid", item.packageInfo.id)
                    // Preview paths are added only when the provider returns a non-empty list, so
                    // the detail screen must cope with the extra being absent.
                    val previews: List<File>? =TranThemeFilesProvider.getInstance().getThemePreview(item.packageInfo.id)

                    if (previews != null && previews.size > 0) {
                        val array = ArrayList<String>(previews.size)
                        for (f in previews) {
                            array.add(f.path)
                        }
                        detailIntent.putStringArrayListExtra(
                            "globalThemePreviewPaths",
                            array
                        )
                    }
                    // Lock-screen previews are looked up separately and, like the main previews,
                    // only attached when at least one file exists.
                    val previewLocks: List<File>? = TranThemeFilesProvider.getInstance().getThemeLockPreview(item.packageInfo.id)
                    if (previewLocks != null && previewLocks.size > 0) {
                        val array = ArrayList<String>(previewLocks.size)
                        for (f in previewLocks) {
                            array.add(f.path)
                        }
                        detailIntent.putStringArrayListExtra(
                            "globalThemeLockPreviewPaths",
                            array
                        )
                    }
                    startActivity(detailIntent)
                }

            }

        })

        // Fonts get a fixed two-column grid whose header spans both columns; the header's
        // system-font entry also gets its click handler only here.
        if (resourceType == TYPE_FONT) {
            val gridLayoutManager = GridLayoutManager(this, 2)
            val headerView = headerBinding?: null
            if (headerView!= null) {
                // ConcatAdapter puts the header at adapter position 0 and the resource items after
                // it, which is why the span lookups special-case position 0.
                val concatAdapter = ConcatAdapter(SingleViewAdapter(headerView.root),resAdapter!!);
                recyclerView?.setAdapter(concatAdapter)
                gridLayoutManager.spanSizeLookup = HeaderSpanLookup()
                headerView.systemFontEntry.setOnClickListener{
                    view: View ->
                    onSystemFontClick()
                }
            }
            else{
                recyclerView?.setAdapter(resAdapter)
            }
            recyclerView?.setLayoutManager(gridLayoutManager)
        }
        else{
            // Other types use the configured column count; with spanCount 3 the header takes all 3
            // spans and each item 1, giving three items per row.
            val gridLayoutManager = GridLayoutManager(this, spanCount)
            recyclerView?.setLayoutManager(gridLayoutManager)
            val headerView = headerBinding ?: null
            if(headerView != null){
                val concatAdapter = ConcatAdapter(SingleViewAdapter(headerView.root),resAdapter!!);
                recyclerView?.setAdapter(concatAdapter);
                val headerSpanLookup = HeaderSpanWidthLookup(spanCount)
                gridLayoutManager.spanSizeLookup = headerSpanLookup;
            }
            else{
                recyclerView?.setAdapter(resAdapter)
            }
        }
        // Removing the item animator avoids change animations each time a new list copy is
        // submitted for a selection toggle.
        recyclerView?.itemAnimator = null
    }

    /**
     * Builds a confirmation dialog; OK requests deletion of the selected items and then leaves
     * edit mode, in that order, while cancel does nothing.
     */
    private fun onDeleteClick() {
        deleteDialog = ThemeDialog.Builder(this)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                viewModel.sendUiIntent(LocalResIntent.DeleteRes)
                viewModel.sendUiIntent(LocalResIntent.ExitEditMode)
            }
            .setMessageRes(StringRes.deleteConfirmMessage)
            .create()
    }

    /**
     * Logs a click with only the "system font" label, then opens the font screen; when
     * FontUtils.openFontActivity returns 2 a font dialog is built and kept in deleteDialog.
     */
    private fun onSystemFontClick() {
        AnalyticsReporter.logResourceLocalClick(null,null,"system font")
        if(FontUtils.openFontActivity(this, false) == 2){
            deleteDialog = FontUtils.buildFontDialog(this);
        }
    }

    /**
     * Shows a drop-down under the select bar offering select all or unselect all; each choice
     * sends its intent and closes the popup.
     */
    private fun onSelectBarClick(view: View) {
        if (selectPopup == null) {
            val binding = PopupResSelectBinding.inflate(layoutInflater)
            binding.selectAll.setOnClickListener(object : DebouncedClickListener() {
                override fun onSafeClick(v: View) {
                    viewModel.sendUiIntent(LocalResIntent.SelectAll)
                    selectPopup?.dismiss()
                }
            })
            binding.unselectAll.setOnClickListener(object : DebouncedClickListener() {
                override fun onSafeClick(v: View) {
                    viewModel.sendUiIntent(LocalResIntent.UnSelectAll)
                    selectPopup?.dismiss()
                }
            })
            // Half the screen width, e.g. 540 px on a 1080 px wide display, with height wrapping
            // the content.
            val width = resources.displayMetrics.widthPixels / 2
            val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
            selectPopup = PopupWindow(binding.root, width, height, true)
        }
        // Settings are reapplied each time the popup is shown, not only when it is created.
        selectPopup?.elevation = resources.getDimension(DimenRes.popupElevation)
        selectPopup?.isFocusable = true
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        selectPopup?.isOutsideTouchable = true
        selectPopup?.showAsDropDown(view, 0, 0)
    }

    /**
     * Reads the selection from the view model, so it must run after the view model has applied the
     * latest intent, which is why the state handlers call it.
     */
    private fun updateSelectionUi() {
        // Delete is disabled while nothing is selected, both on the container and its icon.
        deleteContainer?.setEnabled(viewModel.getSelectedItems().isNotEmpty())
        deleteIcon?.setEnabled(viewModel.getSelectedItems().isNotEmpty())
        if (viewModel.editMode) {
            // Builds the count label, e.g. two selected items give "2 " followed by the localized
            // suffix.
            val countText = viewModel.getSelectedItems().size.toString() + " " + getString(StringRes.selectedCountSuffix)
            titleView?.visibility = View.GONE
            selectModeBar?.visibility = View.VISIBLE
            selectCountText?.setText(countText)
        } else {
            titleView?.visibility = View.VISIBLE
            selectModeBar?.visibility = View.GONE
        }
    }

    /**
     * Back first leaves edit mode, hiding the delete button and restoring the title at once; only
     * outside edit mode does it close the screen.
     */
    override fun onBackPressed() {
        if (viewModel.editMode) {
            viewModel.sendUiIntent(LocalResIntent.ExitEditMode)
            deleteContainer?.visibility = View.GONE
            updateSelectionUi()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra leaves the type at -1.
        resourceType = intent.getIntExtra(INTENT_RES_TYPE, -1)

        Log.d(TAG,"onCreate resourceType $resourceType")
        binding = ActivityLocalResListBinding.inflate(this.layoutInflater)
        // The header is always inflated, so initViews always takes the ConcatAdapter path; for
        // non-font types only its system-font entry is hidden.
        headerBinding = LocalResHeaderBinding.inflate(layoutInflater)
        if(resourceType == TYPE_FONT){
            // The system-font entry is shown when either FontUtils check passes.
            val isFontSupport: Boolean = FontUtils.isFontAvailable(this) ||FontUtils.canUseFont(this)
            if(headerBinding != null){
                Log.d(TAG,"isFontSupport = $isFontSupport")
                if(isFontSupport){
                    headerBinding!!.systemFontEntry.visibility = View.VISIBLE
                }
                else{
                    headerBinding!!.systemFontEntry.visibility = View.GONE
                }
            }
        }
        else{
            headerBinding?.systemFontEntry?.visibility = View.GONE
        }
        // The content view must be set before initViews looks up views through the binding.
        setContentView(binding?.root)
        initViews()
        // The observer starts after the adapter exists, and the load request below is sent last so
        // its result is collected.
        initObserver()
        viewModel.sendUiIntent(LocalResIntent.BuildLocalRes(resourceType))
    }

    /**
     * Makes adapter position 0, the header, span both columns of the two-column font grid; every
     * other position takes one column.
     */
    class HeaderSpanLookup: GridLayoutManager.SpanSizeLookup(){
        override fun getSpanSize(position: Int): Int {
            return if(position == 0) 2 else 1
        }
    }

    /**
     * Generalises the header rule to any column count: position 0 spans all spanCount columns,
     * items take one each.
     */
    class HeaderSpanWidthLookup(val spanCount: Int):GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return if(position == 0) spanCount else 1
        }

    }

    companion object {
        private const val TAG = "LocalResListActivity"
        /**
         * Intent extra key carrying the resource type; callers must use this exact string.
         */
        private const val INTENT_RES_TYPE = "rescource_type"
        private const val TYPE_FONT = 3
        private const val TYPE_AOD = 4
        private const val TYPE_LOCK_SCREEN = 9
    }

}
