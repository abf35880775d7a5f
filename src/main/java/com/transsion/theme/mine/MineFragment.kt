/*
 * Shows the user's account header (nickname and avatar) and two groups of menu rows, and turns
 * taps on those rows into launches of in-app screens, launcher screens, magazine settings or a
 * share chooser. The view model publishes a state flow that two coroutines read: one handles
 * account status while the fragment is resumed, and the other builds the menu from the created
 * state onward. onViewCreated caches the views, starts both collectors and asks for the menu.
 * onResume asks the account object for the login status again and rebuilds the menu when debug
 * panel mode has flipped. Views sit in nullable fields that onDestroyView clears, and asynchronous
 * callbacks check these fields and the host activity before they touch the UI.
 */
package com.transsion.theme.mine

import com.bumptech.glide.signature.ObjectKey
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.util.DebugConfig
import app.util.AppEnvironment
import app.util.LauncherPackage
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.transsion.theme.common.customview.RoundCornerImageView
import com.transsion.theme.config.debug.DebugPanelActivity
import com.transsion.theme.local.view.LocalDiyActivity
import com.transsion.theme.local.view.LocalVsActivity
import com.transsion.theme.local.view.SettingActivity
import com.transsion.theme.local.view.ThemeSettingsActivity
import com.transsion.theme.local.view.WallpaperSettingActivity
import com.transsion.theme.local.view.helpservices.HelpAndServicesActivity
import com.transsion.theme.mine.resource.LocalResListActivity
import com.transsion.xaccounter.Profile
import ec.MineBinding
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.resources.DrawableIds
import app.resources.StringRes
import app.recycler2.ToastUtils
import app.analytics.AnalyticsReporter

class MineFragment : Fragment() {

    private val viewModel: MineViewModel by viewModels()
    /**
     * Set only between onCreateView and onDestroyView. Every access uses ?., so callbacks that run
     * after the view is gone do nothing.
     */
    private var _binding: MineBinding? = null

    /**
     * Copied from the binding in bindViews. The login callbacks test these for null to tell
     * whether the view still exists.
     */
    private var tvNickName: TextView? = null
    private var rcivAvatar: RoundCornerImageView? = null

    /**
     * Read once, when the fragment is constructed. It is the package of the launcher's theme and
     * wallpaper screens, which are used when AppEnvironment.jumpLauncherLocalThemes is set.
     */
    private val launcherPkgName: String = LauncherPackage.getLauncherPackage()

