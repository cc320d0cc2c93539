/*
 * Backs the chat list with an in-memory list of user and system messages that only grows by
 * appending. Each position is handed to a ChatMessageView together with the current user's id, and
 * adding either kind of message notifies the list to redraw.
 */
package com.garvovik.vichatter.ui.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvovik.vichatter.model.chat.ChatMessage;
import com.garvovik.vichatter.model.chat.ChatSystemMessage;
import com.garvovik.vichatter.model.chat.IChatModel;

import java.util.ArrayList;
import java.util.List;

public class ChatMessagesListAdapter extends BaseAdapter {
	private Context mContext;
	private List<IChatModel> items;
	private Long authorId;
	private ChatFragment chatFragment;

	public ChatMessagesListAdapter(Context c, ChatFragment cf, Long myId) {
		mContext = c;
		this.chatFragment = cf;
		items = new ArrayList<IChatModel>();
		authorId = myId;
	}

	public void addMessage(ChatMessage message) {
		items.add(message);
		notifyDataSetChanged();
	}
	
	public void addSystemMessage(ChatSystemMessage msg) {
		items.add(msg);
		notifyDataSetChanged();		
	}
	
	@Override
	public int getItemViewType(int position){
	    // all chat items share a single view type
		return 0;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, which holds because items are only ever appended.
		return position;
	}

	// create a new ChatMessageView for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		IChatModel message = items.get(position);
		View view;
		if (convertView == null) {
			view = new ChatMessageView(mContext, chatFragment);
		} else {
			// A recycled row is rebound below, so setDataIntoView overwrites its earlier content.
			view = convertView;
		}

		// The instanceof check keeps a convertView of another class from being cast.
		if (view instanceof ChatMessageView)
			((ChatMessageView) view).setDataIntoView(message, authorId);

		return view;
	}

}
