/*
 * Fills a list with rows that each pair a caption with a drawable, taken from two parallel arrays
 * at the same position. The caption array goes to the ArrayAdapter base, so its length sets the
 * row count.
 */
package com.garvovik.vichatter.ui.profile;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvovik.vichatter.R;

public class SourceOfNewPhotoListViewAdapter extends ArrayAdapter<String> {

    private Activity context;
    private final String[] itemname;
    private final Drawable[] imgid;

    public SourceOfNewPhotoListViewAdapter(Activity context, String[] itemname, Drawable[] imgid) {
        super(context, R.layout.source_of_new_photo, itemname);
        this.context = context;
        this.itemname = itemname;
        this.imgid = imgid;
    }

    /**
     * The passed-in view is not reused: each call inflates a new row. The imgid array must be at
     * least as long as itemname, or a position past its end throws ArrayIndexOutOfBoundsException.
     */
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        View rowView = inflater.inflate(R.layout.source_of_new_photo, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.source_tv);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.source_iv);
        txtTitle.setText(itemname[position]);
        imageView.setImageDrawable(imgid[position]);

        return rowView;
    }
}
