/*
 * ListView that shows the gifts of one category. initialize stores the session and category index,
 * builds a new adapter with a loading footer row and starts a gifts load. The result takes the
 * items of the selected category and hands them to the adapter. When the adapter draws the footer
 * it calls requestNextPage, which loads again only while lastLoadedPage is below pages, and
 * isLoading blocks a new request while one is pending. A result sets pages to 1, so the whole
 * category appears at once and the footer is hidden.
 */
package com.garvovik.vichatter.ui.presents;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.apifunctions.shop.GiftsLoader;
import com.garvovik.vichatter.model.gifts.Gift;
import com.garvovik.vichatter.model.gifts.GiftCategory;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.utils.I18nStringsHelper;

import java.util.List;

public class PresentsList extends ListView implements AdapterView.OnItemClickListener,
        PresentsListAdapter.MorePagesListener, GiftsLoader.GiftsResultListener {

    private static final int PAGE_SIZE = 50;

    private Context context;
    private UserSession userSession;
    private PresentsListAdapter presentsListAdapter;
    private GiftsLoader giftsLoader;

    private int lastLoadedPage = 0;
    private int pages;
    private boolean isLoading = false;
    /**
     * Tells the adapter whether a result replaces the current items (true) or is appended to them
     * (false).
     */
    private boolean withoutRefresh;
    private View listProgressView;
    /**
     * Index into the category array that each result delivers; set only by initialize.
     */
    private int currentCategory;

    public PresentsList(Context context) {
        super(context);
        this.context = context;
    }

    public PresentsList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
    }

    public PresentsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Each call builds a new adapter and loader, so switching category drops the rows shown
     * before. It also makes the list its own click listener, which replaces any listener set
     * earlier.
     */
    public void initialize(UserSession userSession, int currentCategory) {

        this.userSession = userSession;
        this.currentCategory = currentCategory;

        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the adapter returns this view as the footer row.
        listProgressView = layoutInflater.inflate(R.layout.loading_view, null);

        presentsListAdapter = new PresentsListAdapter(context, userSession.getId());
        presentsListAdapter.setLoadingView(listProgressView);
        presentsListAdapter.setMorePagesListener(this);
        setAdapter(presentsListAdapter);

        giftsLoader = new GiftsLoader(context);
        giftsLoader.addDataLoaderListener(this);
        giftsLoader.setShowProgress(false);
        giftsLoader.run(userSession.getAid());

        setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    @Override
    public void requestNextPage() {
        // pages is 0 until reloadData or a result sets it; a result sets 1, as one load brings
        // the whole category. After initialize, the first request makes lastLoadedPage 1, which
        // is not below pages, and the loading row is hidden.
        if (!isLoading) {
            lastLoadedPage++;
            if ((lastLoadedPage) < pages) {
                System.out.println("loading page #"+(lastLoadedPage));
                giftsLoader.setShowProgress(false);
                isLoading = true;
                giftsLoader.run(userSession.getAid());
            } else {
                presentsListAdapter.hideLoadingView();
            }
        }
    }

    /**
     * After this, the next requestNextPage raises lastLoadedPage from -1 to 0, which is below 999,
     * so a load starts. clearData shows the footer again, and drawing it at position 0 is what
     * triggers that request. withoutRefresh is false, so the result is appended to the cleared
     * list.
     */
    public void reloadData() {
        if (!isLoading) {
            lastLoadedPage = -1;
            pages = 999;
            giftsLoader.setShowProgress(true);
            presentsListAdapter.clearData();
            withoutRefresh = false;
        }
    }

    /**
     * Loads at once; withoutRefresh being true makes the result replace the current items instead
     * of adding to them.
     */
    public void loadDataWithoutRefresh() {
        if (!isLoading) {
            lastLoadedPage = 0;
            giftsLoader.setShowProgress(false);
            giftsLoader.run(userSession.getAid());
            withoutRefresh = true;
        }
    }

    @Override
    public void gifts_onRetriveResult(int errorCode,
                                      GiftCategory[] giftCategory) {
        // Cleared on both the error and success paths, so a failed load does not block later
        // requests.
        isLoading = false;
        Log.i("FriemdsGrid", "friendsGet_onRetriveResult()");
        if (errorCode != 0) {
            Toast.makeText(context,
                    I18nStringsHelper.getErrorString(context, errorCode),
                    Toast.LENGTH_SHORT).show();
        } else {
            // shop.gifts is not paged: the whole category comes at once, as one page.
            pages = 1;
            // currentCategory must be a valid index into the array, or this line throws
            // ArrayIndexOutOfBoundsException.
            List<Gift> items = giftCategory[currentCategory].getItems();

            System.out.println("items size: "+items.size());

            presentsListAdapter.updateData(items, withoutRefresh);

            if (pages == 1) {
                presentsListAdapter.hideLoadingView();
            }
        }
    }

}
