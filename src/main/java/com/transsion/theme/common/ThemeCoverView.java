/*
 * Builds a theme cover card in code. It is a vertical LinearLayout whose first child is a
 * RelativeLayout that stacks a rounded cover image, a hidden download badge, a hidden new-resource
 * badge and an optional overlay. When showInfo is true it then adds the title text, an info row
 * and, in below-price mode, the price text. The constructor reads every styled attribute into
 * fields before it builds any view from them. The setters then update the live child views and
 * keep the fields in step. Text views that showInfo did not create stay null, and several setters
 * need them to exist.
 */
package com.transsion.theme.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.AttrIds;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.util.AppEnvironment;

import com.google.android.material.imageview.ShapeableImageView;
import com.transsion.theme.common.customview.RoundCornerImageView;

import io.github.inflationx.calligraphy3.HasTypeface;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;

public class ThemeCoverView extends LinearLayout implements HasTypeface {
 private ShapeableImageView coverImageView;
 private LinearLayout.LayoutParams coverLayoutParams;
 private RelativeLayout coverContainer;
 /**
  * Corner radius in pixels from XML, 0 by default; it rounds all four cover corners and one radius
  * of the download badge.
  */
 private int cornerRadius;
 private Drawable coverDrawable;
 private ImageView newResourceView;
 private RelativeLayout infoRelativeLayout;
 private LinearLayout titleLayout;
 /**
  * Optional drawable from XML; when it is null no overlay view is created.
  */
 private Drawable overlayDrawable;
 private Context context;
 private int titleTopMargin;
 private String title;
 private String praiseNumber;
 private String priceText;
 private int priceTextColor;
 private int titleTextColor;
 private int praiseTextColor;
 private RoundCornerImageView downloadInfoView;
 /**
  * Starts true and XML can override it; it decides whether the title, praise and price views are
  * created at all.
  */
 private boolean showInfo = true;
 private int startMargin;
 private int infoRightMargin;
 private TextView titleView;
 private TextView priceView;
 private TextView praiseView;
 /**
  * Text sizes are raw pixels applied with COMPLEX_UNIT_PX; a 0 from XML falls back to a dimension
  * resource.
  */
 private float titleTextSize;
 private float praiseTextSize;
 private float priceTextSize;
 /**
  * When true the price view goes into titleLayout inside the info row; the price view exists only
  * if this or priceBelow is set.
  */
 private boolean priceInline = false;
 /**
  * When true the price view is appended as a direct child below the info row.
  */
 private boolean priceBelow = false;

