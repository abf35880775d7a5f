/*
 * Feeds a RecyclerView with WeeklyListBean entries and uses two row layouts, chosen by the entry's
 * isNew flag. A flag of 1 gives a single card for a topic or one resource; any other value gives a
 * layout with a theme card and a wallpaper card. Binding fills text and images and sets click
 * listeners; a view's tag holds the last image URL requested, so an unchanged URL is not reloaded.
 * Clicks open detail screens: themes go online when the network is connected and otherwise try a
 * cached file. Wallpapers are posted as a sticky EventBus event before the detail screen starts,
 * while wallpaper topics travel as Gson JSON in an intent extra. The host must call setPaused,
 * because a paused adapter ignores wallpaper detail clicks.
 */
package app.weekly;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsReporter;
import app.apps.ThemeUtils;
import image.ImageLoader;
import app.recycler2.BaseThemeAdapter;
import app.recycler2.ToastUtils;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.util.DebugConfig;
import app.util.AppEnvironment;

import com.google.gson.Gson;
import com.transsion.theme.net.WeeklyListBean;
import com.transsion.theme.net.bean.ResourceInfo;
import com.transsion.theme.net.bean.TopicInfo;
import com.transsion.theme.theme.view.LocalNormalDetailActivity;
import com.transsion.theme.theme.view.ThemeOnlineDetailActivity;
import com.transsion.theme.theme.view.ThemeTopicDetailActivity;
import com.transsion.theme.wallpaper.detail.WallpaperDetailsActivity;
import com.transsion.theme.wallpaper.detail.WallpaperScrollDetailActivity;
import com.transsion.theme.wallpaper.model.MessageEvent;
import com.transsion.theme.wallpaper.model.WallpaperBean;
import com.transsion.theme.wallpaper.model.WallpaperModel;
import com.transsion.theme.wallpaper.view.WallpaperTopicDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class WeeklyInfoAdapter extends BaseThemeAdapter implements View.OnClickListener{

    private final static String TAG = "WeeklyInfoAdapter";

    /**
     * Loads cover images into card image views, some of them with a callback that returns the
     * bitmap.
     */
    private ImageLoader imageLoader;
    private Activity activity;

    /**
     * All widths below are pixel sizes worked out once in the constructor from screenWidth and
     * dimension resources. They do not follow later size changes.
     */
    private int padding;
    private int itemWidth, halfWidth, spanWidth;
    private int contentWidth;

    /**
     * Set by the host through setPaused. While it is true, openWallpaperDetail returns without
     * doing anything.
     */
    private boolean paused;

    /**
     * The caller's list is stored as it is, not copied, so the caller's later changes show once
     * the adapter is notified. The initializers of items, gson and eventMessage further down run
     * right after super(activity) and before this body, so the null initializer cannot overwrite
     * the list passed in.
     */
    public WeeklyInfoAdapter(Activity activity, List items, ImageLoader imageLoader) {
        super(activity);
        this.imageLoader = imageLoader;
        this.items = items;
        this.activity = activity;

        padding = getDimenPixelSize(DimenRes.weeklyPadding);
        // Content width is the screen width minus padding and card inset on both sides. Example:
        // screenWidth 1080, padding 16 and inset 8 give 1080 - 32 - 16 = 1032.
        contentWidth = screenWidth - padding * 2 - getDimenPixelSize(DimenRes.weeklyCardInset) * 2;

        int multi_padding = getDimenPixelSize(DimenRes.weeklyMultiPadding);
        // Two columns split the content around one gap, using integer division. Example: (1032 -
        // 12) / 2 = 510.
        halfWidth = (contentWidth - getDimenPixelSize(DimenRes.weeklyHalfGap)) / 2;
        // Three columns with two gaps between them. Example: (1032 - 20) / 3 = 1012 / 3 = 337
        // after truncation; spanWidth is then 337 * 2 + 10 = 684, two columns plus the gap between
        // them.
        itemWidth = (contentWidth - multi_padding * 2) / 3;
        spanWidth = itemWidth * 2 + multi_padding;
    }

    /**
     * Opens a theme by id. When online, only resourceId is passed and the detail screen loads the
     * rest. When offline, a locally cached theme file looked up by name and id is opened instead.
     */
    private void openThemeDetail(int themeId, String themeName) {
        if (AppEnvironment.isNetworkConnected(activity)) {
            Intent intent = new Intent(activity, ThemeOnlineDetailActivity.class);
            intent.putExtra("resourceId", themeId);
            activity.startActivity(intent);
        } else {
            boolean exist = ThemeUtils.isXthCachedForId(themeName, themeId);
            if (exist) {
                String themePaths = ThemeUtils.findThemeFilePath(themeName, themeId);
                // A cached theme whose file path cannot be found does nothing: there is no screen
                // and no toast.
                if (themePaths != null) {
                    Intent intent = new Intent(activity, LocalNormalDetailActivity.class);
                    intent.putExtra("normalThemePath", themePaths);
                    intent.putExtra("ThemeName", themeName);
                    intent.putExtra("resourceId", themeId);
                    activity.startActivity(intent);
                }
            } else {
                // Offline with no cached copy, the only feedback is a toast.
                ToastUtils.showToastDuration(StringRes.resourceUnavailable);
            }
        }
    }

    /**
     * Builds a one-item wallpaper list for the wallpaper detail screens. A paused adapter or a
     * null resource does nothing.
     */
    private void openWallpaperDetail(ResourceInfo resourceInfo) {
        if(DebugConfig.debugEnabled) {
            Log.d(TAG, "isPaused()=" + isPaused());
        }

        if (!isPaused() && resourceInfo != null) {
            boolean wallpaperCached = ThemeUtils.isWallpaperCached(resourceInfo.getId());
            boolean netConn = AppEnvironment.isNetworkConnected(activity);
            // Offline path: the wallpaper can be shown only from its cached file. The event is
            // marked local and carries the file path in place of URLs.
            if (!netConn) {
                if (wallpaperCached) {
                    ArrayList<WallpaperBean> listData = new ArrayList<>();
                    WallpaperBean localWpData = new WallpaperBean();
                    String wpFilePath = ThemeUtils.getWallpaperFilePath(resourceInfo.getId());
                    localWpData.setPath(wpFilePath);
                    localWpData.setId(resourceInfo.getId());
                    listData.add(localWpData);
                    // eventMessage is a single instance reused by every click, so each call
                    // overwrites the list, position and flags set by the previous one.
                    eventMessage.setList(listData);
                    eventMessage.setPosition(0);
                    eventMessage.setLocalWp(true);
                    eventMessage.setComeFrom(activity.getIntent().getStringExtra("comeFrom"));
                    Intent intent = new Intent(activity, WallpaperScrollDetailActivity.class);
                    // The sticky post comes before the activity starts, so the detail screen can
                    // pick up the event once it registers. The result comes back to the host
                    // activity under request code 1012.
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(eventMessage);
                    activity.startActivityForResult(intent, 1012);
                } else {
                    ToastUtils.showToastDuration(StringRes.resourceUnavailable);
                }
            } else {
                // Online path: the item carries remote image and thumbnail URLs, the author and,
                // when present, a tag and a type.
                ArrayList<WallpaperBean> listData = new ArrayList<>();
                WallpaperBean wallpaperData = new WallpaperBean();
                wallpaperData.setId(resourceInfo.getId());
                wallpaperData.setWpUrl(resourceInfo.getCoverImgPath());
                wallpaperData.setThumbnailUrl(resourceInfo.getThumbnailPath());
                wallpaperData.setAuthor(resourceInfo.getAuthor());

                String wallpaperTag = "";
                // Only the first tag is used. A null or empty tag list leaves the tag unset.
                List<String>  tagList = resourceInfo.getTag();
                if(tagList != null && !tagList.isEmpty()) {
                    wallpaperTag = tagList.get(0);
                }
                if (!TextUtils.isEmpty(wallpaperTag)) {
                    wallpaperData.setTag(wallpaperTag);
                }

                if(!TextUtils.isEmpty(resourceInfo.getModuleCode())) {
                    wallpaperData.setType(resourceInfo.getModuleCode());
                }
                listData.add(wallpaperData);

                String comeFrom = activity.getIntent().getStringExtra("comeFrom");
                eventMessage.setList(listData);
                eventMessage.setPosition(0);
                eventMessage.setLocalWp(false);
                if (!TextUtils.isEmpty(comeFrom)) {
                    eventMessage.setComeFrom(comeFrom);
                }
                // A non-empty comeFrom extra on the host's intent selects the scroll detail
                // screen; without it the standard details screen opens.
                boolean isFromDiy = !TextUtils.isEmpty(comeFrom);
                Intent intent = new Intent(activity, isFromDiy ? WallpaperScrollDetailActivity.class
                        : WallpaperDetailsActivity.class);
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(eventMessage);
                activity.startActivityForResult(intent, 1012);
            }
        }
    }

    /**
     * Opens the wallpaper topic screen for an older-layout entry. The five wp1 to wp5 wallpapers
     * are serialized to JSON, and the title comes from a string resource. The first wallpaper's
     * cover is used as the topic image.
     */
    private void openWallpaperTopic(WeeklyListBean resource) {
        ArrayList<WallpaperModel> listDatas = buildWallpaperList(resource);
        // gson starts out non-null from its field initializer, so this check only matters if it is
        // cleared later.
        if(gson == null) {
            gson = new Gson();
        }

        String wpListJson = gson.toJson(listDatas);
        Intent intent = new Intent(context, WallpaperTopicDetailActivity.class);
        intent.putExtra("wallpaperListData", wpListJson);
        intent.putExtra("topicName", activity.getString(StringRes.wallpaperTitle));
        intent.putExtra("topicUrl", resource.getWp1CvPath());
        activity.startActivity(intent);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public List items = null;
    private Gson gson = new Gson();
    private MessageEvent eventMessage = new MessageEvent();

    /**
     * Returns 1 only for a non-null entry whose isNew is 1. A null entry or any other value gives
     * 0, the older theme and wallpaper layout.
     */
    @Override
    public int getItemViewType(int position) {
        WeeklyListBean item = (WeeklyListBean) items.get(position);
        if(item != null && item.isNew == 1) {
            return 1;
        } else {
            return 0;
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        WeeklyListBean item = (WeeklyListBean) items.get(position);
        // This test must mirror getItemViewType. Otherwise the holder created for a position would
        // be cast to the wrong class here and throw.
        if(item != null && item.isNew == 1) {
            ((ResourceViewHolder)holder).bind(position);
        } else {
            ((ThemeViewHolder)holder).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The view type from getItemViewType picks both the layout and the holder class; any value
        // other than 1 falls back to the theme layout.
        if(viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.weeklyResourceItem, parent, false);
            return new ResourceViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.weeklyThemeItem, parent, false);
            return new ThemeViewHolder(view);
        }
    }

    /**
     * Row for older entries: a theme card tinted from its cover image, plus a wallpaper card that
     * opens a wallpaper topic built from five wallpapers.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        WeeklyListBean item = null;
        private ImageView coverImage;
        private TextView descText,nameText, wallpaperLabel, nameLabel;
        private ImageView wallpaperImage;

        private CardView themeCard, wallpaperCard;

        public ThemeViewHolder(View view) {
            super(view);
            themeCard = (CardView) view.findViewById(IdRes.themeCard);
            wallpaperCard = (CardView) view.findViewById(IdRes.wallpaperCard);

            coverImage = (ImageView) view.findViewById(IdRes.themeCover);
            nameLabel = (TextView) view.findViewById(IdRes.themeNameLabel);
            nameText = (TextView) view.findViewById(IdRes.themeName);
            descText = (TextView) view.findViewById(IdRes.themeDescription);

            wallpaperImage = (ImageView) view.findViewById(IdRes.wallpaperImage);
            wallpaperLabel = (TextView) view.findViewById(IdRes.wallpaperLabel);
        }

        /**
         * Callback for the cover load. A null bitmap leaves the card colour unchanged.
         */
        private void applyCover(final Bitmap cover) {
            if(cover == null)
                return;

            // Only the card background changes. The text views are handed over but not restyled.
            applyPaletteColor(cover, themeCard, nameLabel, nameText, descText);
        }

        private void onThemeCardClick(WeeklyListBean item, View view) {
            Log.d(TAG, "click on old theme card: tmId=" + item.getTmId() + ", tmNm=" + item.getTmNm());
            openThemeDetail(item.getTmId(), item.getTmNm());
        }

        private void onWallpaperCardClick(WeeklyListBean item, View view) {
            Log.d(TAG, "click on old wallpaper card: wpId=" + item.getWp1Id() + ", tmNm=" + item.getWp1Author());
            openWallpaperTopic(item);
        }

        public void bind(int position) {
            WeeklyListBean item = (WeeklyListBean) items.get(position);
            this.item = item;
            // Clearing both listeners stops a recycled row from still opening the entry it showed
            // before.
            if (item == null) {
                themeCard.setOnClickListener(null);
                wallpaperCard.setOnClickListener(null);
                return;
            }

            String coverUrl = item.getCvPath();
            Log.d(TAG, "position: " + position + " themeId: " + item.getTmId());

            // A theme id of 0 marks an entry without a theme, and its theme card is hidden.
            if(item.getTmId() == 0) {
                themeCard.setVisibility(View.GONE);
            } else {
                themeCard.setVisibility(View.VISIBLE);
            }

            // The tag records the last URL requested for this view, so rebinding the same entry
            // does not restart the load or the palette work.
            if(!TextUtils.isEmpty(coverUrl) && !coverUrl.equals(coverImage.getTag())) {
                imageLoader.loadImageWithCallback(item.getCvPath(), coverImage,
                        cover -> applyCover(cover));
                coverImage.setTag(coverUrl);
            }

            if(TextUtils.isEmpty(item.getTmNm())) {
                nameText.setVisibility(View.GONE);
            } else {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(item.getTmNm());
            }


            if(TextUtils.isEmpty(item.getTmDstn())) {
                descText.setVisibility(View.GONE);
            } else {
                descText.setVisibility(View.VISIBLE);
                descText.setText(item.getTmDstn());
            }


            String wp1CvPath = item.getWp1CvPath();
            if(!TextUtils.isEmpty(wp1CvPath) && !wp1CvPath.equals(wallpaperImage.getTag())) {
                imageLoader.load(item.getWp1CvPath(), wallpaperImage);
                wallpaperImage.setTag(wp1CvPath);
            }

            // Each lambda captures the item of this bind, so a click acts on the entry shown when
            // the listener was set.
            themeCard.setOnClickListener(v -> onThemeCardClick(item, v));

            wallpaperCard.setOnClickListener(v -> onWallpaperCardClick(item, v));
        }

        public WeeklyListBean getItem() {
            return item;
        }
    }

    /**
     * Row for new entries: one card describing either a topic or a single resource, each a theme
     * or a wallpaper.
     */
    public class ResourceViewHolder extends RecyclerView.ViewHolder {
        /**
         * resourceType is "topic", "resource" or "". resourceSubType is "theme", "wallpaper" or
         * "". Both are worked out in bind and read by the card's click listener when a tap
         * happens.
         */
        String resourceType = "";
        String resourceSubType = ""; // type of final resources("theme/wallpaper"), sub type of topic("theme/wallpaper")
        WeeklyListBean item = null;
        private ImageView imageView;
        private TextView descriptionView,titleView,typeLabel;
        private CardView cardView;

        public ResourceViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(IdRes.resourceCard);

            imageView = (ImageView) view.findViewById(IdRes.resourceImage);
            typeLabel = (TextView) view.findViewById(IdRes.resourceTypeLabel);
            titleView = (TextView) view.findViewById(IdRes.resourceTitle);
            descriptionView = (TextView) view.findViewById(IdRes.resourceDescription);
        }

        public void bind(int position) {
            WeeklyListBean resource = (WeeklyListBean) items.get(position);
            this.item = resource;
            // Both are reset on every bind so a recycled holder does not keep the previous row's
            // classification.
            resourceType = "";
            resourceSubType = "";
            TopicInfo topic;
            ResourceInfo resourceInfo;

            String moduleCode;
            final WeeklyListBean current = resource;
            if(resource != null) {
                if("topic".equals(resource.type)) {
                    topic = resource.topic;
                    // A topic with no module code leaves both types empty. The type label is then
                    // hidden and clicks only log.
                    if(topic == null || topic.getModuleCode() == null) {
                        Log.e(TAG, "topic is null or moduleCode is null!");
                    } else {
                        resourceType = "topic";
                        moduleCode = resource.topic.getModuleCode();
                        // Only "wallpaper" maps to a wallpaper; any other module code, including
                        // "theme", is treated as a theme.
                        switch (moduleCode) {
                            case "wallpaper":
                                resourceSubType = "wallpaper";
                                break;
                            default:
                                resourceSubType = "theme";
                        }
                    }
                } else if("resource".equals(resource.type)) {
                    resourceInfo = resource.resource;
                    if(resourceInfo == null || resourceInfo.getModuleCode() == null) {
                        Log.e(TAG, "resource is null or moduleCode is null!");
                    } else {
                        resourceType = "resource";
                        moduleCode = resource.resource.getModuleCode();
                        switch (moduleCode) {
                            case "wallpaper":
                                resourceSubType = "wallpaper";
                                break;
                            default:
                                resourceSubType = "theme";
                        }
                    }
                } else {
                    resourceType = "";
                    Log.e(TAG, "unKnown resource model! position: " + position);
                }
            }

            String coverUrl = resource.getCvPath();
            if(!TextUtils.isEmpty(coverUrl) && !coverUrl.equals(imageView.getTag())) {
                imageLoader.load(resource.getCvPath(), imageView);
                imageView.setTag(coverUrl);
            }

            // An empty subtype, meaning unknown or invalid data, hides the label instead of
            // showing stale text from a recycled row.
            switch (resourceSubType) {
                case "wallpaper":
                    typeLabel.setVisibility(View.VISIBLE);
                    typeLabel.setText(StringRes.wallpaperTitle);
                    break;
                case "theme":
                    typeLabel.setVisibility(View.VISIBLE);
                    typeLabel.setText(StringRes.themeTitle);
                    break;
                default:
                    typeLabel.setVisibility(View.GONE);
                    Log.e(TAG, "unKnown support resource type: " + resourceSubType);
                    break;
            }

            if(!TextUtils.isEmpty(resource.title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(resource.title);
            } else {
                titleView.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(resource.description)) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(resource.description);
            } else {
                descriptionView.setVisibility(View.GONE);
            }

            // A fresh listener is set on each bind. It reads the holder's current type fields and
            // the entry captured as current.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (resourceType) {
                        case "topic": {
                            // A topic is opened only when it has a non-null name and a non-zero
                            // id. Otherwise the click only logs.
                            if (current != null && current.topic != null && current.topic.getName() != null
                            && current.topic.getId() != 0) {
                                // The click is logged to analytics before navigation. A topic
                                // click passes the topic id and null for the resource id.
                                AnalyticsReporter.instance.logWeeklyCardClick(current.id, current.type,
                                        current.topic.getModuleCode(), current.topic.getId(), null);
                                Intent intent;
                                switch (resourceSubType) {
                                    case "theme": {
                                        Log.d(TAG, "click on theme topic: name=" + current.topic.getName()
                                                + ", id=" + current.topic.getId());
                                        intent = new Intent(activity, ThemeTopicDetailActivity.class);
                                    }
                                    break;
                                    case "wallpaper": {
                                        Log.d(TAG, "click on wallpaper topic: name=" + current.topic.getName()
                                                + ", id=" + current.topic.getId());
                                        intent = new Intent(activity, WallpaperTopicDetailActivity.class);
                                    }
                                    break;
                                    default:
                                        Log.e(TAG, "click on unknow topic res type: " + resourceSubType);
                                        return;
                                }
                                // Both topic screens receive the same four extras.
                                intent.putExtra("topicName", current.topic.getName());
                                intent.putExtra("topicUrl", current.topic.getCoverImgPath());
                                intent.putExtra("topicId", current.topic.getId());
                                intent.putExtra("moduleCode", current.topic.getModuleCode());
                                activity.startActivity(intent);
                            } else {
                                Log.d(TAG, "click on topic: invalid topic data!");
                            }
                        }
                        break;
                        case "resource": {
                            if (current != null && current.resource != null && current.resource.getName() != null
                            && current.resource.getId() != 0) {
                                // A resource click passes null for the topic id and the resource
                                // id in its place.
                                AnalyticsReporter.instance.logWeeklyCardClick(current.id, current.type,
                                        current.resource.getModuleCode(), null, current.resource.getId());
                                switch (resourceSubType) {
                                    case "theme": {
                                        Log.d(TAG, "click on theme res: name=" + current.resource.getName()
                                                + ", id=" + current.resource.getId());
                                        // Takes the same online or cached route as a click on an
                                        // older theme card.
                                        openThemeDetail(current.resource.getId(), current.resource.getName());
                                    }
                                    break;
                                    case "wallpaper": {
                                        Log.d(TAG, "click on wallpaper res: name=" + current.description
                                                + ", id=" + current.resource.getId());
                                        // The wallpaper opens only if the adapter is not paused.
                                        openWallpaperDetail(current.resource);
                                    }
                                    break;
                                    default: {
                                        Log.e(TAG, "click on unknow res type: " + resourceSubType);
                                    }
                                }
                            } else {
                                Log.d(TAG, "click on theme resource: invalid resource data!");
                            }
                        }
                        break;
                        default:
                            Log.e(TAG, "click unKnow res model: " + resourceType);
                    }
                }
            });
        }

        public WeeklyListBean getItem() {
            return item;
        }
    }

    /**
     * Works out the colour palette asynchronously and sets the card background to the dominant
     * colour when the listener runs, or to white if none is found. The text views passed in are
     * not changed.
     */
    private void applyPaletteColor(final Bitmap bitmap, final CardView cardView, TextView titleView, TextView descriptionView, TextView typeLabel) {
        androidx.palette.graphics.Palette.from(bitmap).generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(androidx.palette.graphics.Palette palette) {
                int themeDefaultColor = Color.WHITE;
                int defaultColor = palette.getDominantColor(themeDefaultColor);
                cardView.setCardBackgroundColor(palette.getDominantColor(Color.WHITE));
            }
        });
    }

    /**
     * Always returns exactly five WallpaperModel entries in wp1 to wp5 order, even when some of
     * their fields are empty. The sort is set only when the matching type string is non-empty.
     */
    private ArrayList buildWallpaperList(WeeklyListBean wallpaperData) {
        ArrayList<WallpaperModel> listDatas = new ArrayList<>();
        WallpaperModel wallpaperBean = new WallpaperModel();
        wallpaperBean.setWallpaperId(wallpaperData.getWp1Id());
        wallpaperBean.setWallpaperUrl(wallpaperData.getWp1CvPath());
        wallpaperBean.setWpThumbnailUrl(wallpaperData.getWp1TbPath());
        wallpaperBean.setWallpaperMd5(wallpaperData.getWp1Md5());
        wallpaperBean.setAuthor(wallpaperData.getWp1Author());
        wallpaperBean.setWallpaperTag(wallpaperData.getWp1Tag());
        if(!TextUtils.isEmpty(wallpaperData.getWp1Type())) {
            wallpaperBean.setWallpaperSort(wallpaperData.getWp1Type());
        }
        listDatas.add(wallpaperBean);

        WallpaperModel wallpaperBean2 = new WallpaperModel();
        wallpaperBean2.setWallpaperId(wallpaperData.getWp2Id());
        wallpaperBean2.setWallpaperUrl(wallpaperData.getWp2CvPath());
        wallpaperBean2.setWpThumbnailUrl(wallpaperData.getWp2TbPath());
        wallpaperBean2.setWallpaperMd5(wallpaperData.getWp2Md5());
        wallpaperBean2.setAuthor(wallpaperData.getWp2Author());
        wallpaperBean2.setWallpaperTag(wallpaperData.getWp2Tag());
        if(!TextUtils.isEmpty(wallpaperData.getWp2Type())) {
            wallpaperBean2.setWallpaperSort(wallpaperData.getWp2Type());
        }
        listDatas.add(wallpaperBean2);

        WallpaperModel wallpaperBean3 = new WallpaperModel();
        wallpaperBean3.setWallpaperId(wallpaperData.getWp3Id());
        wallpaperBean3.setWallpaperUrl(wallpaperData.getWp3CvPath());
        wallpaperBean3.setWpThumbnailUrl(wallpaperData.getWp3TbPath());
        wallpaperBean3.setWallpaperMd5(wallpaperData.getWp3Md5());
        wallpaperBean3.setAuthor(wallpaperData.getWp3Author());
        wallpaperBean3.setWallpaperTag(wallpaperData.getWp3Tag());
        if(!TextUtils.isEmpty(wallpaperData.getWp3Type())) {
            wallpaperBean3.setWallpaperSort(wallpaperData.getWp3Type());
        }
        listDatas.add(wallpaperBean3);

        WallpaperModel wallpaperBean4 = new WallpaperModel();
        wallpaperBean4.setWallpaperId(wallpaperData.getWp4Id());
        wallpaperBean4.setWallpaperUrl(wallpaperData.getWp4CvPath());
        wallpaperBean4.setWpThumbnailUrl(wallpaperData.getWp4TbPath());
        wallpaperBean4.setWallpaperMd5(wallpaperData.getWp4Md5());
        wallpaperBean4.setAuthor(wallpaperData.getWp4Author());
        wallpaperBean4.setWallpaperTag(wallpaperData.getWp4Tag());
        if(!TextUtils.isEmpty(wallpaperData.getWp4Type())) {
            wallpaperBean4.setWallpaperSort(wallpaperData.getWp4Type());
        }
        listDatas.add(wallpaperBean4);

        WallpaperModel wallpaperBean5 = new WallpaperModel();
        wallpaperBean5.setWallpaperId(wallpaperData.getWp5Id());
        wallpaperBean5.setWallpaperUrl(wallpaperData.getWp5CvPath());
        wallpaperBean5.setWpThumbnailUrl(wallpaperData.getWp5TbPath());
        wallpaperBean5.setWallpaperMd5(wallpaperData.getWp5Md5());
        wallpaperBean5.setAuthor(wallpaperData.getWp5Author());
        wallpaperBean5.setWallpaperTag(wallpaperData.getWp5Tag());
        if(!TextUtils.isEmpty(wallpaperData.getWp5Type())) {
            wallpaperBean5.setWallpaperSort(wallpaperData.getWp5Type());
        }
        listDatas.add(wallpaperBean5);
        return listDatas;
    }
}
