/*
 * Lists Notes items, and each row shows the title, comment count, file name, date, subject, file
 * size and an icon chosen from the file's extension. The constructor keeps the caller's list by
 * reference. A tap on a row is handed to the listener set through setOnItemClickListener, together
 * with the Notes object and its bind-time position. Each bind sets every field, including the
 * typeface and the icon, so a recycled row keeps nothing from the item it showed before.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.R;
import com.dortetia.ponjeslycbse.models.Notes;
import com.dortetia.ponjeslycbse.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NotesListAdapter extends RecyclerView.Adapter<NotesListAdapter.ViewHolder> {
    private List<Notes> original_items = new ArrayList<>();
    private Context ctx;
    private int lastPosition = -1;
    /**
     * Null until setOnItemClickListener is called; taps before that do nothing.
     */
    private OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener {
        void onItemClick(View view, Notes obj, int position);
    }
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }
    public NotesListAdapter(Context context, List<Notes> mylist) {
        original_items = mylist;
        ctx = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notes, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Notes p = original_items.get(position);
        holder.name.setText(p.getTitle());
        // The raw comments string is shown as it is, even when it does not parse as a number
        // below.
        holder.comments.setText("Comments:"+p.getComments());
        int myIntValue = 0;
        // Empty, null or non-numeric comments make parseInt throw. That leaves myIntValue at 0, so
        // the comments line stays in the normal typeface.
        try
        {
            String myString = p.getComments();
            myIntValue = Integer.parseInt(myString);
        }

        catch(NumberFormatException nFE)
        {
            System.out.println("Could not parse " + nFE);
        }
        // highlight notes that have comments
        if(myIntValue>0) {
            holder.comments.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.comments.setTypeface(Typeface.DEFAULT);
        }
        holder.file_name.setText("File Name:"+p.getFile_name());
        holder.file_time.setText("Date:"+p.getTimestamp());
        holder.subject.setText("Subject:"+p.getSubject());
        // An empty file size means no file was uploaded. getFile_size must not return null here,
        // because isEmpty is called on it.
        if(p.getFile_size().isEmpty()) {
            holder.file_size.setText("No File Uploaded");
        }else {
            holder.file_size.setText("File Size:" + p.getFile_size());
        }
        // icon by file extension
        if (p.getFile_link().endsWith(".docx")) {
            Picasso.with(ctx).load(R.drawable.icon_word).placeholder(R.drawable.progress_animation).transform(new CircleTransform()).into(holder.image);
        }else if (p.getFile_link().endsWith(".doc")) {
            Picasso.with(ctx).load(R.drawable.icon_word).placeholder(R.drawable.progress_animation).transform(new CircleTransform()).into(holder.image);
        }else if (p.getFile_link().endsWith(".pdf")) {
            Picasso.with(ctx).load(R.drawable.icon_pdf).placeholder(R.drawable.progress_animation).transform(new CircleTransform()).into(holder.image);
        }else if (p.getFile_link().endsWith(".ppt")) {
            Picasso.with(ctx).load(R.drawable.icon_ppt).placeholder(R.drawable.progress_animation).transform(new CircleTransform()).into(holder.image);
        }else if (p.getFile_link().endsWith(".pptx")) {
            Picasso.with(ctx).load(R.drawable.icon_ppt).placeholder(R.drawable.progress_animation).transform(new CircleTransform()).into(holder.image);
        }else if (p.getFile_link().endsWith(".jpg")) {
            Picasso.with(ctx).load(R.drawable.icon_image).placeholder(R.drawable.progress_animation).transform(new CircleTransform()).into(holder.image);
        }else if (p.getFile_link().endsWith(".jpeg")) {
            Picasso.with(ctx).load(R.drawable.icon_image).placeholder(R.drawable.progress_animation).transform(new CircleTransform()).into(holder.image);
        }else{
            // Default icon for any other extension or for a link with none; getFile_link must not
            // be null.
            Picasso.with(ctx).load(R.drawable.icon_document).placeholder(R.drawable.progress_animation).transform(new CircleTransform()).into(holder.image);
        }
        // on item list clicked
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // The listener is read at tap time, and it receives the Notes object captured
                    // at bind together with the index the row had then.
                    mOnItemClickListener.onItemClick(view, p, position);
                }
            }
        });
    }
    public Notes getItem(int position) {
        // Throws IndexOutOfBoundsException for an index outside the held list.
        return original_items.get(position);
    }
    @Override
    public int getItemCount() {
        return original_items.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView comments;
        public TextView file_name;
        public TextView file_time;
        public TextView file_size;
        public TextView subject;
        public ImageView image;
        public LinearLayout lyt_parent;
        public ViewHolder(View v) {
            super(v);
            // These ids must exist in row_notes. Otherwise findViewById returns null and the first
            // use in onBindViewHolder throws.
            comments = (TextView) v.findViewById(R.id.comments);
            name = (TextView) v.findViewById(R.id.title);
            subject = (TextView) v.findViewById(R.id.subject);
            file_size = (TextView) v.findViewById(R.id.file_size);
            image = (ImageView) v.findViewById(R.id.image);
            file_name = (TextView) v.findViewById(R.id.file_name);
            file_time = (TextView) v.findViewById(R.id.file_time);
            lyt_parent = (LinearLayout) v.findViewById(R.id.lyt_parent);
        }
    }
}
