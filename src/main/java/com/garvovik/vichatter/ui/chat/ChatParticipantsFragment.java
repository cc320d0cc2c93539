/*
 * Lists a translation's chat participants and lets the user ban or unban them through an icon
 * context menu. onCreateView builds the three loaders and registers them with the base fragment.
 * update needs those loaders to exist; it records the chat keys, installs a fresh adapter and
 * starts loading users. Results come back through listener callbacks: an error shows a localized
 * toast, a user list is stripped of guests and given to the adapter, and a successful ban or unban
 * reloads the list.
 */
package com.garvovik.vichatter.ui.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garvovik.framework.dataservices.DataServiceFragment;
import com.garvovik.vichatter.R;
import com.garvovik.vichatter.apifunctions.externalchat.instances.ChatUserBanLoader;
import com.garvovik.vichatter.apifunctions.externalchat.instances.ChatUserUnBanLoader;
import com.garvovik.vichatter.apifunctions.externalchat.instances.ChatUsersGetLoader;
import com.garvovik.vichatter.model.chat.ChatParticipant;
import com.garvovik.vichatter.model.translations.Translation;
import com.garvovik.vichatter.utils.I18nStringsHelper;

import java.util.ArrayList;
import java.util.List;

import yuku.iconcontextmenu.IconContextMenu;

public class ChatParticipantsFragment extends DataServiceFragment implements
		IconContextMenu.IconContextItemSelectedListener, ChatUsersGetLoader.ChatUsersGetResultListener,
		ChatUserUnBanLoader.ChatUserUnBanResultListener, ChatUserBanLoader.ChatUserBanResultListener {

	private final static String TAG = ChatParticipantsFragment.class.getName();
	/**
	 * aid and translation are set by update and reused by every later load, ban and unban call.
	 */
	private String aid;
	private Translation translation;
	private long myId;
	private ChatParticipantListAdapter adapter;
	private ChatUsersGetLoader chatUsersGetLoader;
	private IconContextMenu contextMenu;
    private ChatUserBanLoader banLoader;
    private ChatUserUnBanLoader unBanLoader;

	@Override
	public void onIconContextItemSelected(MenuItem item, Object info) {
		// Only the ban action is handled. info is the ChatParticipant that the row put on the menu
		// before showing it.
		switch(item.getItemId()){
		case R.id.action_banuser:
				ChatParticipant participant = (ChatParticipant)info;
			
				Long userId = Long.parseLong(participant.getId());
				// The current ban flag decides the direction, so the same menu item toggles the
				// state.
				if(!participant.getIsBanned())
				  this.banLoader.run(aid, translation.getId(), userId);
				else
				  this.unBanLoader.run(aid, translation.getId(), userId);
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_chat_participants,
				container, false);
		chatUsersGetLoader = new ChatUsersGetLoader(getActivity());
		chatUsersGetLoader.setShowProgress(false);
		registerDataLoader(chatUsersGetLoader);
		banLoader = new ChatUserBanLoader(getActivity());
		banLoader.setShowProgress(false);
		registerDataLoader(banLoader);
		unBanLoader = new ChatUserUnBanLoader(getActivity());
		unBanLoader.setShowProgress(false);
		registerDataLoader(unBanLoader);
		contextMenu = new IconContextMenu(getActivity(), R.menu.chatparticipants_item_actions);
		contextMenu.setOnIconContextItemSelectedListener(this);
		return fragment;
	}

	public void update(String aid, Translation translation, Long myId){
		this.aid = aid;
		this.translation = translation;
		this.myId = myId;
		// Each update replaces the adapter, so participants from an earlier chat are not shown.
		adapter = new ChatParticipantListAdapter(getActivity(), this, myId);
		setListAdapter(adapter);
		// translation must be non-null here; its id and aid identify the chat whose users are
		// fetched.
		chatUsersGetLoader.run(aid, translation.getId());
	}
	
	public IconContextMenu getContextMenu() {
		return contextMenu;
	}
	
	@Override
	public void chatUsersGet_onRetriveResult(int errorCode,
			List<ChatParticipant> chatUsers) {
		// A non-zero errorCode means failure, and the list is left as it was.
		if (errorCode != 0) {
			Toast.makeText(getActivity(),
					I18nStringsHelper.getErrorString(getActivity(), errorCode),
					Toast.LENGTH_SHORT).show();
		} else {
			List<ChatParticipant> noGuestUsers = new ArrayList<ChatParticipant>();
			// Guests are filtered out here, so they get no row and cannot be banned from this
			// screen.
			for (ChatParticipant p : chatUsers) 
				if (!p.isGuest())
					noGuestUsers.add(p);
			adapter.addChatParticipants(noGuestUsers);
		}
	}

	@Override
	public void chatUserBan_onRetriveResult(int errorCode) {
		if (errorCode != 0) {
			Toast.makeText(getActivity(),
					I18nStringsHelper.getErrorString(getActivity(), errorCode),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), "Пользователь заблокирован.", Toast.LENGTH_SHORT).show();
			// Reloading after success refreshes each participant's ban flag, which drives both the
			// menu title and the chosen action.
			chatUsersGetLoader.run(aid, translation.getId());
		}
	}
	
	@Override
	public void chatUserUnBan_onRetriveResult(int errorCode) {
		if (errorCode != 0) {
			Toast.makeText(getActivity(),
					I18nStringsHelper.getErrorString(getActivity(), errorCode),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), "Пользователь разблокирован.", Toast.LENGTH_SHORT).show();
			chatUsersGetLoader.run(aid, translation.getId());
		}
	}
	
}
