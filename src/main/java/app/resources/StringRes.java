/*
 * Gathers int values for user-facing texts in two groups: literal ints, and fields that copy the
 * same-named entries of the generated com.transsion.theme R.string class when StringRes is
 * initialized. Every field is public, static and not final, so any code can reassign one, and that
 * changes only the copy here. No literal value repeats, and sorted by value they form six runs:
 * lowercase, uppercase, lowercase 0, uppercase 0, lowercase 1 and uppercase 1. Each run starts
 * above where the previous one ended.
 */
package app.resources;

import com.transsion.theme.R;

public abstract class StringRes {

	/**
	 * The uppercase run goes from stringResA, 2131951938, to stringResZ, 2131952000. It rises by 1
	 * from A to F and then by uneven steps, and values skipped inside it, such as 2131951944
	 * between F and G, belong to no field here.
	 */
	public static int stringResA=2131951938;
	public static int stringResB=2131951939;

	public static int stringResC=2131951940;
	public static int stringResD=2131951941;
	public static int stringResE=2131951942;
	public static int stringResF=2131951943;
	public static int stringResG=2131951945;
	/**
	 * stringResG to stringResI step by 2, 2 and 4 (2131951945, 2131951947, 2131951951), so
	 * 2131951946 and 2131951948 to 2131951950 have no field.
	 */
	public static int stringResH=2131951947;
	public static int stringResI=2131951951;

	public static int stringResJ=2131951955;
	public static int stringResK=2131951958;
	public static int stringResL=2131951959;
	public static int stringResM=2131951963;
	public static int stringResN=2131951964;
	public static int stringResO=2131951965;
	public static int stringResP=2131951967;
	public static int stringResQ=2131951971;
	public static int stringResR=2131951976;
	public static int stringResS=2131951978;
	public static int stringResT=2131951979;
	/**
	 * stringResU, 2131951993, is the widest step in the uppercase run, 14 above stringResT at
	 * 2131951979.
	 */
	public static int stringResU=2131951993;
	public static int stringResV=2131951994;

	public static int stringResW=2131951995;
	public static int stringResX=2131951997;
	public static int stringResY=2131951998;
	/**
	 * stringResZ, 2131952000, is the top of the uppercase run, and the lowercase 0 run resumes one
	 * above it at stringResLowerA0, 2131952001.
	 */
	public static int stringResZ=2131952000;

	/**
	 * The lowercase run is the lowest of all, from stringResLowerA, 2131951853, to
	 * stringResLowerZ, 2131951937. That top value is one below stringResA, so the lowercase and
	 * uppercase runs meet with no gap.
	 */
	public static int stringResLowerA=2131951853;
	public static int stringResLowerB=2131951857;
	/**
	 * stringResLowerC to stringResLowerK are nine consecutive values, 2131951858 to 2131951866,
	 * after a step of 4 from stringResLowerA to stringResLowerB.
	 */
	public static int stringResLowerC=2131951858;
	public static int stringResLowerD=2131951859;
	public static int stringResLowerE=2131951860;
	public static int stringResLowerF=2131951861;
	public static int stringResLowerG=2131951862;
	public static int stringResLowerH=2131951863;
	public static int stringResLowerI=2131951864;
	public static int stringResLowerJ=2131951865;
	public static int stringResLowerK=2131951866;
	/**
	 * stringResLowerL, 2131951872, comes after a step of 6 from K, and stringResLowerM adds 3 to
	 * reach 2131951875.
	 */
	public static int stringResLowerL=2131951872;
	public static int stringResLowerM=2131951875;
	/**
	 * stringResLowerN jumps to 2131951914, which is 39 above stringResLowerM at 2131951875 and the
	 * widest step in the lowercase run.
	 */
	public static int stringResLowerN=2131951914;
	public static int stringResLowerO=2131951916;
	public static int stringResLowerP=2131951918;
	public static int stringResLowerQ=2131951919;

	public static int stringResLowerR=2131951923;
	public static int stringResLowerS=2131951926;
	/**
	 * stringResLowerT through stringResLowerZ run without gaps, from 2131951931 to 2131951937.
	 */
	public static int stringResLowerT=2131951931;
	public static int stringResLowerU=2131951932;
	public static int stringResLowerV=2131951933;
	public static int stringResLowerW=2131951934;
	public static int stringResLowerX=2131951935;
	public static int stringResLowerY=2131951936;
	public static int stringResLowerZ=2131951937;

