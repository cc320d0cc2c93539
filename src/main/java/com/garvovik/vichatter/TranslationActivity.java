/*
 * Plays a live broadcast alongside its chat and lets a signed-in viewer act on the broadcaster.
 * onCreate builds the views and loaders and listens for a local close broadcast. The first
 * onResume reads the translation, chat and aid from the intent extras, takes the first
 * broadcaster's stream and shows the chat history. Every onResume subscribes to the chat channels
 * and starts the player. Menu actions either hand a result back to the caller and finish, or
 * toggle a favorite through UserFriendChangeLoader, whose callback updates the icon using the
 * pending action. Leaving the screen runs ChatCloseLoader for this translation.
 */
package com.garvovik.vichatter;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.garvovik.framework.logging.LoggerWrapper;
import com.garvovik.vichatter.apifunctions.common.UserFriendChangeLoader;
import com.garvovik.vichatter.apifunctions.externalchat.instances.ChatCloseLoader;
import com.garvovik.vichatter.base.CometEnabledActivity;
import com.garvovik.vichatter.model.translations.Broadcaster;
import com.garvovik.vichatter.model.translations.Translation;
import com.garvovik.vichatter.model.translations.TranslationChat;
import com.garvovik.vichatter.ui.chat.ChatFragment;
import com.garvovik.vichatter.ui.commons.AddFriendCommand;
import com.garvovik.vichatter.ui.profile.ProfileActivity;
import com.garvovik.vichatter.ui.video.StreamSurfaceView;
import com.garvovik.vichatter.utils.I18nStringsHelper;

import java.util.ArrayList;
import java.util.List;

public class TranslationActivity extends CometEnabledActivity implements UserFriendChangeLoader.UserFriendChangeResultListener {

	
	private static final String TAG = TranslationActivity.class.getName();

	/**
	 * Result code returned with the profile extras when the viewer picks "go to profile".
	 */
	public static int RESULT_GO_TO_PROFILE = 9;
	
	
	private UserFriendChangeLoader userFriendChangeLoader;

	/**
	 * Pending favorite request, "remove0" or "add0", set just before the loader runs and read in
	 * the loader callback to choose the toast and icon; while it is empty a successful callback
	 * changes nothing.
	 */
	private String action = "";

	private Activity thisActivity;
	
	private Translation translation;
	
	private TranslationChat chat;	
	/**
	 * Stays null until the first onResume loads the extras, so it doubles as the already-loaded
	 * flag.
	 */
	String streamUrl;
	String aid;
	private boolean isGuest;
	
	private StreamSurfaceView streamWatchView;

	/**
	 * Set only for non-guests, since guests never inflate the action menu; the favorite callback
	 * draws its icon through it.
	 */
	private Menu menu;

	private ChatFragment chatFragment;

