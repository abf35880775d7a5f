/*
 * Declares a Context-bound manager that applies one resource override set read from a File,
 * described by a theme key, override type, set key and theme type, and that can clear all sets;
 * FEATURE_NAME holds the feature string for it.
 */
package com.transsion.resource;

import android.content.Context;

import com.transsion.resource.annotation.NonNull;

import java.io.File;

public class OverrideResourcesManager {

	public static final String FEATURE_NAME = "tran_resources_override";

	private static final String TAG = "OverrideResourcesManager";

	public OverrideResourcesManager(@NonNull Context context) { throw new RuntimeException("stub"); }

	public void applyOverrideSet(@NonNull File file, String themeResKey, int resOverrideType, String resOverrideSetKey, int themeType) { throw new RuntimeException("stub"); }

	public void cleanAllSet() { throw new RuntimeException("stub"); }
}
