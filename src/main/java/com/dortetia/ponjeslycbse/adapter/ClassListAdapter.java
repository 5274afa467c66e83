/*
 * Binds class rows for a RecyclerView and narrows them by name. The constructor points both lists
 * at the caller's list. A search runs ItemFilter: a worker-thread pass copies the matches into a
 * new list, and a UI-thread publish swaps filtered_items and redraws. Binding, the row count and
 * the button callbacks all read filtered_items, so a position handed to a listener is a position
 * in the current search result, not in the caller's list.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists classes with their class teacher and student count. Each row has two buttons, students and
 * timetable, that go to the two listeners. getFilter() searches the class name.
 */
public class ClassListAdapter extends RecyclerView.Adapter<ClassListAdapter.ViewHolder> implements Filterable {

    private Context ctx;
    /**
     * The full list the filter searches; it is the caller's list object, and only the constructor
     * assigns it.
     */
    private List<Classes> original_items = new ArrayList<>();
    /**
     * What the RecyclerView shows. It is the same object as original_items until the first search
     * result replaces it.
     */
    private List<Classes> filtered_items = new ArrayList<>();
    /**
     * One Filter per adapter; android.widget.Filter runs queries one after another, so the last
     * query's result is the one left showing.
     */
    private ItemFilter mFilter = new ItemFilter();

    private ClassListAdapter.OnButton1ClickListener mOnButton1ClickListener;
    private ClassListAdapter.OnButton2ClickListener mOnButton2ClickListener;

    public interface OnButton1ClickListener {
        /**
         * Receives the tapped button, the row's class and that class's position in the current
         * filtered list.
         */
        void onItemClick(View view, Classes obj, int pos);
    }

    public interface OnButton2ClickListener {
        void onItemClick(View view, Classes obj, int pos);
    }

    public void setOnButton1ClickListener(final ClassListAdapter.OnButton1ClickListener mItemClickListener) {
        this.mOnButton1ClickListener = mItemClickListener;
    }

    public void setOnButton2ClickListener(final ClassListAdapter.OnButton2ClickListener mItemClickListener) {
        this.mOnButton2ClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView teacher;
        public TextView count;
        public Button button1;
        public Button button2;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            teacher = v.findViewById(R.id.teacher);
            count = v.findViewById(R.id.count);
            button1 = v.findViewById(R.id.button1);
            button2 = v.findViewById(R.id.button2);
        }
    }

    /**
     * Both lists start as the caller's own list, so rows it adds show after a notify call.
     */
    public ClassListAdapter(Context ctx, List<Classes> items) {
        original_items = items;
        filtered_items = items;
        this.ctx = ctx;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public ClassListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_class, parent, false);
        return new ClassListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ClassListAdapter.ViewHolder holder, final int position) {
        // Reads from filtered_items, so position counts from the top of the current search result.
        final Classes c = filtered_items.get(position);
        // Example: name "8" and section "B" show as "8 - B".
        holder.name.setText(c.getName() + " - " + c.getSection());
        holder.teacher.setText("Class Teacher: " + c.getTeacher_name());
        // Example: a stud_count of 32 shows as "Students: 32".
        holder.count.setText("Students: " + c.getStud_count());

        // With no listener set, a tap does nothing.
        holder.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButton1ClickListener != null) {
                    // c and position are fixed when the row is bound, so the listener gets the
                    // class this row showed at that time.
                    mOnButton1ClickListener.onItemClick(v, c, position);
                }
            }
        });
        holder.button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButton2ClickListener != null) {
                    mOnButton2ClickListener.onItemClick(v, c, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the current search result, so a query with no matches shows no rows.
        return filtered_items.size();
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Case-insensitive substring test on the class name; an empty query keeps every class.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // Scans the full list on every query, so widening a query brings back rows that a
            // narrower one removed.
            final List<Classes> list = original_items;
            final List<Classes> nlist = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                // Example: the query "7" keeps "7" and "17" but not "VII".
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
            // Runs on the UI thread. Replacing the reference, rather than editing a list, leaves
            // the caller's list untouched.
            filtered_items = (List<Classes>) results.values;
            // Refreshes the whole list, because any row may have come or gone.
            notifyDataSetChanged();
        }
    }
}
