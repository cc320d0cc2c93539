/*
 * Adapter behind PresentsList that holds the gifts plus an optional loading row at the end.
 * getCount adds one row while showLoadingPage is true. Drawing that last row calls requestNextPage
 * on the listener, which is how more data is asked for. updateData either swaps in a new list or
 * appends to the current one, and hideLoadingView and clearData turn the loading row off and on.
 */
package com.garvovik.vichatter.ui.presents;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvovik.vichatter.model.gifts.Gift;
import com.garvovik.vichatter.ui.friends.FriendItemView;

import java.util.ArrayList;
import java.util.List;

public class PresentsListAdapter extends BaseAdapter {

    private Context mContext;
    private Long myAccountId;
    private List<Gift> items;
    private boolean showLoadingPage;
    private View listProgressView;
    /**
     * May be null; getView checks before calling it.
     */
    private MorePagesListener listener;

    public static interface MorePagesListener {
        public void requestNextPage();
    }

    public void setMorePagesListener(MorePagesListener listener) {
        this.listener = listener;
    }

    public PresentsListAdapter(Context context, Long myAccountId) {
        mContext = context;
        this.myAccountId = myAccountId;
        items = new ArrayList<Gift>();
        // Starts true, so the first layout draws the loading row and prompts the first request.
        showLoadingPage = true;
    }

    public List<Gift> getItems() {
        return items;
    }

    public void updateData(List<Gift> newItemsPage, boolean withoutRefresh) {

        // When true, the given list itself becomes items; when false, its gifts are appended to
        // the current list.
        if (withoutRefresh)
            items = newItemsPage;
        else {
            items.addAll(newItemsPage);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
        // Shows the loading row again, so with no items getView reaches it at position 0 and asks
        // for the next page.
        showLoadingPage = true;
        notifyDataSetChanged();
      }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // For example, 3 gifts with the loading row shown give 4 rows: positions 0 to 2 are gifts
        // and 3 is the footer.
        return items.size() + (showLoadingPage ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // Valid only for gift positions; the footer position is past the end of items.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // The footer sits at position items.size(). Each time it is drawn it calls
        // requestNextPage, and PresentsList uses isLoading and its page count to limit the actual
        // loads.
        if (position == items.size()) {
            if (listener != null)
                listener.requestNextPage();
            view = listProgressView;
        }
        else {
            Gift gift= items.get(position);

            // A new PresentItem is built unless convertView is a FriendItemView, and the
            // instanceof check below fills only PresentItem views.
            if (convertView == null) {
                convertView = new PresentItem(mContext, gift, myAccountId);
            } else if (!(convertView instanceof FriendItemView)) {
                convertView = new PresentItem(mContext, gift, myAccountId);
            }
            if (convertView instanceof PresentItem) {
                ((PresentItem) convertView).setDataIntoView(gift);
            }
            view = convertView;

        }
        return view;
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
