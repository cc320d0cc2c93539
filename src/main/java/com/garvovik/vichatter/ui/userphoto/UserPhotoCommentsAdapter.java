/*
 * List adapter for photo comments, drawing each row as "author: message" in one text view. It
 * keeps the list passed to setComments by reference, so the caller and the adapter share it.
 * Whenever the last row is drawn it calls the registered callback, which the activity uses to load
 * the next comments page.
 */
package com.garvovik.vichatter.ui.userphoto;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvovik.vichatter.R;

import java.util.ArrayList;

public class UserPhotoCommentsAdapter extends BaseAdapter {

    private Typeface ROBOTO_REGULAR;

    private final Context context;
    /**
     * Starts empty, so the list shows no rows before setComments.
     */
    private ArrayList<UserPhotoComment> userPhotoComments = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private onScrollToEndCallback onScrollToEndCallback;

    public void setOnScrollToEndCallback(onScrollToEndCallback onScrollToEndCallback) {
        this.onScrollToEndCallback = onScrollToEndCallback;
    }

    public interface onScrollToEndCallback {
        public void onScrollToEnd();
    }

    /**
     * Clears the list in place; after setComments this is the caller's list too.
     */
    public void clearComments() {
        userPhotoComments.clear();
        notifyDataSetChanged();
    }

    /**
     * Stores the reference without copying, so later appends by the caller appear after the next
     * notify.
     */
    public void setComments(ArrayList<UserPhotoComment> userPhotoComments) {
        this.userPhotoComments = userPhotoComments;
        notifyDataSetChanged();
    }

    public UserPhotoCommentsAdapter(Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return userPhotoComments.size();
    }

    @Override
    public Object getItem(int position) {
        return userPhotoComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    /**
     * Author id of the comment at the given row.
     */
    public Long getAuthorId(Integer position) {
        return userPhotoComments.get(position).getAuthorId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The font is created from assets again on each call.
        ROBOTO_REGULAR = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

        // the last row is being shown, let the listener load more
        if (onScrollToEndCallback != null && position == getCount() - 1){
            onScrollToEndCallback.onScrollToEnd();
        }

        // Reuses a recycled row when there is one and inflates a new row otherwise.
        View view = convertView;
        if (view == null){
            view = layoutInflater.inflate(R.layout.user_photo_comment, parent, false);
        }

        TextView textView = (TextView)view.findViewById(R.id.tvComment);
        textView.setTypeface(ROBOTO_REGULAR);
        textView.setText(userPhotoComments.get(position).getAuthorName() + ": " + userPhotoComments.get(position).getMessage());

        return view;
    }

}
