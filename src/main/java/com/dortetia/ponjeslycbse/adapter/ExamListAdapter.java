/*
 * Shows a list of exams in a RecyclerView and lets the host react to per-exam actions through five
 * separate callback interfaces. The constructor stores one list as both the full and the visible
 * list. ItemFilter later swaps the visible list for a name-matched copy, and binding, getItem and
 * getItemCount all read the visible list. Tapping a row either calls the third callback directly
 * or opens an action dialog, built fresh on each tap. The dialog's buttons close it and pass the
 * exam and its bound position to the matching callback. Button handlers read the callback fields
 * at click time, so a callback set after a dialog opens still takes effect.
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

import java.util.ArrayList;
import java.util.List;

public class ExamListAdapter extends RecyclerView.Adapter<ExamListAdapter.ViewHolder> implements Filterable {

    private Context ctx;
    /**
     * Full, unfiltered list that the filter always searches, so a shorter query after a longer one
     * still finds items the earlier filter dropped.
     */
    private List<Exams> original_items = new ArrayList<>();
    /**
     * The list the RecyclerView actually shows. It starts as the same object as original_items and
     * is replaced, never edited in place, each time a filter result is published.
     */
    private List<Exams> filtered_items = new ArrayList<>();
    private ItemFilter mFilter = new ItemFilter();
    private int lastPosition = -1;

    /**
     * Only one listener is kept per action; calling a setter again replaces the previous one, and
     * passing null clears it.
     */
    private ExamListAdapter.OnButton1ClickListener mOnButton1ClickListener;
    private ExamListAdapter.OnButton2ClickListener mOnButton2ClickListener;
    private ExamListAdapter.OnButton3ClickListener mOnButton3ClickListener;
    private ExamListAdapter.OnButton4ClickListener mOnButton4ClickListener;
    private ExamListAdapter.OnButton55ClickListener mOnButton55ClickListener;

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

    public interface OnButton55ClickListener {
        void onItemClick(View view, Exams obj, int pos);
    }

    public void setOnButton1ClickListener(final ExamListAdapter.OnButton1ClickListener mItemClickListener) {
        this.mOnButton1ClickListener = mItemClickListener;
    }

    public void setOnButton2ClickListener(final ExamListAdapter.OnButton2ClickListener mItemClickListener) {
        this.mOnButton2ClickListener = mItemClickListener;
    }

    public void setOnButton3ClickListener(final ExamListAdapter.OnButton3ClickListener mItemClickListener) {
        this.mOnButton3ClickListener = mItemClickListener;
    }

    public void setOnButton4ClickListener(final ExamListAdapter.OnButton4ClickListener mItemClickListener) {
        this.mOnButton4ClickListener = mItemClickListener;
    }

    public void setOnButton55ClickListener(final ExamListAdapter.OnButton55ClickListener mItemClickListener) {
        this.mOnButton55ClickListener = mItemClickListener;
    }

    /**
     * Both fields point at the caller's list, not a copy. Until the first filter is published,
     * changes the caller makes to that list appear here once notifyDataSetChanged is called.
     */
    public ExamListAdapter(Context ctx, List<Exams> items) {
        original_items = items;
        filtered_items = items;
        this.ctx = ctx;
    }

    @Override
    public ExamListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_exam, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ExamListAdapter.ViewHolder holder, final int position) {
        // Reads from the filtered list, so position counts rows as currently shown, not indexes
        // into the full list.
        final Exams d = filtered_items.get(position);
        holder.name.setText(d.getName());
        holder.Txt_exam_term.setText(d.getTerm_id());
        // Joins the two date strings with a spaced dash; start "A" and end "B" display as "A - B".
        holder.Txt_exam_starttime.setText(d.getStart_date() + " - " + d.getEnd_date());

        // The click handler captures this exam object and this position at bind time, and both are
        // passed on unchanged to whichever callback the tap reaches.
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entries without an exam id go straight to the third action instead of the dialog
                if (d.getExam_id() == 0) {
                    mOnButton3ClickListener.onItemClick(v, d, position);
                } else {
                    onMoreButtonClick(v, d, position);
                }
            }
        });
    }

    /**
     * Builds a new title-less dialog from dialog_exam on every call and keeps no reference to it.
     * It lives until the close icon, a wired button or, because it is cancelable, the back key
     * closes it.
     */
    private void onMoreButtonClick(final View view, final Exams obj, final int position) {

        final Dialog dialog = new Dialog(ctx);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exam);
        // The window's current attributes are copied first so that only width and height change;
        // the copy is applied after show() at the end of this method.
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

        // The ripple rows buttonx2 and buttonx5 are hidden for every exam in this adapter,
        // whatever the exam id.
        buttonx2.setVisibility(View.GONE);
        buttonx5.setVisibility(View.GONE);

        // The daily row (exam id 0) has no portions.
        if(obj.getExam_id() == 0){
            buttonx6.setVisibility(View.GONE);
        }

        // Each action handler does nothing and leaves the dialog open while its callback is null.
        // Otherwise it dismisses the dialog first and then calls back with the captured exam and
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

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnButton3ClickListener != null) {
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

        // button6 is routed to the OnButton55 callback.
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnButton55ClickListener != null){
                    dialog.dismiss();
                    mOnButton55ClickListener.onItemClick(view, obj, position);
                }
            }
        });

        // Applying the prepared attributes after show() makes the dialog span the full screen
        // width while its height wraps its content.
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Under Android's Filter contract, performFiltering runs on a worker thread and publishResults
     * runs on the UI thread. The visible list is therefore only swapped on the UI thread.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring test on getName. Query "MID" becomes "mid"
            // and keeps "Midterm" and "Half Mid" but not "Final". An empty query matches every
            // name, so the result is a new list holding all items.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final List<Exams> list = original_items;
            int count = list.size();
            // Capacity is the full list's size, the most the result can ever hold.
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
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the visible list wholesale and redraws every row, since no per-item change
            // events are computed.
            filtered_items = (List<Exams>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Position refers to the filtered list, matching what onBindViewHolder shows at that position.
     */
    public Exams getItem(int position) {
        return filtered_items.get(position);
    }

    @Override
    public int getItemCount() {
        return filtered_items.size();
    }

    /**
     * Looks up the four row views once per inflated row, so each later bind only sets text and a
     * click handler.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView Txt_exam_term;
        public TextView Txt_exam_starttime;
        public LinearLayout lyt_parent;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.title);
            Txt_exam_term = (TextView) v.findViewById(R.id.Txt_exam_term);
            Txt_exam_starttime = (TextView) v.findViewById(R.id.Txt_exam_starttime);
            lyt_parent = (LinearLayout) v.findViewById(R.id.lyt_parent);
        }

    }
}
