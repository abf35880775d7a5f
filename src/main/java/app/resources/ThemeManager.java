/*
 * Sets up app-wide theme services from a Context. initialize stores the context and prepares the
 * font list and HTTP client. loadThemeInBackground then queues a task that sets the shared HTTP
 * headers and timeouts once and asks the remote config manager to fetch. Both methods rely on the
 * static context and the themeInitialized flag, and initialize should run first, because the
 * queued task reads getContext(). The other static flags are reached only through their getters.
 */
package app.resources;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;

import com.lzy.okgo.model.HttpHeaders;
import com.transsion.hubsdk.api.telephony.TranTelephonyManager;

import java.util.Locale;

import font.FontManager;

import app.thread.ThreadUtils;

import remoteconfig.RemoteConfigManager;

import http.HttpClient;

public abstract class ThemeManager {
    private static final String TAG = "r";
    private static boolean themeInitialized=false;
    private static boolean themeReady = false;
    private static boolean themeLoading = false;
    private static Context appContext;
    static String getTag(){
        return TAG;
    }

    static boolean isThemeInitialized() {
        return themeInitialized;
    }

    static void setThemeInitialized(boolean state){
        themeInitialized = state;
    }

    public static Context getContext(){
        return appContext;
    }
    /**
     * context must be an Application, because HttpClient.init receives it through a cast that
     * throws ClassCastException otherwise.
     */
    public static void initialize(Context context){
    	appContext=context;
    	FontManager.getInstance().initFontList();
    	HttpClient.init((Application) context);
        // the result of this package check is not used
        context.getPackageName().equals("com.transsion.theme");
    }
    
    
    
    
    
    public static void loadThemeInBackground(final Context context){
    	
    	Runnable initRunnable = new Runnable() {
			
			@Override
			public void run() {
				// the HTTP client is set up only once; remote config is refreshed on every call
				if (!isThemeInitialized()){
                    try {
                        int densityLevel= AppEnvironment.getDensityLevel(getContext());
                        
                        String language=Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault());
                        HttpHeaders headers=new HttpHeaders();
    					headers.put("brand","1");
    					headers.put("resolution",densityLevel+"");
    					headers.put("model",AppEnvironment.getDeviceModel());
    					headers.put("version","150102034");
    					headers.put("osVersion",ThemeUtilities.getOsVersion());
    					headers.put("imei",new TranTelephonyManager().getImei());
    					headers.put("lang",language);
    					headers.put("mcc",AppEnvironment.getImsi());
    					HttpClient.init((Application)context.getApplicationContext());
    					// Each request gets one retry and connect, read and write timeouts of 15 *
    					// 1000 ms, which is 15 seconds; configure and build are called only after
    					// these settings are applied.
    					HttpClient.getInstance().setRetryCount(1)
    		        	.addCommonHeaders(headers)
    		        	.setConnectTimeout(15 * 1000L)
    		            .setReadTimeout(15 * 1000L)
    		            .setWriteTimeout(15 * 1000L);
    		        	HttpClient.getInstance().configure();
    		        	HttpClient.getInstance().build();
                    }catch (Exception e){
                        // A setup error is swallowed and logged only when DebugConfig.debugEnabled
                        // is true, and the flag below is still set, so a failed setup is not tried
                        // again on later calls.
                        if (DebugConfig.debugEnabled){
                            Log.e(ThemeManager.getTag(), "theme init error");}
                    }
                    ThemeManager.setThemeInitialized(true);
    				
                }
                RemoteConfigManager.INSTANCE.fetchIfNeeded();
			}
		};
        ThreadUtils.executeOnCachedPool(initRunnable);

    }
    public static boolean isThemeReady(){
        return themeReady;
    }

    public static boolean isThemeLoading(){
        // Logs the current value when DebugConfig.debugEnabled is true, then returns it.
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "setThemeLoadingState isThemeLoading=" + themeLoading);
        }
        return themeLoading;
    }
}
