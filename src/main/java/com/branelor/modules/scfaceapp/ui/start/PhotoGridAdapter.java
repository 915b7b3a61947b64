/*
 * Feeds a RecyclerView grid from a list of PhotoRecord rows of two kinds, chosen by each row's
 * type: 1 gives a photo cell and 2 gives a date header. Photo cells load the row's getName() value
 * through the Glide RequestManager. They report clicks and long clicks, with their adapter
 * position, to listeners set after construction. Header rows show their getPath() text and look
 * that same text up in the dateCounts map for the count label. The list and the map are kept by
 * reference, so the owner changes them and must then call a notify method before the grid follows.
 */
package com.branelor.modules.scfaceapp.ui.start;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.branelor.modules.scfaceapp.R;
import com.branelor.modules.scfaceapp.data.model.PhotoRecord;
import com.branelor.modules.scfaceapp.util.IntKey;
import com.branelor.modules.scfaceapp.util.ViewClickListener;
import com.branelor.modules.scfaceapp.util.ViewLongClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so rows the owner adds or removes appear only after it notifies the
     * adapter.
     */
    private List<PhotoRecord> items;
    private HashMap<String, Integer> dateCounts;
    private RequestManager imageLoader;
    private ViewClickListener clickListener;
    private ViewLongClickListener longClickListener;

    /**
     * No listeners are set here; until setClickListener and setLongClickListener are called, taps
     * on photo cells do nothing.
     */
    PhotoGridAdapter(List<PhotoRecord> items, HashMap<String, Integer> dateCounts, RequestManager requestManager) {
        this.dateCounts = dateCounts;
        this.items = items;
        this.imageLoader = requestManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder vh;
        // Only type 2 inflates the header layout; any other view type, including the 0 that
        // getItemViewType can return, gets a photo cell.
        if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.scfaceapp_date_item, parent, false);
            vh = new DateViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.scfaceapp_photo_item, parent, false);
            vh = new PhotoViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1:
                PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                photoViewHolder.bindPhoto(items, position);
                break;
            case 2:
                DateViewHolder dateViewHolder = (DateViewHolder) holder;
                dateViewHolder.bindDate(items, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    void setClickListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    void setLongClickListener(ViewLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    // 1: photo, 2: date header
    @Override
    public int getItemViewType(int position) {
        // Stays 0 for a row whose type is neither 1 nor 2.
        int value = 0;
        if (items.get(position).getType() == 1) {
            value = 1;
        } else if (items.get(position).getType() == 2) {
            value = 2;
        }
        return value;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private ImageView photoView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.ivPhotoItem);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bindPhoto(List<PhotoRecord> list, int position) {
            // A new random signature on every bind gives each request a different Glide cache key,
            // so a result cached for an earlier bind is not reused and the image is loaded again.
            imageLoader
                    .load(list.get(position).getName())
                    .apply(RequestOptions.signatureOf(new IntKey(new Random().nextInt())))
                    .into(photoView);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition() gives the row's current index in items, which is the index
                // the fragment's handlers look up in the shared list.
                clickListener.onViewClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                longClickListener.onViewLongClick(v, getAdapterPosition());
            }
            // Returning true consumes the long press even when no listener is set, so no click is
            // reported after it.
            return true;
        }
    }

    class DateViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView;
        private TextView countView;

        DateViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tvDate);
            countView = itemView.findViewById(R.id.tvPhotosCount);
        }

        void bindDate(List<PhotoRecord> list, int position) {
            dateView.setText(list.get(position).getPath());
            // The header's own text is the map key; for example, a stored count of 4 gives the
            // label "4 " followed by the photos-count string.
            Integer photosCount = dateCounts.get(list.get(position).getPath());
            String countLabel = photosCount + " " + dateView.getContext().getString(R.string.scfaceapp_photos_count);
            countView.setText(countLabel);
        }

    }

}
