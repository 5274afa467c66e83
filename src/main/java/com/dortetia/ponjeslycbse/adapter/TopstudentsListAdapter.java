/*
 * Shows a vertical list of groups, each with a title and a collapsible section holding its own
 * nested list of students. For each bound row, onBindViewHolder builds a
 * TopstudentsListAdapter_item over that group's Topmarks1 list and attaches it to the row's inner
 * RecyclerView. The expanded or collapsed state is kept in each Topmarks item rather than in the
 * view. The click handlers flip that flag and animate, and every rebind reads the flag back to set
 * visibility and arrow direction.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Topmarks;
import com.dortetia.ponjeslycbse.models.Topmarks1;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.dortetia.ponjeslycbse.utils.ViewAnimation;

import java.util.ArrayList;
import java.util.List;

public class TopstudentsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor stores the caller's list reference, so this adapter reads and writes the
     * caller's list directly.
     */
    private List<Topmarks> items = new ArrayList<>();

    private Context ctx;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Topmarks obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public TopstudentsListAdapter(Context context, List<Topmarks> items) {
        this.items = items;
        ctx = context;
    }

    /**
     * rv_parent is the nested student list, and lyt_expand is the section shown or hidden by the
     * toggles.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public RecyclerView recycler_view_list;
        public View lyt_expand;
        public View lyt_parent;
        public ImageButton bt_expand;

        public OriginalViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.name);
            recycler_view_list = (RecyclerView) v.findViewById(R.id.rv_parent);
            bt_expand = (ImageButton) v.findViewById(R.id.bt_expand);
            lyt_expand = (View) v.findViewById(R.id.lyt_expand);
            lyt_parent = (View) v.findViewById(R.id.lyt_parent);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_topstudents, parent, false);
        RecyclerView.ViewHolder vh = new OriginalViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder originalViewHolder = (OriginalViewHolder) holder;
            final Topmarks item = items.get(position);

            originalViewHolder.name.setText(item.getName());
            List<Topmarks1> studentslist = item.getStudentslist();
            // A child adapter is made on every bind, so a reused holder shows the students of the
            // group now at this position.
            TopstudentsListAdapter_item itemListDataAdapter = new TopstudentsListAdapter_item(ctx, studentslist);

            originalViewHolder.recycler_view_list.setHasFixedSize(true);

            originalViewHolder.recycler_view_list.setLayoutManager(new LinearLayoutManager(ctx));

            originalViewHolder.recycler_view_list.setAdapter(itemListDataAdapter);

            itemListDataAdapter.notifyDataSetChanged();

            // Tapping the row body negates the stored flag, animates the section, writes the new
            // value back into the list and rotates the arrow. For example, false becomes true, the
            // section expands and the button turns to 180 degrees over 200 ms.
            originalViewHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean show = toggleLayoutExpands(!item.getExpanded(), originalViewHolder.lyt_expand);
                    items.get(position).setExpanded(show);
                    if(show){
                        originalViewHolder.bt_expand.animate().setDuration(200).rotation(180);
                    }else {
                        originalViewHolder.bt_expand.animate().setDuration(200).rotation(0);
                    }
                }
            });

            // The arrow button goes through toggleLayoutExpand, which hands the button to
            // Tools.toggleArrow instead of animating its rotation here.
            originalViewHolder.bt_expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean show = toggleLayoutExpand(!item.getExpanded(), v, originalViewHolder.lyt_expand);
                    items.get(position).setExpanded(show);

                }
            });

            // Holders are reused for other positions, so visibility must be set from the stored
            // flag on every bind. Otherwise a row would keep whatever state the previous group
            // left it in.
            if (item.getExpanded()) {
                originalViewHolder.lyt_expand.setVisibility(View.VISIBLE);
            } else {
                originalViewHolder.lyt_expand.setVisibility(View.GONE);
            }
            Tools.toggleArrow(item.getExpanded(), originalViewHolder.bt_expand, false);

        }
    }

    /**
     * Returns show unchanged so the caller can store it as the item's new expanded flag.
     */
    private Boolean toggleLayoutExpand(Boolean show, View view, View lyt_expand) {
        Tools.toggleArrow(show, view);
        if (show) {
            ViewAnimation.expand(lyt_expand);
        } else {
            ViewAnimation.collapse(lyt_expand);
        }
        return show;
    }

    /**
     * Same as toggleLayoutExpand, but it leaves the arrow alone because the row-click path rotates
     * it with its own animation.
     */
    private Boolean toggleLayoutExpands(Boolean show, View lyt_expand) {
        if (show) {
            ViewAnimation.expand(lyt_expand);
        } else {
            ViewAnimation.collapse(lyt_expand);
        }
        return show;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
