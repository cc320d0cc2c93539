/*
 * Runs the main list screen, which holds a translations list, a conversations list, one message
 * thread with a send bar and three friend grids. onCreate and the menu handlers show one of these
 * at a time by switching view visibility. onCreate creates the server loaders, whose answers
 * return through the *_onRetriveResult callbacks. It also starts a background ping loop and
 * registers local broadcast receivers that refresh messages and unread counts. selectedAccountId
 * names the peer of the open thread and is shared by the send, delete, profile and gift actions,
 * while a grid tap sets selectedProfileId before its icon context menu acts on it. Child screens
 * start with REQUEST_CODE_PROFILE, and onActivityResult uses their result codes to switch views or
 * open further screens.
 */
package com.garvovik.vichatter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.garvovik.framework.logging.LoggerWrapper;
import com.garvovik.vichatter.apifunctions.common.FriendsGetLoader;
import com.garvovik.vichatter.apifunctions.common.Ping;
import com.garvovik.vichatter.apifunctions.common.UserFriendChangeLoader;
import com.garvovik.vichatter.apifunctions.common.UserFriendRemoveLoader;
import com.garvovik.vichatter.apifunctions.common.UserLoginGetLoader;
import com.garvovik.vichatter.apifunctions.home.ConversationDeleteLoader;
import com.garvovik.vichatter.apifunctions.home.MessageSendLoader;
import com.garvovik.vichatter.apifunctions.login.UserLogoutLoader;
import com.garvovik.vichatter.apifunctions.translations.CategoriesGetLoader;
import com.garvovik.vichatter.apifunctions.translations.instances.TranslationGetLoader;
import com.garvovik.vichatter.base.CometEnabledActivityWithLeftMenu;
import com.garvovik.vichatter.model.conversations.ConversationInfo;
import com.garvovik.vichatter.model.conversations.ConversationMessage;
import com.garvovik.vichatter.model.friends.Friend;
import com.garvovik.vichatter.model.translations.Translation;
import com.garvovik.vichatter.model.translations.TranslationCategoryInfo;
import com.garvovik.vichatter.model.translations.TranslationChat;
import com.garvovik.vichatter.model.users.UserProfile;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.model.users.UserStatistics;
import com.garvovik.vichatter.ui.MenuFragment;
import com.garvovik.vichatter.ui.VichatterMenuMode;
import com.garvovik.vichatter.ui.friends.FriendItemView;
import com.garvovik.vichatter.ui.friends.FriendsGrid;
import com.garvovik.vichatter.ui.presents.PresentsActivity;
import com.garvovik.vichatter.ui.profile.ProfileActivity;
import com.garvovik.vichatter.ui.translationslist.TranslationsActionBarMenu;
import com.garvovik.vichatter.ui.translationslist.conversations.ConversationMessagesListView;
import com.garvovik.vichatter.ui.translationslist.conversations.ConversationsListView;
import com.garvovik.vichatter.ui.translationslist.translations.TranslationsListView;
import com.garvovik.vichatter.utils.I18nStringsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yuku.iconcontextmenu.IconContextMenu;

