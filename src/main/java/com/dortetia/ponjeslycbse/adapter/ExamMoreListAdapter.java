/*
 * Shows exams in a RecyclerView, and every row tap opens an action dialog whose six buttons pass
 * the exam and its bound position to six separate callbacks. Which button rows appear depends on
 * session flags read through CommonClass each time a dialog is built, and on whether the exam id
 * is 0. As in ExamListAdapter, the constructor shares one list as both the full and the visible
 * list. ItemFilter swaps in a name-matched copy, and binding, getItem and getItemCount read the
 * visible list. Button handlers read the callback fields at click time, so a callback set after a
 * dialog opens still takes effect.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Exams;
import com.dortetia.ponjeslycbse.utils.CommonClass;

import java.util.ArrayList;
import java.util.List;

public class ExamMoreListAdapter extends RecyclerView.Adapter<ExamMoreListAdapter.ViewHolder> implements Filterable {

    private Context ctx;
    /**
     * Full, unfiltered list that every filter pass searches, so widening a query brings back rows
     * an earlier, narrower query removed.
     */
    private List<Exams> original_items = new ArrayList<>();
    /**
     * The list the RecyclerView shows. It is the same object as original_items until a filter
     * result is published, and afterwards a fresh list per result.
     */
    private List<Exams> filtered_items = new ArrayList<>();
    private ItemFilter mFilter = new ItemFilter();
    private int lastPosition      = -1;

    /**
     * One listener slot per dialog button; a setter call overwrites the slot, and null empties it.
     */
    private ExamMoreListAdapter.OnButton1ClickListener mOnButton1ClickListener;
    private ExamMoreListAdapter.OnButton2ClickListener mOnButton2ClickListener;
    private ExamMoreListAdapter.OnButton3ClickListener mOnButton3ClickListener;
    private ExamMoreListAdapter.OnButton4ClickListener mOnButton4ClickListener;
    private ExamMoreListAdapter.OnButton5ClickListener mOnButton5ClickListener;
    private ExamMoreListAdapter.OnButton6ClickListener mOnButton6ClickListener;

    /**
     * Created once in the constructor from the adapter's context and asked for session flags every
     * time a dialog opens. A flag change therefore affects the next dialog without rebinding any
     * rows.
     */
    private CommonClass common;

    public interface OnButton1ClickListener {
        void onItemClick(View view, Exams obj, int pos);
    }

    public interface OnButton2ClickListener {
        void onItemClick(View view, Exams obj, int pos);
    }

    public interface OnButton3ClickListener {
        void onItemClick(View view, Exams obj, int pos);
    }

    public interface OnButton4ClickListener {
        void onItemClick(View view, Exams obj, int pos);
    }

    public interface OnButton5ClickListener {
        void onItemClick(View view, Exams obj, int pos);
    }

    public interface OnButton6ClickListener {
        void onItemClick(View view, Exams obj, int pos);
    }

    public void setOnButton1ClickListener(final ExamMoreListAdapter.OnButton1ClickListener mItemClickListener) {
        this.mOnButton1ClickListener = mItemClickListener;
    }

    public void setOnButton2ClickListener(final ExamMoreListAdapter.OnButton2ClickListener mItemClickListener) {
        this.mOnButton2ClickListener = mItemClickListener;
    }

    public void setOnButton3ClickListener(final ExamMoreListAdapter.OnButton3ClickListener mItemClickListener) {
        this.mOnButton3ClickListener = mItemClickListener;
    }

    public void setOnButton4ClickListener(final ExamMoreListAdapter.OnButton4ClickListener mItemClickListener) {
        this.mOnButton4ClickListener = mItemClickListener;
    }

    public void setOnButton5ClickListener(final ExamMoreListAdapter.OnButton5ClickListener mItemClickListener) {
        this.mOnButton5ClickListener = mItemClickListener;
    }

    public void setOnButton6ClickListener(final ExamMoreListAdapter.OnButton6ClickListener mItemClickListener) {
        this.mOnButton6ClickListener = mItemClickListener;
    }

    /**
     * Both list fields reference the caller's list without copying it.
     */
    public ExamMoreListAdapter(Context ctx, List<Exams> items) {
        original_items = items;
        filtered_items = items;
        this.ctx = ctx;
        common = new CommonClass(ctx);
    }

    @Override
    public ExamMoreListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_exam, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ExamMoreListAdapter.ViewHolder holder, final int position) {
        // Position indexes the filtered list, so it matches the row the user sees.
        final Exams d = filtered_items.get(position);
        holder.name.setText(d.getName());
        holder.Txt_exam_term.setText(d.getTerm_id());
        // The two date strings are joined with a spaced dash; start "A" and end "B" display as "A
        // - B".
        holder.Txt_exam_starttime.setText(d.getStart_date() + " - " + d.getEnd_date());

        // Unlike ExamListAdapter, every row opens the dialog, including exam id 0; the id only
        // changes which buttons the dialog shows.
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreButtonClick(v, d, position);
            }
        });
    }

    /**
     * Inflates dialog_exam into a new title-less, cancelable dialog per tap. It then sets each
     * button row's visibility from the session flags and exam id, wires all six buttons, and shows
     * the dialog.
     */
    private void onMoreButtonClick(final View view, final Exams obj, final int position) {

        final Dialog dialog = new Dialog(ctx);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exam);
        // The current window attributes are copied so only width and height differ; they are
        // applied after show().
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Button button1       = (Button) dialog.findViewById(R.id.button1);
        Button button2       = (Button) dialog.findViewById(R.id.button2);
        Button button3       = (Button) dialog.findViewById(R.id.button3);
        Button button4       = (Button) dialog.findViewById(R.id.button4);
        Button button5       = (Button) dialog.findViewById(R.id.button5);
        Button button6       = (Button) dialog.findViewById(R.id.button6);

        MaterialRippleLayout buttonx1       = (MaterialRippleLayout) dialog.findViewById(R.id.buttonx1);
        MaterialRippleLayout buttonx2       = (MaterialRippleLayout) dialog.findViewById(R.id.buttonx2);
        MaterialRippleLayout buttonx3       = (MaterialRippleLayout) dialog.findViewById(R.id.buttonx3);
        MaterialRippleLayout buttonx4       = (MaterialRippleLayout) dialog.findViewById(R.id.buttonx4);
        MaterialRippleLayout buttonx5       = (MaterialRippleLayout) dialog.findViewById(R.id.buttonx5);
        MaterialRippleLayout buttonx6       = (MaterialRippleLayout) dialog.findViewById(R.id.buttonx6);

        ImageView bt_close              = (ImageView) dialog.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // buttonx1 follows the "exam_attendance_per" flag and is visible only when the stored
        // value equals "on" exactly. The comparison is case-sensitive, so "ON" or any other value
        // hides it.
        if (common.getSession("exam_attendance_per").equals("on")) {
            buttonx1.setVisibility(View.VISIBLE);
        } else {
            buttonx1.setVisibility(View.GONE);
        }

        // Either marks flag turns on rows 2 to 4. For example, with marks_per "off" and
        // update_others_marks "on", the condition is true and all three rows show.
        if (common.getSession("marks_per").equals("on") || common.getSession("update_others_marks").equals("on")) {
            buttonx2.setVisibility(View.VISIBLE);
            buttonx3.setVisibility(View.VISIBLE);
            buttonx4.setVisibility(View.VISIBLE);

            // For exam id 0 this overrides earlier choices, which is why it must come after the
            // attendance check. buttonx1 is hidden even when the attendance flag showed it, and
            // buttonx4 is hidden right after being shown. buttonx5 and buttonx6 are hidden only on
            // this path; no branch makes them visible, so otherwise they keep the layout's
            // visibility.
            if(obj.getExam_id() == 0) {
                buttonx1.setVisibility(View.GONE);
                buttonx4.setVisibility(View.GONE);
                buttonx5.setVisibility(View.GONE);
                buttonx6.setVisibility(View.GONE);
            }
        } else {
            // With both marks flags off, the exam id is not checked. For id 0, rows 1, 5 and 6
            // then depend only on the attendance flag and the layout.
            buttonx2.setVisibility(View.GONE);
            buttonx3.setVisibility(View.GONE);
            buttonx4.setVisibility(View.GONE);
        }

        // Each handler ignores the tap and keeps the dialog open while its callback is null;
        // otherwise it dismisses the dialog and then calls back with the captured exam and
        // position.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnButton1ClickListener != null) {
                    dialog.dismiss();
                    mOnButton1ClickListener.onItemClick(view, obj, position);
                }
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnButton2ClickListener != null) {
                    dialog.dismiss();
                    mOnButton2ClickListener.onItemClick(view, obj, position);
                }
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnButton3ClickListener != null){
                    dialog.dismiss();
                    mOnButton3ClickListener.onItemClick(view, obj, position);
                }
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnButton4ClickListener != null){
                    dialog.dismiss();
                    mOnButton4ClickListener.onItemClick(view, obj, position);
                }
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnButton5ClickListener != null){
                    dialog.dismiss();
                    mOnButton5ClickListener.onItemClick(view, obj, position);
                }
            }
        });

        // Buttons map one-to-one to callbacks here, so button6 calls the OnButton6 listener.
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnButton6ClickListener != null){
                    dialog.dismiss();
                    mOnButton6ClickListener.onItemClick(view, obj, position);
                }
            }
        });

        // Setting the attributes after show() stretches the dialog to full screen width, with its
        // height wrapping the content.
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * performFiltering runs on Filter's worker thread and publishResults on the UI thread, so the
     * visible list is only reassigned on the UI thread.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Names are compared lowercased as substrings. A query of "term" keeps "Mid Term" and
            // "TERM 2". An empty query keeps every exam as a new list.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final List<Exams> list = original_items;
            int count = list.size();
            final ArrayList<Exams> nlist = new ArrayList<Exams>(count);
            String filterableString ;
            for (int i = 0; i < count; i++) {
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
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Swaps in the new list and redraws all rows, since no item-level change notifications
            // are computed.
            filtered_items = (List<Exams>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Position refers to the filtered list, the same one used for binding.
     */
    public Exams getItem(int position) {
        return filtered_items.get(position);
    }

    @Override
    public int getItemCount() {
        return filtered_items.size();
    }

    /**
     * Holds the row's title, term and date views and its clickable container, found once when the
     * row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView Txt_exam_term;
        public TextView Txt_exam_starttime;
        public LinearLayout lyt_parent;

        public ViewHolder(View v) {
            super(v);
            name                 = (TextView) v.findViewById(R.id.title);
            Txt_exam_term        = (TextView) v.findViewById(R.id.Txt_exam_term);
            Txt_exam_starttime   = (TextView) v.findViewById(R.id.Txt_exam_starttime);
            lyt_parent           = (LinearLayout) v.findViewById(R.id.lyt_parent);
        }

    }
}
