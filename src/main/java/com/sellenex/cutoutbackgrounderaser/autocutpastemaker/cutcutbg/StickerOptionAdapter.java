/*
 * Shows the option drawables as image tiles, reusing StickerListAdapter's layout and Holder, and
 * reports a tap to the OptionClickListener as the 0-based position plus the drawable id.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The background strip: colour, camera and gallery tiles, then the built-in backgrounds when
 * showDefaults is set.
 */
public class StickerOptionAdapter extends RecyclerView.Adapter<StickerListAdapter.Holder> {

    private final Context context;
    private final int[] optionIds;
    private final boolean showDefaults;
    private OptionClickListener listener;

    public StickerOptionAdapter(Context context, int[] optionIds, boolean showDefaults) {
        this.context = context;
        this.optionIds = optionIds;
        this.showDefaults = showDefaults;
    }

    public void setOptionClickListener(OptionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public StickerListAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerListAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(final StickerListAdapter.Holder holder, int position) {
        holder.image.setImageResource(optionIds[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // Unlike the sticker strip, the position is not shifted, so the first tile reports
                // 0; the listener has to be set before any tap.
                listener.onOptionClick(position, optionIds[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Without defaults only the first three ids get tiles, so optionIds needs at least three
        // entries; with them every id is shown, so seven ids give seven tiles.
        return showDefaults ? optionIds.length : 3;
    }

    public interface OptionClickListener {
        void onOptionClick(int position, int resId);
    }
}
