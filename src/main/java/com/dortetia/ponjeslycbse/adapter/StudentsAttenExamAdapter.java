/*
 * Binds Attendance rows to a two-box sheet and writes each mark to the model and, through
 * DatabaseHandler, to the table. The morning field drives both boxes: onBind reads it, and the
 * click handlers set it and then call UpdateAtten2db with the attendance id. The filter serves as
 * a bulk action rather than a search. On Filter's worker thread it rewrites each model and table
 * row. publishResults then swaps in a new list that holds the same objects and redraws.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Attendance;
import com.dortetia.ponjeslycbse.utils.CircleTransform;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Exam attendance sheet: a present and an absent box per student (codes 1 and 2, kept in the
 * morning field). Every change is written to the local attendance table, which the submit reads
 * back. getFilter().filter("1") marks everyone present and "2" everyone absent.
 */
public class StudentsAttenExamAdapter extends
        RecyclerView.Adapter<StudentsAttenExamAdapter.ViewHolder> implements Filterable {

    /**
     * The caller's list. The filter walks these objects and changes them in place.
     */
    private List<Attendance> original_items = new ArrayList<>();
    private List<Attendance> filtered_items = new ArrayList<>();
    private ItemFilter mFilter = new ItemFilter();
    private Context ctx;
    /**
     * Opened on the application context rather than the screen's context passed in.
     */
    public DatabaseHandler db;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView image;
        public CheckBox presentcb;
        public CheckBox absentcb;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            image = v.findViewById(R.id.image);
            presentcb = v.findViewById(R.id.presentcb);
            absentcb = v.findViewById(R.id.absentcb);
        }
    }

    public StudentsAttenExamAdapter(Context ctx, List<Attendance> filtered_items) {
        this.filtered_items = filtered_items;
        this.original_items = filtered_items;
        this.ctx = ctx;
        db = new DatabaseHandler(ctx.getApplicationContext());
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_getatten_exam, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Attendance c = filtered_items.get(position);
        holder.name.setText(c.getName());
        if (c.getHave_image() == 1) {
            String path = ConstValue.STUDENT_PHOTO + c.getStudent_id() + ".jpg";

            // If the photo download fails, the girl drawable shows instead.
            Picasso.with(ctx).load(path).resize(100, 100).transform(new CircleTransform()).error(R.drawable.girl).placeholder(R.drawable.progress_animation).into(holder.image);
        } else {
            // equals is called on the sex value, so it must not be null. Any value other than
            // "male" gets the girl drawable.
            if (c.getSex().equals("male"))
                Picasso.with(ctx).load(R.drawable.boy).resize(100, 100).transform(new CircleTransform()).into(holder.image);
            else
                Picasso.with(ctx).load(R.drawable.girl).resize(100, 100).transform(new CircleTransform()).into(holder.image);
        }
        // Both boxes are set on every bind, because a recycled holder keeps the previous row's
        // state. Any code other than 1 or 2 leaves both clear.
        holder.presentcb.setChecked(c.getMorning() == 1);
        holder.absentcb.setChecked(c.getMorning() == 2);

        holder.presentcb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click has already flipped the box, so checked means the user chose present.
                // The absent box is cleared, and both the model and the table record 1.
                if (holder.presentcb.isChecked()) {
                    holder.absentcb.setChecked(false);
                    c.setMorning(1);
                    // Example: attendance_id 57 marked present calls UpdateAtten2db("57", 1, 1).
                    db.UpdateAtten2db(String.valueOf(c.getAttendance_id()), 1, 1);
                } else {
                    // Unchecking is refused: the box is reset from the model. A present student
                    // becomes absent only by checking the absent box.
                    holder.presentcb.setChecked(c.getMorning() == 1);
                }
            }
        });
        holder.absentcb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.absentcb.isChecked()) {
                    holder.presentcb.setChecked(false);
                    c.setMorning(2);
                    // Example: attendance_id 57 marked absent calls UpdateAtten2db("57", 2, 1).
                    db.UpdateAtten2db(String.valueOf(c.getAttendance_id()), 2, 1);
                } else {
                    // Same rule for absent: a checked absent box is cleared only by checking
                    // present.
                    holder.absentcb.setChecked(c.getMorning() == 2);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filtered_items.size();
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // "1" marks every student present and "2" absent, in the models and the local table.
            // Every student stays in the list.
            String filterString = constraint.toString();
            FilterResults results = new FilterResults();
            List<Attendance> list = original_items;
            final List<Attendance> nlist = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                // Example: filter("1") sets morning to 1 and writes 1 for each student. Any text
                // other than "1" or "2" leaves every mark as it is but still refreshes the list.
                if (filterString.equals("1")) {
                    list.get(i).setMorning(1);
                    db.UpdateAtten2db(String.valueOf(list.get(i).getAttendance_id()), 1, 1);
                } else if (filterString.equals("2")) {
                    list.get(i).setMorning(2);
                    db.UpdateAtten2db(String.valueOf(list.get(i).getAttendance_id()), 2, 1);
                }
                // Each student is added whatever the constraint, so the row count never drops.
                nlist.add(list.get(i));
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The new list holds the same objects in the same order, so the redraw shows the boxes
            // from the updated models.
            filtered_items = (List<Attendance>) results.values;
            notifyDataSetChanged();
        }
    }
}
