/*
 * Drives the Mine page by turning MineIntent values into MinePageState updates published through
 * updateState. OnLogin starts an account login with the stored Activity and records the callback
 * outcome in the account part of the state. BuildMineDetail assembles the item list from feature
 * flags, remote config and installed packages, then publishes it as the detail part. setActivity
 * should be called before either intent, because the login and the package checks use that
 * Activity. Building the list also records whether the magazine settings screen or service was
 * found, and the two query methods report this afterwards.
 */
package com.transsion.theme.mine

import android.app.Activity
import android.util.Log
import account.AccountCallback
import account.AccountManager
import account.IAccount
import com.transsion.theme.common.basemvi.BaseViewModel
import com.transsion.theme.common.basemvi.IUiIntent
import com.transsion.xaccounter.Profile
import app.recycler2.FeatureFlags
import remoteconfig.RemoteConfigManager
import resources.DrawableRes
import app.resources.StringRes
import app.util.AppFlags
import app.util.AppEnvironment

class MineViewModel : BaseViewModel() {

    /**
     * Publishes a copy of the current page state.
     */
    private fun sendUiState(reduce: MinePageState.() -> MinePageState) =
        updateState { (it as MinePageState).reduce() }

    private val iAccount = AccountManager.getInstance()

    /**
     * Set only as a side effect of buildDataList, so both read false until BuildMineDetail has
     * run, and nothing resets them to false.
     */
    private var magazineServiceFound = false
    private var magazineSettingsFound = false

    /**
     * Used for login and package lookups; it is null until setActivity is called and again after
     * onCleared.
     */
    private var activity: Activity? = null

    companion object {
        private const val TAG = "MineViewModel"

        private const val MGZ_SETTINGS_ACTION = "com.transsion.magazineservice.settings.MgzSettingsActivity"

        private const val MGZ_SERVICE = "com.transsion.magazineservice"

        private const val MGZ_KEYGUARD = "com.transsion.mgzkeyguard"
    }


    /**
     * Both parts start as INIT, so observers see an empty page until an intent is handled.
     */
    override fun createInitialState(): MinePageState {
        Log.d(TAG, "initUiState")
        return MinePageState(
            accountUiStatue = AccountState.INIT,
            mineDetailState = MineDetailState.INIT
        )
    }

    fun getIAccount(): IAccount {
        return iAccount
    }

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    fun isMagazineServiceFound(): Boolean {
        return magazineServiceFound
    }

    fun isMagazineSettingsFound(): Boolean {
        return magazineSettingsFound
    }

    /**
     * Any intent that is not a MineIntent fails the cast with a ClassCastException.
     */
    public override fun handleIntent(intent: IUiIntent) {
        handleUiIntent(intent as MineIntent)
    }

    fun handleUiIntent(uiIntent: MineIntent) {
        Log.d(TAG, "handleUiIntent: $uiIntent")
        when (uiIntent) {
            is MineIntent.OnLogin -> {
                // The callbacks move the account state to SUCCESS or FAILURE; onCancel does
                // nothing, so a cancelled login leaves the previous account state in place.
                iAccount?.login(activity, object : AccountCallback {
                    override fun onSuccess(profile: Profile?) {
                        Log.d(TAG, "onLogin onSuccess ${profile?.state}")
                        sendUiState {
                            copy(accountUiStatue = AccountState.SUCCESS(profile))
                        }
                    }

                    override fun onFailure(errorCode: Int, errorMessage: String) {
                        Log.d(
                            TAG,
                            "onFailure: errorCode = $errorCode, errorMessage = $errorMessage"
                        )
                        sendUiState {
                            copy(
                                accountUiStatue = AccountState.FAILURE(
                                    errorCode,
                                    errorMessage
                                )
                            )
                        }
                    }

                    override fun onCancel() {
                    }
                })
            }
            is MineIntent.BuildMineDetail -> {
                // Building the list also updates the magazine flags, so they are set before the
                // new state is published.
                val dataList: ArrayList<MineItemData> = buildDataList()
                Log.d(TAG, "buildMineDetail dataList ${dataList.size}")
                sendUiState {
                    copy(mineDetailState = MineDetailState.SUCCESS(dataList))
                }
            }
        }
    }


    /**
     * Appends items in fixed display order, each guarded by its own condition. Example: with every
     * flag off, no remote config, no magazine packages and another host package, the list is
     * collect, useVideoWallpaper, imports and about, 4 items. Turning on FeatureFlags.enabled and
     * aodEnable gives 6 items, with diy inserted after useVideoWallpaper and aod after imports.
     */
    private fun buildDataList(): ArrayList<MineItemData> {
        val dataList = arrayListOf<MineItemData>()
        dataList.add(MineItemData(DrawableRes.collect, StringRes.collect, 0, 0))
        dataList.add(MineItemData(DrawableRes.useVideoWallpaper, StringRes.useVideoWallpaper, 1, 0))
        if (FeatureFlags.enabled) {
            dataList.add(MineItemData(DrawableRes.diy, StringRes.diy, 2, 0))
        }
        dataList.add(MineItemData(DrawableRes.imports, StringRes.imports, 3, 0))
        if (AppFlags.configFlagsInitialized) {
            dataList.add(MineItemData(DrawableRes.timeChange, StringRes.timeChange, 7, 0))
        }

        // A missing config makes the safe call yield null, and any value other than 1 also omits
        // the item.
        if (RemoteConfigManager.INSTANCE.getConfig()?.aodEnable == 1) {
            dataList.add(MineItemData(DrawableRes.aod, StringRes.aod, 11, 0))
        }
        if (RemoteConfigManager.INSTANCE.getConfig()?.lockScreenEnable == 1) {
            dataList.add(MineItemData(DrawableRes.lockScreen, StringRes.lockScreen, 12, 0))
        }
        // Only the first matching check sets its flag: if the settings action resolves,
        // magazineServiceFound stays false even when the service package is installed. The
        // keyguard package shows the item without setting either flag.
        if (!AppFlags.zkWallpaperSupported) {
            var showMgzSettings = false
            if (AppEnvironment.canResolveAction(activity, MGZ_SETTINGS_ACTION)) {
                showMgzSettings = true
                magazineSettingsFound = true
            } else if (AppEnvironment.isPackageInstalled(activity, MGZ_SERVICE)) {
                magazineServiceFound = true
                showMgzSettings = true
            } else if (AppEnvironment.isPackageInstalled(activity, MGZ_KEYGUARD)) {
                showMgzSettings = true
            }
            if (showMgzSettings) {
                dataList.add(
                    MineItemData(
                        DrawableRes.magazine,
                        StringRes.magazine,
                        5,
                        1
                    )
                )
            }
        }
        // A null activity makes this comparison false, so the item is left out.
        if (activity?.getPackageName() == "com.transsion.hilauncher") {
            dataList.add(
                MineItemData(
                    DrawableRes.officialWallpaper,
                    StringRes.officialWallpaper,
                    6,
                    1
                )
            )
        }
        if (AppFlags.isPreview) dataList.add(
            MineItemData(
                DrawableRes.settings, StringRes.settings, 9, 1
            )
        )
        // About is the only item in the second group added unconditionally.
        dataList.add(
            MineItemData(
                DrawableRes.about, StringRes.about, 8, 1
            )
        )
        if (AppEnvironment.isDebugPanelMode()) {
            dataList.add(
                MineItemData(
                    DrawableRes.debugPanel,
                    StringRes.debugPanel,
                    10,
                    1
                )
            )
        }
        return dataList
    }

    /**
     * Drops the Activity reference so the ViewModel no longer holds it after it is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        this.activity = null
    }
}
