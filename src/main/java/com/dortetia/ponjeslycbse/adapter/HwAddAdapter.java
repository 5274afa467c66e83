/*
 * Shows one editable row per Homework item and writes each edit straight back to that item and to
 * the database. Each ViewHolder gets its own MyCustomEditTextListener, attached to its EditText
 * once when the holder is created. Each bind points that listener at the bound row's position and
 * replaces the shared db handle that the listener writes through. The listener reads db and
 * filtered_items from the adapter, so it can only write once a bind has run.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Homework;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class HwAddAdapter extends RecyclerView.Adapter<HwAddAdapter.ViewHolder> {
    /**
     * Held by reference, so edits made in the rows change the caller's Homework objects in place.
     */
    private List<Homework> filtered_items = new ArrayList<>();
    public DatabaseHandler db;
    private Context ctx;
    public HwAddAdapter(Context context,List<Homework> Messages) {
        filtered_items = Messages;
        ctx = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gethw, parent, false);
        return new ViewHolder(v, new MyCustomEditTextListener());
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Homework p = filtered_items.get(position);
        // A new DatabaseHandler replaces db on every bind, and all row listeners write through
        // whichever one was created last.
        db = new DatabaseHandler(ctx.getApplicationContext());
        // This must run before setText below. setText fires onTextChanged, and with the position
        // already updated, that call writes the item's own message back to the same item instead
        // of to the row this holder showed before.
        holder.myCustomEditTextListener1.updatePosition(holder.getAdapterPosition());
        holder.sub_msg.setText(p.getMessage());
        // The item's timestamp is shown as the hint of the text input layout.
        holder.subx_msg.setHint(p.getTimestamp());
    }
    @Override
    public int getItemCount() {
        return filtered_items.size();
    }
    private class MyCustomEditTextListener implements TextWatcher {
        private int position;
        public void updatePosition(int position) {
            this.position = position;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text is skipped, so clearing the field leaves both the stored message and the
            // database unchanged.
            if(s.toString().equals("")||s.toString().equals(null)) {}else {
                filtered_items.get(position).setMessage(s.toString());
                Homework objxx = filtered_items.get(position);
                // Passes sub_id as a string together with the full current text, once per text
                // change.
                db.UpdateHw2db(String.valueOf(objxx.getSub_id()), s.toString());
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        public EditText sub_msg;
        public TextInputLayout subx_msg;
        public MyCustomEditTextListener myCustomEditTextListener1;
        public ViewHolder(View v, MyCustomEditTextListener myCustomEditTextListener) {
            super(v);
            sub_msg = (EditText)v.findViewById(R.id.sub_msg);
            subx_msg = (TextInputLayout)v.findViewById(R.id.subx_msg);
            myCustomEditTextListener1 = myCustomEditTextListener;
            sub_msg.addTextChangedListener(myCustomEditTextListener);
        }
    }
}
