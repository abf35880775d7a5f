/*
 * Shows a settings view supplied by a separate font app. onCreate resolves the font package name,
 * checks its version and starts InitFontTask on the cached pool. The task verifies the package
 * signature and loads its ReflectionUtil class through a package context, building an instance
 * with this activity. Back on the main thread, it asks that instance for a view and adds it to
 * fontContainer, or finishes. When the version qualifies, back presses are sent to the font app as
 * a broadcast.
 */
package com.transsion.theme.local.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.recycler2.BaseThemeActivity;
import app.recycler2.ToastUtils;
import app.config.FontState;
import app.font.FontUtils;
import app.font.SignatureUtils;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.thread.ThreadUtils;
import app.util.DebugConfig;
import app.util.AppEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Shows a settings view taken by reflection from the external font package named by
 * FontState.pkgName.
 */
public class FontSettingActivity extends BaseThemeActivity {
	private static final String TAG = "FontSettingActivity";
	private FrameLayout fontContainer;
	private ProgressBar loadingBar;
	private boolean isLoveFontMode = false;
	private InitFontTask initTask;
	private Class reflectionClass;
	private Object reflectionInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_font_setting);
		fontContainer = (FrameLayout) findViewById(IdRes.font_container);
		loadingBar = (ProgressBar) findViewById(IdRes.font_progress);
		loadingBar.setVisibility(View.VISIBLE);
        // FontState.pkgName is static shared state; it is looked up only when not already known.
        if (FontState.pkgName == null) FontUtils.getFontPkgName(this);
		// The third version part must be at least 10: "2.1.10beta" gives "10" after stripping from
		// the first non-digit, so it is true; "2.1.9" and "2.1" give false.
		isLoveFontMode = checkFontVersion();
		initTask = new InitFontTask();
		initTask.executeOnExecutor(ThreadUtils.getCachedPool());
	}

	private boolean checkFontVersion() {
		boolean isLoveFontMode = false;
		if (FontState.pkgName != null) {
			String version = AppEnvironment.getPackageVersionName(this, FontState.pkgName);
			if (DebugConfig.debugEnabled) Log.d(TAG, "Font version =" + version);
			if (version != null) {
	    		String[] versions = version.split("\\.");
	    		if (versions.length>2){
	        		String third = versions[2].replaceAll("\\D.*", "");
	        		if (!third.isEmpty() && Integer.parseInt(third) >= 10) {
	        			isLoveFontMode = true;
	        		}
	    		}
			}
		}
		return isLoveFontMode;
	}

	private class InitFontTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return loadFontInBackground(params);
		}

		protected Boolean loadFontInBackground(Void... params){
    		try {
				// initLoveFont catches its own exceptions, so a failed load still returns true
				// here and shows up as a null view, which leads to finish.
				initLoveFont();
	    		return true;
			} catch (Exception e) {
				if (DebugConfig.debugEnabled) Log.d(TAG, "initLoveFont : " + e.toString());
			}
    		return false;
		}
		
	    @Override
	    protected void onPostExecute(Boolean result) {
        	onFontInitFinished(result);
	    }
		
		protected void onFontInitFinished(Boolean result){
			super.onPostExecute(result);
    		if (result){
    			// Each isCancelled check skips UI work once onDestroy has cancelled the task.
    			if (isCancelled()) return;
        		View view = findLocalView();
        		if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) loadingBar.setVisibility(View.GONE);
        		if (isCancelled()) return;
        		if (view != null && fontContainer != null){
        			fontContainer.addView(view);
        		} else {
        			finish();
        		}
    		} else {
    			if (isCancelled()) return;
    			ToastUtils.showToastMessage("Can not open FontSetting");
    			finish();
    		}
		};
	}
	
	/**
	 * Returns null on any failure, including when the class or instance was never loaded.
	 */
	private View findLocalView() {
		View view = null;
		Method findViewMethod;
		try {
			if (reflectionClass != null) {
				findViewMethod = reflectionClass.getMethod("getLocalView");
				if (reflectionInstance != null) {
					view = (View) findViewMethod.invoke(reflectionInstance);
				}
			}
		} catch (Exception e) {
		}
		return view;
	}
	
    private void initLoveFont() {
        String packageName = FontState.pkgName;
        if (DebugConfig.debugEnabled) Log.d(TAG, "packageName=" + packageName);
        try {
        	// CONTEXT_INCLUDE_CODE together with CONTEXT_IGNORE_SECURITY is needed to load classes
        	// from another package's code, so its signing certificate must first be the one
        	// FontUtils accepts for the font app.
        	if (!SignatureUtils.verifySignature(this, packageName, "SHA1", FontUtils.FONT_APP_SHA1)) {
        		throw new SecurityException("signature of " + packageName + " does not match");
        	}
        	Context context = createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
            ClassLoader cl = context.getClassLoader();  
            reflectionClass = Class.forName("com.mephone.fonts.custom.ReflectionUtil", true, cl);  
            if (reflectionClass != null) {
            	// The font app's class must have a public constructor taking a Context; this
            	// activity is passed in.
            	Constructor mConstructor = reflectionClass.getConstructor(Context.class);
                reflectionInstance = mConstructor.newInstance(this);
            }
        } catch (Exception e) {
			if (DebugConfig.debugEnabled) Log.e(TAG, "init e=" + e);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a task that is still running is cancelled.
        if (initTask != null && initTask.getStatus() == AsyncTask.Status.RUNNING) {
        	initTask.cancel(true);
        	initTask = null;
        }
        if (reflectionClass != null) {
        	reflectionClass = null;
        }
        if (reflectionInstance != null) {
        	reflectionInstance = null;
        }
        if (fontContainer != null) {
        	fontContainer.removeAllViews();
        	fontContainer = null;
        }
    }

	@Override
	public void onBackPressed() {
		// In this mode the activity stays open and only sends a broadcast with this action.
		if (isLoveFontMode) {
			Intent intent = new Intent();
			intent.setAction("com.mephone.lovely.back_press");
			sendBroadcast(intent);
		} else {
			super.onBackPressed();
		}
	}
    
}
