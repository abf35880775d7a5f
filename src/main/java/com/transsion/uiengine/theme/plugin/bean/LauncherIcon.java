/*
 * Gives the launcher icon factory a public constructor here that only forwards its three arguments
 * upward.
 */
package com.transsion.uiengine.theme.plugin.bean;

import android.content.Context;

import com.android.launcher3.icons.BaseIconFactory;

public class LauncherIcon extends BaseIconFactory {
    public LauncherIcon(Context context, int fillResIconDpi, int iconBitmapSize) {
        super(context, fillResIconDpi, iconBitmapSize);
    }
}
