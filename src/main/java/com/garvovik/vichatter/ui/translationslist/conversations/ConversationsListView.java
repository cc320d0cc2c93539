/*
 * Shows the user's conversation list and fetches further pages when the loading row at its end is
 * drawn. initialize must run first, because it connects the adapter, the loading row and the
 * loader to this view. reloadData clears the list so that drawing the loading row starts paging
 * from page 0. loadDataWithoutRefresh fetches page 0 directly and replaces the list with it.
 * Clicking a row reports it to the OnConversationSelected listener and marks it read, while
 * clearUnreadForThread and removeThread edit the adapter's live list.
 */
package com.garvovik.vichatter.ui.translationslist.conversations;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.apifunctions.home.ConversationsGetLoader;
import com.garvovik.vichatter.model.conversations.ConversationInfo;
import com.garvovik.vichatter.model.conversations.ConversationsList;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.utils.I18nStringsHelper;

import java.util.List;

public class ConversationsListView extends ListView implements ConversationsGetLoader.ConversationsGetResultListener, ConversationsListAdapter.MorePagesListener, AdapterView.OnItemClickListener {
    private static final String TAG = ConversationsListView.class.getName();
    private static final int PAGE_SIZE = 50;

    private Context context;
    private ConversationsListAdapter conversationsAdapter;
    private View listProgressView;
    private ConversationsGetLoader conversationsGetLoader;
    /**
     * Total page count from the last successful result.
     */
    private int pages;
    /**
     * Zero-based index of the page requested most recently.
     */
    private int lastLoadedPage = 0;
    private UserSession userSession;
    /**
     * Tells the next result to replace the adapter's items instead of appending to them.
     */
    private boolean withoutRefresh;
    private boolean isLoading = false;

    public interface OnConversationSelected {
        void onConversationSelected(ConversationInfo conversationInfo);
    }

    private OnConversationSelected onConversationSelectedListener;

    public void setOnConversationSelectedListener(OnConversationSelected onConversationSelectedListener) {
        this.onConversationSelectedListener = onConversationSelectedListener;
    }

    public ConversationsListView(Context context) {
        super(context);

        this.context = context;
    }

    public ConversationsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    public ConversationsListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public void initialize(UserSession userSession) {
        this.userSession = userSession;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listProgressView = mInflater.inflate(R.layout.loading_view, null);

        conversationsAdapter = new ConversationsListAdapter(context, userSession.getId());
        conversationsAdapter.setLoadingView(listProgressView);
        conversationsAdapter.setMorePagesListener(this);
        setAdapter(conversationsAdapter);

        conversationsGetLoader = new ConversationsGetLoader(context);
        conversationsGetLoader.addDataLoaderListener(this);

        setOnItemClickListener(this);
    }

    /**
     * Fetches nothing itself. Example: with lastLoadedPage -1 and pages 999, the cleared list
     * draws its loading row and requestNextPage raises the index to 0, passes 0 < 999 and fetches
     * page 0; that result then replaces 999 with the real page count.
     */
    public void reloadData() {
        if (!isLoading) {
            lastLoadedPage = -1;
            pages = 999;

            conversationsGetLoader.setShowProgress(true);
            conversationsAdapter.clearData();

            withoutRefresh = false;
        }
    }

    public void loadDataWithoutRefresh() {
        if (!isLoading) {
            lastLoadedPage = 0;

            conversationsGetLoader.setShowProgress(false);
            // Set before running so that draws of the loading row do not request page 1 until page
            // 0 has arrived.
            isLoading = true;
            conversationsGetLoader.run(userSession, lastLoadedPage, PAGE_SIZE);

            withoutRefresh = true;
        }
    }

    @Override
    public void conversationsGet_onRetriveResult(int error, ConversationsList conversationsList) {
        // Cleared first on both paths so that the next draw of the loading row can request again.
        isLoading = false;

        Log.i(TAG, "conversationsGet_onRetriveResult()");

        if (error != 0) {
            // The failed page is asked again by the next request.
            lastLoadedPage--;
            Toast.makeText(context, I18nStringsHelper.getErrorString(context, error), Toast.LENGTH_SHORT).show();
        } else {
            pages = conversationsList.getPages();
            List<ConversationInfo> items = conversationsList.getItems();

            System.out.println("items size: " + items.size());

            conversationsAdapter.updateData(items, withoutRefresh);
            // Only the refreshed page replaces the list; the pages after it are appended.
            withoutRefresh = false;

            // With zero or one page there is nothing more to fetch, so the loading row is removed
            // at once.
            if ((pages == 1) || (pages == 0))
                conversationsAdapter.hideLoadingView();
        }
    }

    @Override
    public void requestNextPage() {
        if (!isLoading) {
            // Incremented before the check. Example: with pages 3, indexes 0, 1 and 2 are fetched;
            // the next call reaches 3, fails 3 < 3 and hides the loading row.
            lastLoadedPage++;

            if (lastLoadedPage < pages) {
                System.out.println("loading page #" + lastLoadedPage);
                conversationsGetLoader.setShowProgress(false);
                isLoading = true;
                conversationsGetLoader.run(userSession, lastLoadedPage, PAGE_SIZE);
            } else {
                conversationsAdapter.hideLoadingView();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is called without a null check, so setOnConversationSelectedListener must
        // run before any row can be clicked. The unread count is cleared on the model and the
        // clicked view is redrawn directly, without an adapter notify.
        ConversationItemView cView = (ConversationItemView) view;
        ConversationInfo conversationInfo = cView.getConversationInfo();

        onConversationSelectedListener.onConversationSelected(conversationInfo);
        conversationInfo.setUnread(0);
        cView.setDataIntoView(conversationInfo);
    }

    public void clearUnreadForThread(Long selectedAccountId) {
        for (ConversationInfo ci : conversationsAdapter.getItems()) {
            // Matches conversations by id and notifies once for each match.
            if (ci.getId().longValue() == selectedAccountId.longValue()) {
                ci.setUnread(0);

                conversationsAdapter.notifyDataSetChanged();
            }
        }
    }

    public void removeThread(Long selectedAccountId) {
        for (ConversationInfo ci : conversationsAdapter.getItems()) {
            if (ci.getId().longValue() == selectedAccountId.longValue()) {
                conversationsAdapter.getItems().remove(ci);

                conversationsAdapter.notifyDataSetChanged();
                // Leaving the loop right after the removal matters, because continuing a for-each
                // over a list changed outside its iterator throws ConcurrentModificationException.
                break;
            }
        }
    }
}
