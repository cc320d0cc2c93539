/*
 * Backs the list with TranslationInfo items plus an optional trailing row that shows the supplied
 * loading view. Rendering that row calls MorePagesListener, so reaching the end pulls the next
 * page. The owner adds pages with updateData, resets with clearData and drops the trailing row
 * with hideLoadingView.
 */
package com.garvovik.vichatter.ui.translationslist.translations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvovik.vichatter.model.translations.TranslationInfo;

import java.util.ArrayList;
import java.util.List;

public class TranslationsListAdapter extends BaseAdapter {
	
	/**
	 * Called on every rendering of the loading row, so it may arrive repeatedly while a page is
	 * still loading.
	 */
	public interface MorePagesListener{
		void requestNextPage();
	}
	
    private Context mContext;
    private List<TranslationInfo> items;
    private View listProgressView;
    /**
     * While true, getCount adds one row at index items.size(); it is true at start and again after
     * clearData.
     */
    private boolean showLoadingPage;
    
    private MorePagesListener listener;
    
    public void setMorePagesListener(MorePagesListener listener){
    	this.listener = listener;
    }
    
    public TranslationsListAdapter(Context c) {
        mContext = c;
        this.items = new ArrayList<TranslationInfo>();
        this.showLoadingPage = true;
    }
    
    /**
     * Skips items already held, as judged by contains (equals), so overlapping pages add no
     * duplicates.
     */
    public void updateData(List<TranslationInfo> newItemsPage){
    	for(TranslationInfo t :newItemsPage){
    		if(!this.items.contains(t)){
    			this.items.add(t);
    		}
    	}
    	notifyDataSetChanged();
    }
    
    public void clearData(){
    	this.items.clear();
    	notifyDataSetChanged();
    	this.showLoadingPage = true;
    	notifyDataSetChanged();
    }
    
    /**
     * With 20 items and the loading row shown this returns 21, and position 20 is the loading row.
     */
    public int getCount() {
        return this.items.size() + (showLoadingPage ? 1 : 0);
    }
    
    public Object getItem(int position) {
        return this.items.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public int getItemViewType(int position) {
		return 0;
	}
    
    public View getView(int position, View convertView, ViewGroup parent) {
        // The extra last row is the loading indicator; showing it asks for the next page
        if (position == this.items.size()) {
        	if (listener != null) {
        		listener.requestNextPage();
        	}
            return this.listProgressView;
        }
        TranslationInfo item = this.items.get(position);
        View translationView = convertView;
        // Because getItemViewType reports a single type, the loading view can come back as
        // convertView, so it is replaced by a new item view.
        if (translationView == null) {
        	translationView = new TranslationItemView(mContext, item);
        } else if (!(translationView instanceof TranslationItemView)) {
        	translationView = new TranslationItemView(mContext, item);
        }
        if (translationView instanceof TranslationItemView) {
        	((TranslationItemView) translationView).setDataIntoView(item);
        }
        return translationView;
    }
    
    public void setLoadingView(View listProgressView) {
        this.listProgressView = listProgressView;
    }
    
    public void hideLoadingView() {
    	System.out.println("HIDE PROGRESS VIEW");
    	this.showLoadingPage = false;
    	notifyDataSetChanged();
    }

}
