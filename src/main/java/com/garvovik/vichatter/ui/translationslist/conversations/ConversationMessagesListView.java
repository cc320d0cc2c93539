/*
 * Shows one account's conversation messages and loads older pages on demand. initialize must run
 * first, because it connects the adapter, its loading row and the page loader to this view.
 * loadData or loadDataWithoutFullRefresh resets the paging state and fetches page 0. Each result
 * is prepended through the adapter, and a scroll is posted after it. When the adapter draws its
 * top loading row it calls requestNextPage, which fetches the next page unless a load is still
 * pending or no pages remain.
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
import com.garvovik.vichatter.apifunctions.home.ConversationMessagesGetLoader;
import com.garvovik.vichatter.model.conversations.ConversationMessage;
import com.garvovik.vichatter.model.conversations.ConversationMessagesList;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.utils.I18nStringsHelper;

import java.util.ArrayList;
import java.util.List;

public class ConversationMessagesListView extends ListView implements ConversationMessagesGetLoader.ConversationMessagesGetResultListener, ConversationMessagesListAdapter.MorePagesListener, AdapterView.OnItemClickListener
{
    private static final String TAG = ConversationMessagesListView.class.getName();
    private static final int PAGE_SIZE = 50;

    private Context context;
    private ConversationMessagesListAdapter messagesAdapter;
    private View listProgressView;
    private ConversationMessagesGetLoader conversationMessagesGetLoader;
    private Long accountId;
    private UserSession userSession;
    /**
     * Page count from the last successful result; it is -1 until that result arrives.
     */
    private int pages;
    /**
     * Zero-based index of the page requested most recently.
     */
    private int lastLoadedPage = 0;
    /**
     * True while a request or its posted scroll is pending; requestNextPage does nothing while it
     * is set.
     */
    private boolean isLoading = false;
    /**
     * Becomes false once lastLoadedPage reaches pages, which stops further requests.
     */
    private boolean loadIsAvailable = true;

    public ConversationMessagesListView(Context context)
    {
        super(context);

        this.context = context;
    }

    public ConversationMessagesListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        this.context = context;
    }

    public ConversationMessagesListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
    }

    public void initialize(UserSession userSession)
    {
        this.userSession = userSession;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listProgressView = mInflater.inflate(R.layout.loading_view, null);

        messagesAdapter = new ConversationMessagesListAdapter(context, userSession);
        messagesAdapter.setLoadingView(listProgressView);
        messagesAdapter.setMorePagesListener(this);
        setAdapter(messagesAdapter);

        conversationMessagesGetLoader = new ConversationMessagesGetLoader(context);
        conversationMessagesGetLoader.addDataLoaderListener(this);

        setOnItemClickListener(this);
    }

    /**
     * pages stays -1 until the first result arrives, so the lastLoadedPage < pages check in
     * requestNextPage cannot pass before then.
     */
    public void loadData(Long accountId, boolean showProgress)
    {
        messagesAdapter.clearData();

        lastLoadedPage = 0;
        pages = -1;
        this.accountId = accountId;
        loadIsAvailable = true;

        messagesAdapter.showLoadingView();
        conversationMessagesGetLoader.setShowProgress(showProgress);

        conversationMessagesGetLoader.run(userSession, this.accountId, lastLoadedPage, PAGE_SIZE);

    }

    /**
     * Clears the items and shows the loading row without a notify, so the old messages stay on
     * screen until the first page's updateData redraws the list. No progress indicator is shown.
     */
    public void loadDataWithoutFullRefresh(Long accountId)
    {
        messagesAdapter.clearDataSilent();

        this.accountId = accountId;

        lastLoadedPage = 0;
        pages = -1;
        loadIsAvailable = true;

        messagesAdapter.showLoadingViewSilent();
        conversationMessagesGetLoader.setShowProgress(false);
        conversationMessagesGetLoader.run(userSession, this.accountId, lastLoadedPage, PAGE_SIZE);
    }

    @Override
    public void conversationMessagesGet_onRetriveResult(int error, ConversationMessagesList conversationMessagesList)
    {
        Log.v(TAG, "conversationsGet_onRetriveResult()");

        if (error != 0)
        {
            // The failed page is asked again by the next request.
            lastLoadedPage--;
            isLoading = false;
            Toast.makeText(context, I18nStringsHelper.getErrorString(context, error), Toast.LENGTH_SHORT).show();
        } else
        {
            // Stays true until the posted scroll finishes, so loading-row draws caused by
            // updateData cannot start another request before the list has been positioned.
            isLoading = true;
            pages = conversationMessagesList.getPages();
            List<ConversationMessage> items = conversationMessagesList.getItems();

            messagesAdapter.updateData((ArrayList<ConversationMessage>) items);

            scrollTo(conversationMessagesList);
        }
    }

    private void scrollTo(ConversationMessagesList conversationMessagesList)
    {
        // Posted so that the count and the selection reflect the list after the new rows are laid
        // out; totalCount includes the loading row while it is shown.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                final int totalCount = getAdapter().getCount();
                int scrollTo = 0;

                // With a single page the selection goes to the bottom of the list.
                if (pages == 1)
                {
                    scrollTo = totalCount;
                } else if (lastLoadedPage > 0)
                {
                    // Integer division by the pages in. Example: 101 rows with lastLoadedPage 1 selects row 50.
                    scrollTo = totalCount / (lastLoadedPage + 1);
                } else if (totalCount > 0)
                {
                    scrollTo = totalCount;
                }

                // Example: with pages 3 and lastLoadedPage 3, loading becomes unavailable and the
                // top loading row is hidden.
                loadIsAvailable = lastLoadedPage < pages;

                if (lastLoadedPage == pages)
                {
                    messagesAdapter.hideLoadingView();
                }

                // isLoading is cleared on both branches, which lets requestNextPage run again.
                if (scrollTo > totalCount)
                {
                    isLoading = false;
                } else
                {
                    setSelection(scrollTo);

                    isLoading = false;
                }
            }
        });
    }

    @Override
    public void requestNextPage()
    {
        // lastLoadedPage is the zero-based index of the page asked for. The request past the last
        // page comes back empty and removes the loading row.
        if (loadIsAvailable && !isLoading)
        {
            if (lastLoadedPage < pages)
            {
                lastLoadedPage++;
                System.out.println("loading page #" + lastLoadedPage);
                // Set before the request so that repeated draws of the loading row while it stays
                // on screen do not request the same page twice.
                isLoading = true;
                conversationMessagesGetLoader.setShowProgress(false);
                conversationMessagesGetLoader.run(userSession, accountId, lastLoadedPage, PAGE_SIZE);

            }
        }
    }

    /**
     * The adapter disables every row, so this handler has nothing to act on.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }
}
