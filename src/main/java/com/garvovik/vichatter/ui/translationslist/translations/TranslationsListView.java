/*
 * Lists translations for the current category and gender filter, fetched page by page through
 * CategoryGetTranslationsLoader. initialize must run first: it builds the adapter, registers this
 * view as listener and requests page 0. After that, the adapter's loading row calls
 * requestNextPage, results arrive in categoryGetTranslations_onRetriveResult, and isLoading blocks
 * new requests while one is pending. Changing category or filter clears the list and resets the
 * page counters, and clicking a row passes its id to TranslationGetLoader.
 */
package com.garvovik.vichatter.ui.translationslist.translations;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.apifunctions.translations.CategoryGetTranslationsLoader;
import com.garvovik.vichatter.apifunctions.translations.instances.TranslationGetLoader;
import com.garvovik.vichatter.model.translations.TranslationCategoryInfo;
import com.garvovik.vichatter.model.translations.TranslationInfo;
import com.garvovik.vichatter.model.translations.TranslationsList;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.utils.I18nStringsHelper;

import java.util.List;

public class TranslationsListView extends ListView implements CategoryGetTranslationsLoader.CategoryGetTranslationsResultListener, TranslationsListAdapter.MorePagesListener, AdapterView.OnItemClickListener{
	
	private static final String TAG = TranslationsListView.class.getName();
	
	private static final int PAGE_SIZE = 20;
	
	private Context context;
	private TranslationsListAdapter translationsAdapter;
	private UserSession userSession;
	private String password = "";
	private String currentCategory = "communication";
    private String currentFilter = "all";
	private View listProgressView;
    /**
     * Index of the last page requested; it is -1 after a reset so the next requestNextPage asks
     * for page 0.
     */
    private int lastLoadedPage = 0;
    private boolean isLoading = false;
    /**
     * Set when the category or filter changes while a request is in flight, so its result, made
     * for the old query, is dropped.
     */
    private boolean isStale = false;
	private TranslationGetLoader translationGetLoader;
	private CategoryGetTranslationsLoader categoryGetTranslationsLoader;
	/**
	 * Page count from the last successful result; it is set to 999 on reset so page 0 is not
	 * refused before the real count arrives.
	 */
	private int pages;

	public TranslationsListView(Context context) {
		super(context);
		this.context = context;
	}

	public TranslationsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public TranslationsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * isLoading is set before setAdapter, so the loading row that renders at once does not start a
	 * second request for page 0.
	 */
	public void initialize(UserSession userSession, TranslationGetLoader translationGetLoader){
			this.userSession = userSession;
			this.translationGetLoader = translationGetLoader;
			this.isLoading = true;
			
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.listProgressView = li.inflate(R.layout.loading_view, null);
			this.translationsAdapter = new TranslationsListAdapter(this.context);
			this.translationsAdapter.setLoadingView(this.listProgressView);
			this.translationsAdapter.setMorePagesListener(this);
	        setAdapter(this.translationsAdapter);
	        categoryGetTranslationsLoader = new CategoryGetTranslationsLoader(this.context);
	        categoryGetTranslationsLoader.addDataLoaderListener(this);
	        categoryGetTranslationsLoader.run(this.userSession, this.lastLoadedPage,  PAGE_SIZE, this.currentCategory, this.currentFilter);
	        
	        setOnItemClickListener(this);
	}
	
	/**
	 * Does nothing while a request is pending. Otherwise it returns to the "communication"
	 * category, keeps the filter and clears the list, whose loading row then requests page 0.
	 */
	public void reloadData(){
		if (!isLoading) {
	        this.currentCategory = "communication";
	        this.lastLoadedPage = -1;
	        this.pages = 999;
			this.translationsAdapter.clearData();
		}
	}
	
	public void loadDataForCategory(TranslationCategoryInfo categoryInfo){
		Log.i(TAG, "selected category: " + categoryInfo.getId());
        this.currentCategory = categoryInfo.getId();
        // A pending request's result will be dropped, and its arrival then requests the new page
        // 0, since requestNextPage refuses while loading.
        this.isStale = this.isLoading;
        this.lastLoadedPage = -1;
        this.pages = 999;
		this.translationsAdapter.clearData();
	}
	
	public void loadDataForGender(String gender){
		Log.i(TAG, "selected sex: " + gender);
        this.currentFilter = gender;
        this.isStale = this.isLoading;
        this.lastLoadedPage = -1;
        this.pages = 999;
		this.translationsAdapter.clearData();
	}

	/**
	 * isLoading is cleared first so the requestNextPage calls here and from the loading row can
	 * run. A stale result is dropped even if it carried an error.
	 */
	@Override
	public void categoryGetTranslations_onRetriveResult(int errorCode, TranslationsList translations) {
		this.isLoading = false;
		Log.i(TAG, "categoryGetTranslations_onRetriveResult()");
		if(this.isStale){
			// The cleared list asks for the new query's first page now.
			this.isStale = false;
			requestNextPage();
		}else if(errorCode != 0){
			// The failed page is asked again by the next request.
			this.lastLoadedPage -= 1;
			Toast.makeText(this.context, I18nStringsHelper.getErrorString(this.context, errorCode), Toast.LENGTH_SHORT).show();
		}else{
			this.pages = translations.getPages();
			List<TranslationInfo> items = translations.getItems();
			System.out.println("items size: " + items.size());
			this.translationsAdapter.updateData(items);
			// A single page means nothing more to fetch; with more pages the loading row stays,
			// and its next rendering asks for the following page.
			if(this.pages == 1){
				translationsAdapter.hideLoadingView();
			}
			
		}
	}

	/**
	 * Example with 3 pages: after page 0 arrives, the loading row asks for page 1, then page 2.
	 * The next call raises the index to 3, which is not below 3, so the loading row is hidden.
	 */
	@Override
	public void requestNextPage() {
		if (!isLoading) {
			this.lastLoadedPage += 1;
			if (this.lastLoadedPage < this.pages) {
				System.out.println("loading page #" + this.lastLoadedPage);
				this.categoryGetTranslationsLoader.setShowProgress(false);
		        this.isLoading = true;
				this.categoryGetTranslationsLoader.run(this.userSession, this.lastLoadedPage,  PAGE_SIZE, this.currentCategory, this.currentFilter);
			} else {
				translationsAdapter.hideLoadingView();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The loading row at the end of the list is not a translation
		if (!(view instanceof TranslationItemView)) {
			return;
		}
		TranslationItemView v = (TranslationItemView)view;
		TranslationInfo t = v.getTranslationInfo();
		// The id comes from the row's bound TranslationInfo and is sent with the session's aid.
		translationGetLoader.run(userSession.getAid(), t.getId());
	}
	
	private boolean isPasswordTranslation(String[] attributes){
		
		boolean result = false;
		
		for(int i=0; i<attributes.length; i++){
			if(attributes[i].equals("closed")){
				result = true;
				break;
			}
		}
		
		return result;
	}

}
