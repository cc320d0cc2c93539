/*
 * Backs the comment ListView with a list of author name and message rows, and keeps each row's
 * author id for lookups. Drawing the last row fires a callback, which the activity uses to fetch
 * the next comment page. setComments keeps the list reference it is given, so the caller and the
 * adapter share one list.
 */
package com.garvovik.vichatter.ui.uservideo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvovik.vichatter.R;

import java.util.ArrayList;

public class UserVideoCommentsAdapter extends BaseAdapter {

	private final Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<UserVideoComment> userVideoComments = new ArrayList<>();

	private Typeface ROBOTO_REGULAR;


	/**
	 * Optional; when it is null, no load-more signal is sent.
	 */
	private onScrollToEndCallback onScrollToEndCallback;

	public UserVideoCommentsAdapter(Context context) {
		this.context = context;
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnScrollToEndCallback(onScrollToEndCallback callback) {
		this.onScrollToEndCallback = callback;
	}

	public void clearComments() {
		// Clears the list in place. Once setComments has been called, this is the caller's own
		// list.
		this.userVideoComments.clear();
		notifyDataSetChanged();
	}

	public void setComments(ArrayList<UserVideoComment> userComments) {
		// Keeps the reference instead of copying it. Later changes made by the caller appear once
		// notifyDataSetChanged runs.
		this.userVideoComments = userComments;
		notifyDataSetChanged();
	}
	
	public Long getAuthorId(Integer position){
		return  userVideoComments.get(position).getAuthorId();
	}

	@Override
	public int getCount() {
		return userVideoComments.size();
	}

	@Override
	public Object getItem(int position) {
		return userVideoComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Creates the typeface on every call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		ROBOTO_REGULAR = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");
		if (onScrollToEndCallback != null) {
			// Fires when the last row is drawn, which can happen more than once for the same row.
			// The callback decides whether another page is needed.
			if (position == getCount() - 1) {
				onScrollToEndCallback.onScrollToEnd();
			}
		}
		View commentView = convertView;
		// Reuses a recycled row view when the ListView provides one, and inflates a new one only
		// when it does not.
		if (commentView == null) {
			commentView = layoutInflater.inflate(R.layout.user_video_comment,
					viewGroup, false);
		}
		TextView textView = (TextView) commentView.findViewById(R.id.tvComment);
		textView.setTypeface(ROBOTO_REGULAR);
		textView.setText(userVideoComments.get(position).getAuthorName() + ": "
				+ userVideoComments.get(position).getMessage());
		return commentView;
	}

	public static interface onScrollToEndCallback {
		void onScrollToEnd();
	}
}
