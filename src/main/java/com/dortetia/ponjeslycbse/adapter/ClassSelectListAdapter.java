/*
 * Backs a class picker with search and multi-select. original_items is the caller's list.
 * filtered_items is the current search result, and both binding and toggleSelection index into it.
 * selected_items holds the picked Classes objects, matched by equals. A row is shaded when its
 * class is in selected_items, so after a search or a toggle the shading follows the class, not the
 * row position.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists classes to pick from. A row tap goes to the listener; screens that pick several classes
 * call toggleSelection, and selected rows are shaded. getFilter() searches the class name.
 */
public class ClassSelectListAdapter extends RecyclerView.Adapter<ClassSelectListAdapter.ViewHolder> implements Filterable {

    private Context ctx;
    /**
     * The full list the filter searches; it is the caller's list object, and only the constructor
     * assigns it.
     */
    private List<Classes> original_items = new ArrayList<>();
    /**
     * What the RecyclerView shows. It is the same object as original_items until a search result
     * replaces it.
     */
    private List<Classes> filtered_items = new ArrayList<>();
    // The selected classes themselves, so a selection survives a search that moves rows.
    private List<Classes> selected_items = new ArrayList<>();
    private ItemFilter mFilter = new ItemFilter();
    /**
     * Optional. When it is null, a row tap is ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Classes obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView teacher;
        public LinearLayout lyt_parent;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            teacher = v.findViewById(R.id.teacher);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    public ClassSelectListAdapter(Context ctx, List<Classes> items) {
        original_items = items;
        filtered_items = items;
        this.ctx = ctx;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public ClassSelectListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_class_select, parent, false);
        return new ClassSelectListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ClassSelectListAdapter.ViewHolder holder, final int position) {
        final Classes c = filtered_items.get(position);
        holder.name.setText(c.getName() + " - " + c.getSection());
        holder.teacher.setText(c.getTeacher_name());
        // Set on every bind, so a recycled row drops the shading of the class it showed before.
        // The contains check matches by Classes.equals.
        holder.lyt_parent.setBackgroundColor(selected_items.contains(c) ? Color.parseColor("#BBDEFB") : Color.WHITE);

        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The listener decides whether to call toggleSelection; a tap alone does not
                    // change the selection.
                    mOnItemClickListener.onItemClick(v, c, position);
                }
            }
        });
    }

    /**
     * Selects the class shown at this position of the current list, or unselects it if it was
     * selected.
     */
    public void toggleSelection(int pos) {
        // pos indexes filtered_items, so pass a position from the current search result, such as
        // the one the click listener receives.
        Classes c = filtered_items.get(pos);
        // Example: toggling a shaded row removes its class and the row turns white; toggling it
        // again adds the class back at the end of selected_items.
        if (selected_items.contains(c)) {
            selected_items.remove(c);
        } else {
            selected_items.add(c);
        }
        // Only this row redraws. The value from getSelectedItemCount has already changed by this
        // point.
        notifyItemChanged(pos);
    }

    public int getSelectedItemCount() {
        return selected_items.size();
    }

    /**
     * The selected classes, in the order they were selected.
     */
    public List<Classes> getSelectedItems() {
        // Returns a copy, so later edits by the caller do not change the adapter's selection.
        return new ArrayList<>(selected_items);
    }

    @Override
    public int getItemCount() {
        return filtered_items.size();
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Case-insensitive substring test on the class name; an empty query keeps every class.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // Scans the full list on every query, so clearing the query restores every class. The
            // query does not touch selected_items.
            final List<Classes> list = original_items;
            final List<Classes> nlist = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                // Example: "a" matches both "Arts" and "Maths", since the name and the query are
                // both lowercased.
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
            // Rows can move to new positions here, but onBind looks up the shading by class, so
            // the shading moves with them.
            filtered_items = (List<Classes>) results.values;
            notifyDataSetChanged();
        }
    }
}
