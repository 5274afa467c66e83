/*
 * Shows gallery albums in a RecyclerView, one row each with a title, a photo count, a date built
 * from a seconds timestamp, and a cover image loaded by Picasso. The list given to the constructor
 * is displayed as is, with no filtering. Row taps go to a single optional callback with the album
 * and its bound position.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Gallery;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private Context ctx;
    private List<Gallery> original_items = new ArrayList<>();
    private int lastPosition      = -1;

    private GalleryAdapter.OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Gallery obj, int pos);
    }

    public void setOnItemClickListener(final GalleryAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }


    /**
     * Keeps the caller's list itself, so later changes to it show after the adapter is notified.
     */
    public GalleryAdapter(Context ctx, List<Gallery> items) {
        original_items = items;
        this.ctx = ctx;
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gallery, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final GalleryAdapter.ViewHolder holder, final int position) {

        final Gallery data       = original_items.get(position);
        holder.title.setText(data.getTitle());
        // The count is shown with a fixed English suffix; "12" displays as "12 Photos".
        holder.imgcount.setText(data.getImgcount()+" Photos");

        // Timestamp is in seconds
        long value = Long.parseLong(data.getTimestamp());
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Seconds are scaled to milliseconds, so 90 becomes 90000. The calendar uses the device's
        // default time zone, so the same timestamp can show a different day in another zone.
        calendar.setTimeInMillis(value * 1000L);
        String date = DateFormat.format("dd-MM-yyyy", calendar).toString();
        holder.times.setText(date);

        // The literal text "null" and an empty string both mean no cover, and a bundled grid icon
        // is shown instead. In both branches the progress placeholder shows until the load
        // completes.
        if (data.getImage().equals("null") || data.getImage().equals("")) {
            Picasso.with(ctx).load(R.drawable.ic_menu_grid).placeholder(R.drawable.progress_animation).into(holder.image);
        } else {
            // The image name is appended to ConstValue.GAL_FILES with no separator added, so
            // "a.jpg" loads from GAL_FILES + "a.jpg".
            String path = ConstValue.GAL_FILES+data.getImage();
            Picasso.with(ctx).load(path).placeholder(R.drawable.progress_animation).into(holder.image);
        }


        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener has been set.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, data, position);
                }
            }
        });
    }

    /**
     * Position indexes the constructor's list directly, since this adapter never filters.
     */
    public Gallery getItem(int position) {
        return original_items.get(position);
    }


    @Override
    public int getItemCount() {
        return original_items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView image;
        public TextView times;
        public TextView imgcount;
        public MaterialRippleLayout lyt_parent;


        public ViewHolder(View v) {
            super(v);
            title    = (TextView) v.findViewById(R.id.title);
            image    = (ImageView) v.findViewById(R.id.image);
            times    = (TextView) v.findViewById(R.id.times);
            imgcount = (TextView) v.findViewById(R.id.imgcount);
            lyt_parent = (MaterialRippleLayout) v.findViewById(R.id.lyt_parent);

        }

    }

}
