/*
 * Binds topic entries into a horizontal strip of cover images. A click first reports the banner
 * click, then checks the network. Only when connected does it open the topic detail screen with
 * the topic's name, cover path and id. topicType, set through setTopicType and 0 by default,
 * selects both the report and the screen. Wallpaper topics opened from an Activity are started for
 * a result and carry over that activity's comeFrom extra.
 */
package app.weekly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsReporter;
import image.ImageLoader;
import app.recycler2.ToastUtils;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.state.ReaderSettings;
import app.util.AppEnvironment;

import com.transsion.theme.common.ThemeCoverView;
import com.transsion.theme.theme.view.ThemeTopicDetailActivity;
import com.transsion.theme.wallpaper.view.WallpaperTopicDetailActivity;

/**
 * Horizontal topic banner. Each topic's getCoverImgPath is the cover image and the detail URL,
 * getTopicName is the title, and getTopicId is the topic id. A topicType of 0 opens theme topics
 * and any other value opens wallpaper topics.
 */
public class TopicAdapter extends BaseListAdapter {
    private int itemSpacing;
    private int topicType;

    public TopicAdapter(Context context, ImageLoader imageLoader) {
        super(context, imageLoader);
        // Gap placed before every item except the first, read from the topicSpacing dimension.
        this.itemSpacing = getDimenPixelSize(DimenRes.topicSpacing);
    }

    static int getTopicType(TopicAdapter adapter) {
        return adapter.topicType;
    }

    @Override
    protected int countItems() {
        return this.items.size();
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        TopicViewHolder topicHolder = (TopicViewHolder) holder;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // The first item gets no left gap. With itemSpacing 12, position 0 gets 0 and position 3
        // gets 12. Setting 0 explicitly clears a gap left on a recycled holder.
        params.leftMargin = position == 0 ? 0 : this.itemSpacing;
        holder.itemView.setLayoutParams(params);
        this.imageLoader.load(getTopic(position).getCoverImgPath(), topicHolder.coverView.getmCoverImageView());
    }

    @Override
    protected RecyclerView.ViewHolder createItem(ViewGroup parent, int viewType) {
        return new TopicViewHolder(LayoutInflater.from(this.context).inflate(LayoutRes.topicItem, parent, false));
    }

    public ReaderSettings getTopic(int position) {
        return (ReaderSettings) this.items.get(position);
    }

    public void clearTopics() {
        this.items.clear();
    }

    /**
     * Read on each click, so it can change after items are bound.
     */
    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    private class TopicViewHolder extends RecyclerView.ViewHolder {
        public ThemeCoverView coverView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            this.coverView = (ThemeCoverView) itemView.findViewById(IdRes.topicCoverView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TopicAdapter.getTopicType(TopicAdapter.this) == 0) {
                        // Only types 0 and 1 are reported. Other values skip reporting but still
                        // open the wallpaper screen.
                        AnalyticsReporter.instance.logThemeBannerClick(TopicAdapter.this.getTopic(TopicViewHolder.this.getLayoutPosition()).getBannerId(), TopicAdapter.this.getTopic(TopicViewHolder.this.getLayoutPosition()).getTopicId());
                    } else if (TopicAdapter.getTopicType(TopicAdapter.this) == 1) {
                        AnalyticsReporter.instance.logWallpaperBannerClick(TopicAdapter.this.getTopic(TopicViewHolder.this.getLayoutPosition()).getBannerId(), TopicAdapter.this.getTopic(TopicViewHolder.this.getLayoutPosition()).getTopicId());
                    }
                    // The click is reported before this check, so offline taps are still counted
                    // but open nothing.
                    if (!AppEnvironment.isNetworkConnected(TopicAdapter.this.context)) {
                        ToastUtils.showToastDuration(StringRes.noNetwork);
                        return;
                    }
                    int position = TopicViewHolder.this.getLayoutPosition();
                    ReaderSettings topic = TopicAdapter.this.getTopic(position);
                    String title = topic.getTopicName();
                    String url = topic.getCoverImgPath();
                    int topicId = topic.getTopicId();
                    Intent intent = new Intent(TopicAdapter.this.context, TopicAdapter.getTopicType(TopicAdapter.this) == 0 ? ThemeTopicDetailActivity.class : WallpaperTopicDetailActivity.class);
                    intent.putExtra("topicName", title);
                    intent.putExtra("topicUrl", url);
                    intent.putExtra("topicId", topicId);
                    // Theme topics start normally. Wallpaper topics start for a result only when
                    // the context is an Activity; otherwise they also start normally.
                    if (TopicAdapter.getTopicType(TopicAdapter.this) == 0) {
                        TopicAdapter.this.context.startActivity(intent);
                    } else if (TopicAdapter.this.context instanceof Activity) {
                        Activity activity = (Activity) TopicAdapter.this.context;
                        Intent originalIntent = activity.getIntent();
                        String comeFrom = originalIntent.getStringExtra("comeFrom");
                        // comeFrom is forwarded only when the hosting activity's intent has a
                        // non-empty value.
                        if (!TextUtils.isEmpty(comeFrom)) {
                            intent.putExtra("comeFrom", comeFrom);
                        }
                        // The result returns to this activity's onActivityResult under request
                        // code 1012.
                        activity.startActivityForResult(intent, 1012);
                    } else {
                        TopicAdapter.this.context.startActivity(intent);
                    }
                }
            });
        }
    }
}
