/*
 * Binds Events objects to row_event views and reports row taps. The adapter holds the caller's
 * list, so binding and getItemCount read it directly, and a listener's position indexes that same
 * list. Nothing here filters, sorts or formats: the title and both timestamps are shown as the
 * model returns them.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Events;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists school events with their start and end time as the server sent them. A row tap goes to the
 * optional listener.
 */
public class EvntListAdapter extends RecyclerView.Adapter<EvntListAdapter.ViewHolder> {

    private List<Events> original_items = new ArrayList<>();
    private Context ctx;
    /**
     * Optional. When it is null, a row tap is ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Events obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView timestamp;
        public LinearLayout lyt_parent;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            timestamp = v.findViewById(R.id.timestamp);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    /**
     * The adapter keeps the caller's list itself; pages the caller appends show after a notify call.
     */
    public EvntListAdapter(Context context, List<Events> items) {
        original_items = items;
        ctx = context;
    }

    @Override
    public EvntListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event, parent, false);
        return new EvntListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final EvntListAdapter.ViewHolder holder, final int position) {
        // position indexes the caller's list directly, because there is no filtered copy.
        final Events e = original_items.get(position);
        holder.title.setText(e.getTitle());
        // Example: a start of "10:00" and an end of "12:00" show as "10:00 - 12:00".
        holder.timestamp.setText(e.getStart_timestamp() + " - " + e.getEnd_timestamp());
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // e and position are fixed at bind time, so the listener gets the event this
                    // row showed when it was bound.
                    mOnItemClickListener.onItemClick(v, e, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return original_items.size();
    }
}
