/*
 * Feeds ChatParticipantView rows to a list view. The fragment and the id given to the constructor
 * are handed to every row it binds. addChatParticipants swaps the whole backing list and tells the
 * view to redraw, and getView reuses recycled rows when it can.
 */
package com.garvovik.vichatter.ui.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvovik.vichatter.model.chat.ChatParticipant;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a translation's chat participants. Each received list replaces the previous one.
 */
public class ChatParticipantListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ChatParticipant> items;
	/**
	 * Passed unchanged to every row's setDataIntoView; the adapter itself never reads it.
	 */
	private Long authorId;
	private ChatParticipantsFragment participantsFragment;

	public ChatParticipantListAdapter(Context c, ChatParticipantsFragment cpf, Long myId) {
		mContext = c;
		this.participantsFragment = cpf;
		// Starts empty, so getCount is 0 until the first list arrives.
		items = new ArrayList<ChatParticipant>();
		authorId = myId;
	}

	/**
	 * The list is reloaded after every ban or unban, so the new one replaces the old.
	 */
	public void addChatParticipants(List<ChatParticipant> participants) {
		// Clearing first drops old rows; a null participants argument makes addAll throw after the
		// list is already empty.
		items.clear();
		items.addAll(participants);
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id does not stay with a participant after a
		// reload.
		return position;
	}

	// a ChatParticipantView per row; recycled rows are rebound in place
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatParticipantView view;
		if (convertView == null) {
			view = new ChatParticipantView(mContext, participantsFragment);
		} else {
			// The cast holds because this adapter only ever creates ChatParticipantView rows.
			view = (ChatParticipantView) convertView;
		}
		view.setDataIntoView(items.get(position), authorId);
		return view;
	}

}
