/*
 * Shows each student's name, mark and round picture in a RecyclerView and narrows the rows by
 * name. Binding and the row count read only the shown list, which starts as the caller's list. The
 * filter searches the full list off the main thread, then swaps in a new shown list and redraws
 * every row.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Marks;
import com.dortetia.ponjeslycbse.utils.CircleTransform;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the students of a class with their mark, read only, with a name search through
 * getFilter().
 */
public class StudentsMarkListViewAdapter extends RecyclerView.Adapter<StudentsMarkListViewAdapter.ViewHolder> implements Filterable {

    private List<Marks> original_items = new ArrayList<>();
    /**
     * Starts as the same list object as original_items; each published filter result replaces it
     * with a new list and leaves original_items untouched.
     */
    private List<Marks> filtered_items = new ArrayList<>();
    private Context ctx;
    private ItemFilter mFilter = new ItemFilter();

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView marks;
        public ImageView image;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            marks = v.findViewById(R.id.marks);
            image = v.findViewById(R.id.image);
        }
    }

    public StudentsMarkListViewAdapter(Context context, List<Marks> items) {
        original_items = items;
        filtered_items = items;
        ctx = context;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public StudentsMarkListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_marks_view, parent, false);
        return new StudentsMarkListViewAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final StudentsMarkListViewAdapter.ViewHolder holder, final int position) {
        final Marks m = filtered_items.get(position);
        holder.name.setText(m.getName());
        holder.marks.setText(m.getMarks());
        // Only a have_image of exactly 1 loads the photo, from a URL built from the id (student 17
        // gives STUDENT_PHOTO plus "17.jpg"); a failed load shows the girl drawable.
        if (m.getHave_image() == 1) {
            String path = ConstValue.STUDENT_PHOTO + m.getStudent_id() + ".jpg";

            Picasso.with(ctx).load(path).resize(100, 100).transform(new CircleTransform()).error(R.drawable.girl).placeholder(R.drawable.progress_animation).into(holder.image);
        } else {
            // The test is exact and case-sensitive: only "male" gets the boy picture, and any
            // other value, such as "Male", gets the girl one; sex must not be null here.
            if (m.getSex().equals("male"))
                Picasso.with(ctx).load(R.drawable.boy).resize(100, 100).transform(new CircleTransform()).into(holder.image);
            else
                Picasso.with(ctx).load(R.drawable.girl).resize(100, 100).transform(new CircleTransform()).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return filtered_items.size();
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Case-insensitive substring test on the name; an empty query keeps every student.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // Each query searches the full list, not the last result, so shortening "ann" to "an"
            // brings back every name containing "an".
            final List<Marks> list = original_items;
            final List<Marks> nlist = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getName().toLowerCase().contains(filterString)) {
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
            // The cast holds because performFiltering always stores a list of Marks here.
            filtered_items = (List<Marks>) results.values;
            // The whole list changed, so every row is rebound.
            notifyDataSetChanged();
        }
    }
}
