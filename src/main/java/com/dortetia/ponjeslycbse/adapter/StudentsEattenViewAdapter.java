/*
 * Binds Attendance objects to row_viewatten_exam as plain text, reusing two of the model's fields
 * for other data. Binding, the row count and the search all go through filtered_items. That list
 * starts as the caller's list, and each search result replaces it on the UI thread. Rows have no
 * listeners or edit controls.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Attendance;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one student's exam attendance subject by subject. The caller keeps the subject in the
 * name field and the attendance value in the sex field. getFilter() searches the subject.
 */
public class StudentsEattenViewAdapter extends RecyclerView.Adapter<StudentsEattenViewAdapter.ViewHolder> implements Filterable {

    /**
     * Searched in full on every query, so clearing the text restores all subjects.
     */
    private List<Attendance> original_items = new ArrayList<>();
    /**
     * The shown list. A search replaces it with a new list and leaves the caller's list as it was.
     */
    private List<Attendance> filtered_items = new ArrayList<>();
    private Context ctx;
    private ItemFilter mFilter = new ItemFilter();

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView atten;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            atten = v.findViewById(R.id.atten);
        }
    }

    public StudentsEattenViewAdapter(Context context, List<Attendance> items) {
        original_items = items;
        filtered_items = items;
        ctx = context;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public StudentsEattenViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_viewatten_exam, parent, false);
        return new StudentsEattenViewAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final StudentsEattenViewAdapter.ViewHolder holder, final int position) {
        final Attendance p = filtered_items.get(position);
        holder.name.setText(p.getName());
        // Shown as is: the text is whatever the caller stored in the sex field.
        holder.atten.setText(p.getSex());
    }

    @Override
    public int getItemCount() {
        return filtered_items.size();
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Case-insensitive substring test on the subject; an empty query keeps every subject.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final List<Attendance> list = original_items;
            // The result starts empty and only takes matches, so a query that matches nothing
            // shows an empty list.
            final List<Attendance> nlist = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                // Example: "math" matches both "Mathematics" and "Applied Maths".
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
            // Runs on the UI thread after the worker pass, so the list the adapter reads changes
            // only here.
            filtered_items = (List<Attendance>) results.values;
            notifyDataSetChanged();
        }
    }
}
