/*
 * Shows staff attendance records with name, user type, in and out times, a round photo, a morning
 * status and an optional afternoon status, and lets the list be narrowed by name. The
 * list-handling flow matches the student view: the constructor makes the caller's list both the
 * full and the displayed list, and ItemFilter publishes a new name-matched list into
 * filtered_items, which binding and counting read. The afternoon line depends on the CommonClass
 * setting stored under ConstValue.STAFF_ATTEN.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.dortetia.ponjeslycbse.models.Attendance;
import com.dortetia.ponjeslycbse.utils.CircleTransform;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TeacherViewAttenAdapter extends RecyclerView.Adapter<TeacherViewAttenAdapter.ViewHolder> implements Filterable {
    /**
     * Both fields start as the same list object passed to the constructor. original_items is only
     * read by the filter as its source.
     */
    private List<Attendance> original_items = new ArrayList<>();
    private List<Attendance> filtered_items = new ArrayList<>();
    private Context ctx;
    public CommonClass common;
    private ItemFilter mFilter = new ItemFilter();

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Case-insensitive substring match on the name. "sh" keeps "Shankar" and "Harsh", and
            // an empty constraint keeps every record.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<Attendance> list = original_items;

            int count = list.size();
            final ArrayList<Attendance> nlist = new ArrayList<Attendance>(count);

            String filterableString;

            for (int i = 0; i < list.size(); i++) {
                filterableString = list.get(i).getName();
                if (filterableString.toLowerCase().contains(filterString)) {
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
            // After this swap, onBindViewHolder positions index into the new list.
            // notifyDataSetChanged rebinds all visible rows.
            filtered_items = (List<Attendance>) results.values;
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView atten;
        public TextView atten1;
        public TextView times;
        public TextView timesout, usertype;
        public ImageView image;
        public LinearLayout lyt_parent;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            atten = v.findViewById(R.id.atten);
            atten1 = v.findViewById(R.id.atten1);
            times = v.findViewById(R.id.times);
            timesout = v.findViewById(R.id.timesout);
            usertype = v.findViewById(R.id.usertype);
            image = v.findViewById(R.id.image);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    public TeacherViewAttenAdapter(Context context, List<Attendance> filterdstoc) {
        this.filtered_items = filterdstoc;
        this.original_items = filterdstoc;
        ctx = context;
        common = new CommonClass(context);
    }

    @Override
    public TeacherViewAttenAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_viewatten_staff, parent, false);
        return new TeacherViewAttenAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TeacherViewAttenAdapter.ViewHolder holder, final int position) {
        final Attendance p = filtered_items.get(position);
        holder.name.setText(p.getName());
        // The user type text is shown as stored on the record, without a prefix.
        holder.usertype.setText(p.getUser_type());
        // Identical in/out times mean no punch times are recorded, so they are hidden
        if (p.getTimestamp().equals(p.getTimestamp_out())) {
            holder.times.setVisibility(View.GONE);
            holder.timesout.setVisibility(View.GONE);
        } else {
            holder.times.setVisibility(View.VISIBLE);
            holder.timesout.setVisibility(View.VISIBLE);
            // Each time is shown raw, behind a fixed "IN:" or "OUT:" prefix. Visibility is set in
            // both branches so that a recycled row hidden for one record shows its times again for
            // the next.
            holder.times.setText("IN:"+p.getTimestamp());
            holder.timesout.setText("OUT:"+p.getTimestamp_out());
        }
        if (p.getHave_image() == 1) {
            // The file name is the record's student id appended to TEACHER_PHOTO, so id 7 gives
            // TEACHER_PHOTO + "7.jpg". The girl drawable is shown if loading fails. Without an
            // image, only the exact string "male" selects the male drawable.
            String path = ConstValue.TEACHER_PHOTO + p.getStudent_id() + ".jpg";

            Picasso.with(ctx).load(path).resize(100, 100).transform(new CircleTransform()).error(R.drawable.girl).placeholder(R.drawable.progress_animation).into(holder.image);
        } else {
            if (p.getSex().equals("male"))
                Picasso.with(ctx).load(R.drawable.male).resize(100, 100).transform(new CircleTransform()).into(holder.image);
            else
                Picasso.with(ctx).load(R.drawable.female).resize(100, 100).transform(new CircleTransform()).into(holder.image);
        }
        // Uses the fixed prefixes "M:" and "AN:" rather than string resources. In both sessions,
        // code 1 is PRESENT, 2 is ABSENT, 3 is LATE, and any other value shows "-" in black.
        if (p.getMorning() == 1) {
            holder.atten.setText("M: PRESENT");
            holder.atten.setTextColor(Color.parseColor("#50A50A"));
        } else if (p.getMorning() == 2) {
            holder.atten.setText("M: ABSENT");
            holder.atten.setTextColor(Color.RED);
        } else if (p.getMorning() == 3) {
            holder.atten.setText("M: LATE");
            holder.atten.setTextColor(Color.parseColor("#EFA740"));
        } else {
            holder.atten.setText("-");
            holder.atten.setTextColor(Color.BLACK);
        }
        // The afternoon session is only shown when two sessions per day are configured
        if (common.getSessionint(ConstValue.STAFF_ATTEN) == 2) {
            if (p.getEvening() == 1) {
                holder.atten1.setText("AN: PRESENT");
                holder.atten1.setTextColor(Color.parseColor("#50A50A"));
            } else if (p.getEvening() == 2) {
                holder.atten1.setText("AN: ABSENT");
                holder.atten1.setTextColor(Color.RED);
            } else if (p.getEvening() == 3) {
                holder.atten1.setText("AN: LATE");
                holder.atten1.setTextColor(Color.parseColor("#EFA740"));
            } else {
                holder.atten1.setText("-");
                holder.atten1.setTextColor(Color.BLACK);
            }
        } else {
            // Any session setting other than exactly 2 removes the afternoon line from the layout.
            holder.atten1.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return filtered_items.size();
    }

}