	/**
	 * From here each lowercase letter has a 0 field and a 1 field declared together, but the two
	 * belong to different runs. The 0 values climb from 2131952001 at A0 to 2131952230 at Z0, and
	 * the 1 values climb from 2131952268 at A1 to 2131952322 at Z1. A 1 field is not its 0 field
	 * plus a fixed offset: B1 minus B0 is 267, while C1 minus C0 is 266.
	 */
	public static int stringResLowerA0=2131952001;
	public static int stringResLowerA1=2131952268;

	public static int stringResLowerB0=2131952002;
	public static int stringResLowerB1=2131952269;

	public static int stringResLowerC0=2131952005;
	/**
	 * stringResLowerC1 to stringResLowerM1 are consecutive, from 2131952271 to 2131952281, with
	 * only 2131952270 skipped after B1.
	 */
	public static int stringResLowerC1=2131952271;

	/**
	 * stringResLowerD0 is 42 above C0 at 2131952047, and stringResLowerE0 is a further 63 above at
	 * 2131952110; these are the two widest steps of the lowercase 0 run.
	 */
	public static int stringResLowerD0=2131952047;
	public static int stringResLowerD1=2131952272;

	public static int stringResLowerE0=2131952110;
	public static int stringResLowerE1=2131952273;

	public static int stringResLowerF0=2131952112;
	public static int stringResLowerF1=2131952274;

	public static int stringResLowerG0=2131952113;
	public static int stringResLowerG1=2131952275;

	public static int stringResLowerH0=2131952116;
	public static int stringResLowerH1=2131952276;

	public static int stringResLowerI0=2131952121;
	public static int stringResLowerI1=2131952277;

	/**
	 * stringResLowerJ0 is 2131952161, 40 above I0, while stringResLowerJ1 is only one above I1, so
	 * the two runs step independently.
	 */
	public static int stringResLowerJ0=2131952161;
	public static int stringResLowerJ1=2131952278;

	public static int stringResLowerK0=2131952167;
	public static int stringResLowerK1=2131952279;
	public static int stringResLowerL0=2131952171;
	public static int stringResLowerL1=2131952280;
	
	public static int stringResLowerM0=2131952176;
	public static int stringResLowerM1=2131952281;

	public static int stringResLowerN0=2131952177;

	/**
	 * stringResLowerN1 is 2131952283, which leaves 2131952282 between it and M1 with no field.
	 */
	public static int stringResLowerN1=2131952283;

	public static int stringResLowerO0=2131952179;

	public static int stringResLowerO1=2131952284;

	public static int stringResLowerP0=2131952190;

	/**
	 * stringResLowerP1, 2131952291, and stringResLowerQ1, 2131952309, open the two widest steps of
	 * the lowercase 1 run, 7 and 18.
	 */
	public static int stringResLowerP1=2131952291;

	public static int stringResLowerQ0=2131952191;
	public static int stringResLowerQ1=2131952309;

	public static int stringResLowerR0=2131952209;
	public static int stringResLowerR1=2131952310;

	public static int stringResLowerS0=2131952211;
	/**
	 * stringResLowerS1 to stringResLowerY1 are consecutive, from 2131952313 to 2131952319.
	 */
	public static int stringResLowerS1=2131952313;

	public static int stringResLowerT0=2131952212;
	public static int stringResLowerT1=2131952314;

	/**
	 * stringResLowerU0, 2131952220, is 8 above T0, and the rest of the lowercase 0 run closes with
	 * steps of 5, 2, 1, 1 and 1.
	 */
	public static int stringResLowerU0=2131952220;
	public static int stringResLowerU1=2131952315;

	public static int stringResLowerV0=2131952225;
	public static int stringResLowerV1=2131952316;

	public static int stringResLowerW0=2131952227;

	public static int stringResLowerW1=2131952317;

	public static int stringResLowerX0=2131952228;
	public static int stringResLowerX1=2131952318;

	public static int stringResLowerY0=2131952229;

	public static int stringResLowerY1=2131952319;

	public static int stringResLowerZ0=2131952230;

