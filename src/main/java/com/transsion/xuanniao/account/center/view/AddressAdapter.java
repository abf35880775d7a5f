/*
 * Binds a list of AddressesListRes.Address entries to RecyclerView rows that show the name with
 * tags, the phone and a one-line address. Each bind gives the row's edit button an
 * AddressClickListener, which reads back the position stored in the button's tag. The row itself
 * gets an AddressLongClickListener that holds the address. Both listeners act only once listener
 * has been set, and both reach the owning activity by casting listener to
 * MyAddressActivity.ItemClickHandler.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Context;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.ArrayList;

import util.AccountIdValidator;
import res.ColorRes;
import res.DrawableRes;
import app.common.res.IdRes;
import app.common.res.LayoutRes;
import app.common.res.StringRes;
import tech.palm.lib.widget.TagTextView;

public class AddressAdapter extends RecyclerView.Adapter {

    public BidiFormatter bidiFormatter;

    public Context context;

    public int itemWidth;

    /**
     * Raw list of Address objects; every element is cast to AddressesListRes.Address on bind and
     * on click, and a null list counts as empty.
     */
    public ArrayList addresses;

    /**
     * Stays null until the owner sets it; while it is null, clicks and long clicks do nothing.
     */
    public AddressItemListener listener;

    public AddressAdapter(Context context, ArrayList addresses) {
        this.context = context;
        this.addresses = addresses;
        itemWidth = context.getResources().getDisplayMetrics().widthPixels;
        int itemHeight = context.getResources().getDisplayMetrics().heightPixels / 38;
        // itemWidth ends as the screen width in pixels divided by 25 with integer division, so
        // 1080 gives 43.
        itemWidth /= 25;
        bidiFormatter = BidiFormatter.getInstance();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when entries before it are added or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        if (addresses != null) {
            return addresses.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AddressViewHolder holder = (AddressViewHolder) viewHolder;
        AddressesListRes.Address address = (AddressesListRes.Address) addresses.get(position);
        holder.nameTagView.setText(address.userName);
        // tagCount counts one tag for the default flag and one for a non-empty label, giving 0, 1
        // or 2.
        String labelTag = null;
        String defaultTag;
        int tagCount;
        if (address.defaultFlag) {
            defaultTag = context.getString(StringRes.defaultAddress);
            tagCount = 1;
        } else {
            tagCount = 0;
            defaultTag = null;
        }
        if (!TextUtils.isEmpty(address.label)) {
            labelTag = address.label;
            tagCount++;
        }
        // Tag style is applied on every bind, before any tags are placed.
        holder.nameTagView.setTagsIndex(TagTextView.TAGS_INDEX);
        holder.nameTagView.setTagTextSize(10);
        holder.nameTagView.setTagTextColor(ContextCompat.getColor(holder.nameTagView.getContext(), ColorRes.tagText));
        holder.nameTagView.setTagsBackgroundStyle(DrawableRes.tagBackground);
        // With no tags, neither tag call runs and the name keeps only the plain text set above.
        // Two tags are shown label first, then default, each padded with two spaces on both sides.
        if (tagCount != 1) {
            if (tagCount == 2) {
                ArrayList<String> tags = new ArrayList<>();
                tags.add("  " + labelTag + "  ");
                tags.add("  " + defaultTag + "  ");
                holder.nameTagView.setTagsAndText(tags, address.userName);
            }
        } else {
            // 只有一个标签时优先显示默认地址标签
            String tag = TextUtils.isEmpty(defaultTag) ? labelTag : defaultTag;
            // A non-default address labelled "Home" gets the single tag "  Home  ", while a
            // default one labelled "Home" has tagCount 2 and takes the two-tag branch.
            holder.nameTagView.setTagAndText("  " + tag + "  ", address.userName);
        }
        // The formatted number is wrapped as left-to-right text, so its digits and signs keep
        // their order inside a right-to-left layout.
        holder.phoneView.setText(bidiFormatter.unicodeWrap(AccountIdValidator.formatPhone(address.phone), TextDirectionHeuristics.LTR));
        // Joins the non-empty country, province and district, each trimmed and followed by one
        // space, then appends the street untrimmed and last. For example, country " China", an
        // empty province, district "Haidian" and street "No. 5" give "China Haidian No. 5".
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(address.country)) {
            builder.append(address.country.trim());
            builder.append(" ");
        }
        if (!TextUtils.isEmpty(address.province) && !TextUtils.isEmpty(address.district)) {
            builder.append(address.province.trim());
            builder.append(" ");
            builder.append(address.district.trim());
            builder.append(" ");
        } else if (!TextUtils.isEmpty(address.province) && TextUtils.isEmpty(address.district)) {
            builder.append(address.province.trim());
            builder.append(" ");
        } else if (TextUtils.isEmpty(address.province) && !TextUtils.isEmpty(address.district)) {
            builder.append(address.district.trim());
            builder.append(" ");
        }
        if (!TextUtils.isEmpty(address.address)) {
            builder.append(address.address);
        }
        holder.addressView.setText(builder.toString());
        // The bind-time position is stored as an Integer tag, and AddressClickListener parses it
        // back to index the list.
        holder.editButtonLayout.setTag(Integer.valueOf(position));
        holder.editButtonLayout.setOnClickListener(new AddressClickListener(this));
        // The long-click listener keeps the bound Address object itself rather than a position.
        holder.itemView.setOnLongClickListener(new AddressLongClickListener(this, address));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.addressItem, parent, false);
        return new AddressViewHolder(view);
    }

    /**
     * Marker type with no methods; both click listeners cast it to
     * MyAddressActivity.ItemClickHandler.
     */
    public interface AddressItemListener {
    }

    /**
     * Looks up the four row views once per inflated row, so later binds reuse them.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        public TagTextView nameTagView;
        public TextView phoneView;
        public TextView addressView;
        public LinearLayout editButtonLayout;

        public AddressViewHolder(View itemView) {
            super(itemView);
            nameTagView = (TagTextView) itemView.findViewById(IdRes.addressName);
            phoneView = (TextView) itemView.findViewById(IdRes.addressPhone);
            addressView = (TextView) itemView.findViewById(IdRes.addressDetail);
            editButtonLayout = (LinearLayout) itemView.findViewById(IdRes.addressEdit);
        }
    }
}