    // Whether the debug panel should be displayed
    private var isDebugShow: Boolean = AppEnvironment.isDebugPanelMode()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only when the fragment is already attached. If activity is null, the view model is
        // not given an activity.
        activity?.let {
            viewModel.setActivity(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = MineBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the cached views and the binding stops late collector or login callbacks from
        // writing into widgets that belong to a destroyed view.
        tvNickName = null
        rcivAvatar = null
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the header is refreshed from the current login status each time
        // the fragment comes back to the foreground.
        observeAccountState()
        // Rebuild the detail list when the debug panel visibility has changed
        val curShow = AppEnvironment.isDebugPanelMode()
        // isDebugShow holds the mode seen at construction or at the last change. When the current
        // mode differs, both groups are emptied and the menu list is requested again. If there is
        // no view, only the intent is sent.
        if (isDebugShow != curShow) {
            isDebugShow = curShow
            _binding?.run {
                groupFunction.removeAllViews()
                groupSystem.removeAllViews()
            }
            viewModel.handleUiIntent(MineIntent.BuildMineDetail)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before observeState so the cached views exist before any account state reaches
        // showProfile.
        bindViews()
        observeState()
        // Requests the menu list. The rows are built by the mineDetailState collector launched
        // just above.
        viewModel.handleUiIntent(MineIntent.BuildMineDetail)

        AnalyticsReporter.instance.logMineShow()
    }

    private fun bindViews() {
        tvNickName = _binding?.tvNickName
        rcivAvatar = _binding?.rcivAvatar

        _binding?.tvLogin?.setOnClickListener {
            AnalyticsReporter.instance.logMineDetailClick("login")

            // When storage is low, an error dialog is shown and the login flow is not started.
            if(!AppEnvironment.hasEnoughStorage()) {
                AppEnvironment.showErrorDialog(activity)
            } else {
                // The callback checks the host and the views again because it may run after the
                // view is gone. If logged in, it calls login(activity, null) on the account
                // object; if not, it sends OnLogin to the view model.
                viewModel.getIAccount().observeLogin {
                    if (isHostInvalid() || tvNickName == null || rcivAvatar == null) {
                        return@observeLogin
                    }
                    if (it) {
                        // Already logged in
                        viewModel.getIAccount().login(activity, null)
                    } else {
                        // Not logged in
                        viewModel.handleUiIntent(MineIntent.OnLogin)
                    }
                }
            }
        }
    }

    /**
     * True when the fragment is detached or its activity is finishing or destroyed. It guards UI
     * work done from asynchronous callbacks.
     */
    private fun isHostInvalid(): Boolean {
        if (activity == null) return true
        return activity?.isFinishing == true || activity?.isDestroyed == true
    }

    private fun observeState() {
        // Observe AccountState
        lifecycleScope.launch {
            // Collection stops on pause and restarts on resume. Each restart builds a fresh
            // distinctUntilChanged, so the first status after resuming is handled again, which
            // includes showing the failure toast again. Any state that is not a MinePageState
            // makes the cast throw.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.state.map { (it as MinePageState).accountUiStatue }.distinctUntilChanged().collect {
                    Log.d(TAG, "observerState accountUiStatue $it")
                    when(it) {
                        is AccountState.INIT -> {}
                        is AccountState.SUCCESS -> {
                            showProfile(it.profile)
                        }
                        is AccountState.FAILURE -> {
                            Log.d(TAG, "onFailure: errorCode = ${it.errorCode}, errorMessage = ${it.errorMessage}")
                            if (isHostInvalid()) return@collect
                            ToastUtils.showToastRes(
                                if (AppEnvironment.isNetworkConnected(activity)) {
                                    StringRes.text_network_error
                                } else {
                                    StringRes.text_no_connection
                                }
                            )
                        }
                    }
                }
            }
        }
        // Observe MineDetailState
        lifecycleScope.launch {
            // Runs from CREATED onward, so rows are built even before the fragment resumes.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.state.map { (it as MinePageState).mineDetailState }.distinctUntilChanged().collect { state ->
                    Log.d(TAG, "observerState mineDetailState $state")
                    if (state is MineDetailState.SUCCESS) {
                        // Clearing both groups first keeps a repeated SUCCESS emission from adding
                        // duplicate rows.
                        _binding?.groupFunction?.removeAllViews()
                        _binding?.groupSystem?.removeAllViews()
                        for (data in state.data) {
                            // A null context means the fragment is detached, so all remaining
                            // items are skipped. A null activity leaves itemView null, and nothing
                            // is added for that item.
                            if (context == null) continue
                            val itemView = activity?.let { MineItemView(it, data.iconRes, data.titleRes) }
                            itemView?.getItemView()?.setOnClickListener {
                                handleMenuItem(data)
                            }

                            // type 0 puts the row in the function group and type 1 in the system
                            // group. Any other type builds the row but attaches it nowhere.
                            val container: ViewGroup? = when (data.type) {
                                0 -> _binding?.groupFunction
                                1 -> _binding?.groupSystem
                                else -> null
                            }
                            container?.addView(itemView)
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps itemType codes to destinations. Codes not listed do nothing. Each case logs an
     * analytics click before navigating, except 6, 9 and 10, which log nothing. Codes 3, 11 and 12
     * all open LocalResListActivity, with "rescource_type" set to 3, 4 and 9 respectively.
     */
    private fun handleMenuItem(data: MineItemData) {
        when (data.itemType) {
            0 -> {
                AnalyticsReporter.instance.logMineDetailClick("my themes")

                // With the flag set, My Themes opens the launcher's activity by explicit component
                // without internal_jump. Otherwise it opens the in-app ThemeSettingsActivity with
                // internal_jump true and from set to 1.
                if (AppEnvironment.jumpLauncherLocalThemes) {
                    jumpToExternalActivity(
                        ComponentName(
                            launcherPkgName,
                            "com.transsion.systemtheme.local.ThemeSettingsActivity"
                        ), false
                    )
                } else {
                    val intent = Intent(context, ThemeSettingsActivity::class.java).apply {
                        putExtra("internal_jump", true)
                        putExtra("from", 1)
                    }
                    activity?.startActivity(intent)
                }
            }

            1 -> {
                AnalyticsReporter.instance.logMineDetailClick("my wallpaper")

                // Same choice as case 0, except the launcher wallpaper screen is started with
                // internal_jump true.
                if (AppEnvironment.jumpLauncherLocalThemes) {
                    jumpToExternalActivity(
                        ComponentName(
                            launcherPkgName,
                            "com.transsion.systemtheme.local.WallpaperSettingActivity"
                        ), true
                    )
                } else {
                    startActivityOfClass(WallpaperSettingActivity::class.java)
                }
            }

            2 -> {
                AnalyticsReporter.instance.logMineDetailClick("my diy")
                startActivityOfClass(LocalDiyActivity::class.java)
            }

            3 -> {
                AnalyticsReporter.instance.logMineDetailClick("my fonts")

                val intent = Intent(context, LocalResListActivity::class.java).apply {
                    putExtra("rescource_type", 3)
                }
                activity?.startActivity(intent)
            }

            11 -> {
                AnalyticsReporter.instance.logMineDetailClick("my aod")

                val intent = Intent(context, LocalResListActivity::class.java).apply {
                    putExtra("rescource_type", 4)
                }
                activity?.startActivity(intent)
            }

            7 -> {
                AnalyticsReporter.instance.logMineDetailClick("my video shows")
                startActivityOfClass(LocalVsActivity::class.java)
            }

            12 -> {
                AnalyticsReporter.instance.logMineDetailClick("my lockscreen")

                val intent = Intent(context, LocalResListActivity::class.java).apply {
                    putExtra("rescource_type", 9)
                }
                activity?.startActivity(intent)
            }

            5 -> {
                AnalyticsReporter.instance.logMineDetailClick("magazine lockscreen")

                openMagazineSettings()
            }

            6 -> {
                shareApp()
            }

            8 -> {
                AnalyticsReporter.instance.logMineDetailClick("settings")
                startActivityOfClass(SettingActivity::class.java)
            }

            9 -> {
                startActivityOfClass(HelpAndServicesActivity::class.java)
            }

            10 -> {
                startActivityOfClass(DebugPanelActivity::class.java)
            }
        }
    }

    private fun openMagazineSettings() {
        // There are three targets. If the view model reports the settings screen found, an
        // implicit intent is built from the action string. Otherwise an explicit component is
        // used: the magazineservice package if the service is found, and the mgzkeyguard package
        // if not. NEW_TASK is set in every case. Any exception while starting, such as no matching
        // activity, shows the update toast; the error is logged only when debug is enabled.
        try {
            val intent = Intent().apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                if (viewModel.isMagazineSettingsFound()) {
                    action = "com.transsion.magazineservice.settings.MgzSettingsActivity"
                } else {
                    component = if (viewModel.isMagazineServiceFound()) {
                        ComponentName(
                            "com.transsion.magazineservice",
                            "com.transsion.magazineservice.settings.MgzSettingsActivity"
                        )
                    } else {
                        ComponentName(
                            "com.transsion.mgzkeyguard",
                            "com.transsion.mgzkeyguard.MgzSettingsActivity"
                        )
                    }
                }
            }
            activity?.startActivity(intent)
        } catch (e: Exception) {
            if (DebugConfig.debugEnabled) {
                Log.e("mgzLv", "click e=$e")
            }
            ToastUtils.showToastRes(StringRes.text_please_update)
        }
    }

    private fun observeAccountState() {
        // When logged out, shows the please-login text and the default icon. When logged in, shows
        // the account's current profile, which may itself be null.
        viewModel.getIAccount().observeLogin {
            if (!isHostInvalid() && rcivAvatar != null && tvNickName != null) {
                if (it) {
                    // Already logged in, show the profile items
                    showProfile(viewModel.getIAccount().profile)
                } else {
                    // Not logged in, show the avatar as default
                    tvNickName?.text = getString(StringRes.tv_please_login)
                    activity?.let { ac ->
                        rcivAvatar?.let { imageview ->
                            Glide
                                .with(ac)
                                .load(DrawableIds.DEFAULT_ICON)
                                .priority(Priority.HIGH)
                                .centerCrop()
                                .into(imageview)
                        }
                    }
                }
            }
        }
    }

    /**
     * A null component is logged and the method returns. isSetWall only decides whether
     * internal_jump is added. Launch exceptions are logged and swallowed, so a missing launcher
     * activity produces no visible error.
     */
    private fun jumpToExternalActivity(componentName: ComponentName?, isSetWall: Boolean) {
        if (componentName == null) {
            Log.e(TAG, "jumpToExternalActivity: componentName is null, return")
            return
        }
        try {
            val intent = Intent()
            if (isSetWall) {
                intent.putExtra("internal_jump", true)
            }
            intent.component = componentName
            activity?.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "jumpToExternalActivity: e = $e")
        }

    }

    /**
     * Every in-app launch through here carries internal_jump true. Nothing starts when the
     * fragment has no activity.
     */
    private fun startActivityOfClass(clazz: Class<*>) {
        val intent = Intent(context, clazz).apply {
            putExtra("internal_jump", true)
        }
        activity?.startActivity(intent)
    }

    private fun showProfile(profile: Profile?) {
        // A null profile gets the same placeholder text and icon as the logged-out state.
        if (profile == null) {
            tvNickName?.text = resources.getText(StringRes.tv_please_login)
            activity?.let {
                rcivAvatar?.let { imageview ->
                    Glide
                        .with(it)
                        .load(DrawableIds.DEFAULT_ICON)
                        .priority(Priority.HIGH)
                        .centerCrop()
                        .into(imageview)
                }
            }
            return
        }
        // Falls back to the username when the nickname is null or empty.
        tvNickName?.text = if (TextUtils.isEmpty(profile.nickname)) {
            profile.username
        } else {
            profile.nickname
        }
        rcivAvatar?.let { loadAvatar(profile.avatarUrl, it) }
    }

    private fun loadAvatar(url: String, view: ImageView) {
        if (isHostInvalid()) return

        Log.d(TAG, "url =$url")

        activity?.let {
            if (!TextUtils.isEmpty(url)) {
                var signature = ""
                if (url.contains("?")) {
                    // Use the query string as the cache signature
                    val signatureIndex = url.indexOf("?") + 1
                    if (url.length > signatureIndex) {
                        signature = url.substring(url.indexOf("?") + 1)
                    }
                }
                if (TextUtils.isEmpty(signature)) {
                    Glide
                        .with(it)
                        .load(url)
                        .priority(Priority.HIGH)
                        .centerCrop()
                        .into(view)
                } else {
                    Glide
                        .with(it)
                        .load(url)
                        .priority(Priority.HIGH)
                        .signature(ObjectKey(signature))
                        .centerCrop()
                        .into(view)
                }
            } else {
                // An empty url loads the default icon into rcivAvatar rather than the view
                // parameter; the caller passes rcivAvatar.
                rcivAvatar?.let { imageview ->
                    Glide
                        .with(it)
                        .load(DrawableIds.DEFAULT_ICON)
                        .priority(Priority.HIGH)
                        .centerCrop()
                        .into(imageview)
                }
            }
        }
    }

    private fun shareApp() {
        try {
            val shareText = resources.getString(StringRes.ts_share_content)
            // Plain-text ACTION_SEND shown through a chooser titled ts_share. The extra key is the
            // literal value of Intent.EXTRA_TEXT. Any exception shows the share-failed toast.
            val intent = Intent(Intent.ACTION_SEND).apply {
                putExtra("android.intent.extra.TEXT", shareText)
                type = "text/plain"
            }
            activity?.startActivity(Intent.createChooser(intent, resources.getString(StringRes.ts_share)))
        } catch (e: Exception) {
            ToastUtils.showToastDuration(StringRes.toast_share_failed)
        }
    }

    companion object {
        /**
         * Log tag used by the collectors and by jumpToExternalActivity.
         */
        private const val TAG = "MineFragment"
    }
}
