/*
 * Backs the friends grid with a list of Friend items plus one trailing loading cell while
 * showLoadingPage is set. Drawing that cell asks the MorePagesListener for the next page, so
 * paging advances as the user scrolls to the end. hideLoadingView removes the cell and clearData
 * brings it back.
 */
package com.garvovik.vichatter.ui.friends;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvovik.vichatter.model.friends.Friend;

import java.util.ArrayList;
import java.util.List;

public class FriendsGridAdapter extends BaseAdapter {
	
	private Context 					mContext;

	private List<Friend> 				items;
	
	private Long 						myAccountId;
	

	private View 						listProgressView;
	private boolean 					showLoadingPage;
	
	public interface MorePagesListener {

		void requestNextPage();
	}
	
	private MorePagesListener 			listener;

	public void setMorePagesListener(MorePagesListener listener) {
		this.listener = listener;
	}

	public FriendsGridAdapter(Context context, Long myAccountId) {
		mContext = context;
		this.myAccountId = myAccountId;
		items = new ArrayList<Friend>();
		
		showLoadingPage = true;
	}
	
	public List<Friend> getItems() {
		return items;
	}

	/**
	 * With withoutRefresh the adapter keeps the caller's list itself rather than copying it, so
	 * later appends go into that list.
	 */
	public void updateData(List<Friend> newItemsPage, boolean withoutRefresh){

		if (withoutRefresh) {  // replace the list with the freshly loaded page
			items = newItemsPage;
		} else {
			items.addAll(newItemsPage);
		}
		
		notifyDataSetChanged(); 
	}

	 

	public void clearData() {  
		items.clear();
		notifyDataSetChanged();
		
		// Turning the loading cell back on makes the next layout pass draw it, which triggers the
		// first page request.
		showLoadingPage = true;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// With a single view type the grid can hand a recycled loading view back as convertView,
		// which is why getView checks its class.
		return 0;
	}

	/**
	 * For example, 10 friends with the loading cell shown gives 11, and the last position is the
	 * cell.
	 */
	public int getCount() {
		
		int itemsCount = items.size();
		return itemsCount + (showLoadingPage ? 1 : 0);
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		if ( position == items.size() ) {
			// the trailing loading cell asks the listener for the next page
			if (listener != null) {
				listener.requestNextPage();
			}
			
			return listProgressView;
		} else {
			Friend friend = items.get(position);
	
			FriendItemView itemView = null;

			if (convertView == null) {
				itemView = new FriendItemView(mContext, friend, myAccountId);
			} else if (convertView instanceof FriendItemView) {
				itemView = (FriendItemView) convertView;

			} else {
				itemView = new FriendItemView(mContext, friend, myAccountId);
			}

			itemView.setDataIntoView(friend);
			
			return itemView;
		} 
	}

	public void setLoadingView(View listProgressView) {
		this.listProgressView = listProgressView;
	}

	public void hideLoadingView() {
		System.out.println("HIDE PROGRESS VIEW");
		showLoadingPage = false;
		notifyDataSetChanged();
	}


}
