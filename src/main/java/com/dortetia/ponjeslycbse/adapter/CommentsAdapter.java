/*
 * Binds Comments objects to row_comment views. The text comes straight from the model, and Picasso
 * loads a round 100x100 avatar. Two fields pick the avatar source: have_image chooses between a
 * server photo and a bundled drawable, and user_type chooses the student or teacher photo folder
 * or drawable. The adapter holds the caller's list and has no click handling or filtering.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Comments;
import com.dortetia.ponjeslycbse.utils.CircleTransform;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the comments on a post: the writer's photo and name, the message and its time.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {

    /**
     * The caller's own list; positions index it directly.
     */
    private List<Comments> original_items = new ArrayList<>();
    private Context ctx;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView message;
        public TextView timestamp;

        public ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            name = v.findViewById(R.id.name);
            message = v.findViewById(R.id.message);
            timestamp = v.findViewById(R.id.timestamp);
        }
    }

    /**
     * The adapter keeps the caller's list itself; comments the caller adds show after a notify
     * call.
     */
    public CommentsAdapter(Context context, List<Comments> items) {
        original_items = items;
        ctx = context;
    }

    @Override
    public CommentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment, parent, false);
        return new CommentsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CommentsAdapter.ViewHolder holder, final int position) {
        final Comments c = original_items.get(position);
        holder.name.setText(c.getUsername());
        holder.message.setText(c.getMessage());
        holder.timestamp.setText(c.getTimestamp());
        // user_type 1 is a student, whose photo is under STUDENT_PHOTO; any other writer is staff.
        if (c.getHave_image() == 1) {
            // Example: a student with user_id 42 loads STUDENT_PHOTO + "42.jpg", while a staff
            // writer with the same id loads from TEACHER_PHOTO.
            String path = (c.getUser_type() == 1 ? ConstValue.STUDENT_PHOTO : ConstValue.TEACHER_PHOTO) + c.getUser_id() + ".jpg";

            // The placeholder shows while the photo downloads. If the download fails, the boy
            // drawable shows, whatever the writer's type.
            Picasso.with(ctx).load(path).resize(100, 100).transform(new CircleTransform()).error(R.drawable.boy).placeholder(R.drawable.progress_animation).into(holder.image);
        } else {
            // With no photo on file, nothing is downloaded; user_type alone picks the bundled
            // drawable.
            if (c.getUser_type() == 1)
                Picasso.with(ctx).load(R.drawable.boy).resize(100, 100).transform(new CircleTransform()).into(holder.image);
            else
                Picasso.with(ctx).load(R.drawable.male).resize(100, 100).transform(new CircleTransform()).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return original_items.size();
    }
}
