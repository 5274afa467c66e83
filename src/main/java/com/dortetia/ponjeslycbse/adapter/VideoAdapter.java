/*
 * Lists videos as rows with a thumbnail, a title and labelled subject, duration, date and comment
 * count. Row taps are reported to an optional listener along with the Videos item and its
 * position. The caller's list is held as given and indexed by position, both for binding and for
 * getItem.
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
import com.dortetia.ponjeslycbse.models.Videos;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    private List<Videos> original_items = new ArrayList<>();

    private Context ctx;
    private OnItemClickListener mOnItemClickListener;
    private int lastPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(View view, Videos obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public VideoAdapter(Context context, List<Videos> items) {
        original_items = items;
        ctx = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView video_time;
        public ImageView image;
        public TextView text;
        public TextView comments;
        public TextView textView2;
        public LinearLayout lyt_parent;
        public TextView textViewsub;

        public ViewHolder(View v) {
            super(v);

            textView2 = (TextView) v.findViewById(R.id.textView2);
            video_time = (TextView) v.findViewById(R.id.video_time);
            comments = (TextView) v.findViewById(R.id.comments);
            image = (ImageView) v.findViewById(R.id.image);
            text = (TextView) v.findViewById(R.id.text);
            textViewsub = (TextView) v.findViewById(R.id.textViewsub);
            lyt_parent = (LinearLayout) v.findViewById(R.id.lyt_parent);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Videos video = original_items.get(position);


        holder.textViewsub.setText("Subject: " + video.getSubject());
        holder.textView2.setText("Duration: " + video.getVideotime());
        holder.video_time.setText("Date: " + video.getTimestamp());
        holder.comments.setText("Comments: " + video.getComments());
        // The comment count arrives as text. Anything that is not a whole number, such as "12a",
        // prints the parse error and leaves cmt at 0, so the row is shown as having no comments.
        int cmt = 0;
        try {
            cmt = Integer.parseInt(video.getComments());
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }

        // Bold marks rows with at least one comment: "3" is bold and "0" is not. The else branch
        // resets the typeface because a reused holder may still be bold from an earlier row.
        if (cmt > 0) {
            holder.comments.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.comments.setTypeface(Typeface.DEFAULT);
        }
        holder.text.setText(video.getTitle());
        // A thumbnail URL equal to the literal text "null" means there is no image, so a bundled
        // icon is shown. Any other value is passed to Picasso as a URL.
        if (video.getImg_url().equals("null")) {
            Picasso.with(ctx).load(R.drawable.icon_noticeboard).placeholder(R.drawable.progress_animation).into(holder.image);
        } else {
            String photo = (video.getImg_url());
            Picasso.with(ctx).load(photo).placeholder(R.drawable.progress_animation).into(holder.image);
        }

        // The listener field is read at click time, so a listener set after binding still receives
        // taps, and taps are ignored when none is set. The position passed is the one captured
        // when this row was bound.
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, video, position);
                }
            }
        });

    }

    /**
     * Returns the item at index i from the held list, relying on the list's own bounds check.
     */
    public Videos getItem(int i) {
        return original_items.get(i);
    }

    @Override
    public int getItemCount() {
        return original_items.size();
    }

}
