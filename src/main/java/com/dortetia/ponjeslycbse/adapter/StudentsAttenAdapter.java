/*
 * Binds a list of Attendance records to rows from R.layout.row_getatten, each with two sets of
 * present, absent and late check boxes, the first for the morning status and the second for the
 * evening status. Status codes are 1 for present, 2 for absent and 3 for late, and any other value
 * leaves all three boxes of that set unchecked. A click that checks a box unchecks the other two
 * of its set, stores the code on the record and writes it through DatabaseHandler.UpdateAtten2db,
 * whose third argument is 1 for morning and 2 for evening. The Filter acts as a bulk command:
 * constraints "1" to "4" set one status on every record and write each one.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Attendance;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows morning and evening attendance rows with present, absent and late check boxes per student.
 */
public class StudentsAttenAdapter extends
        RecyclerView.Adapter<StudentsAttenAdapter.ViewHolder> implements Filterable {

    /**
     * Records that the bulk filter walks and updates; the Attendance objects are shared with
     * filtered_items, so a status set through either list shows in both.
     */
    private List<Attendance> original_items = new ArrayList<>();
    private List<Attendance> filtered_items = new ArrayList<>();
    private ItemFilter mFilter = new ItemFilter();
    private Context ctx;
    /**
     * Built on the application context rather than ctx, and used by every check box handler and by
     * the bulk filter.
     */
    public DatabaseHandler db;

    /**
     * Provide a reference to the type of views that you are using (custom ViewHolder)
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout lyt_parent;
        public TextView name;
        public ImageView image;
        public CheckBox absentcb;
        public CheckBox presentcb;
        public CheckBox latecb;
        /**
         * The boxes ending in 1 form the evening set; those without the suffix form the morning
         * set.
         */
        public CheckBox absentcb1;
        public CheckBox presentcb1;
        public CheckBox latecb1;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.name);
            presentcb=v.findViewById(R.id.presentcb);
            absentcb=v.findViewById(R.id.absentcb);
            latecb= v.findViewById(R.id.latecb);
            presentcb1=v.findViewById(R.id.presentcb1);
            absentcb1=v.findViewById(R.id.absentcb1);
            latecb1= v.findViewById(R.id.latecb1);
            lyt_parent =v. findViewById(R.id.lyt_parent);

        }


    }


    /**
     * Initialize the dataset of the Adapter; the given list is used both as
     * the original and the displayed items.
     */
    public StudentsAttenAdapter(Context ctx, List<Attendance> filtered_items) {
        // Both fields start as the same list reference, so the records shown are the very objects
        // the filter later updates.
        this.filtered_items = filtered_items;
        this.original_items = filtered_items;
        this.ctx = ctx;
        this.db = new DatabaseHandler(ctx.getApplicationContext());
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Create a new view.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_getatten, viewGroup, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Get element from your dataset at this position and replace the contents of the view
        // with that element
        final Attendance c = filtered_items.get(position);
        holder.name.setText(c.getName());
        // Binding only sets the boxes from the stored codes; setChecked fires no OnClickListener,
        // so rebinding a recycled row writes nothing to the database.
        if(c.getMorning()==1){
            holder.presentcb.setChecked(true);
            holder.absentcb.setChecked(false);
            holder.latecb.setChecked(false);
        }
        else if(c.getMorning()==2){
            holder.presentcb.setChecked(false);
            holder.absentcb.setChecked(true);
            holder.latecb.setChecked(false);
        }
        else if(c.getMorning()==3){
            holder.presentcb.setChecked(false);
            holder.absentcb.setChecked(false);
            holder.latecb.setChecked(true);
        }
        else {
            holder.presentcb.setChecked(false);
            holder.absentcb.setChecked(false);
            holder.latecb.setChecked(false);
        }
        // Same mapping for the evening code, e.g. evening 3 checks only latecb1 whatever the
        // morning set shows.
        if(c.getEvening()==1){
            holder.presentcb1.setChecked(true);
            holder.absentcb1.setChecked(false);
            holder.latecb1.setChecked(false);
        }
        else if(c.getEvening()==2){
            holder.presentcb1.setChecked(false);
            holder.absentcb1.setChecked(true);
            holder.latecb1.setChecked(false);
        }
        else if(c.getEvening()==3){
            holder.presentcb1.setChecked(false);
            holder.absentcb1.setChecked(false);
            holder.latecb1.setChecked(true);
        }
        else {
            holder.presentcb1.setChecked(false);
            holder.absentcb1.setChecked(false);
            holder.latecb1.setChecked(false);
        }
        holder.absentcb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler acts only when the click checks the box. Unchecking a checked box
                // puts it back, since a status cannot be cleared.
                if(holder.absentcb.isChecked()){
                    holder.presentcb.setChecked(false);
                    holder.latecb.setChecked(false);
                    // The record is updated before the write, so a later rebind of this row reads
                    // the new status from it.
                    filtered_items.get(position).setMorning(2);
                    // Arguments are the attendance id as a string, the status code 2 and session 1
                    // for morning.
                    db.UpdateAtten2db(String.valueOf(c.getAttendance_id()),2,1);

                } else {
                    holder.absentcb.setChecked(c.getMorning()==2);
                }
            }
        });
        holder.presentcb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(holder.presentcb.isChecked()){
                    holder.absentcb.setChecked(false);
                    holder.latecb.setChecked(false);
                    filtered_items.get(position).setMorning(1);
                    db.UpdateAtten2db(String.valueOf(c.getAttendance_id()),1,1);

                } else {
                    holder.presentcb.setChecked(c.getMorning()==1);
                }
            }
        });
        holder.latecb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(holder.latecb.isChecked()){
                    holder.absentcb.setChecked(false);
                    holder.presentcb.setChecked(false);
                    filtered_items.get(position).setMorning(3);
                    db.UpdateAtten2db(String.valueOf(c.getAttendance_id()),3,1);

                } else {
                    holder.latecb.setChecked(c.getMorning()==3);
                }
            }
        });
        // Mirrors the morning absent handler but calls setEvening and passes session 2 to
        // UpdateAtten2db.
        holder.absentcb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(holder.absentcb1.isChecked()){
                    holder.presentcb1.setChecked(false);
                    holder.latecb1.setChecked(false);
                    filtered_items.get(position).setEvening(2);
                    db.UpdateAtten2db(String.valueOf(c.getAttendance_id()),2,2);

                } else {
                    // Worked case: evening is 2 and the user taps the checked absentcb1; the tap
                    // unchecks it, isChecked is false, and setChecked(2 == 2) checks it again, so
                    // the status stays absent.
                    holder.absentcb1.setChecked(c.getEvening()==2);
                }
            }
        });
        holder.presentcb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(holder.presentcb1.isChecked()){
                    holder.absentcb1.setChecked(false);
                    holder.latecb1.setChecked(false);
                    filtered_items.get(position).setEvening(1);
                    db.UpdateAtten2db(String.valueOf(c.getAttendance_id()),1,2);

                } else {
                    holder.presentcb1.setChecked(c.getEvening()==1);
                }
            }
        });
        // Late is code 3 for the evening, written with session 2.
        holder.latecb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(holder.latecb1.isChecked()){
                    holder.absentcb1.setChecked(false);
                    holder.presentcb1.setChecked(false);
                    filtered_items.get(position).setEvening(3);
                    db.UpdateAtten2db(String.valueOf(c.getAttendance_id()),3,2);

                } else {
                    holder.latecb1.setChecked(c.getEvening()==3);
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return filtered_items.size();
    }


    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Lowercasing has no effect on the digit commands compared below.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            List<Attendance> list = original_items;
            int count = list.size();
            // Only matching commands add records, so nlist ends up either as the full list or
            // empty.
            final List<Attendance> nlist = new ArrayList<>(count);

            // "1"/"2" mark every student present/absent for the morning, "3"/"4" for the evening
            for (int i = 0; i < list.size(); i++) {
                // The command is tested per record, so "1" sets morning 1 on each record and calls
                // UpdateAtten2db once per record, e.g. 30 students mean 30 writes, all on the
                // Filter's worker thread rather than the UI thread.
                if (filterString.equals("1")){
                    list.get(i).setMorning(1);
                    nlist.add(list.get(i));
                    db.UpdateAtten2db(String.valueOf(list.get(i).getAttendance_id()),1,1);

                }

                else if (filterString.equals("2")){
                            list.get(i).setMorning(2);
                            nlist.add(list.get(i));
                            db.UpdateAtten2db(String.valueOf(list.get(i).getAttendance_id()),2,1);

                    }
                else if (filterString.equals("3")){
                    // "3" and "4" set the evening status to present and absent respectively,
                    // passing session 2.
                    list.get(i).setEvening(1);
                    nlist.add(list.get(i));
                    db.UpdateAtten2db(String.valueOf(list.get(i).getAttendance_id()),1,2);

                }

                else if (filterString.equals("4")){
                    list.get(i).setEvening(2);
                    nlist.add(list.get(i));
                    db.UpdateAtten2db(String.valueOf(list.get(i).getAttendance_id()),2,2);

                }
                }

            // Any constraint other than "1" to "4" matches no branch, so an empty list is
            // published and the RecyclerView then shows no rows.
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; the published list holds the same Attendance objects as
            // original_items, now carrying the bulk status.
            filtered_items = (List<Attendance>) results.values;
            notifyDataSetChanged();
        }

    }
}
