/*
 * Fills a RecyclerView with one ImageView per drawable id in the array; each tile's click handler
 * looks up its current adapter position and calls the registered StickerItemListener with that
 * tile's number and id.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The sticker strip; a tap reports the sticker's number counted from 1.
 */
public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.Holder> {

    private final Context context;
    private final int[] stickerIds;
    private StickerItemListener listener;

    public StickerListAdapter(Context context, int[] stickerIds) {
        this.context = context;
        this.stickerIds = stickerIds;
    }

    public void setStickerItemListener(StickerItemListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holder casts the inflated root to ImageView, so item_sticker's root view must be an
        // ImageView.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.image.setImageResource(stickerIds[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not captured at bind time, so a
                // rebound holder reports the row it shows now.
                int position = holder.getAdapterPosition();
                // A listener must be set before the first tap, as it is called without a null
                // check; the third tile, position 2, is reported as 3 together with stickerIds[2].
                listener.onStickerSelected(position + 1, stickerIds[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickerIds.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;

        Holder(View view) {
            super(view);
            image = (ImageView) view;
        }
    }

    public interface StickerItemListener {
        void onStickerSelected(int position, int resId);
    }
}
