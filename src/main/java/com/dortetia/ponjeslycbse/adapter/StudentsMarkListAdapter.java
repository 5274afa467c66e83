package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Marks;
import com.dortetia.ponjeslycbse.utils.CircleTransform;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Mark sheet for one exam subject: each student row has a mark field and an absent box. Every
 * edit is written to the row's model and to the local marks table, which the save reads back.
 */
public class StudentsMarkListAdapter extends RecyclerView.Adapter<StudentsMarkListAdapter.ViewHolder> {

    private List<Marks> original_items = new ArrayList<>();
    private Context ctx;
    public DatabaseHandler db;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView image;
        public EditText marks;
        public CheckBox absentcb;
        // The row this holder shows; null while onBind fills the mark field, so that filling it
        // is not taken for an edit.
        public Marks item;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            image = v.findViewById(R.id.image);
            marks = v.findViewById(R.id.marks);
            absentcb = v.findViewById(R.id.absentcb);
            // One watcher per holder, so a recycled holder never writes to the row it showed before.
            marks.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (item != null) {
                        item.setMarks(s.toString());
                        db.UpdateMarks2db(String.valueOf(item.getMarks_id()), s.toString(), String.valueOf(item.getAbsent()));
                    }
                }
            });
        }
    }

    public StudentsMarkListAdapter(Context context, List<Marks> items) {
        original_items = items;
        ctx = context;
        db = new DatabaseHandler(ctx);
    }

    @Override
    public StudentsMarkListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_marks, parent, false);
        return new StudentsMarkListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final StudentsMarkListAdapter.ViewHolder holder, final int position) {
        final Marks m = original_items.get(position);
        holder.item = null;
        holder.name.setText(m.getName());
        holder.marks.setText(m.getMarks());
        holder.item = m;
        if (m.getHave_image() == 1) {
            String path = ConstValue.STUDENT_PHOTO + m.getStudent_id() + ".jpg";

            Picasso.with(ctx).load(path).resize(100, 100).transform(new CircleTransform()).error(R.drawable.girl).placeholder(R.drawable.progress_animation).into(holder.image);
        } else {
            if (m.getSex().equals("male"))
                Picasso.with(ctx).load(R.drawable.boy).resize(100, 100).transform(new CircleTransform()).into(holder.image);
            else
                Picasso.with(ctx).load(R.drawable.girl).resize(100, 100).transform(new CircleTransform()).into(holder.image);
        }
        // An absent student gets no mark, so the field is locked while the box is checked.
        holder.absentcb.setChecked(m.getAbsent() == 1);
        holder.marks.setEnabled(m.getAbsent() == 0);
        holder.absentcb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int absent = holder.absentcb.isChecked() ? 1 : 0;
                m.setAbsent(absent);
                holder.marks.setEnabled(absent == 0);
                db.UpdateAbsent2db(String.valueOf(m.getMarks_id()), String.valueOf(absent));
            }
        });
    }

    @Override
    public int getItemCount() {
        return original_items.size();
    }
}
