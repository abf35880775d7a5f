/*
 * Builds a black ViewPager in code, without a layout, whose adapter makes one fit-center ImageView
 * per URL on demand and removes it when the pager lets it go. Images go through an ImageLoader
 * tied to this activity's Glide, released in onDestroy.
 */
package com.transsion.theme.theme.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.recycler2.BaseThemeActivity;
import image.ImageLoader;

/**
 * The theme's previews full screen, one a page, opened at the tapped one (extras themeDetailTag,
 * the position, and themeDetailUrl, the preview URLs). A tap closes it.
 */
public class PreviewZoomActivity extends BaseThemeActivity {
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> urls = getIntent().getStringArrayListExtra("themeDetailUrl");
        // An absent URL list becomes an empty one, so getCount returns 0 instead of failing on
        // null.
        final ArrayList<String> pages = urls != null ? urls : new ArrayList<>();
        imageLoader = new ImageLoader(Glide.with(this));
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a page matches
                // only its own view.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(PreviewZoomActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(v -> finish());
                // Each page loads when it is made; a page dropped in destroyItem loads again if
                // the pager makes it anew.
                imageLoader.load(pages.get(position), image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
        // Set after the adapter so the start page can be made; false jumps there without a scroll
        // animation.
        pager.setCurrentItem(getIntent().getIntExtra("themeDetailTag", 0), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            imageLoader.release();
        }
    }
}