public class TranslationListActivity extends CometEnabledActivityWithLeftMenu implements
		IconContextMenu.IconContextItemSelectedListener,
		CategoriesGetLoader.CategoriesGetResultListener,
		TranslationGetLoader.TranslationGetResultListener,
		MessageSendLoader.MessageSendResultListener,
		ConversationDeleteLoader.ConversationDeleteResultListener,
		MenuFragment.VichatterMenuListener,
		UserFriendChangeLoader.UserFriendChangeResultListener,
		UserFriendRemoveLoader.UserFriendRemoveResultListener,
		UserLoginGetLoader.UserLoginGetResultListener, Ping.PingResultListener {

	private static final String TAG = TranslationListActivity.class.getName();

	/**
	 * The request code of every startActivityForResult call in this class. onActivityResult handles
	 * no other request code.
	 */
	public static final int REQUEST_CODE_PROFILE = 365;
	/**
	 * Both come from the launching intent's extras in onCreate, and userProfile.isGuest() decides
	 * the menus and drawer throughout; userLoginGet_onRetriveResult can later replace userProfile
	 * with a fresher copy.
	 */
	private UserSession userSession;
	private UserProfile userProfile;

	/**
	 * Holds the text last typed into the protected-translation prompt, which is sent with the
	 * retried translation request.
	 */
	private String password = "";

	private TranslationGetLoader translationGetLoader;

	private TranslationsActionBarMenu actionBarMenu;
	private CategoriesGetLoader categoriesGetLoader;

	private TranslationsListView translationsListView;
	private ConversationsListView conversationsListView;
	private FriendsGrid friendsGridView;
	private FriendsGrid favoritesGridView;
	private FriendsGrid ignorGridView;

	private ConversationMessagesListView conversationMessagesListView;
	private RelativeLayout sendmessage_component;
	private ImageButton sendButton;
	private EditText chatMessageEdit;
	/**
	 * True while the message thread and send bar are shown; onBackPressed, the home button and
	 * homeMessageReceiver all branch on it.
	 */
	private boolean isInsideMessageThread = false;

	/**
	 * filterMenuListener reads this list at the clicked item's id, so item id 0 must mean "all", 1
	 * "female" and 2 "male"; reordering the list changes which gender each filter item loads.
	 */
	private final List<String> genderMenuItems = new ArrayList<String>(Arrays.asList(
			"all", "female", "male"));

	private MessageSendLoader messageSendLoader;
	private ConversationDeleteLoader conversationDeleteLoader;

	/**
	 * Peer of the open message thread, null until a conversation is selected, a grid "write
	 * message" is chosen or a child screen returns a profile id; send, delete, profile, gift and
	 * the message receiver all read it.
	 */
	private Long selectedAccountId = null;
	/**
	 * Set by every grid tap just before its context menu is shown; onIconContextItemSelected acts
	 * on this field, not on the info object it receives.
	 */
	private Long selectedProfileId = null;
	/**
	 * Records which list a pending change request targets, "favorite" or "ignor", so
	 * userFriendChange_onRetriveResult knows which toast to show and which grid to reload.
	 */
	private String action = "";

	private MenuFragment menuFragment;
	private FriendsGetLoader friendsGetLoader;
	private UserFriendRemoveLoader userFriendRemoveLoader;
	private UserFriendChangeLoader userFriendChangeLoader;

	/**
	 * Replaced on each grid tap with a menu built from that grid's own resource, so the actions
	 * offered depend on which grid was tapped.
	 */
	private IconContextMenu contextMenu;
	private UserLoginGetLoader userLoginGetLoader;

	private Ping ping;
	/**
	 * Kept so onDestroy can interrupt it and end the ping loop.
	 */
	private Thread pingThread;

	/**
	 * Filled from the categories request started in onCreate.
	 */
	private List<TranslationCategoryInfo> categories;

	/**
	 * Guards the ping loop start in onCreate so the thread is created only while this flag is
	 * still false.
	 */
	private boolean isTimerStart;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		progressDialogDismiss();

		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

		setContentView(R.layout.activity_translations_list_with_slider);

		Bundle extras = getIntent().getExtras();
		// Both extras are required: userProfile.isGuest() and userSession are used below without a
		// check.
		userSession = (UserSession) extras.getSerializable("userSession");
		userProfile = (UserProfile) extras.getSerializable("userProfile");

		if (!isTimerStart) {
			ping = new Ping(getApplicationContext());
			ping.setShowProgress(false);
			// Registering this activity as listener sends ping answers to ping_onRetriveResult.
			ping.addDataLoaderListener(this);
			// Pings the server with the session aid every 30000 ms (30 s) from a background
			// thread, without a progress dialog. The interrupt sent in onDestroy ends the loop.
			pingThread = new Thread() {
				public void run() {
					while (true) {
						ping.run(userSession.getAid().toString());
						try {
							sleep(30000);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			pingThread.start();
			isTimerStart = true;
		}

		// The action bar menu gets the guest flag up front, so guests get a reduced set of actions
		// from the start.
		actionBarMenu = new TranslationsActionBarMenu(this,
				userProfile.isGuest());

		menuFragment = (MenuFragment) getFragmentManager().findFragmentById(
				R.id.fragment_menu);

		// Members get the side menu listener and the unread count from their profile statistics;
		// for guests the menu fragment is hidden.
		if (!userProfile.isGuest()) {
			menuFragment.setVichatterMenuListener(this);
			menuFragment.setUnreadCount(userProfile.getStatistics()
					.getMessagesUnread());
		} else {
			findViewById(R.id.fragment_menu).setVisibility(View.GONE);
		}

		categoriesGetLoader = new CategoriesGetLoader(this);
		registerDataLoader(categoriesGetLoader);
		// Categories are fetched at once, while the other loaders below are only registered here
		// and run on demand from taps and results.
		categoriesGetLoader.run(userSession);

		translationGetLoader = new TranslationGetLoader(this);
		registerDataLoader(translationGetLoader);

		messageSendLoader = new MessageSendLoader(this);
		registerDataLoader(messageSendLoader);

		conversationDeleteLoader = new ConversationDeleteLoader(this);
		registerDataLoader(conversationDeleteLoader);

		friendsGetLoader = new FriendsGetLoader(this);
		registerDataLoader(friendsGetLoader);

		userFriendRemoveLoader = new UserFriendRemoveLoader(this);
		registerDataLoader(userFriendRemoveLoader);

		userFriendChangeLoader = new UserFriendChangeLoader(this);
		registerDataLoader(userFriendChangeLoader);

		userLoginGetLoader = new UserLoginGetLoader(this);
		registerDataLoader(userLoginGetLoader);
		// The profile refresh runs silently because it is triggered in the background whenever a
		// thread or the messages list opens.
		userLoginGetLoader.setShowProgress(false);

		translationsListView = (TranslationsListView) findViewById(R.id.translations_list);
		conversationsListView = (ConversationsListView) findViewById(R.id.conversations_list);
		conversationMessagesListView = (ConversationMessagesListView) findViewById(R.id.conversation_messages_list);
		sendmessage_component = (RelativeLayout) findViewById(R.id.sendmessage_component);

		favoritesGridView = (FriendsGrid) findViewById(R.id.favorites_grid_view);
		friendsGridView = (FriendsGrid) findViewById(R.id.friends_grid_view);
		ignorGridView = (FriendsGrid) findViewById(R.id.ignor_grid_view);

		// Only members get the left drawer; for guests it is disabled, so mDrawerToggle checks
		// elsewhere matter.
		if (!userProfile.isGuest()) {
			super.initializeLeftSideMenu(userSession);
		} else {
			super.disableDrawer();
		}

		if (!userProfile.isGuest()) {
			// Drawer item ids map as 0 own profile, 1 ignore list, 2 create translation, 3 logout;
			// other ids do nothing.
			super.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView parent, View view,
						int position, long id) {

					if (id == 3) {
						UserLogoutLoader logoutLoader = new UserLogoutLoader(
								TranslationListActivity.this);
						logoutLoader
								.addDataLoaderListener(TranslationListActivity.this);
						SharedPreferences settings = TranslationListActivity.this
								.getApplicationContext().getSharedPreferences(
										"ViChatter", MODE_PRIVATE);
						// Logout uses the aid stored in the "ViChatter" preferences rather than
						// the one in userSession, and shows a progress dialog before the request
						// starts.
						String aid = settings.getString("aid", null);
						TranslationListActivity.this.progressDialogStart();
						logoutLoader.run(aid);
					} else if (id == 2) {

						Intent newIntent = new Intent(
								TranslationListActivity.this,
								MyTranslationActivity.class);
						newIntent.putExtra("userSession",
								TranslationListActivity.this.userSession);
						// Started with REQUEST_CODE_PROFILE so that onActivityResult handles
						// whatever the child screen returns.
						startActivityForResult(newIntent, REQUEST_CODE_PROFILE);
					} else if (id == 1) {
						// my ignor list

						actionBarMenu
								.showMenuFor(VichatterMenuMode.IGNOR);
						menuFragment
								.selectUnselectMenuButtons(VichatterMenuMode.IGNOR);
						setDrawerIndicationEnabled();
						TranslationListActivity.this.actionBarMenu
						.setTitle(getString(R.string.title_my_ignor_list));

						isInsideMessageThread = false;
						translationsListView.setVisibility(View.GONE);
						conversationsListView.setVisibility(View.GONE);
						conversationMessagesListView.setVisibility(View.GONE);
						sendmessage_component.setVisibility(View.GONE);
						ignorGridView.setVisibility(View.VISIBLE);
						favoritesGridView.setVisibility(View.GONE);
						friendsGridView.setVisibility(View.GONE);
						ignorGridView.reloadData();
						closedDrawer();

					} else if (id == 0) {

						Intent intent = new Intent(
								TranslationListActivity.this,
								ProfileActivity.class);
						intent.putExtra("userSession",
								TranslationListActivity.this.userSession);
						// The own profile opens with the session's id as profile_id.
						intent.putExtra("profile_id",
								TranslationListActivity.this.userSession.getId());
						startActivityForResult(intent, REQUEST_CODE_PROFILE);
					}

				}
			});
		}

		// The list shares translationGetLoader, whose answers this activity handles in
		// translationGet_onRetriveResult.
		translationsListView.initialize(userSession, translationGetLoader);

		conversationsListView.initialize(userSession);
		conversationsListView
				.setOnConversationSelectedListener(new ConversationsListView.OnConversationSelected() {
					@Override
					public void onConversationSelected(ConversationInfo info) {
						// Opening a conversation records its id as the peer, loads its messages,
						// swaps the conversation list for the thread and send bar, and clears any
						// draft text.
						selectedAccountId = info.getId();
						conversationMessagesListView.loadData(info.getId(),
								true);
						conversationMessagesListView.setVisibility(View.VISIBLE);
						conversationsListView.setVisibility(View.GONE);
						isInsideMessageThread = true;
						setDrawerIndicationDisabled();
						chatMessageEdit.setText("");
						sendmessage_component.setVisibility(View.VISIBLE);
						// Refreshes the profile; its answer updates the side menu's unread count.
						userLoginGetLoader.run(userSession);
						userLoginGetLoader.setShowProgress(false);

						if(userProfile.isGuest()) {
							actionBarMenu.showMenuFor(VichatterMenuMode.GUEST);
						} else {
							actionBarMenu
									.showMenuFor(VichatterMenuMode.MESSAGETHREAD);
						}
						getActionBar().setTitle(info.getName());
					}
				});

		conversationMessagesListView.initialize(userSession);

		// Each grid gets its list kind as 1 for friends, 0 for favorites and -1 for ignore; the
		// same 0 and -1 are passed when removing someone from favorites or ignore.
		friendsGridView.initialize(userSession, 1);
		favoritesGridView.initialize(userSession, 0);
		ignorGridView.initialize(userSession, -1);

		// Uses the override below, which only attaches this activity as the context-menu creator
		// for each grid.
		this.registerForContextMenu(friendsGridView);
		this.registerForContextMenu(favoritesGridView);
		this.registerForContextMenu(ignorGridView);

		// Default menu until a grid tap replaces it with the menu for that grid.
		contextMenu = new IconContextMenu(this,
				R.menu.grid_icon_context_menu);
		contextMenu.setOnIconContextItemSelectedListener(this);

		favoritesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				FriendItemView itemView = (FriendItemView) view;
				Friend info = itemView.getFriend();

				selectedProfileId = info.getId();

				// Favorites offer their own menu resource; the tapped friend's id is also stored
				// as the menu info.
				TranslationListActivity.this.contextMenu = new IconContextMenu(
						TranslationListActivity.this,
						R.menu.grid_favorites_icon_context_menu);
				TranslationListActivity.this.contextMenu
						.setOnIconContextItemSelectedListener(TranslationListActivity.this);
				TranslationListActivity.this.contextMenu
						.setInfo(selectedProfileId);
				TranslationListActivity.this.contextMenu.show();
			}
		});
		friendsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				FriendItemView itemView = (FriendItemView) view;
				Friend info = itemView.getFriend();

				selectedProfileId = info.getId();

				// Friends use the default grid menu resource.
				TranslationListActivity.this.contextMenu = new IconContextMenu(
						TranslationListActivity.this, R.menu.grid_icon_context_menu);
				TranslationListActivity.this.contextMenu
						.setOnIconContextItemSelectedListener(TranslationListActivity.this);
				TranslationListActivity.this.contextMenu
						.setInfo(selectedProfileId);
				TranslationListActivity.this.contextMenu.show();
			}
		});

		ignorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				FriendItemView itemView = (FriendItemView) view;
				Friend info = itemView.getFriend();

				selectedProfileId = info.getId();

				// The ignore grid has its own menu, which holds the remove-from-ignore action.
				TranslationListActivity.this.contextMenu = new IconContextMenu(
						TranslationListActivity.this,
						R.menu.grid_ignor_grid_context_menu);
				TranslationListActivity.this.contextMenu
						.setOnIconContextItemSelectedListener(TranslationListActivity.this);
				TranslationListActivity.this.contextMenu
						.setInfo(selectedProfileId);
				TranslationListActivity.this.contextMenu.show();
			}
		});

		// Must run before any thread can open, because opening a thread clears chatMessageEdit.
		initSendMessageViews();

		// Both receivers are registered for the activity's lifetime and unregistered in onDestroy;
		// their actions must match the strings the sender uses.
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(
						homeMessageReceiver,
						new IntentFilter(
								"CHAT_COMMAND_TYPE_HOME_MESSAGE"));
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(
						statUpdateMessageReceiver,
						new IntentFilter(
								"CHAT_COMMAND_TYPE_STAT_UPDATE"));
	}

	/**
	 * Only sets this activity as the creator listener on the view; grid taps open their menus
	 * through IconContextMenu instead.
	 */
	@Override
	public void registerForContextMenu(View view) {
		view.setOnCreateContextMenuListener(this);
	}

	/**
	 * Binds the send button and the message field; the click handler reads chatMessageEdit when
	 * the button is pressed, so it can be bound after the listener.
	 */
	private void initSendMessageViews() {
		sendButton = (ImageButton) findViewById(R.id.chat_send_button);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Context context = getApplicationContext();
				CharSequence text = "";
				int duration = Toast.LENGTH_SHORT;

				String msg = chatMessageEdit.getText().toString();

				// Blank input, such as "   ", trims to empty, so it shows a toast and sends
				// nothing.
				if (msg == null || msg.trim().isEmpty()) {
					text = getString(R.string.action_sent_empty_message);
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
					return;
				}

				// Guests see a toast; no request is made and their text stays in the field.
				if (userProfile.isGuest()) {
					text = getString(R.string.action_guest_sent_message);
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
				} else {

					// Sends to the open thread's peer, then clears the field and hides the
					// keyboard without waiting; messageSend_onRetriveResult reloads the thread or
					// shows the error.
					messageSendLoader.run(userSession, selectedAccountId, msg);

					chatMessageEdit.setText(""); // Clear
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							chatMessageEdit.getWindowToken(), 0);
				}
			}
		});

		chatMessageEdit = (EditText) findViewById(R.id.chat_message_edit);
	}

	@Override
	public void onBackPressed() {
		// Inside a thread, back returns to the list or translation instead of leaving.
		if (isInsideMessageThread) {
			returnFromConversationMessageThread();
		} else {
			// Guests leave through normal back handling; members, and a missing profile, go to the
			// home screen so this activity stays alive.
			if (userProfile != null) {
				if (userProfile.isGuest()) {
					super.onBackPressed();
				} else {
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
				}
			} else {
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
			}
		}
	}

	/**
	 * Leaves the thread in one of two ways: it returns to the conversation list, or, when the
	 * thread was opened from a translation, it reopens that translation.
	 */
	private void returnFromConversationMessageThread() {

		if (fromTranslationId == null) {
			isInsideMessageThread = false;

			conversationMessagesListView.setVisibility(View.GONE);
			// Clears the thread's unread mark, then reloads the list without a full refresh so it
			// shows the current state.
			conversationsListView.clearUnreadForThread(selectedAccountId);
			conversationsListView.setVisibility(View.VISIBLE);
			setDrawerIndicationEnabled();
			sendmessage_component.setVisibility(View.GONE);

			conversationsListView.loadDataWithoutRefresh();

			actionBarMenu
					.showMenuFor(VichatterMenuMode.MESSAGES);

		} else {
			isInsideMessageThread = false;
			// Reopening goes through translationGetLoader, and the id is cleared so the next
			// return ends on the conversation list.
			translationGetLoader.run(userSession.getAid(), fromTranslationId);
			fromTranslationId = null;
		}
	}

	/**
	 * mDrawerToggle can be null, for example when the drawer is disabled, so both indicator
	 * helpers check it first.
	 */
	private void setDrawerIndicationEnabled() {
		if (mDrawerToggle != null) {
			mDrawerToggle.setDrawerIndicatorEnabled(true);
		}
	}

	private void setDrawerIndicationDisabled() {
		if (mDrawerToggle != null) {
			mDrawerToggle.setDrawerIndicatorEnabled(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Builds the action items and then the gender filter submenu, which uses
		// filterMenuListener.
		actionBarMenu.onCreateOptionsMenu(menu);
		actionBarMenu.createTranslationsFilterSubmenu(genderMenuItems,
				filterMenuListener);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The drawer toggle gets the first chance to consume the item, so drawer open and close
		// never reach the switch.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		Intent intent;

		switch (item.getItemId()) {

		case android.R.id.home:
			// For guests the home button goes to login and clears the task; for members it leaves
			// the message thread.
			if(userProfile.isGuest()) {
				Intent loginIntent = new Intent(this,
						LoginActivity.class);
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(loginIntent);
			} else {
				returnFromConversationMessageThread();
			}
			break;
		case R.id.action_go_to_profile:
			intent = new Intent(this, ProfileActivity.class);
			intent.putExtra("userSession", userSession);
			intent.putExtra("profile_id", selectedAccountId);
			startActivityForResult(intent, REQUEST_CODE_PROFILE);
			// Unlike the other cases, this one returns the parent's result instead of true.
			return super.onOptionsItemSelected(item);
		case R.id.action_create_translation:

			Intent newIntent = new Intent(this, MyTranslationActivity.class);
			newIntent.putExtra("userSession", userSession);
			startActivityForResult(newIntent, REQUEST_CODE_PROFILE);
			break;
		case R.id.action_refresh_translation_list:
			translationsListView.reloadData();
			break;
		case R.id.action_conversationthread_go_to_profile:
			intent = new Intent(this, ProfileActivity.class);
			intent.putExtra("userSession", userSession);
			intent.putExtra("profile_id", selectedAccountId);
			startActivityForResult(intent, REQUEST_CODE_PROFILE);
			break;
		case R.id.action_conversationthread_sendgift:
			intent = new Intent(this, PresentsActivity.class);
			intent.putExtra("userSession", userSession);
			// The gift screen takes the peer id as a string, so a thread peer must already be
			// selected.
			intent.putExtra("profile_id", selectedAccountId.toString());
			intent.putExtra("name", "");
			startActivity(intent);
			break;
		case R.id.action_conversationthread_delete:

			// Returns at once; conversationDelete_onRetriveResult removes the thread and leaves it
			// when the server confirms.
			conversationDeleteLoader.run(userSession, selectedAccountId);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private MenuItem.OnMenuItemClickListener filterMenuListener = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			int itemId = item.getItemId();

			// Example: clicking the item with id 2 reads "male" and reloads the translations for
			// that gender.
			String gender = genderMenuItems.get(itemId);
			translationsListView.loadDataForGender(gender);
			// Returning false leaves further handling of the click to the menu system.
			return false;
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting the sleeping ping thread ends its loop; the receivers are removed to match
		// their registration in onCreate.
		pingThread.interrupt();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(homeMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(statUpdateMessageReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applies the locale on every resume before subscribing again.
		I18nStringsHelper.setLocale(getApplicationContext());
		doSubsribe();
	}

	/**
	 * Subscribes the comet manager to the application profile's channels and sets no translation
	 * id; it does nothing when there is no profile or no channel list.
	 */
	private void doSubsribe() {
		try {
			VichatterApplicationContext app = (VichatterApplicationContext)getApplication();
			if (app.getUserProfile() != null && app.getUserProfile().getChannels() != null) {
				// Copies the channels into a new list before subscribing.
				List<String> channels = new ArrayList<String>(app.getUserProfile().getChannels());
				manager.subscribe(channels);
				manager.setTranslationId(null);
			}
		} catch (RemoteException e) {
			// A remote failure is only logged, so the screen keeps working without a subscription.
			LoggerWrapper.e(TAG, "", e);
		}
	}

	@Override
	public void categoriesGet_onRetriveResult(int requestCode,
			List<TranslationCategoryInfo> categories) {
		this.categories = categories;
	}

	@Override
	public void userFriendChange_onRetriveResult(int requestCode) {
		// A nonzero code is shown as a localized error toast and nothing reloads.
		if (requestCode != 0) {
			Toast.makeText(this, I18nStringsHelper.getErrorString(this, requestCode),
					Toast.LENGTH_SHORT).show();
		} else {
			// The action set just before the request picks the toast and the grid; any other value
			// shows nothing.
			if (action.equals("ignor")) {
				Toast.makeText(this,
						getString(R.string.answer_remove_ignor),
						Toast.LENGTH_SHORT).show();
				ignorGridView.reloadData();

			} else if (action.equals("favorite")) {
				Toast.makeText(this,
						getString(R.string.answer_remove_favorite),
						Toast.LENGTH_SHORT).show();
				favoritesGridView.reloadData();

			}
		}
	}

	@Override
	public void translationGet_onRetriveResult(int errorCode,
			final Translation translation, TranslationChat chat) {

		Log.i(TAG, "translationGet_onRetriveResult()");
		if (errorCode != 0) {
			// Code 115 asks for a password; on OK the same translation is requested again with it,
			// and another 115 brings the prompt back.
			if (errorCode == 115) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.message_translation_password));
				final EditText input = new EditText(this);
				input.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				builder.setView(input);
				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								password = input.getText().toString();
								// The retry reads its id from the translation object delivered
								// with the error.
								translationGetLoader.run(
										userSession.getAid(),
										translation.getId(), password);
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.show();

			} else {
				// Any other error shows a localized message whose OK button only closes the
				// dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(I18nStringsHelper.getErrorString(this, errorCode));
				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		} else {
			// A translation without broadcasters, null or empty, is not opened; a toast explains
			// why.
			if (translation.getBroadcasters() == null
					|| translation.getBroadcasters().isEmpty()) {
				Toast.makeText(
						this,
						getString(R.string.message_translation_have_not_broadcasts),
						Toast.LENGTH_SHORT).show();
			} else {
				// Passes the translation, chat, aid and guest flag and expects a result, so a
				// request to go to a profile comes back to onActivityResult.
				Intent newIntent = new Intent(getApplicationContext(),
						TranslationActivity.class);
				newIntent.putExtra("translation", translation);
				newIntent.putExtra("chat", chat);
				newIntent.putExtra("aid", userSession.getAid());
				newIntent.putExtra("isGuest", userProfile.isGuest());

				startActivityForResult(newIntent, REQUEST_CODE_PROFILE);
			}
		}

	}

	@Override
	public void messageSend_onRetriveResult(int requestCode) {
		// A failed send shows the error; a sent message appears when the thread reloads.
		if (requestCode != 0) {
			Toast.makeText(this, I18nStringsHelper.getErrorString(this, requestCode),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// After a successful send the open thread reloads without a full refresh, so the new
		// message appears.
		conversationMessagesListView.loadDataWithoutFullRefresh(selectedAccountId);

	}

	@Override
	public void conversationDelete_onRetriveResult(int requestCode) {
		// A failed delete shows the error and leaves the thread open and listed.
		if (requestCode != 0) {
			Toast.makeText(this, I18nStringsHelper.getErrorString(this, requestCode),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Removes the thread from the list and then leaves it, which may reopen the translation it
		// came from.
		conversationsListView.removeThread(selectedAccountId);

		returnFromConversationMessageThread();
	}

	@Override
	public void translationMenuOnClick(VichatterMenuMode mode) {
		actionBarMenu
				.showMenuFor(mode);
		setDrawerIndicationEnabled();
		isInsideMessageThread = false;
		conversationsListView.setVisibility(View.GONE);
		conversationMessagesListView.setVisibility(View.GONE);
		translationsListView.setVisibility(View.VISIBLE);
		sendmessage_component.setVisibility(View.GONE);
		fromTranslationId = null;
		friendsGridView.setVisibility(View.GONE);
		ignorGridView.setVisibility(View.GONE);
		favoritesGridView.setVisibility(View.GONE);
		translationsListView.reloadData();
	}

	@Override
	public void friendsMenuOnClick(VichatterMenuMode mode) {
		actionBarMenu.showMenuFor(mode);
		setDrawerIndicationEnabled();

		actionBarMenu
				.setTitle(getString(R.string.title_my_friends_list));
		isInsideMessageThread = false;
		translationsListView.setVisibility(View.GONE);
		conversationsListView.setVisibility(View.GONE);
		conversationMessagesListView.setVisibility(View.GONE);
		sendmessage_component.setVisibility(View.GONE);
		fromTranslationId = null;
		ignorGridView.setVisibility(View.GONE);
		friendsGridView.setVisibility(View.VISIBLE);
		favoritesGridView.setVisibility(View.GONE);
		friendsGridView.reloadData();
	}

	@Override
	public void favoritesMenuOnClick(VichatterMenuMode mode) {
		actionBarMenu
				.showMenuFor(mode);

		setDrawerIndicationEnabled();

		actionBarMenu
				.setTitle(getString(R.string.title_my_favorite_list));

		isInsideMessageThread = false;
		translationsListView.setVisibility(View.GONE);
		conversationsListView.setVisibility(View.GONE);
		conversationMessagesListView.setVisibility(View.GONE);
		sendmessage_component.setVisibility(View.GONE);
		ignorGridView.setVisibility(View.GONE);
		friendsGridView.setVisibility(View.GONE);
		favoritesGridView.setVisibility(View.VISIBLE);
		favoritesGridView.reloadData();
	}

	@Override
	public void messagesMenuOnClick(VichatterMenuMode mode) {
		actionBarMenu
				.showMenuFor(mode);
		setDrawerIndicationEnabled();
		isInsideMessageThread = false;
		translationsListView.setVisibility(View.GONE);
		conversationMessagesListView.setVisibility(View.GONE);
		conversationsListView.setVisibility(View.VISIBLE);
		sendmessage_component.setVisibility(View.GONE);
		fromTranslationId = null;
		friendsGridView.setVisibility(View.GONE);
		favoritesGridView.setVisibility(View.GONE);
		ignorGridView.setVisibility(View.GONE);
		conversationsListView.reloadData();
		userLoginGetLoader.run(userSession);
		userLoginGetLoader.setShowProgress(false);
	}

	/**
	 * Handles pushed chat messages: it reloads the open thread when the message is from its peer,
	 * and otherwise refreshes the list if it is showing and adds one to the unread count.
	 */
	private BroadcastReceiver homeMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {

			ConversationMessage message = (ConversationMessage) intent
					.getSerializableExtra("message");

			if (isInsideMessageThread) {
				// Compares long values rather than Long objects, so two separate boxes holding the
				// same id, such as 42, still match.
				if (selectedAccountId.longValue() == message.getAccountId()
						.longValue()) {
					conversationMessagesListView.loadDataWithoutFullRefresh(selectedAccountId);
				}
			} else {
				if (menuFragment.getSelectedMenu() == VichatterMenuMode.MESSAGES) {
					conversationsListView.loadDataWithoutRefresh();
				}
				// Outside a thread every pushed message adds one unread, whichever view is
				// showing.
				menuFragment.increaseUnreadCount(1);
			}
		}

	};

	private BroadcastReceiver statUpdateMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {

			UserStatistics stat = (UserStatistics) intent
					.getSerializableExtra("stat");

			// A statistics push replaces the unread count outright instead of adding to it.
			menuFragment.setUnreadCount(stat.getMessagesUnread());
		}

	};

	/**
	 * Translation to return to when the open thread was reached from one; it is set by the message
	 * result below and cleared by the translations, friends and messages menus.
	 */
	private String fromTranslationId = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only results with data for REQUEST_CODE_PROFILE are handled; anything else is ignored.
		if (data == null || requestCode != REQUEST_CODE_PROFILE) {
			return;
		}

		if (resultCode == ProfileActivity.RESULT_MESSAGE) {

			// A missing profile_id falls back to 1; the thread then opens just as it does from the
			// conversation list.
			selectedAccountId = data.getLongExtra("profile_id", 1);
			conversationMessagesListView.loadData(
					data.getLongExtra("profile_id", 1), true);
			conversationMessagesListView.setVisibility(View.VISIBLE);
			conversationsListView.setVisibility(View.GONE);
			isInsideMessageThread = true;
			setDrawerIndicationDisabled();
			chatMessageEdit.setText("");
			sendmessage_component.setVisibility(View.VISIBLE);
			userLoginGetLoader.run(userSession);
			userLoginGetLoader.setShowProgress(false);
			if (userProfile.isGuest()) {
				actionBarMenu.showMenuFor(VichatterMenuMode.GUEST);
			} else {
				actionBarMenu
						.showMenuFor(VichatterMenuMode.MESSAGETHREAD);
				menuFragment.selectUnselectMenuButtons(VichatterMenuMode.MESSAGES);
			}
			getActionBar().setTitle(data.getStringExtra("name"));
			// Remembers the translation the message came from, so leaving the thread reopens it.
			fromTranslationId = data.getStringExtra("from_translation_id");

		} else if (resultCode == ProfileActivity.RESULT_TRANSLATION) {

			// Opens the returned translation through the same loader and callback as a list tap.
			translationGetLoader.run(userSession.getAid(),
					data.getStringExtra("translation_id"));

		} else if (resultCode == 334) {
			// Result 334 carries a new profile, which update receives.
			update((UserProfile) data.getSerializableExtra("userProfile"));
		} else if (resultCode == TranslationActivity.RESULT_GO_TO_PROFILE) {
			// Forwards the from_translation flag and id to a new profile screen; the local
			// fromTranslationId is only passed on, and the field keeps its value.
			Boolean is_from_translation = data.getBooleanExtra(
					"from_translation", false);
			String fromTranslationId = data
					.getStringExtra("from_translation_id");
			Intent intent = new Intent(this, ProfileActivity.class);
			intent.putExtra("userSession", userSession);
			// Records the requested profile as the current peer, defaulting to 1, before opening
			// it.
			selectedAccountId = data.getLongExtra("profile_id", 1);
			intent.putExtra("from_translation", is_from_translation);
			intent.putExtra("from_translation_id", fromTranslationId);
			intent.putExtra("profile_id", selectedAccountId);
			startActivityForResult(intent, REQUEST_CODE_PROFILE);
		} else if (resultCode == 12345) {
			// Result 12345 resets the screen to the translations list, as the translations menu
			// does, and marks that menu as selected for members.
			setDrawerIndicationEnabled();
			isInsideMessageThread = false;
			if (userProfile.isGuest()) {
				actionBarMenu.showMenuFor(VichatterMenuMode.GUEST);
			} else {
				actionBarMenu
						.showMenuFor(VichatterMenuMode.TRANSLATIONS);
				menuFragment.selectUnselectMenuButtons(VichatterMenuMode.TRANSLATIONS);
			}
			conversationsListView.setVisibility(View.GONE);
			conversationMessagesListView.setVisibility(View.GONE);
			translationsListView.setVisibility(View.VISIBLE);
			sendmessage_component.setVisibility(View.GONE);
			fromTranslationId = null;
			friendsGridView.setVisibility(View.GONE);
			ignorGridView.setVisibility(View.GONE);
			favoritesGridView.setVisibility(View.GONE);
			translationsListView.reloadData();
		}
	}

	@Override
	public void userFriendRemove_onRetriveResult(int requestCode) {
		// Error codes show a localized toast; success confirms and reloads the friends grid.
		if (requestCode != 0) {
			Toast.makeText(this, I18nStringsHelper.getErrorString(this, requestCode),
					Toast.LENGTH_SHORT).show();
		} else {

			Toast.makeText(this, getString(R.string.answer_delete_friend),
					Toast.LENGTH_SHORT).show();
			friendsGridView.reloadData();
		}
	}

	@Override
	public void onIconContextItemSelected(MenuItem item, Object info) {
		Intent intent;
		// Every action uses selectedProfileId, the friend from the last grid tap.
		switch (item.getItemId()) {
		case R.id.action_grid_go_to_profile:
			intent = new Intent(this, ProfileActivity.class);
			intent.putExtra("userSession", userSession);
			intent.putExtra("profile_id", selectedProfileId);
			startActivityForResult(intent, REQUEST_CODE_PROFILE);
			break;
		case R.id.action_grid_write_message:

			// Opens a thread with the tapped friend the same way a conversation does, but with an
			// empty title and the messages menu marked as selected.
			selectedAccountId = selectedProfileId;
			conversationMessagesListView.loadData(selectedProfileId, true);
			conversationMessagesListView.setVisibility(View.VISIBLE);
			conversationsListView.setVisibility(View.GONE);
			isInsideMessageThread = true;
			setDrawerIndicationDisabled();
			chatMessageEdit.setText("");
			sendmessage_component.setVisibility(View.VISIBLE);
			userLoginGetLoader.setShowProgress(false);
			userLoginGetLoader.run(userSession);
			if (userProfile.isGuest()) {
				actionBarMenu.showMenuFor(VichatterMenuMode.GUEST);
			} else {
				actionBarMenu
						.showMenuFor(VichatterMenuMode.MESSAGETHREAD);
				menuFragment.selectUnselectMenuButtons(VichatterMenuMode.MESSAGES);
			}
		
			getActionBar().setTitle("");

			break;
		case R.id.action_grid_send_gift:
			intent = new Intent(this, PresentsActivity.class);
			intent.putExtra("userSession", userSession);
			// The gift screen takes the id as a string and an empty name.
			intent.putExtra("profile_id", selectedProfileId.toString());
			intent.putExtra("name", "");
			startActivity(intent);
			break;
		case R.id.action_grid_remove_friends:
			userFriendRemoveLoader.run(userSession.getAid(),
					selectedProfileId.toString());
			break;
		case R.id.action_grid_remove_favorites:
			// Set before the request so the result callback knows which grid to reload.
			action = "favorite";
			// The id is narrowed to int; 0 here matches the favorites grid's kind, and -1 below
			// matches the ignore grid.
			userFriendChangeLoader.run(userSession.getAid(),
					selectedProfileId.intValue(), "remove", 0);
			break;
		case R.id.action_grid_remove_ignor:
			action = "ignor";
			userFriendChangeLoader.run(userSession.getAid(),
					selectedProfileId.intValue(), "remove", -1);
			break;
		default:
			break;
		}

	}

	@Override
	public void userLoginGet_onRetriveResult(int requestCode,
			UserProfile userProfile) {
		// A failed refresh gives no profile, and the screen keeps the one it has.
		if (userProfile != null) {
			this.userProfile = userProfile;
		}
		// Reads the field, so even when the refresh fails the count is taken again from the
		// profile already held.
		if (this.userProfile != null && this.userProfile.getStatistics() != null) {
			menuFragment.setUnreadCount(this.userProfile.getStatistics().getMessagesUnread());
		}
	}

	/**
	 * Ping answers are not acted on; the loop only keeps calling the server.
	 */
	@Override
	public void ping_onRetriveResult(int requestCode) {
	}
}
