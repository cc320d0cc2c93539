/*
 * Feeds a fragment pager with one UserVideoFragment for each video URL; the number of pages equals
 * the size of the URL list it was given.
 */
package com.garvovik.vichatter.ui.uservideo;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class UserVideoAdapter extends FragmentStatePagerAdapter{
	private ArrayList<String> videosUrl;
	private Context context;

	public UserVideoAdapter(FragmentManager fm,Context context, ArrayList<String> videosUrl) {
		super(fm);
		this.videosUrl = videosUrl;
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a new fragment for the URL at position, using the context passed to the
		// constructor.
		return UserVideoFragment.getInstance(context,videosUrl.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		return videosUrl.size();
	}

}
