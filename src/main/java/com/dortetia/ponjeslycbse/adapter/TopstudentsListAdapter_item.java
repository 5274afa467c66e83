/*
 * Binds one student per row inside a group's nested list: name, class name, a rank badge and a
 * round photo, with images loaded through Picasso. TopstudentsListAdapter creates one of these for
 * each group row and passes that group's Topmarks1 list. That list is read directly by position.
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
import com.dortetia.ponjeslycbse.models.Topmarks1;
import com.dortetia.ponjeslycbse.utils.CircleTransform;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TopstudentsListAdapter_item extends RecyclerView.Adapter<TopstudentsListAdapter_item.ItemRowHolder> {

    private List<Topmarks1> items = new ArrayList<>();

    private Context ctx;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Topmarks1 obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public TopstudentsListAdapter_item(Context context, List<Topmarks1> items) {
        this.items = items;
        ctx = context;
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView images;
        public TextView name;
        public TextView classname;
        public View lyt_parent;

        public ItemRowHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.name);
            classname = (TextView) v.findViewById(R.id.classname);
            image = (ImageView) v.findViewById(R.id.image);
            images = (ImageView) v.findViewById(R.id.images);
            lyt_parent = (View) v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_topstudent, null);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, int position) {
        // getRank() and getImage() are compared with equals on the returned strings, so both must
        // be non-null for every item.
        final Topmarks1 topmarks1 = items.get(position);
        holder.name.setText(topmarks1.getName());
        // Rank is matched as text. "1", "2" and "3" each pick their own badge drawable, and any
        // other value, such as "4" or "10", falls back to a generic icon.
        if (topmarks1.getRank().equals("1")) {
            Picasso.with(ctx).load(R.drawable.ic_first).into(holder.images);
        } else if (topmarks1.getRank().equals("2")) {
            Picasso.with(ctx).load(R.drawable.ic_second).into(holder.images);
        } else if (topmarks1.getRank().equals("3")) {
            Picasso.with(ctx).load(R.drawable.ic_third).into(holder.images);
        } else {
            Picasso.with(ctx).load(R.drawable.icon_noticeboard).into(holder.images);
        }
        holder.classname.setText(topmarks1.getClassname());
        // Only the exact string "yes" loads a remote photo. The URL is the STUDENT_PHOTO prefix
        // plus the student id plus ".jpg", so id 57 gives STUDENT_PHOTO + "57.jpg". The photo is
        // scaled to 100 by 100 and cut to a circle, with a placeholder while loading and a fixed
        // drawable if the load fails.
        if (topmarks1.getImage().equals("yes")) {

            String photo = ConstValue.STUDENT_PHOTO + topmarks1.getStudent_id() + ".jpg";
            Picasso.with(ctx).load(photo).resize(100,100).transform(new CircleTransform()).error(R.drawable.girl).placeholder(R.drawable.progress_animation).into(holder.image);

        } else {
            // Any other image value shows a bundled drawable, with the same size and circle crop
            // so all rows look alike.
            Picasso.with(ctx).load(R.drawable.boy).resize(100,100).transform(new CircleTransform()).into(holder.image);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
