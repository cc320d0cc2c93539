/*
 * Backs a message list that puts each new page, reversed, above the messages it already holds,
 * with an optional loading row at position 0. Drawing that row calls the MorePagesListener, which
 * is how the owning list asks for another page, and every row after it maps to an item shifted
 * down by one. getCount, getItem and getView all read showLoadingPage and items, so both must be
 * updated before a notify.
 */
package com.garvovik.vichatter.ui.translationslist.conversations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvovik.vichatter.model.conversations.ConversationMessage;
import com.garvovik.vichatter.model.users.UserSession;

import java.util.ArrayList;
import java.util.Collections;

public class ConversationMessagesListAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * Kept in display order from top to bottom; updateData replaces this list rather than copying
     * into it.
     */
    private ArrayList<ConversationMessage> items;
    private View listProgressView;
    private boolean showLoadingPage;

    public interface MorePagesListener
    {
        void requestNextPage();
    }

    private MorePagesListener listener;
    private UserSession userSession;

    public void setMorePagesListener(MorePagesListener listener)
    {
        this.listener = listener;
    }

    public ConversationMessagesListAdapter(Context context, UserSession userSession)
    {
        this.mContext = context;
        this.userSession = userSession;
        items = new ArrayList<>();
        showLoadingPage = true;
    }

    /**
     * Every row is disabled, so no row reacts to clicks or selection.
     */
    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }

    /**
     * Takes ownership of the passed list and reverses it in place, then appends the current items
     * after it. Example: holding [c, d] and receiving [b, a] gives [a, b, c, d].
     */
    public void updateData(ArrayList<ConversationMessage> newItemsPage)
    {
        Collections.reverse(newItemsPage);

        newItemsPage.addAll(items);
        items = newItemsPage;
        notifyDataSetChanged();
    }

    public void clearData()
    {
        items.clear();
        notifyDataSetChanged();
    }

    public void clearDataSilent()
    {
        items.clear();
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public int getCount()
    {
        return items.size() + (showLoadingPage ? 1 : 0);
    }

    @Override
    public ConversationMessage getItem(int position)
    {
        // While the loading row is shown it takes position 0, so position 1 maps to items index 0.
        return items.get(position - (showLoadingPage ? 1 : 0));
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        View view;
        // The loading row sits at the top; showing it asks for the next (older) page
        if (position == 0 && showLoadingPage)
        {
            if (listener != null)
                listener.requestNextPage();

            view = listProgressView;
        } else
        {
            ConversationMessage cMessage = getItem(position);

            // All rows report view type 0, so the recycled view may be the loading view; the
            // instanceof check swaps it for a message view.
            if (convertView == null)
            {
                view = new ConversationMessageItemView(mContext, cMessage, userSession);
            } else
            {
                view = convertView;
                if (!(view instanceof ConversationMessageItemView))
                {
                    view = new ConversationMessageItemView(mContext, cMessage, userSession);
                }
            }

            if (view instanceof ConversationMessageItemView)
                ((ConversationMessageItemView) view).setDataIntoView(cMessage);
        }

        return view;
    }

    public void setLoadingView(View progressView)
    {
        this.listProgressView = progressView;
    }

    public void hideLoadingView()
    {
        showLoadingPage = false;
        notifyDataSetChanged();
    }

    public void showLoadingView()
    {
        showLoadingPage = true;
        notifyDataSetChanged();
    }

    /**
     * Sets the same flag as showLoadingView but skips the notify, for callers whose next update
     * redraws the list.
     */
    public void showLoadingViewSilent()
    {
        showLoadingPage = true;
    }
}