	/**
	 * stringResLowerZ1, 2131952322, closes the lowercase 1 run; 2131952320 and 2131952321, between
	 * it and Y1, have no field.
	 */
	public static int stringResLowerZ1=2131952322;

	/**
	 * The uppercase 0 run continues straight on from stringResLowerZ0 (2131952230), starting at
	 * 2131952231 and ending at stringResZ0, 2131952267. P0 and Q0 are named for the video list's
	 * toasts, videoListNoMore and videoListNoNetwork.
	 */
	public static int stringResA0=2131952231;

	/**
	 * The uppercase 1 run covers only A through G, 2131952323 to 2131952344, with F1 named
	 * videoShowTitle; H through Z have just a 0 field.
	 */
	public static int stringResA1=2131952323;


	/**
	 * The uppercase 0 and 1 fields are declared in letter pairs like the lowercase ones, and again
	 * the 1 value is not the 0 value plus a fixed offset: B1 minus B0 is 92, while C1 minus C0 is
	 * 102.
	 */
	public static int stringResB0=2131952232;

	public static int stringResB1=2131952324;

	public static int stringResC0=2131952233;
	/**
	 * stringResC1 is 11 above stringResB1 at 2131952335, which leaves 2131952325 to 2131952334
	 * with no field.
	 */
	public static int stringResC1=2131952335;

	public static int stringResD0=2131952234;
	public static int stringResD1=2131952336;

	public static int stringResE0=2131952236;
	public static int stringResE1=2131952338;

	public static int stringResF0=2131952237;
	/**
	 * videoShowTitle, 2131952342, is four above stringResE1 and two below stringResG1.
	 */
	public static int videoShowTitle=2131952342;

	public static int stringResG0=2131952238;
	public static int stringResG1=2131952344;

	/**
	 * stringResH0 to stringResJ0 are consecutive, from 2131952239 to 2131952241, and K0 then skips
	 * 2131952242.
	 */
	public static int stringResH0=2131952239;

	public static int stringResI0=2131952240;

	public static int stringResJ0=2131952241;

	public static int stringResK0=2131952243;

	/**
	 * stringResL0 to stringResO0 take 2131952244, 2131952246, 2131952247 and 2131952248, skipping
	 * 2131952245.
	 */
	public static int stringResL0=2131952244;

	public static int stringResM0=2131952246;

	public static int stringResN0=2131952247;

	public static int stringResO0=2131952248;

	/**
	 * videoListNoMore, 2131952251, is three above stringResO0, which leaves 2131952249 and
	 * 2131952250 without a field; videoListNoNetwork follows at 2131952252.
	 */
	public static int videoListNoMore=2131952251;

	public static int videoListNoNetwork=2131952252;

	/**
	 * stringResR0, 2131952254, leaves 2131952253 without a field after videoListNoNetwork.
	 */
	public static int stringResR0=2131952254;
	public static int stringResS0=2131952255;

	public static int stringResT0=2131952256;
	public static int stringResU0=2131952258;
	public static int stringResV0=2131952259;
	/**
	 * stringResW0 is 2131952262, three above V0, and Y0 and Z0 each step by two, up to 2131952267.
	 */
	public static int stringResW0=2131952262;
	
	public static int stringResX0=2131952263;

	public static int stringResY0=2131952265;
	/**
	 * stringResZ0, 2131952267, is one below stringResLowerA1, so the uppercase 0 run ends exactly
	 * where the lowercase 1 run begins.
	 */
	public static int stringResZ0=2131952267;

