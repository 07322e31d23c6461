/*
 * Feeds a grid with one cell per GridItemsCopy entry, each showing a sticker thumbnail loaded with
 * Glide and its coin price. When the price is zero or absent, the cell shows "Free" and hides the
 * coin icon. Each cell is inflated once, and its child views are cached in a ViewHolder kept as
 * the view's tag, so recycled cells skip the lookups. getCount, getItemId and getItem treat a null
 * array as empty. getItemId and getItem return 0 or null for positions out of range.
 */
package com.jaltanex.celeb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.models.GridItemsCopy;
import com.jaltanex.celeb.models.sqlite.GoLiveGiftsItem;
import com.bumptech.glide.Glide;

/**
 * Grid adapter showing gift stickers together with their coin price.
 */
public class FragmentStickerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private GridItemsCopy[] items;
    private Context context;

    /**
     * Caches a cell's three child views; it is stored with setTag on the inflated cell, so a
     * recycled convertView gets them back through getTag without any findViewById calls.
     */
    private class ViewHolder {
        private ImageView coinIcon;
        private ImageView stickerImage;
        private TextView coinText;
    }

    public FragmentStickerAdapter(Context context, GridItemsCopy[] items) {
        super();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;

        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null)
            return items.length;
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        if (items != null && position >= 0 && position < getCount())
            return items[position].id;
        else
            return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        GoLiveGiftsItem item = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_sticker, parent, false);

            holder = new ViewHolder();
            holder.stickerImage = (ImageView) convertView
                    .findViewById(R.id.iv_sticker);
            holder.coinIcon = (ImageView) convertView
                    .findViewById(R.id.ivArmsCoin);
            holder.coinText = (TextView) convertView.findViewById(R.id.txt_coin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        item = items[position].item;

        String finalUrl = item.thumb;

        // With no thumbnail URL no load starts, so a recycled cell keeps the image it last showed.
        if (finalUrl != null){
            Glide.with(context)
                    .load(finalUrl)
                    .into(holder.stickerImage);
        }
        GridItemsCopy itemsCopy=items[position];
        // A null price counts as 0. For example, coins 25 shows "25" with the coin icon visible,
        // while null or 0 shows "Free" and sets the icon to GONE so it takes no space.
        int val = itemsCopy.item.coins != null ? itemsCopy.item.coins : 0;
        String stringValue = "" + val;
        if (!"0".equals(stringValue)) {
            holder.coinText.setText(stringValue);
            holder.coinIcon.setVisibility(View.VISIBLE);
        } else {
            holder.coinText.setText("Free");
            holder.coinIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public GoLiveGiftsItem getItem(int position) {
        // Returns the inner GoLiveGiftsItem rather than the GridItemsCopy wrapper, and null for a
        // null array or an out-of-range position.
        if (items != null && position >= 0 && position < getCount())
            return items[position].item;
        else
            return null;
    }
}