 public ThemeCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
  super(context, attrs, defStyleAttr);
  this.context = context;
  // Attributes must be read before initViews, which builds every child from these fields.
  readAttributes(attrs);
  initViews(context);
 }

 public ThemeCoverView(Context context, AttributeSet attrs) {
  this(context, attrs, 0);
  this.context = context;
 }

 private void initViews(Context context) {
  boolean showPrice = this.priceInline || this.priceBelow;
  setOrientation(LinearLayout.VERTICAL);
  // The title and praise views exist only when showInfo is true; the null checks further down rely
  // on this.
  if (this.showInfo) {
   this.titleView = new TextView(context);
   this.praiseView = new TextView(context);
  }
  coverImageView = new ShapeableImageView(context);
  // All four cover corners share one radius, so a radius of 0 gives square corners.
  coverImageView.setShapeAppearanceModel(ShapeAppearanceModel.builder().setAllCorners(CornerFamily.ROUNDED, (float) this.cornerRadius).build());
  if (this.coverDrawable != null) {
   coverImageView.setImageDrawable(this.coverDrawable);
  }
  if (this.showInfo) {
   if (this.titleView != null) {
    this.titleView.setText(this.title);
    this.titleView.setTextColor(this.titleTextColor);
    this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.titleTextSize);
   }
   if (this.praiseView != null) {
    this.praiseView.setText(this.praiseNumber);
    this.praiseView.setTextColor(this.praiseTextColor);
    this.praiseView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.praiseTextSize);
   }
   if (showPrice) {
    this.priceView = new TextView(context);
    // An empty or missing price text leaves the view blank instead of setting it.
    if (!TextUtils.isEmpty(this.priceText)) {
     this.priceView.setText(this.priceText);
    }
    this.priceView.setTextColor(this.priceTextColor);
    this.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.priceTextSize);
   }
  }
  this.coverContainer = new RelativeLayout(context);
  this.coverLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  this.coverContainer.setLayoutParams(this.coverLayoutParams);
  // FIT_XY stretches the cover to fill the container; setCoverViewMax and setImageCentreCrop can
  // change this later.
  coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
  RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  coverParams.addRule(RelativeLayout.CENTER_IN_PARENT);
  this.coverContainer.addView(coverImageView, coverParams);
  this.downloadInfoView = new RoundCornerImageView(context);
  this.downloadInfoView.setImageDrawable(getResources().getDrawable(DrawableIds.downloadInfoBadge));
  // The badge is pinned to the bottom-right, and only the last of the four radius arguments uses
  // cornerRadius.
  this.downloadInfoView.setCornerRadii(0.0f, 0.0f, 0.0f, (float) this.cornerRadius);
  RelativeLayout.LayoutParams downloadParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  downloadParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
  downloadParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
  // Starts hidden; setDownloadInfoEnable shows it.
  this.downloadInfoView.setVisibility(View.GONE);
  this.coverContainer.addView(this.downloadInfoView, downloadParams);
  this.newResourceView = new ImageView(context);
  this.newResourceView.setImageDrawable(this.context.getResources().getDrawable(DrawableIds.newResourceBadge));
  RelativeLayout.LayoutParams newResParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  newResParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
  newResParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
  this.coverContainer.addView(this.newResourceView, newResParams);
  // Starts hidden; setNewResource shows it.
  this.newResourceView.setVisibility(View.GONE);
  // The overlay is added after both badges, so it draws above the new-resource badge that shares
  // the top-left corner.
  if (this.overlayDrawable != null) {
   ImageView overlayView = new ImageView(context);
   overlayView.setImageDrawable(this.overlayDrawable);
   RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
   overlayParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
   overlayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
   this.coverContainer.addView(overlayView, overlayParams);
  }
  // The cover container is the first child, so the cover always sits at the top.
  addView(this.coverContainer);
  if (this.showInfo) {
   LinearLayout infoLayout = new LinearLayout(context);
   infoLayout.setOrientation(LinearLayout.HORIZONTAL);
   LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
   infoParams.gravity = Gravity.CENTER_VERTICAL;
   infoParams.rightMargin = this.infoRightMargin;
   // praiseView lives in infoLayout, which joins the info row only in inline-price mode below.
   infoLayout.addView(this.praiseView, infoParams);
   if (this.titleView != null) {
    // The title is limited to one line no wider than the resource width and ends with an ellipsis
    // when cut.
    int maxWidth = getResources().getDimensionPixelSize(DimenRes.coverTitleMaxWidth);
    this.titleView.setEllipsize(TextUtils.TruncateAt.END);
    this.titleView.setSingleLine();
    this.titleView.setMaxWidth(maxWidth);
   }
   this.infoRelativeLayout = new RelativeLayout(context);
   // Copies this view's layout direction so the START and END rules below resolve the same way.
   this.infoRelativeLayout.setLayoutDirection(getLayoutDirection());
   LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
   this.infoRelativeLayout.setLayoutParams(relativeParams);
   this.titleLayout = new LinearLayout(context);
   this.titleLayout.setOrientation(LinearLayout.HORIZONTAL);
   RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
   titleParams.leftMargin = this.startMargin;
   // The title top margin comes from a resource, not from an attribute.
   this.titleTopMargin = context.getResources().getDimensionPixelSize(DimenRes.coverTitleTopMargin);
   titleParams.topMargin = this.titleTopMargin;
   titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
   if (AppEnvironment.isRtlLayout()) {
    titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
   } else {
    titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
   }
   // The title is added directly to this layout, between the cover container and the info row, not
   // to titleLayout.
   addView(this.titleView, titleParams);
   // Inline mode puts the price in titleLayout on the row's start side and the praise layout on
   // its end side, and swaps the two sides when the app layout is RTL.
   if (this.priceInline) {
    LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    priceParams.gravity = Gravity.CENTER_VERTICAL;
    priceParams.leftMargin = this.startMargin;
    this.titleLayout.addView(this.priceView, priceParams);
    RelativeLayout.LayoutParams titleLayParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    titleLayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    RelativeLayout.LayoutParams infoLayParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    infoLayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    if (AppEnvironment.isRtlLayout()) {
     titleLayParams.addRule(RelativeLayout.ALIGN_PARENT_END);
     infoLayParams.addRule(RelativeLayout.ALIGN_PARENT_START);
    } else {
     titleLayParams.addRule(RelativeLayout.ALIGN_PARENT_START);
     infoLayParams.addRule(RelativeLayout.ALIGN_PARENT_END);
    }
    this.infoRelativeLayout.addView(this.titleLayout, titleLayParams);
    this.infoRelativeLayout.addView(infoLayout, infoLayParams);
   }
   // Added in every showInfo case; without inline price it has no children until setmTitlePosition
   // inserts titleLayout.
   addView(this.infoRelativeLayout);
   // Below mode appends the price as the last child, under the info row.
   if (this.priceBelow) {
    RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    priceParams.leftMargin = this.startMargin;
    priceParams.addRule(RelativeLayout.CENTER_VERTICAL);
    if (AppEnvironment.isRtlLayout()) {
     priceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    } else {
     priceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    }
    addView(this.priceView, priceParams);
   }
  }
 }

 private void readAttributes(AttributeSet attrs) {
  // Zero means unset for sizes and colors, so an explicit 0 dimension or a fully transparent color
  // is replaced by the resource default; a titleTextColor of 0x00000000, for example, becomes
  // coverTextColor.
  TypedArray attributes = getContext().obtainStyledAttributes(attrs, AttrIds.themeCoverView);
  this.coverDrawable = attributes.getDrawable(AttrIds.themeCoverViewCover);
  this.overlayDrawable = attributes.getDrawable(AttrIds.themeCoverViewOverlay);
  this.title = attributes.getString(AttrIds.themeCoverViewTitle);
  this.titleTextSize = attributes.getDimension(AttrIds.themeCoverViewTitleTextSize, 0.0f);
  this.titleTextColor = attributes.getColor(AttrIds.themeCoverViewTitleTextColor, 0);
  if (this.titleTextSize == 0.0f) {
   this.titleTextSize = (float) getResources().getDimensionPixelSize(DimenRes.coverTextSize);
  }
  if (this.titleTextColor == 0) {
   this.titleTextColor = getResources().getColor(ColorRes.coverTextColor);
  }
  this.praiseNumber = attributes.getString(AttrIds.themeCoverViewPraiseNumber);
  this.praiseTextSize = attributes.getDimension(AttrIds.themeCoverViewPraiseTextSize, 0.0f);
  this.praiseTextColor = attributes.getColor(AttrIds.themeCoverViewPraiseTextColor, 0);
  this.cornerRadius = attributes.getDimensionPixelSize(AttrIds.themeCoverViewCornerRadius, 0);
  this.startMargin = attributes.getDimensionPixelSize(AttrIds.themeCoverViewStartMargin, 0);
  this.infoRightMargin = attributes.getDimensionPixelSize(AttrIds.themeCoverViewInfoRightMargin, 0);
  if (this.praiseTextSize == 0.0f) {
   this.praiseTextSize = (float) getResources().getDimensionPixelSize(DimenRes.praiseTextSize);
  }
  if (this.praiseTextColor == 0) {
   this.praiseTextColor = getResources().getColor(ColorRes.praiseTextColor);
  }
  // When the attribute is absent, the initial value true is kept.
  this.showInfo = attributes.getBoolean(AttrIds.themeCoverViewShowInfo, this.showInfo);
  this.priceInline = attributes.getBoolean(AttrIds.themeCoverViewPriceInline, false);
  this.priceBelow = attributes.getBoolean(AttrIds.themeCoverViewPriceBelow, false);
  // Price attributes are read only when a price mode is on; otherwise the size and color stay 0
  // and priceText stays null.
  if (this.priceInline || this.priceBelow) {
   this.priceTextSize = attributes.getDimension(AttrIds.themeCoverViewPriceTextSize, 0.0f);
   this.priceTextColor = attributes.getColor(AttrIds.themeCoverViewPriceTextColor, 0);
   if (this.priceTextSize == 0.0f) {
    // The price falls back to the same size and color resources as the title.
    this.priceTextSize = (float) getResources().getDimensionPixelSize(DimenRes.coverTextSize);
   }
   if (this.priceTextColor == 0) {
    this.priceTextColor = getResources().getColor(ColorRes.coverTextColor);
   }
   this.priceText = attributes.getString(AttrIds.themeCoverViewPriceText);
  }
  attributes.recycle();
 }

 /**
  * Returns the ShapeableImageView that shows the cover, so callers can load images into it
  * directly.
  */
 public ImageView getmCoverImageView() {
  return coverImageView;
 }

 /**
  * Wraps the bitmap with this context's resources so it scales for the screen density, and keeps
  * the drawable in coverDrawable as well as showing it.
  */
 public void setCoverBitmap(Bitmap bitmap) {
  this.coverDrawable = new BitmapDrawable(this.context.getResources(), bitmap);
  if (coverImageView != null) {
   coverImageView.setImageDrawable(this.coverDrawable);
  }
 }

 public void setCoverDrawable(Drawable coverDrawable) {
  this.coverDrawable = coverDrawable;
  if (coverImageView != null) {
   coverImageView.setImageDrawable(coverDrawable);
  }
 }

 /**
  * Passing the same params object back to setLayoutParams makes the container lay out again; the
  * width stays as last set.
  */
 public void setCoverHeight(int height) {
  this.coverLayoutParams.height = height;
  this.coverContainer.setLayoutParams(this.coverLayoutParams);
 }

 /**
  * 0 gives FIT_XY, 1 gives FIT_CENTER and 2 gives CENTER_CROP; any other value leaves the current
  * scale type in place.
  */
 public void setCoverViewMax(int type) {
  if (type != 0) {
   if (type == 1) {
    coverImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
   } else if (type == 2) {
    coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
   }
  } else {
   coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
  }
 }

 /**
  * Also centers the narrower container horizontally within this vertical layout.
  */
 public void setCoverWidth(int width) {
  this.coverLayoutParams.width = width;
  this.coverLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
  this.coverContainer.setLayoutParams(this.coverLayoutParams);
 }

 public void setDownloadInfoEnable(boolean visiable) {
  if (visiable) {
   this.downloadInfoView.setVisibility(View.VISIBLE);
  } else {
   this.downloadInfoView.setVisibility(View.GONE);
  }
 }

 public void setImageCentreCrop(boolean crop) {
  if (crop) {
   coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
  } else {
   coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
  }
 }

 /**
  * Needs showInfo to have been true at construction, since these three views exist only then; the
  * price view is left as it is.
  */
 public void setInfoVisibility(boolean visible) {
  int visibility;
  if (visible) {
   visibility = View.VISIBLE;
  } else {
   visibility = View.GONE;
  }
  this.titleView.setVisibility(visibility);
  this.praiseView.setVisibility(visibility);
  this.infoRelativeLayout.setVisibility(visibility);
 }

 public void setNewResource(boolean visiable) {
  if (this.newResourceView != null) {
   if (visiable) {
    this.newResourceView.setVisibility(View.VISIBLE);
   } else {
    this.newResourceView.setVisibility(View.GONE);
   }
  }
 }

 /**
  * Needs showInfo to have been true at construction, when praiseView was created.
  */
 public void setPraiseNumberVisable(boolean visible) {
  if (visible) {
   this.praiseView.setVisibility(View.VISIBLE);
  } else {
   this.praiseView.setVisibility(View.GONE);
  }
 }

 /**
  * Does nothing when neither price mode created the price view.
  */
 public void setPrice(CharSequence priceText) {
  if (this.priceView != null) {
   this.priceView.setText(priceText);
  }
 }

 @Override
 public void setTypeface(Typeface typeface) {
  if (this.titleView != null && this.titleView.getVisibility() == View.VISIBLE) {
   this.titleView.setTypeface(typeface);
  }
  if (this.priceView != null && this.priceView.getVisibility() == View.VISIBLE) {
   this.priceView.setTypeface(typeface);
  }
  if (this.praiseView != null && this.praiseView.getVisibility() == View.VISIBLE) {
   this.praiseView.setTypeface(typeface);
  }
 }

 /**
  * Needs showInfo to have been true at construction, when the info row was created.
  */
 public void setmInfoRelativeLayoutEnable(boolean visiable) {
  if (visiable) {
   this.infoRelativeLayout.setVisibility(View.VISIBLE);
  } else {
   this.infoRelativeLayout.setVisibility(View.GONE);
  }
 }

 /**
  * Color and size are reapplied from the fields; a null number clears the field but leaves the
  * previous text on screen.
  */
 public void setmPraiseNumber(String praiseNumber) {
  this.praiseNumber = praiseNumber;
  if (this.praiseView != null) {
   this.praiseView.setTextColor(this.praiseTextColor);
   this.praiseView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.praiseTextSize);
   if (this.praiseNumber != null) {
    this.praiseView.setText(this.praiseNumber);
   }
  }
 }

 /**
  * Unlike the other title setters, this one passes a null title to setText, which shows empty
  * text.
  */
 public void setmTitle(String mTitle) {
  this.title = mTitle;
  if (this.titleView != null) {
   this.titleView.setTextColor(this.titleTextColor);
   this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.titleTextSize);
   this.titleView.setText(this.title);
  }
 }

 /**
  * 0 aligns titleLayout left, 1 centers it and 2 aligns it right, while other values only center
  * it vertically. Removing it first lets the same child be re-added with new params, and the
  * re-add also works when titleLayout was not yet in the row.
  */
 public void setmTitlePosition(int postion) {
  this.infoRelativeLayout.removeView(this.titleLayout);
  RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  if (postion == 0) {
   layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
  } else if (postion == 1) {
   layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
  } else if (postion == 2) {
   layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
  }
  layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
  this.infoRelativeLayout.addView(this.titleLayout, layoutParams);
 }

 /**
  * Reapplies the stored size and, when it is set, the current title along with the new color.
  */
 public void setmTitleTextColor(int titleTextColor) {
  this.titleTextColor = titleTextColor;
  if (this.titleView != null) {
   this.titleView.setTextColor(titleTextColor);
   this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.titleTextSize);
   if (this.title != null) {
    this.titleView.setText(this.title);
   }
  }
 }

 /**
  * Stores the size in pixels, which the title view reads back through COMPLEX_UNIT_PX.
  */
 public void setmTitleTextSize(float titleTextSize) {
  this.titleTextSize = titleTextSize;
  if (this.titleView != null) {
   this.titleView.setTextColor(this.titleTextColor);
   this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.titleTextSize);
   if (this.title != null) {
    this.titleView.setText(this.title);
   }
  }
 }

 /**
  * Needs showInfo to have been true at construction, when titleView was created.
  */
 public void setmTitleViewVisable(boolean visiable) {
  if (visiable) {
   this.titleView.setVisibility(View.VISIBLE);
  } else {
   this.titleView.setVisibility(View.GONE);
  }
 }
}
