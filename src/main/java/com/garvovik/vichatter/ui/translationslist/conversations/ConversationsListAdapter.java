/*
 * Backs the conversation list: loaded conversations first, then an optional loading row at the
 * end. Drawing that row calls the MorePagesListener so the owner can fetch the next page.
 * Depending on the caller's flag, each page is either appended to the items or replaces them.
 */
package com.garvovik.vichatter.ui.translationslist.conversations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvovik.vichatter.model.conversations.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationsListAdapter extends BaseAdapter {
    private Context mContext;
    private List<ConversationInfo> items;
    private View listProgressView;
    private boolean showLoadingPage;
    private Long myAccountId;

    public interface MorePagesListener {
        void requestNextPage();
    }

    private MorePagesListener listener;

    public void setMorePagesListener(MorePagesListener listener) {
        this.listener = listener;
    }

    public ConversationsListAdapter(Context context, Long myAccountId) {
        this.mContext = context;
        this.myAccountId = myAccountId;
        items = new ArrayList<>();
        showLoadingPage = true;
    }

    /**
     * Returns the live list; callers that change it must call notifyDataSetChanged themselves.
     */
    public List<ConversationInfo> getItems() {
        return items;
    }

    /**
     * When withoutRefresh is true the passed list becomes the whole content; when false it is
     * appended to the current items.
     */
    public void updateData(List<ConversationInfo> newItemsPage, boolean withoutRefresh) {
        if (withoutRefresh)
            items = newItemsPage;
        else
            items.addAll(newItemsPage);

        notifyDataSetChanged();
    }

    /**
     * Turns the loading row back on, so the emptied list shows only that row at position 0, and
     * drawing it triggers the next page request.
     */
    public void clearData() {
        items.clear();
        notifyDataSetChanged();

        showLoadingPage = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size() + (showLoadingPage ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // No offset is needed, because the loading row comes after every item.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view;
        // The loading row sits after the last item; showing it asks for the next page
        if (position == items.size()) {
            if (listener != null)
                listener.requestNextPage();

            view = listProgressView;
        } else {
            ConversationInfo conversationInfo = items.get(position);

            if (convertView == null) {
                view = new ConversationItemView(mContext, conversationInfo, myAccountId);
            } else {
                view = convertView;
                // convertView may be the loading view, since all rows share view type 0.
                if (!(view instanceof ConversationItemView)) {
                    view = new ConversationItemView(mContext, conversationInfo, myAccountId);
                }
            }

            if (view instanceof ConversationItemView)
                ((ConversationItemView) view).setDataIntoView(conversationInfo);
        }

        return view;
    }

    public void setLoadingView(View progressView) {
        this.listProgressView = progressView;
    }

    public void hideLoadingView() {
        System.out.println("HIDE PROGRESS VIEW");

        showLoadingPage = false;
        notifyDataSetChanged();
    }
}
