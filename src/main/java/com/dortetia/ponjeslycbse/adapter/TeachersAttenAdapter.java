/*
 * Lets a user mark staff attendance with present and absent checkbox pairs for the morning and the
 * afternoon. Each change is written straight to the local DatabaseHandler as
 * UpdateAtten2db(attendance id, status, session), where status 1 is present and 2 is absent, and
 * session 1 is morning and 2 is afternoon. The Filter here does not search. It performs a bulk
 * action: its constraint code marks every record and writes each one to the database, then
 * publishes the marked list. Record objects are shared between original_items, filtered_items and
 * the bound rows, so a setter called in any of these paths changes what every later bind shows.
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
import com.dortetia.ponjeslycbse.utils.CircleTransform;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TeachersAttenAdapter extends RecyclerView.Adapter<TeachersAttenAdapter.ViewHolder> implements Filterable {
    /**
     * Both fields start as the list passed to the constructor. The bulk action changes the record
     * objects in this list in place, so the caller's records are changed too.
     */
    private List<Attendance> original_items = new ArrayList<>();
    private List<Attendance> filtered_items = new ArrayList<>();
    private Context ctx;
    private CommonClass common;
    /**
     * One handler per adapter, used by both the bulk action and the checkbox listeners. It is
     * built on the application context rather than the context that was passed in.
     */
    public DatabaseHandler db;
    private ItemFilter mFilter = new ItemFilter();

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    // The constraint is a bulk action code: "1"/"2" mark everyone present/absent in the morning,
    // "3"/"4" mark everyone present/absent in the afternoon
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Lowercasing has no effect on the digit codes. It is applied the same way the name
            // filters apply it.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<Attendance> list = original_items;

            int count = list.size();
            final ArrayList<Attendance> nlist = new ArrayList<Attendance>(count);

            // Every record in original_items is updated in place and added to the result. A
            // constraint other than "1" to "4" changes nothing and publishes an empty list, so
            // every row disappears until a valid code is filtered.
            for (int i = 0; i < list.size(); i++) {
                if (filterString.equals("1")) {
                    // Code "1" sets morning to 1 and stores (id, 1, 1). The other branches follow
                    // the same pattern: "2" stores (id, 2, 1), "3" stores (id, 1, 2), and "4"
                    // stores (id, 2, 2).
                    list.get(i).setMorning(1);
                    nlist.add(list.get(i));
                    // These writes run on the Filter worker thread and use the single db created
                    // in the constructor.
                    db.UpdateAtten2db(String.valueOf(list.get(i).getAttendance_id()), 1, 1);
                } else if (filterString.equals("2")) {
                    list.get(i).setMorning(2);
                    nlist.add(list.get(i));
                    db.UpdateAtten2db(String.valueOf(list.get(i).getAttendance_id()), 2, 1);
                } else if (filterString.equals("3")) {
                    list.get(i).setEvening(1);
                    nlist.add(list.get(i));
                    db.UpdateAtten2db(String.valueOf(list.get(i).getAttendance_id()), 1, 2);
                } else if (filterString.equals("4")) {
                    list.get(i).setEvening(2);
                    nlist.add(list.get(i));
                    db.UpdateAtten2db(String.valueOf(list.get(i).getAttendance_id()), 2, 2);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The published list holds the same record objects as original_items, now carrying the
            // new codes, so the rebind shows the updated checkboxes.
            filtered_items = (List<Attendance>) results.values;
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView image;
        public CheckBox presentcb, absentcb, presentcb1, absentcb1;
        public LinearLayout evening;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            image = v.findViewById(R.id.image);
            presentcb = v.findViewById(R.id.presentcb);
            presentcb1 = v.findViewById(R.id.presentcb1);
            absentcb = v.findViewById(R.id.absentcb);
            absentcb1 = v.findViewById(R.id.absentcb1);
            evening = v.findViewById(R.id.evening);
        }
    }

    public TeachersAttenAdapter(Context context, List<Attendance> filtered_items) {
        this.filtered_items = filtered_items;
        this.original_items = filtered_items;
        ctx = context;
        common = new CommonClass(context);
        // The helper objects are created once here, so every row bound by this adapter shares the
        // same database handler.
        db = new DatabaseHandler(context.getApplicationContext());
    }

    @Override
    public TeachersAttenAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_getatten_teacher, parent, false);
        return new TeachersAttenAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TeachersAttenAdapter.ViewHolder holder, final int position) {
        final Attendance p = filtered_items.get(position);
        holder.name.setText(p.getName());
        if (p.getHave_image() == 1) {
            // The file name is the record's student id appended to TEACHER_PHOTO, for example
            // TEACHER_PHOTO + "12.jpg". The girl drawable is shown if loading fails, and without
            // an image the defaults are chosen by the exact string "male".
            String path = ConstValue.TEACHER_PHOTO + p.getStudent_id() + ".jpg";

            Picasso.with(ctx).load(path).resize(100, 100).transform(new CircleTransform()).error(R.drawable.girl).placeholder(R.drawable.progress_animation).into(holder.image);
        } else {
            if (p.getSex().equals("male"))
                Picasso.with(ctx).load(R.drawable.male).resize(100, 100).transform(new CircleTransform()).into(holder.image);
            else
                Picasso.with(ctx).load(R.drawable.female).resize(100, 100).transform(new CircleTransform()).into(holder.image);
        }
        // A record whose getDate() returns 1 has its afternoon checkbox row hidden.
        if (p.getDate() == 1) {
            holder.evening.setVisibility(View.GONE);
        }
        // Both boxes are set explicitly for every code, so a recycled row does not keep the ticks
        // of the record it showed before. Codes other than 1 and 2 leave both boxes unchecked.
        if (p.getMorning() == 1) {
            holder.presentcb.setChecked(true);
            holder.absentcb.setChecked(false);
        } else if (p.getMorning() == 2) {
            holder.presentcb.setChecked(false);
            holder.absentcb.setChecked(true);
        } else {
            holder.presentcb.setChecked(false);
            holder.absentcb.setChecked(false);
        }
        if (p.getEvening() == 1) {
            holder.presentcb1.setChecked(true);
            holder.absentcb1.setChecked(false);
        } else if (p.getEvening() == 2) {
            holder.presentcb1.setChecked(false);
            holder.absentcb1.setChecked(true);
        } else {
            holder.presentcb1.setChecked(false);
            holder.absentcb1.setChecked(false);
        }

        // Present and absent work as a pair: checking one clears the other and stores the new
        // status. Unchecking a checked box puts it back, since a status cannot be cleared.
        holder.absentcb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.absentcb.isChecked()) {
                    holder.presentcb.setChecked(false);
                    // position and p are captured at bind time. The in-memory code is updated
                    // through filtered_items, and the stored row is updated through p's attendance
                    // id, as (id, 2, 1) for morning absent.
                    filtered_items.get(position).setMorning(2);
                    db.UpdateAtten2db(String.valueOf(p.getAttendance_id()), 2, 1);
                } else {
                    // The click has already unchecked the box. Rechecking it from the stored code
                    // undoes that: with morning still 2 the box returns to checked, so a status
                    // can only change by ticking the opposite box.
                    holder.absentcb.setChecked(p.getMorning() == 2);
                }
            }
        });
        holder.presentcb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.presentcb.isChecked()) {
                    holder.absentcb.setChecked(false);
                    // Morning present is stored as (id, 1, 1) after the absent box is cleared, so
                    // the pair never shows both ticks.
                    filtered_items.get(position).setMorning(1);
                    db.UpdateAtten2db(String.valueOf(p.getAttendance_id()), 1, 1);
                } else {
                    holder.presentcb.setChecked(p.getMorning() == 1);
                }
            }
        });
        holder.absentcb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.absentcb1.isChecked()) {
                    holder.presentcb1.setChecked(false);
                    // Afternoon absent is stored as (id, 2, 2). The afternoon pair uses the
                    // evening code in the same way the morning pair uses the morning code.
                    filtered_items.get(position).setEvening(2);
                    db.UpdateAtten2db(String.valueOf(p.getAttendance_id()), 2, 2);
                } else {
                    holder.absentcb1.setChecked(p.getEvening() == 2);
                }
            }
        });
        holder.presentcb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.presentcb1.isChecked()) {
                    holder.absentcb1.setChecked(false);
                    // Afternoon present is stored as (id, 1, 2) after the absent box is cleared.
                    filtered_items.get(position).setEvening(1);
                    db.UpdateAtten2db(String.valueOf(p.getAttendance_id()), 1, 2);
                } else {
                    holder.presentcb1.setChecked(p.getEvening() == 1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the last published list. After a bulk action with an unknown code, this is 0.
        return filtered_items.size();
    }

}
