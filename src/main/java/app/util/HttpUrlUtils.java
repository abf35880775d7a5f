/*
 * Builds server endpoint URLs by appending a fixed path to a base URL chosen on each call, and
 * maps HTTP status codes to the two error codes callers receive. getBaseUrl switches on the static
 * useTestServer flag, so changing the flag affects every URL built afterwards but not strings
 * already returned. parseErrorResponse reads the status, closes the response and applies the same
 * mapping as parseErrorCode; closeResponse only closes. Close failures are swallowed and are
 * logged only when DebugConfig.debugEnabled is set.
 */
package app.util;

import android.util.Log;

import com.transsion.gslb.GslbSdk;

import okhttp3.Response;

public abstract class HttpUrlUtils {

    /**
     * Read by getBaseUrl on every URL call; it defaults to false, which selects the host obtained
     * through GslbSdk.getDomain.
     */
    public static boolean useTestServer;

    //获取壁纸
    public static String getWallpaperQueryUrl() {
        return getBaseUrl() + "/apk/wallpaper/query";
    }

    public static String getBaseUrl() {
        if (useTestServer)
            return "https://test-theme.example/api";
        // The default host passes through GslbSdk.getDomain with true as the second argument, and
        // /api is appended to whatever that returns; every getter in this class builds on this
        // string.
        return GslbSdk.getDomain("https://theme.example", true) + "/api";
    }

    //获取推荐合集（每周精选）
    public static String getWeeklyQueryUrl() {
        return getBaseUrl() + "/apk/weekly/query";
    }

    /**
     * Example: 404, 500 and 503 give -2; 400, 401 and even 200 give -1, since every other code
     * falls through.
     */
    public static int parseErrorCode(int responseCode) {
        if (DebugConfig.debugEnabled) Log.d("HttpUtils", "parseErrorCode responseCode=" + responseCode);
        //code 响应码 ==  404 || >=500
        if (responseCode == 404 || responseCode >= 500) {
            return -2;
        }
        return -1;
    }

    /**
     * A null response gives -1 without logging a code; otherwise the response is closed right
     * after its code is read, so callers must not read its body afterwards.
     */
    public static int parseErrorResponse(Response response) {
        if (DebugConfig.debugEnabled) Log.d("HttpUtils", "parseErrorResponse response=" + response);
        if (response != null) {
            int responseCode = response.code();
            if (DebugConfig.debugEnabled)
                Log.d("HttpUtils", "parseErrorResponse responseCode=" + responseCode);
            //code 响应码 ==  404 || >=500
            int code = -1;
            if (responseCode == 404 || responseCode >= 500) {
                code = -2;
            }
            try {
                response.close();
            } catch (Exception e) {
                if (DebugConfig.debugEnabled)
                    Log.d("HttpUtils", "parseErrorResponse error=" + e);
            }
            return code;
        }
        return -1;
    }

    /**
     * Null is ignored, and any exception from close is caught, so callers can use this in cleanup
     * paths without extra handling.
     */
    public static void closeResponse(Response response) {
        try {
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled)
                Log.d("HttpUtils", "parseErrorResponse error=" + e);
        }
    }

    public static String getCheckConfigUrl() {
        return getBaseUrl() + "/apk/public/checkConfig";
    }

    //查询所属系列 icon列表
    public static String getIconListUrl() {
        return getBaseUrl() + "/apk/public/queryIconList";
    }

    public static String getUgcQueryUrl() {
        return getBaseUrl() + "/apk/ugc/query";
    }

    public static String getSearchRankUrl() {
        return getBaseUrl() + "/apk/search/getSearchRank";
    }

    //Query user's payment record
    public static String getPaymentRecordUrl() {
        return getBaseUrl() + "/apk/payment/record";
    }

    //产生订单、预下单接口
    public static String getPaymentOrderGenerateUrl() {
        return getBaseUrl() + "/apk/payment/order/generate";
    }

    //再次校验
    public static String getPaymentCheckUrl() {
        return getBaseUrl() + "/apk/payment/check";
    }

    public static String getPutPraiseUrl() {
        return getBaseUrl() + "/apk/userHty/putPraise";
    }

    public static String getQueryUserIdUrl() {
        return getBaseUrl() + "/apk/userHty/queryUserId";
    }

    public static String getPublicConfigUrl() {
        return getBaseUrl() + "/apk/public/config";
    }

    public static String getResourceQueryUrl() {
        return getBaseUrl() + "/apk/resource/query";
    }

    public static String getSearchResourceUrl() {
        return getBaseUrl() + "/apk/search/resource";
    }

    public static String getSystemTimeUrl() {
        return getBaseUrl() + "/apk/userHty/systemTime";
    }

    public static String getSingleResourceUrl() {
        return getBaseUrl() + "/apk/public/querySingleResource";
    }

    //查询主题类型
    public static String getTypeListUrl() {
        return getBaseUrl() + "/apk/public/queryTypeList";
    }

    //查询所有主题列表
    public static String getThemeQueryUrl() {
        return getBaseUrl() + "/apk/theme/query";
    }

    public static String getTopicByIdUrl() {
        return getBaseUrl() + "/apk/topic/queryById";
    }

    public static String getTopicQueryUrl() {
        return getBaseUrl() + "/apk/topic/query";
    }

    public static String getTrialHistoryUrl() {
        return getBaseUrl() + "/apk/userHty/getTrialHistory";
    }

    public static String getCancelPraiseUrl() {
        return getBaseUrl() + "/apk/userHty/CancelPraise";
    }

    public static String getPaymentUpdateUrl() {
        return getBaseUrl() + "/apk/payment/update";
    }

    public static String getPutDownloadUrl() {
        return getBaseUrl() + "/apk/userHty/putDownload";
    }

    public static String getDownloadRecordUrl() {
        return getBaseUrl() + "/apk/public/downloadRecord";
    }

    public static String getPutTrialHistoryUrl() {
        return getBaseUrl() + "/apk/userHty/putTrialHistory";
    }

    public static String getVideoShowQueryUrl() {
        return getBaseUrl() + "/apk/videoShow/query";
    }
}
