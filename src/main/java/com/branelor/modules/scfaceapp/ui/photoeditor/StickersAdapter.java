/*
 * A RecyclerView adapter that loads each sticker's file path with Glide into its item's image. The
 * holder sends clicks to the listener with the adapter position, so the listener can look the
 * sticker up in the same list. The list is kept by reference, so whoever changes it must call the
 * adapter's notify methods before the change shows.
 */
package com.branelor.modules.scfaceapp.ui.photoeditor;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.branelor.modules.scfaceapp.R;
import com.branelor.modules.scfaceapp.data.model.PhotoFile;
import com.branelor.modules.scfaceapp.util.ViewClickListener;

import java.util.List;

/**
 * The page's sticker images in the editor's sticker list. A tap passes the item's position on.
 */
public class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.StickerViewHolder> {
    private List<PhotoFile> stickers;
    private ViewClickListener clickListener;
    private RequestManager imageLoader;

    /**
     * Package-private, so only code in the editor package can build this adapter.
     */
    StickersAdapter(List<PhotoFile> stickers, ViewClickListener clickListener, RequestManager requestManager) {
        this.stickers = stickers;
        this.clickListener = clickListener;
        this.imageLoader = requestManager;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.scfaceapp_photo_item, parent, false);
        return new StickerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        // Glide loads off the main thread and replaces any earlier request on the same ImageView.
        // This keeps a recycled holder from showing another item's image.
        imageLoader.load(stickers.get(position).getFilePath()).into(holder.photoView);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView photoView;

        StickerViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.ivPhotoItem);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) if the item was removed before the click
            // is handled, and it is passed on unchanged.
            clickListener.onViewClick(v, getAdapterPosition());
        }
    }
}
