/*
 * Binds a list of Student records to rows inflated from R.layout.row_teacher, showing each name
 * and a circular 100x100 picture loaded with Picasso. Two Filter instances, one from getFilter and
 * one from getCFilter, both keep the students whose name contains the constraint and publish the
 * result as the new displayed list. original_items keeps the full list so every filter pass starts
 * from it, while filtered_items, getItem and getItemCount reflect only the latest result.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Student;
import com.dortetia.ponjeslycbse.utils.CircleTransform;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class StudentsAdapter extends RecyclerView.Adapter<StudentsAdapter.ViewHolder> implements Filterable {

    /**
     * Full list that each filter pass searches; filtering never replaces it, so clearing the
     * constraint brings every student back.
     */
    private List<Student> original_items = new ArrayList<>();
    /**
     * List actually displayed; the positions passed to onBindViewHolder and getItem index into it.
     */
    private List<Student> filtered_items = new ArrayList<>();
    private ItemFilter mFilter = new ItemFilter();
    private ClassFilter cFilter=new ClassFilter();
    private Context ctx;
    private int lastPosition = -1;

    @Override
    public Filter getFilter() {
        return mFilter;
    }
    public Filter getCFilter() {
        return cFilter;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout lyt_parent;
        public TextView name;
        public ImageView image;
        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.name);
            image =v.findViewById(R.id.image);
            lyt_parent =v. findViewById(R.id.lyt_parent);
        }
    }

    /**
     * Both fields start out as the same list reference, so before any filter runs the full list is
     * shown.
     */
    public StudentsAdapter(Context ctx, List<Student> items) {
        this.original_items = items;
        this.filtered_items = items;
        this.ctx = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_teacher, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        final Student c = filtered_items.get(position);
        holder.name.setText(c.getName());
        // A have_image value of 1 means a photo is fetched from a URL; any other value falls back
        // to a bundled drawable chosen by sex.
        if(c.getHave_image() == 1){
            // The URL is ConstValue.STUDENT_PHOTO followed by the student id and ".jpg", so for id
            // 42 it ends in "42.jpg".
            String url = ConstValue.STUDENT_PHOTO + c.getStudent_id() + ".jpg" ;

            // The progress animation shows while the download runs, and the girl drawable replaces
            // it if loading fails; every branch resizes to 100x100 and crops to a circle.
            Picasso.with(this.ctx)
                    .load(url)
                    .resize(100,100)
                    .transform(new CircleTransform())
                    .error(R.drawable.girl)
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.image);

        }
        else{
            // Only the exact lowercase "male" picks the boy drawable; any other value, including
            // "Male", shows the girl drawable.
            if(c.getSex().equals("male")){
                Picasso.with(this.ctx)
                        .load(R.drawable.boy)
                        .resize(100,100)
                        .transform(new CircleTransform())
                        .into(holder.image);
            }
            else{
                Picasso.with(this.ctx)
                        .load(R.drawable.girl)
                        .resize(100,100)
                        .transform(new CircleTransform())
                        .into(holder.image);

            }
        }
    }

    public Student getItem(int position) {
        return filtered_items.get(position);
    }

    @Override
    public int getItemCount()
    {
        return filtered_items.size();
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Lowercasing both sides makes the match case-insensitive, e.g. "ann" matches
            // "Joanne"; an empty constraint keeps every name, since contains("") is always true.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            List<Student> list = original_items;
            int count = list.size();
            // A fresh list is built, so filtering never changes original_items.
            final List<Student> nlist = new ArrayList<>(count);

            Student filterableString ;
            for (int i = 0; i < list.size(); i++) {
                filterableString = list.get(i);
                if (filterableString.getName().toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android runs publishResults on the UI thread after performFiltering finishes in the
            // background, so the displayed list is swapped and the RecyclerView notified on the
            // thread that draws it.
            filtered_items = (List<Student>) results.values;
            notifyDataSetChanged();
        }

    }
    /**
     * Same substring test on the name as ItemFilter; the two differ only in which getter hands
     * them out.
     */
    private class ClassFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Like ItemFilter, this one lowercases both the constraint and the names, so the
            // match is case-insensitive.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            List<Student> list = original_items;
            int count = list.size();
            final List<Student> nlist = new ArrayList<>(count);

            Student filterableString ;
            for (int i = 0; i < list.size(); i++) {
                filterableString = list.get(i);
                if (filterableString.getName().toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filtered_items = (List<Student>) results.values;
            notifyDataSetChanged();
        }

    }
}