	private ChatCloseLoader chatCloseLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.activity_translation);
		
		thisActivity = this;
		
		Bundle extras = getIntent().getExtras();
		// Guests get no action menu and no result intent on leaving.
		isGuest = extras.getBoolean("isGuest");
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	    
	    streamWatchView = (StreamSurfaceView) findViewById(R.id.streamView);
	    streamWatchView.init();
	    
	    userFriendChangeLoader = new UserFriendChangeLoader(this);
	    userFriendChangeLoader.addDataLoaderListener(this);
		
		
		chatCloseLoader = new ChatCloseLoader(this);
		
		LocalBroadcastManager.getInstance(this).registerReceiver(
				chatCommandReceiver, new IntentFilter("CHAT_COMMAND_TYPE_TRANSLATION_CLOSE"));		
	}

	/**
	 * Only the first broadcaster is used; an empty broadcaster list throws here. The chat fragment
	 * is looked up now because onResume uses it right after this returns.
	 */
	private void startGettingStreamInfo() {
		Bundle extras = getIntent().getExtras();
		aid = extras.getString("aid");
		translation = (Translation) extras.getSerializable("translation");
		chat = (TranslationChat) extras.getSerializable("chat");
		
		Broadcaster broadcaster = (translation.getBroadcasters().get(0));
		streamUrl = broadcaster.getStream();
		chatFragment = (ChatFragment) getFragmentManager().findFragmentById(R.id.fragment1);
		
		updateUI(translation, broadcaster);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (!isGuest){
	        getMenuInflater().inflate(R.menu.translation_activity_actions, menu);
	        // Reads translation, which is only filled in by startGettingStreamInfo.
	        Broadcaster feed = translation.getBroadcasters().get(0);
	        MenuItem addFriend = menu.getItem(0);        
        	addFriend.setEnabled(true);
	        // A null favorite flag counts as not favorite, so the item offers "add".
	        if (feed.getIsFavorite()!=null && feed.getIsFavorite()){
	    		addFriend.setIcon(R.drawable.ic_action_important);
	    		addFriend.setTitle(R.string.action_remove_favorites);
	        } else {
	        	addFriend.setIcon(R.drawable.ic_action_not_important);
	        	addFriend.setTitle(R.string.action_add_favorites);
	        }

			this.menu = menu;	
		}
	        
        
        // For guests nothing is inflated, so the bar shows no actions but the super result is
        // still returned.
        return menu!=null ? super.onCreateOptionsMenu(menu) : false;
    }

	/**
	 * Always asks the server to close this viewer's chat for the translation; finishing is
	 * optional because the back path finishes through super.onBackPressed instead.
	 */
	private void finishViewStream(boolean finishActivity) {
		chatCloseLoader.run(aid, translation.getId());
		if (finishActivity) {
			finish();
		}		
	}
	
    @Override
    public void onBackPressed() {
    	finishViewStream(false);
    	if (!isGuest){
	    	Intent upIntent = new Intent();
			// Non-guests return result code 12345 with an empty intent.
			setResult(12345, upIntent);
    	}
    	super.onBackPressed();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected = false;
		Intent intent;
		Broadcaster broadcaster;
		switch (item.getItemId()) {
			case android.R.id.home:				
				
				if (!isGuest){
					Intent upIntent = new Intent();
					setResult(12345, upIntent);
				}
				
				finishViewStream(true);				
				itemSelected = true;
				
				break;
			case R.id.action_add_friends:
				AddFriendCommand addFriendCommand = new AddFriendCommand();
				addFriendCommand.execute(thisActivity, aid, translation.getAuthor().getId().toString());
				itemSelected = true;
				break;
			case R.id.action_write_message:
				intent = new Intent();
				intent.putExtra("profile_id", translation.getAuthor().getId());
				intent.putExtra("name", translation.getAuthor().getName());
				intent.putExtra("from_translation", true);
				intent.putExtra("from_translation_id", translation.getId());
				// The caller gets the author's id and name plus the source translation, then this
				// screen closes.
				setResult(ProfileActivity.RESULT_MESSAGE, intent);
				finish();
				itemSelected = true;
				break;
			case R.id.action_go_to_profile:
				intent = new Intent();
				intent.putExtra("profile_id", translation.getAuthor().getId());
				intent.putExtra("translation_id", translation.getId());
				intent.putExtra("from_translation", true);
				intent.putExtra("from_translation_id", translation.getId());
				setResult(RESULT_GO_TO_PROFILE, intent);
				finish();
				itemSelected = true;
				break;
			case R.id.action_add_favorites:
				broadcaster = translation.getBroadcasters().get(0);
				// The request is the opposite of the current state: a favorite is removed,
				// anything else, including null, is added. The flag itself is only changed in the
				// callback once the server reports success.
				if (broadcaster.getIsFavorite() != null && broadcaster.getIsFavorite()) {
					action = "remove0";
					userFriendChangeLoader.run(aid.toString(), translation.getAuthor().getId().intValue(), "remove", 0);
				} else {
					action = "add0";
					userFriendChangeLoader.run(aid.toString(), translation.getAuthor().getId().intValue(), "add", 0);
				}
				itemSelected = true;				
				break;
		}

		// Items not handled above, and guest clicks, fall through to the framework.
		if (!itemSelected) {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
	

	private void updateUI(Translation translation, Broadcaster broadcaster) {
		ActionBar actionBar = getActionBar();
		// onCreate hid the title, so it only appears once the translation name is known.
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(translation.getName());
	}
	
	
    /**
     * Registered in onCreate for the "CHAT_COMMAND_TYPE_TRANSLATION_CLOSE" action; tells the
     * viewer the broadcast ended, and OK closes the chat and finishes.
     */
    private BroadcastReceiver chatCommandReceiver = new BroadcastReceiver() {

        public void onReceive(Context ctx, Intent intent) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
            builder.setMessage(R.string.message_translation_closed);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finishViewStream(true);
                }
            });
            AlertDialog dialog = builder.create();
            
            // Any exception from showing the dialog is caught and ignored, leaving the screen as
            // it was.
            try {
				dialog.show();
			} catch (Exception e) {
			}
        }
    };

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the stream view; onResume restarts playback.
		streamWatchView.onPause();
	}

	/**
	 * Returns without subscribing if there is no user profile or it has no channels. Otherwise it
	 * subscribes the inherited manager to the user's channels plus this chat's and this
	 * translation's channels, then sets the translation id. A RemoteException is only logged.
	 */
	private void doSubsribe() {
    	try {    		
    		VichatterApplicationContext app = (VichatterApplicationContext)getApplication();
    		if (app.getUserProfile() == null || app.getUserProfile().getChannels() == null) return;
    		
    		// Copies the profile's list so adding the two channels leaves the profile unchanged.
    		List<String> channels = new ArrayList<String>(app.getUserProfile().getChannels()); 
    	
    		channels.add(chat.getChannel());
    		channels.add(translation.getChannel());
			manager.subscribe(channels);
			manager.setTranslationId(translation.getId());
		} catch (RemoteException e) {
			LoggerWrapper.e(TAG, "", e);
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
		I18nStringsHelper.setLocale(getApplicationContext());
		
		// The extras are parsed, and the history shown, only on the first resume. Later resumes
		// reuse the loaded fields and keep the chat as it is.
		if (streamUrl == null) {
			startGettingStreamInfo();	
			// History is shown once, so coming back from pause does not replay old messages.
			chatFragment.showChatHistory(chat.getMessages());
		}

		doSubsribe();
		
		// Runs on every resume, including the first, to restart playback after onPause.
		streamWatchView.createMediaPlayerAndStart(getApplicationContext(), streamUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		streamWatchView.onDestroy();
		// Matches the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(chatCommandReceiver);
	}

	@Override
	public void userFriendChange_onRetriveResult(int errorCode) {
		if (errorCode != 0 ) {
			Toast.makeText(this,I18nStringsHelper.getErrorString(this, errorCode),Toast.LENGTH_SHORT).show();
		} else {
			if (action.equals("remove0")) {
				Toast.makeText(this,getString(R.string.answer_remove_favorite),Toast.LENGTH_SHORT).show();
				translation.getBroadcasters().get(0).setIsFavorite(false);
				menu.getItem(0).setIcon(R.drawable.ic_action_not_important);
			} else if (action.equals("add0")){
				Toast.makeText(this,getString(R.string.answer_add_favorite),Toast.LENGTH_SHORT).show();
				translation.getBroadcasters().get(0).setIsFavorite(true);
				menu.getItem(0).setIcon(R.drawable.ic_action_important);
			}
		}
	}
	
}
