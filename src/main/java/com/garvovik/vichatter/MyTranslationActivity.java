/*
 * Runs the broadcaster's side of a live stream: camera preview, stream setup on the server, and
 * the chat once the stream is live. Setup is a chain of loader callbacks, each starting the next.
 * translationCreate fills the settings form, and the create click adds the translation. Its id
 * drives broadcastCreate, whose URL is kept for broadcastAdd, and broadcastAdd's success starts
 * streaming and fetches the translation for the chat fragments. Fields such as myTranslationId,
 * broadcastUrl, translation and chat are filled along that chain, so the menu, the subscription
 * and the cleanup in onStop depend on how far it got.
 */
package com.garvovik.vichatter;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.garvovik.framework.logging.LoggerWrapper;
import com.garvovik.vichatter.apifunctions.externalchat.instances.ChatCloseLoader;
import com.garvovik.vichatter.apifunctions.translations.TranslationAddLoader;
import com.garvovik.vichatter.apifunctions.translations.TranslationCreateLoader;
import com.garvovik.vichatter.apifunctions.translations.TranslationEditLoader;
import com.garvovik.vichatter.apifunctions.translations.instances.BroadcastAddLoader;
import com.garvovik.vichatter.apifunctions.translations.instances.BroadcastCreateLoader;
import com.garvovik.vichatter.apifunctions.translations.instances.BroadcastRemoveLoader;
import com.garvovik.vichatter.apifunctions.translations.instances.TranslationGetLoader;
import com.garvovik.vichatter.base.CometEnabledActivity;
import com.garvovik.vichatter.model.translations.Translation;
import com.garvovik.vichatter.model.translations.TranslationChat;
import com.garvovik.vichatter.model.translations.TranslationCreateResult;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.model.video.VideoQualitySettings;
import com.garvovik.vichatter.ui.chat.ChatFragment;
import com.garvovik.vichatter.ui.chat.ChatParticipantsFragment;
import com.garvovik.vichatter.ui.mytranslation.StreamSettingsFragment;
import com.garvovik.vichatter.utils.I18nStringsHelper;
import com.lipatov.maxim.test.rtmpstreamer.ErrorListener;
import com.lipatov.maxim.test.rtmpstreamer.RTMPStreamer;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that provides mechanism to start a stream.
 */
