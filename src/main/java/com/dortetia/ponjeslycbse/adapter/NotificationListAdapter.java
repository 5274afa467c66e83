/*
 * Lists Notifications with a title, a type label, an icon and a timestamp, and sends two kinds of
 * tap to separate callbacks. A tap on the row goes to OnItemClickListener, and a tap on bt_delete
 * goes to OnMoreButtonClickListener. The notification type is read from the image field and mapped
 * to a fixed label and drawable. setListItems replaces the contents of the held list in place, and
 * that list is the same object the constructor received from the caller.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Notifications;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder> {
    // <editor-fold defaultstate="collapsed" desc="OnMoreButtonClickListener">
    public interface OnMoreButtonClickListener {
        /**
         * Called with the tapped delete button view, the Notifications object and the position the
         * row had at bind time.
         */
        void onItemClick(View view, Notifications obj, int position);
    }
    // </editor-fold>
    private List<Notifications> original_items = new ArrayList<>();
    private Context ctx;
    private int lastPosition = -1;
    /**
     * Null until setOnItemClickListener is called; taps on the row before that do nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    // <editor-fold defaultstate="collapsed" desc="OnMoreButtonClickListener">
    private OnMoreButtonClickListener onMoreButtonClickListener;
    // </editor-fold>
    public interface OnItemClickListener {
        void onItemClick(View view, Notifications obj, int position);
    }
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }
    // <editor-fold defaultstate="collapsed" desc="OnMoreButtonClickListener">
    public void setOnMoreButtonClickListener(final OnMoreButtonClickListener onMoreButtonClickListener) {
        // Null until this is called; taps on bt_delete before then do nothing.
        this.onMoreButtonClickListener = onMoreButtonClickListener;
    }
    // </editor-fold>
    public NotificationListAdapter(Context context, List<Notifications> mylist) {
        original_items = mylist;
        ctx = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_noti, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Notifications p = original_items.get(position);
        // <editor-fold defaultstate="collapsed" desc="read status">
        if(p.getNotice_id()==0) {
            holder.name.setTypeface(null, Typeface.BOLD);
        } else {
            holder.name.setTypeface(null, Typeface.NORMAL);
        }
        // </editor-fold>
        holder.name.setText(p.getNotice_title());
        holder.timestamp.setText(p.getTimestamp());
        // pick label and icon by notification type
        if (p.getImage().equals("notice")) {
            holder.notice.setText("Notice");
            Picasso.with(ctx).load(R.drawable.icon_noticeboard).into(holder.image);
        }else if (p.getImage().equals("marks")){
            holder.notice.setText("Marks");
            Picasso.with(ctx).load(R.drawable.ic_marks).into(holder.image);
        }else if (p.getImage().equals("message")){
            holder.notice.setText("Message");
            Picasso.with(ctx).load(R.drawable.icon_noticeboard).into(holder.image);
        }else if (p.getImage().equals("examportions")){
            holder.notice.setText("Exam Portions");
            Picasso.with(ctx).load(R.drawable.ic_exams).into(holder.image);
        }else if (p.getImage().equals("examtimetable")){
            holder.notice.setText("Exam Timetable");
            Picasso.with(ctx).load(R.drawable.ic_exams).into(holder.image);
        }else if (p.getImage().equals("classmessage")){
            holder.notice.setText("Message");
            Picasso.with(ctx).load(R.drawable.ic_class).into(holder.image);
        }else if (p.getImage().equals("studentmessage")){
            holder.notice.setText("Message");
            Picasso.with(ctx).load(R.drawable.ic_student).into(holder.image);
        }else if (p.getImage().equals("homework")){
            holder.notice.setText("Home Work");
            Picasso.with(ctx).load(R.drawable.ic_homework).into(holder.image);
        }else if (p.getImage().equals("student_absent") ||
                p.getImage().equals("student_late_after") ||
                p.getImage().equals("student_late")  ||
                p.getImage().equals("student_absent_after")
        ){
            // All four attendance types share one label and one icon.
            holder.notice.setText("Attendance");
            Picasso.with(ctx).load(R.drawable.ic_attendance).into(holder.image);
        }else {
            // Any type not listed above lands here, including an empty string; getImage must not
            // be null.
            holder.notice.setText("Message");
            Picasso.with(ctx).load(R.drawable.icon_noticeboard).into(holder.image);
        }
        // <editor-fold defaultstate="collapsed" desc="OnClickListener">
        holder.bt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // The listener field is read at tap time, not at bind time, so a listener set after
            // the rows are shown still takes effect.
            if(onMoreButtonClickListener != null){
                onMoreButtonClickListener.onItemClick(view, p,position);
            }
            }
        });
        // </editor-fold>
        // on item list clicked
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, p, position);
                }
            }
        });
    }

    public void setListItems(List<Notifications> list) {
        // The held list is the caller's list from the constructor, so clearing it changes that
        // list too. Passing in the very list the adapter holds leaves it empty, because clear runs
        // before addAll. Nothing here notifies RecyclerView, so the caller must call a notify
        // method for the rows to redraw.
        original_items.clear();
        original_items.addAll(list);
    }
    public Notifications getItem(int position) {
        // Throws IndexOutOfBoundsException for an index outside the held list.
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
        public ImageView bt_delete;
        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.title);
            image = (ImageView) v.findViewById(R.id.image);
            timestamp = (TextView) v.findViewById(R.id.timestamp);
            notice = (TextView) v.findViewById(R.id.notice);
            lyt_parent = (LinearLayout) v.findViewById(R.id.lyt_parent);
            // bt_delete must exist in row_noti. Otherwise findViewById returns null and the
            // setOnClickListener call in onBindViewHolder throws.
            bt_delete = (ImageView)v.findViewById(R.id.bt_delete);
        }
    }
}
