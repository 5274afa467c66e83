/*
 * Builds the rows of a menu list from two parallel lists, holding a title and an icon resource for
 * each index. getView fills a row from index i of both lists. getItem returns null, so callers
 * identify a row by its position, which getItemId also returns.
 */
package com.dortetia.ponjeslycbse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortetia.ponjeslycbse.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    Context context;
    List<String> menu_name;
    List<Integer> menu_icon;
    List<Integer> color_array;

    LayoutInflater inflater;


    public MenuAdapter(Context context, List<String> menu_name, List<Integer> menu_icon) {
        this.context = context;
        this.menu_name = menu_name;
        this.menu_icon = menu_icon;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // The count follows the icon list, so menu_name needs at least as many entries or getView
        // throws IndexOutOfBoundsException.
        return menu_icon.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The recycled view passed in is not reused; every call inflates a new row, with no parent
        // attached.
        View rowView = inflater.inflate(R.layout.row_main_menu, null);
        TextView textTitle = (TextView) rowView.findViewById(R.id.textTitle);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageLogo);

        textTitle.setText(menu_name.get(i));
        textTitle.setTextColor(context.getResources().getColor(R.color.color_1));
        imageView.setImageResource(menu_icon.get(i));

        return rowView;
    }
}