	/**
	 * The fields from here copy R.string entries and are mostly in alphabetical order, with
	 * exceptions such as refresh and the two theme titles near the end. The order has no effect,
	 * since each field reads its own R.string entry directly.
	 */
	public static int about = R.string.about;
	public static int agreementType1Title = R.string.agreementType1Title;
	public static int agreementType2Title = R.string.agreementType2Title;
	public static int aod = R.string.aod;
	public static int app_disabled = R.string.app_disabled;
	public static int apply = R.string.apply;
	public static int apply_failed = R.string.apply_failed;
	public static int apply_success = R.string.apply_success;
	/**
	 * Several texts have fields in two spellings, such as apply_failed and applyFailed, or
	 * apply_success and applySuccess. Each spelling reads a separate R.string entry, so neither
	 * field is an alias of the other.
	 */
	public static int applyFailed = R.string.applyFailed;
	public static int applying = R.string.applying;
	public static int applying_theme = R.string.applying_theme;
	public static int applyLabel = R.string.applyLabel;
	public static int applySuccess = R.string.applySuccess;
	public static int applyToast = R.string.applyToast;
	public static int applyWallpaper = R.string.applyWallpaper;
	public static int appName = R.string.appName;
	public static int buyWithPrice = R.string.buyWithPrice;
	public static int cancel = R.string.cancel;
	public static int choose_zip_file = R.string.choose_zip_file;
	public static int collect = R.string.collect;
	public static int cropActivityError = R.string.cropActivityError;
	public static int debugPanel = R.string.debugPanel;
	public static int defaultThemePathFormat = R.string.defaultThemePathFormat;
	public static int defaultVideoName = R.string.defaultVideoName;
	public static int delete_confirm_message = R.string.delete_confirm_message;
	public static int deleteConfirmMessage = R.string.deleteConfirmMessage;
	public static int detail_title = R.string.detail_title;
	public static int diy = R.string.diy;
	public static int diy_delete_confirm = R.string.diy_delete_confirm;
	public static int diy_icons_title = R.string.diy_icons_title;
	public static int diy_local_title = R.string.diy_local_title;
	public static int diy_not_supported = R.string.diy_not_supported;
	public static int diy_title_action = R.string.diy_title_action;
	public static int diy_wallpaper = R.string.diy_wallpaper;
	public static int diy_wallpaper_title = R.string.diy_wallpaper_title;
	public static int diy_zip_title = R.string.diy_zip_title;
	public static int diyGalleryLabel = R.string.diyGalleryLabel;
	public static int diyOnlineLabel = R.string.diyOnlineLabel;
	public static int diyReplaceTitle = R.string.diyReplaceTitle;
	public static int diyThemeTitle = R.string.diyThemeTitle;
	public static int diyTitle = R.string.diyTitle;
	public static int download = R.string.download;
	public static int download_error_tip = R.string.download_error_tip;
	public static int download_failed = R.string.download_failed;
	public static int download_failed_network = R.string.download_failed_network;
	public static int download_failed_tip = R.string.download_failed_tip;
	public static int download_paused = R.string.download_paused;
	public static int download_retry = R.string.download_retry;
	public static int refresh = R.string.refresh;
	public static int downloadComplete = R.string.downloadComplete;
	public static int downloadConfirmMessage = R.string.downloadConfirmMessage;
	public static int downloadConfirmTitle = R.string.downloadConfirmTitle;
	public static int downloadCountPrefix = R.string.downloadCountPrefix;
	public static int downloaded_theme_header = R.string.downloaded_theme_header;
	public static int downloadedLabel = R.string.downloadedLabel;
	public static int downloadFailed = R.string.downloadFailed;
	public static int downloadFileError = R.string.downloadFileError;
	public static int downloadingLabel = R.string.downloadingLabel;
	public static int downloadLabel = R.string.downloadLabel;
	public static int downloadPaused = R.string.downloadPaused;
	public static int downloadSuccess = R.string.downloadSuccess;
	public static int downloadUnavailable = R.string.downloadUnavailable;
	public static int errorDialogMessage = R.string.errorDialogMessage;
	public static int errorDialogTitle = R.string.errorDialogTitle;
	public static int exitLabel = R.string.exitLabel;
	public static int facebookAppId = R.string.facebookAppId;
	public static int feedbackTitle = R.string.feedbackTitle;
	public static int file_not_exist = R.string.file_not_exist;
	public static int fileNotFound = R.string.fileNotFound;
	public static int fontAppDisabled = R.string.fontAppDisabled;
	public static int fontDialogCancel = R.string.fontDialogCancel;
	public static int fontDialogDownload = R.string.fontDialogDownload;
	public static int fontDialogMessage = R.string.fontDialogMessage;
	public static int freeLabel = R.string.freeLabel;
	public static int gallery_not_found = R.string.gallery_not_found;
	public static int gallery_open_failed = R.string.gallery_open_failed;
	public static int galleryOpenFailed = R.string.galleryOpenFailed;
	public static int go_to_settings = R.string.go_to_settings;
	public static int goToSettings = R.string.goToSettings;
	public static int goToThemeText = R.string.goToThemeText;
	public static int helpAndServicesTitle = R.string.helpAndServicesTitle;
	public static int homeAndLockScreen = R.string.homeAndLockScreen;
	public static int homeScreen = R.string.homeScreen;
	public static int iconLoading = R.string.iconLoading;
	public static int importFailedMessage = R.string.importFailedMessage;
	public static int importFormatErrorMessage = R.string.importFormatErrorMessage;
	public static int importingTitle = R.string.importingTitle;
	public static int imports = R.string.imports;
	public static int importStorageErrorMessage = R.string.importStorageErrorMessage;
	public static int importTipsMessage = R.string.importTipsMessage;
	public static int importTipsTitle = R.string.importTipsTitle;
	public static int in_use = R.string.in_use;
	public static int itemTitle = R.string.itemTitle;
	/**
	 * Latest_resources starts with a capital letter because each field here has exactly the same
	 * name as the R.string entry it reads.
	 */
	public static int Latest_resources = R.string.Latest_resources;
	public static int launcherPreviewDenied = R.string.launcherPreviewDenied;
	public static int loadFailed = R.string.loadFailed;
	public static int loadImageFailed = R.string.loadImageFailed;
	public static int loading = R.string.loading;
	public static int loadingMessage = R.string.loadingMessage;
	public static int local_theme_title = R.string.local_theme_title;
	public static int local_wallpaper_title = R.string.local_wallpaper_title;
	public static int localAodTitle = R.string.localAodTitle;
	public static int localFontTitle = R.string.localFontTitle;
	public static int localLockscreenTitle = R.string.localLockscreenTitle;
	public static int localVideoTitle = R.string.localVideoTitle;
	public static int lockScreen = R.string.lockScreen;
	public static int lockscreenPreviewDenied = R.string.lockscreenPreviewDenied;
	public static int magazine = R.string.magazine;
	public static int mobile_data_message = R.string.mobile_data_message;
	public static int mobile_data_title = R.string.mobile_data_title;
	public static int mobileDataMessage = R.string.mobileDataMessage;
	public static int mobileDataTitle = R.string.mobileDataTitle;
	public static int moreThemes = R.string.moreThemes;
	/**
	 * net_noconnected, network_unavailable, networkUnavailable, no_network, noNetwork and
	 * noNetworkToast each copy their own R.string entry, and nothing here links them, so the
	 * calling code decides which one to use.
	 */
	public static int net_noconnected = R.string.net_noconnected;
	public static int network_unavailable = R.string.network_unavailable;
	public static int networkUnavailable = R.string.networkUnavailable;
	public static int next = R.string.next;
	public static int no_more_data = R.string.no_more_data;
	public static int no_network = R.string.no_network;
	public static int noFilePickerMessage = R.string.noFilePickerMessage;
	public static int noMoreData = R.string.noMoreData;
	public static int noNetwork = R.string.noNetwork;
	public static int noNetworkToast = R.string.noNetworkToast;
	public static int noSearchResult = R.string.noSearchResult;
	public static int notEnoughStorage = R.string.notEnoughStorage;
	public static int officialWallpaper = R.string.officialWallpaper;
	public static int openImageAppFailed = R.string.openImageAppFailed;
	public static int paid_list_title = R.string.paid_list_title;
	public static int payFailed = R.string.payFailed;
	public static int payPending = R.string.payPending;
	public static int payRequired = R.string.payRequired;
	public static int paySuccess = R.string.paySuccess;
	public static int permissionDialogMessage = R.string.permissionDialogMessage;
	public static int praiseSuffix = R.string.praiseSuffix;
	public static int previewCheckboxText = R.string.previewCheckboxText;
	public static int privacy_policy = R.string.privacy_policy;
	public static int privacyAgree = R.string.privacyAgree;
	public static int privacyBody = R.string.privacyBody;
	public static int privacyDialogMessage = R.string.privacyDialogMessage;
	public static int privacyDialogTitle = R.string.privacyDialogTitle;
	public static int privacyPolicy = R.string.privacyPolicy;
	public static int privacyReject = R.string.privacyReject;
	public static int productThemeTip = R.string.productThemeTip;
	public static int redownload = R.string.redownload;
	public static int redownloadMessage = R.string.redownloadMessage;
	public static int redownloadTitle = R.string.redownloadTitle;
	public static int replaceLabel = R.string.replaceLabel;
	public static int requestFailed = R.string.requestFailed;
	public static int resourceUnavailable = R.string.resourceUnavailable;
	public static int resumeDownload = R.string.resumeDownload;
	public static int search = R.string.search;
	public static int search_type_theme = R.string.search_type_theme;
	public static int search_type_ugc = R.string.search_type_ugc;
	public static int searchResultTitle = R.string.searchResultTitle;
	public static int select = R.string.select;
	/**
	 * selected_count_suffix, selected_suffix and selectedCountSuffix are three separate fields,
	 * and each reads its own R.string entry.
	 */
	public static int selected_count_suffix = R.string.selected_count_suffix;
	public static int selected_suffix = R.string.selected_suffix;
	public static int selectedCountSuffix = R.string.selectedCountSuffix;
	public static int selectedLabel = R.string.selectedLabel;
	public static int selectIconFirst = R.string.selectIconFirst;
	public static int selectWallpaper = R.string.selectWallpaper;
	public static int setting_title = R.string.setting_title;
	public static int settings = R.string.settings;
	public static int settingWallpaper = R.string.settingWallpaper;
	public static int setWallpaperFailed = R.string.setWallpaperFailed;
	public static int setWallpaperSuccess = R.string.setWallpaperSuccess;
	public static int shareChooserTitle = R.string.shareChooserTitle;
	public static int shareFailed = R.string.shareFailed;
	public static int showLess = R.string.showLess;
	public static int showMore = R.string.showMore;
	public static int similarThemes = R.string.similarThemes;
	public static int size_unit_mb = R.string.size_unit_mb;
	public static int sizeUnit = R.string.sizeUnit;
	public static int storageNotEnough = R.string.storageNotEnough;
	public static int system_theme_header = R.string.system_theme_header;
	public static int systemThemeTip = R.string.systemThemeTip;
	public static int tabMine = R.string.tabMine;
	public static int tabTheme = R.string.tabTheme;
	public static int tabWallpaper = R.string.tabWallpaper;
	public static int tabWeekly = R.string.tabWeekly;
	public static int terms_of_use = R.string.terms_of_use;
	public static int text_cover_description = R.string.text_cover_description;
	public static int text_free = R.string.text_free;
	public static int text_network_error = R.string.text_network_error;
	public static int text_no_connection = R.string.text_no_connection;
	public static int text_no_network = R.string.text_no_network;
	public static int text_please_update = R.string.text_please_update;
	public static int theme_file_not_found = R.string.theme_file_not_found;
	public static int theme_path_empty = R.string.theme_path_empty;
	public static int themeConfigPathFormat = R.string.themeConfigPathFormat;
	public static int themeTitle = R.string.themeTitle;
	public static int themeUpdateTitle = R.string.themeUpdateTitle;
	public static int timeChange = R.string.timeChange;
	public static int toast_share_failed = R.string.toast_share_failed;
	public static int trial_list_title = R.string.trial_list_title;
	public static int ts_share = R.string.ts_share;
	public static int ts_share_content = R.string.ts_share_content;
	public static int tv_please_login = R.string.tv_please_login;
	public static int update = R.string.update;
	public static int userAgreement = R.string.userAgreement;
	public static int useVideoWallpaper = R.string.useVideoWallpaper;
	public static int versionTitle = R.string.versionTitle;
	public static int video_play_error = R.string.video_play_error;
	public static int wallpaper_setting_title = R.string.wallpaper_setting_title;
	public static int wallpaperChooserTitle = R.string.wallpaperChooserTitle;
	public static int wallpaperRankTitle = R.string.wallpaperRankTitle;
	public static int wallpaperSortTitle = R.string.wallpaperSortTitle;
	public static int themeRankTitle = R.string.themeRankTitle;
	public static int themeSortTitle = R.string.themeSortTitle;
	public static int wallpaperTitle = R.string.wallpaperTitle;
	/**
	 * A new R.string entry can be reached through StringRes only after a field for it is added
	 * here, as the last fields, write_settings_message, zip_invalid and zip_not_found, do.
	 */
	public static int write_settings_message = R.string.write_settings_message;
	public static int zip_invalid = R.string.zip_invalid;
	public static int zip_not_found = R.string.zip_not_found;
}
