/*
 * Binds student attendance records into rows that show the name, a round photo, the morning status
 * and an optional afternoon status, and lets the list be narrowed by name. The constructor stores
 * the caller's list as both the full list and the displayed list. ItemFilter builds a new list
 * from the full one, and publishResults swaps it in as filtered_items, so onBindViewHolder and
 * getItemCount read whatever the last published filter produced. Whether the afternoon line
 * appears is read from the CommonClass setting under ConstValue.STUD_ATTEN each time a row is
 * bound.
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

public class StudentsViewAttenAdapter extends RecyclerView.Adapter<StudentsViewAttenAdapter.ViewHolder> implements Filterable {
    /**
     * The unfiltered source for every filter pass. Both list fields start as the very list passed
     * to the constructor, so until a filter result is published the adapter shows the caller's
     * list object itself.
     */
    private List<Attendance> original_items = new ArrayList<>();
    private List<Attendance> filtered_items = new ArrayList<>();
    private Context ctx;
    public CommonClass common;
    /**
     * One filter instance is returned by every getFilter call, so all filtering on this adapter
     * goes through the same ItemFilter.
     */
    private ItemFilter mFilter = new ItemFilter();

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matching is a case-insensitive substring test on the name. For example, the
            // constraint "an" keeps both "Anita" and "Joan". An empty constraint matches every
            // name, which brings back the full list.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<Attendance> list = original_items;

            int count = list.size();
            // Sized to the full list, since in the worst case every record matches.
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
            // Runs on the main thread after performFiltering. After the swap, the positions passed
            // to onBindViewHolder index into this new list, and notifyDataSetChanged rebinds every
            // visible row against it.
            filtered_items = (List<Attendance>) results.values;
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView atten, atten1;
        public ImageView image;
        public LinearLayout lyt_parent;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            atten = v.findViewById(R.id.atten);
            atten1 = v.findViewById(R.id.atten1);
            image = v.findViewById(R.id.image);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    public StudentsViewAttenAdapter(Context context, List<Attendance> filtered_items) {
        this.filtered_items = filtered_items;
        this.original_items = filtered_items;
        ctx = context;
        common = new CommonClass(context);
    }

    @Override
    public StudentsViewAttenAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_viewatten, parent, false);
        return new StudentsViewAttenAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final StudentsViewAttenAdapter.ViewHolder holder, final int position) {
        final Attendance p = filtered_items.get(position);
        holder.name.setText(p.getName());
        // A photo URL is built only when the record says an image exists. For example, student id
        // 42 gives STUDENT_PHOTO + "42.jpg". Picasso shows the progress drawable while loading and
        // the girl drawable if loading fails. Otherwise a default is chosen by sex, and only the
        // exact string "male" gets the boy drawable.
        if (p.getHave_image() == 1) {
            String path = ConstValue.STUDENT_PHOTO + p.getStudent_id() + ".jpg";

            Picasso.with(ctx).load(path).resize(100, 100).transform(new CircleTransform()).error(R.drawable.girl).placeholder(R.drawable.progress_animation).into(holder.image);
        } else {
            if (p.getSex().equals("male"))
                Picasso.with(ctx).load(R.drawable.boy).resize(100, 100).transform(new CircleTransform()).into(holder.image);
            else
                Picasso.with(ctx).load(R.drawable.girl).resize(100, 100).transform(new CircleTransform()).into(holder.image);
        }
        // Morning codes map to labels: 1 is PRESENT, 2 is ABSENT and 3 is LATE, each with its own
        // text color. Any other value, including 0, shows "-" in black. The prefix comes from the
        // morning_s string resource.
        if (p.getMorning() == 1) {
            holder.atten.setText(ctx.getString(R.string.morning_s) + " PRESENT");
            holder.atten.setTextColor(Color.parseColor("#50A50A"));
        } else if (p.getMorning() == 2) {
            holder.atten.setText(ctx.getString(R.string.morning_s) + " ABSENT");
            holder.atten.setTextColor(Color.RED);
        } else if (p.getMorning() == 3) {
            holder.atten.setText(ctx.getString(R.string.morning_s) + " LATE");
            holder.atten.setTextColor(Color.parseColor("#EFA740"));
        } else {
            holder.atten.setText("-");
            holder.atten.setTextColor(Color.BLACK);
        }
        // The afternoon session is only shown when two sessions per day are configured
        if (common.getSessionint(ConstValue.STUD_ATTEN) == 2) {
            if (p.getEvening() == 1) {
                holder.atten1.setText(ctx.getString(R.string.afternoon_s) + " PRESENT");
                holder.atten1.setTextColor(Color.parseColor("#50A50A"));
            } else if (p.getEvening() == 2) {
                holder.atten1.setText(ctx.getString(R.string.afternoon_s) + " ABSENT");
                holder.atten1.setTextColor(Color.RED);
            } else if (p.getEvening() == 3) {
                holder.atten1.setText(ctx.getString(R.string.afternoon_s) + " LATE");
                holder.atten1.setTextColor(Color.parseColor("#EFA740"));
            } else {
                holder.atten1.setText("-");
                holder.atten1.setTextColor(Color.BLACK);
            }
        } else {
            // Any session setting other than exactly 2 removes the afternoon line from the layout
            // instead of leaving a blank line.
            holder.atten1.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return filtered_items.size();
    }

}
