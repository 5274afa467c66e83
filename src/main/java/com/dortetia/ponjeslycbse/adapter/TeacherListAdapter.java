/*
 * Shows teachers as rows with a name and a round photo, and passes row clicks to an optional
 * listener. The list given to the constructor is used directly, with no copy or filter. getItem
 * and getItemCount read that same list, so a position reported by the listener can be passed to
 * getItem to get the same record. The listener can be set at any time, because the click handler
 * reads the field when the click happens rather than when the row is bound.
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
import com.dortetia.ponjeslycbse.models.Teachers;
import com.dortetia.ponjeslycbse.utils.CircleTransform;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TeacherListAdapter extends RecyclerView.Adapter<TeacherListAdapter.ViewHolder> {

    private List<Teachers> original_items = new ArrayList<>();
    private Context ctx;
	/**
	 * Null until setOnItemClickListener is called. Clicks are ignored while it is null.
	 */
	private OnItemClickListener mOnItemClickListener;
    private int lastPosition = -1;


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView image;
        public ImageView status;
        public LinearLayout lyt_parent;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            image = v.findViewById(R.id.image);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    public TeacherListAdapter(Context context, List<Teachers> items) {
        original_items = items;
        ctx = context;

    }

    @Override
    public TeacherListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_teacher, parent, false);
        return new TeacherListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TeacherListAdapter.ViewHolder holder, final int position) {
        final Teachers p = original_items.get(position);
        holder.name.setText(p.getName());
        // The photo URL is TEACHER_PHOTO followed by the teacher id and ".jpg", so id 7 gives
        // TEACHER_PHOTO + "7.jpg". Loading falls back to the girl drawable on error. Without an
        // image, only the exact string "male" selects the male drawable, and every other value
        // gets the female one.
        if (p.getHave_image() == 1) {
            String path = ConstValue.TEACHER_PHOTO + p.getTeacher_id() + ".jpg";

            Picasso.with(ctx).load(path).resize(100, 100).transform(new CircleTransform()).error(R.drawable.girl).placeholder(R.drawable.progress_animation).into(holder.image);
        } else {
            if (p.getSex().equals("male"))
                Picasso.with(ctx).load(R.drawable.male).resize(100, 100).transform(new CircleTransform()).into(holder.image);
            else
                Picasso.with(ctx).load(R.drawable.female).resize(100, 100).transform(new CircleTransform()).into(holder.image);
        }


        // A new click handler is set on every bind and captures that bind's record and position,
        // so a recycled row reports the record it was most recently bound to.
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, p, position);
                }
            }
        });

    }

    /**
     * Receives the clicked view, the Teachers record and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Teachers obj, int position);
    }


    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }


    public Teachers getItem(int position) {
        return original_items.get(position);
    }

    @Override
    public int getItemCount() {
        return original_items.size();
    }
}