public class MyTranslationActivity extends CometEnabledActivity implements
		TranslationAddLoader.TranslationAddResultListener,
		TranslationCreateLoader.TranslationCreateResultListener,
		BroadcastCreateLoader.BroadcastCreateResultListener,
		BroadcastAddLoader.BroadcastAddResultListener,
		BroadcastRemoveLoader.BroadcastRemoveResultListener,
		TranslationGetLoader.TranslationGetResultListener,
		TranslationEditLoader.TranslationEditResultListener {

	private static final String TAG = MyTranslationActivity.class.getName();

	private SurfaceView mSurfaceView;

	/**
	 * Wraps camera preview and RTMP output; created in InitRtmpLib during onCreate and then used
	 * by onResume, onPause, onStart, onStop, Back and the menu, so it must exist before any of
	 * them run.
	 */
	private RTMPStreamer mOstream;
	/**
	 * Camera index, toggled between 0 and 1 by the change-camera item and passed to startPreview
	 * and changeCamera.
	 */
	private int mCurrentCamera;
	/** Set when streaming was stopped in onStop, so the activity is restarted on start */
	private boolean pauseStreaming = false;
	/** Used to display menu item states */
	private boolean isMicrophoneMuted = false;
	/**
	 * True while the participants list replaces the chat; decides which way the show/hide users
	 * item switches.
	 */
	private boolean isUsersListDisplayed = false;
	/**
	 * Stops the edit form from opening twice; set by the edit menu item and cleared by the create
	 * click in edit mode and by a successful edit.
	 */
	private boolean isTranslationEdit = false;

	/**
	 * Read from the launching intent; supplies the session, aid and user id for the loaders and is
	 * forwarded when onStart restarts the activity.
	 */
	private UserSession userSession;
	// API loaders
	private TranslationCreateLoader translationCreateLoader;
	private TranslationAddLoader translationAddLoader;
	private BroadcastCreateLoader broadcastCreateLoader;
	private BroadcastAddLoader broadcastAddLoader;
	private BroadcastRemoveLoader broadcastRemoveLoader;
	private TranslationGetLoader translationGetLoader;
	private TranslationEditLoader translationEditLoader;

	/**
	 * RTMP target returned by broadcastCreate and used by startStream; onStop removes the
	 * broadcast only if this is set.
	 */
	private String broadcastUrl;

	// Use to communicate with the Fragment
	private StreamSettingsFragment settingsFragment;
	private ChatParticipantsFragment chatParticipantsFragment;
	private ChatFragment chatFragment;
	/**
	 * Kept from onCreateOptionsMenu; items are addressed by position 0 to 3, so the item order in
	 * the menu resource matters.
	 */
	private Menu menu;

	/**
	 * Id returned by translationAdd; used by broadcastCreate, broadcastAdd, broadcastRemove,
	 * translationGet and the edit.
	 */
	private Integer myTranslationId;
	/**
	 * Set by translationGet_onRetriveResult and null before that, so the users list, the edit form
	 * and the subscription need that call to have run.
	 */
	private Translation translation;
	private TranslationChat chat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

		Bundle extras = getIntent().getExtras();
		// The extras must hold a serialized UserSession under "userSession"; getExtras returns
		// null for an intent without extras, and this line then throws.
		userSession = (UserSession) extras.getSerializable("userSession");

		setContentView(R.layout.mystream);

		RelativeLayout container = (RelativeLayout) findViewById(R.id.surface_container);
		mSurfaceView = (SurfaceView) findViewById(R.id.surface);

		mCurrentCamera = 0;

		translationCreateLoader = new TranslationCreateLoader(this);

		translationAddLoader = new TranslationAddLoader(this);
		// The later steps run with setShowProgress(false). The create click opens
		// progressDialogStart instead, which broadcastAdd's result or processErrorCode closes.
		translationAddLoader.setShowProgress(false);

		broadcastCreateLoader = new BroadcastCreateLoader(this);
		broadcastCreateLoader.setShowProgress(false);

		broadcastAddLoader = new BroadcastAddLoader(this);
		broadcastAddLoader.setShowProgress(false);

		broadcastRemoveLoader = new BroadcastRemoveLoader(this);
		broadcastRemoveLoader.setShowProgress(false);

		translationGetLoader = new TranslationGetLoader(this);
		translationGetLoader.setShowProgress(false);

		translationEditLoader = new TranslationEditLoader(this);
		translationEditLoader.setShowProgress(false);

		registerDataLoader(translationCreateLoader);
		registerDataLoader(translationAddLoader);
		registerDataLoader(broadcastCreateLoader);
		registerDataLoader(broadcastAddLoader);
		registerDataLoader(broadcastRemoveLoader);
		registerDataLoader(translationGetLoader);
		registerDataLoader(translationEditLoader);

		settingsFragment = new StreamSettingsFragment();
		settingsFragment
				.setStreamSettingsOnCreateListener(new StreamSettingsFragment.StreamSettingsOnCreate() {

					@Override
					public void onCreateClick(String streamName, String categoryCode,
							boolean editMode) {
						// Opens the one dialog that stays up across translationAdd,
						// broadcastCreate and broadcastAdd, or across the edit, since those
						// loaders show no progress of their own.
						progressDialogStart();
						// editMode is true only after the edit menu item called setEditMode.
						// Editing is reachable only after translationGet, which follows
						// translationAdd, so myTranslationId is set by then.
						if (editMode) {
							translationEditLoader.run(userSession, categoryCode,
									streamName, myTranslationId.toString());
							ActionBar actionBar = getActionBar();
							// The title changes before the server answers, so it shows the new
							// name even if the edit fails.
							actionBar.setTitle(streamName);
							isTranslationEdit = false;
						} else {
							// New stream: starts the chain that continues in
							// translationAdd_onRetriveResult.
							translationAddLoader.run(userSession, categoryCode,
									streamName);
						}

					}
				});

		FragmentManager fragmentManager = this.getFragmentManager();
		FragmentTransaction fragmentTransaction;
		fragmentTransaction = fragmentManager.beginTransaction();
		// Settings go first into the shared container; the chat fragments are added to the same
		// container later and switched with hide and show.
		fragmentTransaction.add(R.id.fragment_settings_chat_container,
				settingsFragment);
		fragmentTransaction.commit();
		// Fetches the data for the settings form; the answer arrives in
		// translationCreate_onRetriveResult.
		translationCreateLoader.run(userSession);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.title_stream_create);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		// The streamer is created here so that onResume can start the preview right after
		// onCreate.
		this.InitRtmpLib();

	}

	/**
	 * Creates the streamer bound to the surface and registers its error handling. Both callbacks
	 * toast the message, log it and stop the output if it is running, without touching the
	 * preview.
	 */
	private void InitRtmpLib() {
		mOstream = new RTMPStreamer();
		mOstream.Init(this, mSurfaceView, 640, 480, 30, 614400, 64000);

		mOstream.addErrorListener(new ErrorListener(this) {
			@Override
			public void onCannotConnect(final String msg) {
				// runOnUiThread lets the streamer report from any thread, since Toast must be
				// shown on the UI thread.
				MyTranslationActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								"Не удалось создать поток трансляции:" + msg,
								Toast.LENGTH_LONG).show();
						LoggerWrapper
								.e("Can not connect to server", "code: " + msg
										+ " " + msg);
						if (mOstream.isStreaming()) {
							mOstream.stopStreaming();
						}
					}
				});

			}

			@Override
			public void onError(final String msg) {
				MyTranslationActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								"Проблема с потоком трансляции: " + msg, Toast.LENGTH_LONG)
								.show();
						LoggerWrapper.e("other ", "code: " + msg + " " + msg);
						if (mOstream.isStreaming()) {
							mOstream.stopStreaming();
						}
					}
				});
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mystream_activity_actions, menu);
		this.menu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_change_camera:
			// Flips the camera index: 0 becomes 1, and any other value becomes 0.
			if (mCurrentCamera == 0) {
				mCurrentCamera = 1;
			} else {
				mCurrentCamera = 0;
			}

			// Without a running preview the new index is only stored and takes effect at the next
			// startPreview in onResume or startStream.
			if (mOstream.isPreview()) {
				mOstream.changeCamera(mCurrentCamera);
			}
			break;

		case R.id.action_microphone_mute:
			// Item 1 is the microphone item; its icon and the mute state change together, and then
			// the flag flips, so each tap alternates.
			if (!isMicrophoneMuted) {
				menu.getItem(1).setIcon(R.drawable.ic_action_mic);
				mOstream.setMute(true);
			} else {
				menu.getItem(1).setIcon(R.drawable.ic_action_mic_muted);
				mOstream.setMute(false);
			}
			isMicrophoneMuted = !isMicrophoneMuted;
			break;

		case R.id.action_edit_stream_settings:
			// Disables the menu until the edit result arrives; the flag stops a second tap from
			// running the transaction again.
			if (!isTranslationEdit) {
				enableMenuButtonsWhenEditStream(false);
				showEditStreamSettings();
				isTranslationEdit = true;
			}
			
			break;

		case R.id.action_showhide_users:
			// isUsersListDisplayed picks the direction, and the item icon is switched to match it.
			item.setCheckable(true);
			if (isUsersListDisplayed) {
				hideUsersList();
				item.setIcon(R.drawable.ic_action_group);
			} else {
				showUsersList();
				item.setIcon(R.drawable.ic_action_group_false);
			}
			break;

		case android.R.id.home:
			// Up navigation goes through the same confirmation as Back.
			finishStream();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Enables or disables items 0 to 3 together; called with false when the edit form opens and
	 * with true when the edit result arrives.
	 */
	private void enableMenuButtonsWhenEditStream(boolean isEnabled) {
		menu.getItem(0).setEnabled(isEnabled);
		menu.getItem(1).setEnabled(isEnabled);
		menu.getItem(2).setEnabled(isEnabled);
		menu.getItem(3).setEnabled(isEnabled);

	}

	private void showEditStreamSettings() {
		FragmentManager fragmentManager = this.getFragmentManager();
		FragmentTransaction fragmentTransaction;
		fragmentTransaction = fragmentManager.beginTransaction();
		// Hides both chat fragments, which exist only after translationGet_onRetriveResult; the
		// edit item is only visible from then on.
		fragmentTransaction.hide(chatFragment);
		fragmentTransaction.hide(chatParticipantsFragment);
		// Edit mode makes the next create click go to translationEditLoader instead of
		// translationAddLoader.
		settingsFragment.setEditMode(true, translation.getName());
		fragmentTransaction.show(settingsFragment);
		fragmentTransaction.commit();

	}

	private void finishStream() {
		// Without an active stream the activity closes at once; otherwise the user must confirm,
		// and the No button only dismisses the dialog.
		if (!mOstream.isStreaming()) {
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.message_close_translation));
			builder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MyTranslationActivity.this.finish();
						}
					});
			builder.setNegativeButton(getString(R.string.no), null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	private void showUsersList() {
		// Refreshes the list with the current aid, translation and user id before showing it, so
		// it is rebuilt each time it opens.
		chatParticipantsFragment.update(userSession.getAid(), translation,
				userSession.getId());

		FragmentManager fragmentManager = this.getFragmentManager();
		FragmentTransaction fragmentTransaction;
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.hide(chatFragment);
		fragmentTransaction.show(chatParticipantsFragment);
		fragmentTransaction.commit();
		isUsersListDisplayed = true;
	}

	private void hideUsersList() {
		FragmentManager fragmentManager = this.getFragmentManager();
		FragmentTransaction fragmentTransaction;
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.hide(chatParticipantsFragment);
		fragmentTransaction.show(chatFragment);
		fragmentTransaction.commit();
		isUsersListDisplayed = false;
	}

	@Override
	public void translationCreate_onRetriveResult(int errorCode,
			TranslationCreateResult data) {
		Log.i(TAG, "translationCreate_onRetriveResult()");
		// processErrorCode returns true and shows the error for any nonzero code; the form is
		// filled only on 0.
		if (!processErrorCode(errorCode)) {
			settingsFragment.setDataToFragment(data);
		}
	}

	@Override
	public void translationAdd_onRetriveResult(int errorCode, Integer data) {
		Log.i(TAG, "translationAdd_onRetriveResult()");
		if (!processErrorCode(errorCode)) {
			// Keeps the new id for the later steps and passes it to broadcastCreate, the next link
			// of the chain.
			myTranslationId = data;
			System.out.println("myTranslationId: " + data);
			broadcastCreateLoader.run(userSession.getAid(), data);
		}
	}

	@Override
	public void translationGet_onRetriveResult(int errorCode,
			Translation translation, TranslationChat chat) {
		Log.i(TAG, "translationGet_onRetriveResult()");
		if (!processErrorCode(errorCode)) {
			this.translation = translation;
			this.chat = chat;
			// The fragments are built here because they need translation and chat from this
			// result.
			chatFragment = new ChatFragment();

			// The intent's own extras bundle, which also holds userSession, is extended and reused
			// as the chat fragment's arguments.
			Bundle extras = getIntent().getExtras();
			extras.putSerializable("translation", translation);
			extras.putString("aid", userSession.getAid());
			extras.putSerializable("chat", chat);
			extras.putBoolean("isMyStream", true);
			chatFragment.setArguments(extras);

			chatParticipantsFragment = new ChatParticipantsFragment();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction fragmentTransaction;
			fragmentTransaction = fm.beginTransaction();
			// Settings are hidden and participants are added hidden, so only the chat shows;
			// showUsersList and hideUsersList then switch between the two.
			fragmentTransaction.hide(settingsFragment);
			fragmentTransaction.add(R.id.fragment_settings_chat_container,
					chatParticipantsFragment, "f2");
			fragmentTransaction.hide(chatParticipantsFragment);
			fragmentTransaction.add(R.id.fragment_settings_chat_container,
					chatFragment, "f1");
			fragmentTransaction.show(chatFragment);
			fragmentTransaction.commit();

			// chat and translation are now set, so this subscription goes through, unlike the
			// earlier calls from onResume.
			doSubsribe();

			// Menu items become visible only now, when the fragments they switch exist.
			enableMenuActions();

			ActionBar actionBar = getActionBar();
			actionBar.setTitle(translation.getName());
		}

	}

	/**
	 * Shown once translationGet has run, which editing (item 2) needs.
	 */
	private void enableMenuActions() {
		menu.getItem(0).setVisible(true);
		menu.getItem(1).setVisible(true);
		menu.getItem(2).setVisible(true);
		menu.getItem(3).setVisible(true);
	}

	/**
	 * Subscribes to the profile's channels plus the chat and translation channels, so a profile
	 * with two channels gives four topics, and registers the translation id. It does nothing until
	 * both chat and translation are set.
	 */
	private void doSubsribe() {
		try {
			if (chat != null && translation != null) {
				VichatterApplicationContext app = (VichatterApplicationContext) getApplication();

				List<String> topics = new ArrayList<String>(
						app.getUserProfile()
								.getChannels());
				topics.add(chat.getChannel());
				topics.add(translation.getChannel());

				// manager is inherited from CometEnabledActivity; a RemoteException from it is
				// logged and not rethrown.
				manager.subscribe(topics);
				manager.setTranslationId(translation.getId());
			}

		} catch (RemoteException e) {
			LoggerWrapper.e(TAG, "", e);

		}
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "ON RESUME");
		super.onResume();
		I18nStringsHelper.setLocale(getApplicationContext());
		// Subscribes again after each resume; before translationGet this does nothing because chat
		// and translation are still null.
		this.doSubsribe();
		// Preview runs from resume to pause, whether or not streaming is on.
		mOstream.startPreview(mCurrentCamera);
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "ON PAUSE");
		super.onPause();
		mOstream.stopPreview();

	}

	@Override
	public void broadcastCreate_onRetriveResult(int errorCode, String data) {
		Log.i(TAG, "translationAdd_onRetriveResult()");
		if (!processErrorCode(errorCode)) {
			System.out.println("url: " + data);
			// startStream uses this URL later; broadcastAdd registers the broadcast under the
			// translation id.
			broadcastUrl = data;
			broadcastAddLoader.run(userSession.getAid(), myTranslationId);
		}
	}

	@Override
	public void broadcastAdd_onRetriveResult(int errorCode) {
		Log.i(TAG, "translationAdd_onRetriveResult()");
		// Same handling as processErrorCode, written inline.
		if (errorCode != 0) {
			progressDialogDismiss();
			Toast.makeText(this,
					I18nStringsHelper.getErrorString(this, errorCode),
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				// The dialog opened by the create click is closed in both branches.
				progressDialogDismiss();

				// Order matters: the camera is applied, streaming starts with broadcastUrl, and
				// then translationGet fetches the chat data. An exception at any step is shown as
				// a toast and the remaining steps are skipped.
				initializeStreamingLibrary();

				startStream();

				translationGetLoader.run(userSession.getAid(),
						myTranslationId.toString());

			} catch (Exception e) {
				LoggerWrapper.e(TAG, "", e);
				Toast.makeText(this, "Exception: " + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Applies the selected camera. Any Throwable is caught, wrapped into an Exception for
	 * LoggerWrapper and reported, so startStream still runs afterwards.
	 */
	private void initializeStreamingLibrary() {
		try {

			mOstream.changeCamera(mCurrentCamera);

		} catch (Throwable t) {

			Exception e = new Exception(t.getMessage());
			LoggerWrapper.e(TAG, "initializeStreamingLibrary", e);

			Toast.makeText(this,
					"Проблема при инициализации трансляции.", Toast.LENGTH_LONG)
					.show();
			t.printStackTrace();
		}
	}

	@Override
	public void broadcastRemove_onRetriveResult(int errorCode, String data) {

	}

	private void startStream() {

		// Resolution and video bitrate come from the settings form; the two other arguments equal
		// those passed to Init in InitRtmpLib.
		VideoQualitySettings videoQuality = settingsFragment.getVideoQuality();
		// Preview is stopped before the quality change and started again after it, so it restarts
		// with the new settings.
		mOstream.stopPreview();
		mOstream.setVideoQuality(videoQuality.getResolutionX(),
				videoQuality.getResolutionY(), 30,
				videoQuality.getVideoBitrate(), 64000);
		mOstream.startPreview(mCurrentCamera);
		mOstream.startStreaming(broadcastUrl);
		// Keeps the display on while broadcasting.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "ON STOP");
		super.onStop();
		// Leaving the screen stops the broadcast, and pauseStreaming tells onStart to restart the
		// activity.
		if (mOstream.isStreaming()) {
			mOstream.stopStreaming();
			pauseStreaming = true;
		}

		// broadcastUrl is set by broadcastCreate and translation by translationGet, so the server
		// cleanup runs only once both steps have succeeded.
		if (broadcastUrl != null && translation != null) {
			broadcastRemoveLoader.run(userSession.getAid(), myTranslationId,
					userSession.getId());

			// A new ChatCloseLoader is made on each stop and is not registered like the other
			// loaders.
			ChatCloseLoader chatCloseLoader = new ChatCloseLoader(this);
			chatCloseLoader.run(userSession.getAid(), translation.getId());
		}

	}

	@Override
	protected void onStart() {
		Log.i(TAG, "ON START");
		super.onStart();
		// After a stop that ended a broadcast, for example when the user switched apps mid-stream,
		// this starts a fresh instance with the same userSession, so the whole setup chain runs
		// again.
		if (pauseStreaming && !mOstream.isPreview()) {
			finish();
			Intent intent = new Intent(this, MyTranslationActivity.class);
			intent.putExtra("userSession", userSession);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		if (mOstream.isStreaming()) {
			finishStream();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Returns true for a nonzero code after closing the progress dialog and toasting the localized
	 * message. A code of 0 gives false and the caller continues.
	 */
	private boolean processErrorCode(int errorCode) {
		boolean result = false;
		if (errorCode != 0) {
			progressDialogDismiss();
			Toast.makeText(this,
					I18nStringsHelper.getErrorString(this, errorCode),
					Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}

	@Override
	public void translationEdit_onRetriveResult(int errorCode) {
		Log.i(TAG, "translationAdd_onRetriveResult()");
		// Buttons are re-enabled on both outcomes; on failure the settings form stays visible.
		enableMenuButtonsWhenEditStream(true);// Enable menu buttons
		if (errorCode != 0) {
			progressDialogDismiss();
			Toast.makeText(this,
					I18nStringsHelper.getErrorString(this, errorCode),
					Toast.LENGTH_SHORT).show();
		} else {
			progressDialogDismiss();
			// The chat is shown again, so the users-list flag is reset to match it.
			isUsersListDisplayed = false;
			isTranslationEdit = false;

			FragmentManager fragmentManager = this.getFragmentManager();
			FragmentTransaction fragmentTransaction;
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.hide(settingsFragment);
			fragmentTransaction.hide(chatParticipantsFragment);
			fragmentTransaction.show(chatFragment);
			fragmentTransaction.commit();

		}
	}
}
