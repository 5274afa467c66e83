/*
 * Lists Homework items read-only, one row each with the message, a formatted date and a fixed
 * round icon. The constructor keeps the caller's list by reference, so getItem and getItemCount
 * follow whatever that list holds. A tap on a row goes to the listener set through
 * setOnItemClickListener, if there is one.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Homework;
import com.dortetia.ponjeslycbse.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HwListAdapter extends RecyclerView.Adapter<HwListAdapter.ViewHolder> {
    private List<Homework> original_items = new ArrayList<>();
    private Context ctx;
    private int lastPosition = -1;
    /**
     * Null until setOnItemClickListener is called; taps before that do nothing.
     */
    private OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener {
        void onItemClick(View view, Homework obj, int position);
    }
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }
    public HwListAdapter(Context context, List<Homework> mylist) {
        original_items = mylist;
        ctx = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hw, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Homework p = original_items.get(position);
        holder.name.setText(p.getMessage());
        // "hh" is the 12-hour hour, and "a" adds the AM/PM marker.
        String date = "dd-MM-yyyy hh:mm:ss a";
        // The timestamp must be whole seconds written as decimal digits; anything else makes
        // parseLong throw and the bind fails.
        long millisecond = Long.parseLong(p.getTimestamp());
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // Seconds become milliseconds: "60" gives 60000 ms, one minute after the epoch, shown in
        // the device's default time zone.
        cal.setTimeInMillis(millisecond * 1000);
        // With the 12-hour pattern above, an afternoon time such as 13:05:09 comes out as
        // "01:05:09 PM" after the day, month and year.
        String dateString = DateFormat.format(date, cal).toString();
        holder.timestamp.setText(dateString);
        // Every row gets the same drawable, passed through CircleTransform, with
        // progress_animation shown as the placeholder while it loads.
        Picasso.with(ctx).load(R.drawable.icon_noticeboard).placeholder(R.drawable.progress_animation).transform(new CircleTransform()).into(holder.image);
        // on item list clicked
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // The listener is read at tap time, not at bind time, and it receives the
                    // Homework object and the index the row had when it was last bound.
                    mOnItemClickListener.onItemClick(view, p, position);
                }
            }
        });
    }
    public Homework getItem(int position) {
        return original_items.get(position);
    }
    @Override
    public int getItemCount() {
        return original_items.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView timestamp;
        public ImageView image;
        public LinearLayout lyt_parent;
        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.title);
            image = (ImageView) v.findViewById(R.id.image);
            timestamp = (TextView) v.findViewById(R.id.timestamp);
            lyt_parent = (LinearLayout) v.findViewById(R.id.lyt_parent);
        }
    }
}
