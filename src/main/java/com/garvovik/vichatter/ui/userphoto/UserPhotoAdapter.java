/*
 * Feeds a ViewPager from a list of photo URLs. getItem builds a fresh PhotoFragment for a position
 * and passes its URL in the arguments Bundle under "url". onCreateView reads that key back and has
 * Picasso load it into the layout's photoImage. The state pager may destroy off-screen fragments
 * and later restore them from those arguments.
 */
package com.garvovik.vichatter.ui.userphoto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvovik.vichatter.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A pager adapter that makes one page per photo URL, in the order of the list it was given.
 */
public class UserPhotoAdapter extends FragmentStatePagerAdapter {
	private ArrayList<String> photosUrl;

	public UserPhotoAdapter(FragmentManager fm, ArrayList<String> photosUrl) {
		super(fm);
		// The list is kept by reference, so getCount follows later changes to it.
		this.photosUrl = photosUrl;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle args = new Bundle();
		// Arguments survive when the pager destroys and recreates the fragment, unlike fields set
		// on the instance.
		args.putString("url", photosUrl.get(position));
		Fragment fragment = new PhotoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return photosUrl.size();
	}

	/**
	 * One photo page; public with a no-argument constructor so the pager can restore it.
	 */
	public static class PhotoFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.user_photo_fragment, container, false);
			ImageView photoImage = (ImageView) view.findViewById(R.id.photoImage);
			// The URL key must match the one getItem writes; Picasso loads in the background, so
			// the image appears after the view is returned.
			Picasso.with(getActivity()).load(getArguments().getString("url")).into(photoImage);
			return view;
		}
	}
}
