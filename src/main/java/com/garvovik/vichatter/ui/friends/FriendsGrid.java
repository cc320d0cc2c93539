/*
 * Shows a user's friends in a grid that loads pages of 50 on demand through FriendsGetLoader. One
 * of the two initialize methods must run first to create the adapter and the loader. The adapter's
 * trailing loading cell calls requestNextPage when it is drawn, and the loader reports back to
 * friendsGet_onRetriveResult, which appends the page or, after loadDataWithoutRefresh, replaces
 * the list. isLoading, lastLoadedPage and pages are shared between these calls to keep one paged
 * request in flight and to stop at the last page.
 */
package com.garvovik.vichatter.ui.friends;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.apifunctions.common.FriendsGetLoader;
import com.garvovik.vichatter.model.friends.Friend;
import com.garvovik.vichatter.model.friends.FriendsList;
import com.garvovik.vichatter.model.users.UserProfile;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.utils.I18nStringsHelper;

import java.util.List;

public class FriendsGrid extends GridView
		implements  AdapterView.OnItemClickListener, 
		FriendsGridAdapter.MorePagesListener, FriendsGetLoader.FriendsGetResultListener {
	
	private static final int 	PAGE_SIZE = 50;
	
	
	private FriendsGridAdapter 			friendsAdapter;
	private FriendsGetLoader 			friendsLoader;
	private Context						context;
	
	private UserSession 				userSession; 
	private UserProfile 				userProfile; 

	private int 						type;
	// 1 - own friends of the session user, 0 - friends of another user's profile
	private int							typeFriends = 0;
	private View 						listProgressView;
   
    /**
     * Total page count from the last successful result; reloadData sets it to 999 so the first
     * request is not cut off before the real count is known.
     */
    private int  						pages;
    /**
     * Index of the most recently requested page; requestNextPage increments it before comparing it
     * with pages.
     */
    private int  						lastLoadedPage = 0;

    
    /**
     * Set from a requestNextPage call until its result arrives; while it is set, further requests
     * from repeated redraws of the loading cell are ignored.
     */
    private boolean 					isLoading = false; 
    
    private boolean 					withoutRefresh;


	  public FriendsGrid(Context context) {
	        super(context);
	        this.context = context;
	    }
	  	
	  public FriendsGrid(Context context, AttributeSet attrs) {
		  super(context, attrs);
		  this.context = context;
	  }
	  
	  public FriendsGrid(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs);
	        this.context = context;
	        
	  }
	  
	  /**
	   * Binds the grid to the session user's own friends; both the adapter and the requests use
	   * the session id.
	   */
	  public void initialize(UserSession userSession, int type) {
		  this.userSession = userSession;
		  this.type = type;
		  
		  this.typeFriends = 1;
		  
			LayoutInflater _inflater=(LayoutInflater)context  
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			listProgressView = _inflater.inflate(R.layout.loading_grid_view, null);  
	
		  friendsAdapter = new FriendsGridAdapter(context, userSession.getId());
		  friendsAdapter.setLoadingView(listProgressView);
		  friendsAdapter.setMorePagesListener(this);
	      setAdapter(friendsAdapter);
		  
		  friendsLoader = new FriendsGetLoader(context);
		  friendsLoader.addDataLoaderListener(this);
		  friendsLoader.setShowProgress(true);
	      setOnItemClickListener(this);
	  }

	  /**
	   * Binds the grid to userProfile's friends; the adapter is keyed on the profile id, while
	   * requests still carry the session aid.
	   */
	  public void initializeForeign(UserSession userSession, UserProfile userProfile, int type) {
		  this.userSession = userSession;
		  this.userProfile = userProfile;

		  this.type = type;
		  
		  this.typeFriends = 0;

			LayoutInflater _inflater=(LayoutInflater)context  
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			listProgressView = _inflater.inflate(R.layout.loading_grid_view, null);  
	
		  friendsAdapter = new FriendsGridAdapter(context, userProfile.getId());
		  friendsAdapter.setLoadingView(listProgressView);
		  friendsAdapter.setMorePagesListener(this);
	      setAdapter(friendsAdapter);
		  
		  friendsLoader = new FriendsGetLoader(context);
		  friendsLoader.addDataLoaderListener(this);
		  friendsLoader.setShowProgress(true);
	      setOnItemClickListener(this);
	  }

	
	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
	}

	@Override 
	public void requestNextPage() {
		if( ! isLoading) {
			
			// Worked example: after reloadData the first call raises lastLoadedPage from -1 to 0,
			// which is below 999, so page 0 is requested. If that result reports 3 pages, pages 1
			// and 2 follow, and the call that reaches 3 hides the loading cell instead.
			lastLoadedPage++;
			
			if (lastLoadedPage < pages) {
				System.out.println("loading page #" + lastLoadedPage);

				friendsLoader.setShowProgress(true);

				isLoading = true;

				
				if (typeFriends == 1) {
					friendsLoader.run(userSession.getAid(), userSession.getId(), type, lastLoadedPage, PAGE_SIZE);
				} else {
					friendsLoader.run(userSession.getAid(), userProfile.getId(), type, lastLoadedPage, PAGE_SIZE);
				}
				

				
			} else {
				friendsAdapter.hideLoadingView();
			}

		}
	}
	
	@Override
	public void friendsGet_onRetriveResult(int errorCode, FriendsList friends) {
		isLoading = false;
			Log.i("FriemdsGrid", "friendsGet_onRetriveResult()");
			if (errorCode != 0) {
				// The failed page is asked again by the next request.
				lastLoadedPage--;
				Toast.makeText(context, I18nStringsHelper.getErrorString(context, errorCode),	Toast.LENGTH_SHORT).show();
			} else {
				// The count from each result replaces the earlier value, including the 999
				// placeholder.
				pages = friends.getPages();
				
				List<Friend> items = friends.getItems();
				
				System.out.println("items size: " + items.size());
				
				friendsAdapter.updateData(items, withoutRefresh);
				// Only the refreshed page replaces the list; the pages after it are appended.
				withoutRefresh = false;
				// With a single page no further request follows, so the loading cell is removed
				// right away.
				if (pages == 1) {
					friendsAdapter.hideLoadingView();
				}
			}
	}
	
	/**
	 * Resets paging so the next draw of the loading cell starts at page 0; it sends no request
	 * itself and does nothing while a load is in flight.
	 */
	public void reloadData() {
		if( ! isLoading) {
			lastLoadedPage = -1;
			pages = 999;
			
			friendsLoader.setShowProgress(true);
			
			friendsAdapter.clearData();
			
			withoutRefresh = false;
		}
	}
	
	/**
	 * Refetches page 0 of the grid's own user, as requestNextPage asks it. withoutRefresh makes
	 * the adapter replace its items with that page.
	 */
	public void loadDataWithoutRefresh() {
		if ( ! isLoading) {
			lastLoadedPage = 0;
		
			friendsLoader.setShowProgress(false);
			
			friendsLoader.run(userSession.getAid(), typeFriends == 1 ? userSession.getId() : userProfile.getId(), type, lastLoadedPage, PAGE_SIZE);
			
			withoutRefresh = true;
		}
	}


}
