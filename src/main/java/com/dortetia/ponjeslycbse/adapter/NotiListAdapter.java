/*
 * Lists Notifications with a title, the notice text and a timestamp, plus an image that is either
 * a bundled drawable or a file fetched from the server. The constructor keeps the caller's list by
 * reference. A tap on a row goes to the listener set through setOnItemClickListener, with the item
 * and its bind-time position.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Notifications;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NotiListAdapter extends RecyclerView.Adapter<NotiListAdapter.ViewHolder> {

    private List<Notifications> original_items = new ArrayList<>();
    private Context ctx;
    private int lastPosition = -1;
    /**
     * Null until setOnItemClickListener is called; taps before that do nothing, since the field is
     * only read when a row is tapped.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Notifications obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public NotiListAdapter(Context context, List<Notifications> mylist) {
        original_items = mylist;
        ctx = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notifications, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Notifications p = original_items.get(position);
        holder.name.setText(p.getNotice_title());
        holder.notice.setText(p.getNotice());
        // The timestamp is displayed as received, without any formatting.
        holder.timestamp.setText(p.getTimestamp());
        // load image from internet or storage using picasso
        if (p.getImage().equals("null") || p.getImage().equals("")) { // image from drawable
            Picasso.with(ctx).load(R.drawable.icon_noticeboard).into(holder.image);
        } else {
            // The image field is a file name appended to the NOTI_FILES base, so an image of
            // "a.jpg" loads NOTI_FILES + "a.jpg".
            String imgUrl = ConstValue.NOTI_FILES + p.getImage(); // image from server or internet
            // Only the remote load gets a placeholder, shown until the download finishes; the
            // bundled icon above loads without one.
            Picasso.with(ctx).load(imgUrl).placeholder(R.drawable.progress_animation).into(holder.image);
        }

        // on item list clicked
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Receives the Notifications object captured at bind and the index the row had
                    // at that time.
                    mOnItemClickListener.onItemClick(view, p, position);
                }
            }
        });
    }

    public Notifications getItem(int position) {
        return original_items.get(position);
    }


    @Override
    public int getItemCount() {
        return original_items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView notice;
        public TextView timestamp;
        public ImageView image;
        public ImageView status;
        public LinearLayout lyt_parent;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.title);
            image = (ImageView) v.findViewById(R.id.image);
            timestamp = (TextView) v.findViewById(R.id.timestamp);
            notice = (TextView) v.findViewById(R.id.notice);
            lyt_parent = (LinearLayout) v.findViewById(R.id.lyt_parent);
        }
    }
}
