/*
 * Adds no Glide components; registerComponents only writes a debug log line, so the default
 * registry stays as it is.
 */
package com.transsion.theme.glide;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import com.bumptech.glide.module.AppGlideModule;

public class TrGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        Log.d("GlideHttpsModule", "registerComponents");
    }
}
