/*
 * Shows one user's profile and lets the viewer act on it. onCreate reads the session and the
 * target id from the launching intent's extras, finds the views and starts ProfileGetLoader.
 * profileGet_onRetriveResult then fills the header, the media strips, the grids, the menu titles
 * and the avatar. Menu taps start further loaders (friend, favorite or ban, translation, shop)
 * whose callbacks show toasts and update the cached profile and menu. Some taps instead finish
 * with RESULT_MESSAGE or RESULT_TRANSLATION for the caller. New photos come from the camera or the
 * gallery through onActivityResult and PhotoUploadLoader, and any other activity result goes to
 * the billing helper.
 */
package com.garvovik.vichatter.ui.profile;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.TranslationActivity;
import com.garvovik.vichatter.adapters.AdapterGridAbilities;
import com.garvovik.vichatter.adapters.AdapterGridAchievements;
import com.garvovik.vichatter.apifunctions.common.FriendsGetLoader;
import com.garvovik.vichatter.apifunctions.common.ProfileGetLoader;
import com.garvovik.vichatter.apifunctions.common.UserFriendAddLoader;
import com.garvovik.vichatter.apifunctions.common.UserFriendChangeLoader;
import com.garvovik.vichatter.apifunctions.common.UserFriendRemoveLoader;
import com.garvovik.vichatter.apifunctions.login.UserLogoutLoader;
import com.garvovik.vichatter.apifunctions.photo.PhotoUploadLoader;
import com.garvovik.vichatter.apifunctions.shop.ShopAccountsLoader;
import com.garvovik.vichatter.apifunctions.shop.ShopBuyAccountLoader;
import com.garvovik.vichatter.apifunctions.translations.instances.TranslationGetLoader;
import com.garvovik.vichatter.base.CometEnabledActivity;
import com.garvovik.vichatter.model.friends.Friend;
import com.garvovik.vichatter.model.photo.PhotoUpload;
import com.garvovik.vichatter.model.shop.accounts.ShopAccounts;
import com.garvovik.vichatter.model.shop.accounts.ShopBuyAccount;
import com.garvovik.vichatter.model.translations.Translation;
import com.garvovik.vichatter.model.translations.TranslationChat;
import com.garvovik.vichatter.model.users.UserAccount;
import com.garvovik.vichatter.model.users.UserProfile;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.services.billing.VichatterBilling;
import com.garvovik.vichatter.ui.friends.FriendItemView;
import com.garvovik.vichatter.ui.friends.FriendsGrid;
import com.garvovik.vichatter.ui.presents.PresentsActivity;
import com.garvovik.vichatter.utils.I18nStringsHelper;
import com.garvovik.vichatter.views.scroll.BestGiftsHorizontalScrollView;
import com.garvovik.vichatter.views.scroll.PhotoImageHorizontalScrollView;
import com.garvovik.vichatter.views.scroll.VideoHorizontalScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One activity serves as the listener for every loader it starts. Each loader calls back into the
 * matching *_onRetriveResult method, and those methods share the cached userProfile and menu
 * fields.
 */
public class ProfileActivity extends CometEnabledActivity
		implements ProfileGetLoader.ProfileGetResultListener,
		PhotoUploadLoader.PhotoUploadResultListener,
		TranslationGetLoader.TranslationGetResultListener,
		UserFriendAddLoader.UserFriendResultListener,
		UserFriendChangeLoader.UserFriendChangeResultListener,
		UserFriendRemoveLoader.UserFriendRemoveResultListener,
		BuyAccountDialog.OnBuyAccountItemClickListener,
		ShopAccountsLoader.ShopAccountsResultListener,
		ShopBuyAccountLoader.ShopBuyAccountResultListener {

	/**
	 * Group id removed from the options menu while the friends grid replaces the main scroll. Menu
	 * items declared without a group have group id 0, so they go too. onBackPressed rebuilds the
	 * menu with invalidateOptionsMenu.
	 */
	public static final int MAIN_MENU_GROUP=0;

	private TextView friendsStatic,subscribersStatic,account_id_static,levelStatic;

	/**
	 * Read from resources only when a profile arrives, so they stay 0 until then. showOnline
	 * relies on profileGet_onRetriveResult having set them first.
	 */
	private int onlineColor, offlineColor, maleColor, femaleColor;

	private ProfileGetLoader profileGetLoader;

	private FriendsGetLoader friendsGetLoader;

private TextView name;
	private TextView level;
	private TextView age;
	private TextView subscribers;
	private TextView friendsCount;
	private TextView account_id;
	private TextView geo_location;
	private TextView online;
	private ImageView trusted;

    private FriendsGrid friendsGridView;

	private ImageView avatar;

	private ActionBar actionBar;
	private ScrollView foreignMainScroll;

	/**
	 * Null until the first successful profile fetch. Most menu handlers check it and ignore the
	 * tap while it is null.
	 */
	private UserProfile userProfile;
	private UserAccount account;
	/**
	 * Spans that showOnline uses to choose between minutes ago, hours ago or a date. For example,
	 * 1000 * 60 * 60L is 3,600,000 ms per hour.
	 */
	public static final Long MILLISECOND_IN_HOUR = 1000 * 60 * 60L;
	public static final Long MILLISECOND_IN_MINUTE = 1000 * 60L;
	public static final Long MILLISECOND_IN_DAY = 1000 * 60 * 60 * 24L;
	/**
	 * Account id for which showOnline always shows the hidden-status text, whatever the online
	 * flag says.
	 */
	private static final Integer ADMIN_ACCOUNT_ID = 1;
	/**
	 * Request codes for the image pickers: 0 is the camera and 1 is the gallery. Any other request
	 * code in onActivityResult, but REQUEST_CODE_PROFILE with a message or translation result, goes
	 * to the billing helper, so these two must not clash with billing codes.
	 */
	private static int RESULT_LOAD_IMAGE_FROM_GALLERY = 1;
	private static int RESULT_LOAD_IMAGE_FROM_CAMERA = 0;

	private static final String TAG = ProfileActivity.class.getName();
	/**
	 * Result codes handed to this screen's caller through setResult. They are also passed up from
	 * child profile or translation screens in onActivityResult.
	 */
	public static final int RESULT_MESSAGE  = 37;
    public static final int RESULT_TRANSLATION  = 38;
	/**
	 * Account id whose avatar gets the ribbon bitmap drawn over it in loadAvatarPicture.
	 */
	public static final int ELITE_ACCAUNT = 3;

	private VichatterBilling vichatterBilling;
	private PhotoUploadLoader photoUploadLoader;
	private Uri imageUri;
	/**
	 * Absolute path of the file the camera writes into. createImageFile sets it,
	 * onSaveInstanceState stores it, onCreate restores it, and the camera branch of
	 * onActivityResult uploads it.
	 */
	private String mCurrentPhotoPath;

	private UserFriendAddLoader userFriendAddLoader;
	private UserFriendChangeLoader userFriendChangeLoader;
	private UserFriendRemoveLoader userFriendRemoveLoader;
    /**
     * From the launching extras, default false. When true, Back always returns fromTranslationId
     * to the caller with RESULT_TRANSLATION.
     */
    private Boolean is_from_translation;

    private String fromTranslationId;

	private PhotoUpload photoUpload;
    private TranslationGetLoader translationGetLoader;
	private Menu menu;
	/**
	 * Target user id from the extras. Bundle.getLong gives 0 when the key is missing.
	 */
	private Long profile_id;
	/**
	 * Copied from the loaded profile before the avatar load starts, because the image listener
	 * reads it to decide on the play overlay and click action.
	 */
	private Long traslationId;
	private TextView giftsScrollName;
	private HorizontalScrollView horizontalBestGifts;
	private BestGiftsHorizontalScrollView bestGiftsHorizontalScrollView;
private AdapterGridAchievements adapterGridAchievements;
	private  AdapterGridAbilities adapterGridAbilities;
	private GridView abilitiesGrid;

	private GridView achievementsGrid;
	/**
	 * Empty until the first favorites or ban tap. It keeps its last value after the callback, and
	 * a new tap overwrites it.
	 */
	private String action = "";
	/**
	 * Static, but reassigned from the assets on every onCreate.
	 */
	private static Typeface ROBOTO_LIGHT;
	private static Typeface ROBOTO_REGULAR;
	private TextView photoScrollName;
	private TextView videoScrollName;
	private HorizontalScrollView horizontalPhoto;
	private HorizontalScrollView horizontalVideo;
	private PhotoImageHorizontalScrollView photoImageHorizontalScrollView;
	private VideoHorizontalScrollView  videoHorizontalScrollView;
	/**
	 * True when the session user is the profile shown. It chooses the menu resource and skips the
	 * foreign-only menu updates.
	 */
	private Boolean isMyProfile;
    private UserSession userSession;

	private ShopAccounts shopAccounts;
	private ShopAccountsLoader shopAccountsLoader;
	private ShopBuyAccount shopBuyAccount;
	private ShopBuyAccountLoader shopBuyAccountLoader;
	/**
	 * Request code for child profile and translation screens. onActivityResult checks it to pass
	 * their message or translation results up.
	 */
	public static final int REQUEST_CODE_PROFILE = 365;
	/**
	 * Last password typed into the translation password dialog.
	 */
	private String password = "";

	/**
	 * Order matters here: the views must be looked up before the profile request is sent, because
	 * its callback writes straight into them. The billing helper is initialised here so later
	 * credit purchases and forwarded activity results can use it.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_foreign);

		ROBOTO_LIGHT = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		ROBOTO_REGULAR = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        Bundle extra = getIntent().getExtras();
        // The launching intent must carry extras with a serialized "userSession". getExtras is
        // used without a check.
        userSession = (UserSession)extra.getSerializable("userSession");
        profile_id = extra.getLong("profile_id");
		is_from_translation = extra.getBoolean("from_translation", false);
		fromTranslationId = extra.getString("from_translation_id");
		// A screen recreated while the camera app was open gets back the camera's file.
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
		}

		// Own-profile mode when the session id equals the requested id.
		isMyProfile = userSession.getId().equals(profile_id);
		// Each strip is built with the screen width in pixels from getScreenWidth.
		photoImageHorizontalScrollView = new PhotoImageHorizontalScrollView(this,userSession,getScreenWidth());
		horizontalPhoto = new HorizontalScrollView(this);
		// The view constructed on the line above is replaced at once by the layout's view, and
		// only the layout's one is used afterwards. The same holds for the video and gifts strips
		// below.
		horizontalPhoto = (HorizontalScrollView) findViewById(R.id.photo_horizontal);
		photoScrollName = (TextView)findViewById(R.id.photo_horizontal_name);
		videoHorizontalScrollView = new VideoHorizontalScrollView(this, userSession, getScreenWidth());
		horizontalVideo = new HorizontalScrollView(this);
		horizontalVideo = (HorizontalScrollView) findViewById(R.id.video_horizontal);
		videoScrollName = (TextView) findViewById(R.id.video_horizontal_name);
		adapterGridAbilities = new AdapterGridAbilities(this);
		adapterGridAchievements = new AdapterGridAchievements(this);
		foreignMainScroll = (ScrollView)findViewById(R.id.scrollProfileForeign);
		bestGiftsHorizontalScrollView = new BestGiftsHorizontalScrollView(this, userSession,getScreenWidth());
		horizontalBestGifts = new HorizontalScrollView(this);
		horizontalBestGifts = (HorizontalScrollView) findViewById(R.id.best_gifts_horizontal);
		giftsScrollName = (TextView) findViewById(R.id.best_gifts_name);
		achievementsGrid = (GridView) findViewById(R.id.grid_achievements);
		abilitiesGrid = (GridView) findViewById(R.id.grid_abilities);

		name = (TextView)findViewById(R.id.name);
		name.setTypeface(ROBOTO_REGULAR);
		account_id = (TextView)findViewById(R.id.account_id);
		account_id_static = (TextView)findViewById(R.id.account_id_static);
		account_id.setTypeface(ROBOTO_REGULAR);
		online = (TextView)findViewById(R.id.online);
		online.setTypeface(ROBOTO_REGULAR);
		age = (TextView)findViewById(R.id.age);
		age.setTypeface(ROBOTO_REGULAR);
		geo_location = (TextView)findViewById(R.id.geo_location);
		geo_location.setTypeface(ROBOTO_REGULAR);
		friendsStatic = (TextView) findViewById(R.id.friends_static);
		subscribersStatic = (TextView) findViewById(R.id.subscribers_static);
		levelStatic = (TextView) findViewById(R.id.level_static);
        levelStatic.setTypeface(ROBOTO_LIGHT);
		subscribersStatic.setTypeface(ROBOTO_LIGHT);
		friendsStatic.setTypeface(ROBOTO_LIGHT);
		level = (TextView)findViewById(R.id.level);
		level.setTypeface(ROBOTO_LIGHT);
		subscribers = (TextView)findViewById(R.id.subscribers);
		subscribers.setTypeface(ROBOTO_LIGHT);
		friendsCount = (TextView)findViewById(R.id.friends);
		friendsCount.setTypeface(ROBOTO_LIGHT);

		avatar = (ImageView) findViewById(R.id.avatar);
		trusted = (ImageView) findViewById(R.id.trusted);

		account = new UserAccount();

		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setDisplayShowHomeEnabled(true);

		photoUploadLoader = new PhotoUploadLoader(this);
		photoUploadLoader.addDataLoaderListener(this);
		// Billing is keyed to the session aid.
		vichatterBilling = new VichatterBilling(this, userSession.getAid());
		vichatterBilling.init();

		profileGetLoader = new ProfileGetLoader(this);
		profileGetLoader.addDataLoaderListener(this);
		// The listener is added before run, so the result cannot be missed.
		profileGetLoader.run(userSession.getAid(), profile_id);

		shopAccountsLoader = new ShopAccountsLoader(this);
		shopAccountsLoader.addDataLoaderListener(this);
		shopBuyAccountLoader = new ShopBuyAccountLoader(this);
		shopBuyAccountLoader.addDataLoaderListener(this);

		userFriendAddLoader = new UserFriendAddLoader(this);
		userFriendAddLoader.addDataLoaderListener(this);
		userFriendRemoveLoader = new UserFriendRemoveLoader(this);
		userFriendRemoveLoader.addDataLoaderListener(this);
        userFriendChangeLoader = new UserFriendChangeLoader(this);
        userFriendChangeLoader.addDataLoaderListener(this);
        translationGetLoader = new TranslationGetLoader(this);
        translationGetLoader.addDataLoaderListener(this);

		friendsGetLoader = new FriendsGetLoader(this);
		// The friends loader is registered with the base activity instead of being given a result
		// listener here.
		registerDataLoader(friendsGetLoader);

		friendsGridView = (FriendsGrid)findViewById(R.id.friends_grid_view_foreign);
		// The badge starts hidden, and isUserTrusted only ever makes it visible.
		hideTrusted();
	}

	/**
	 * On error it shows a toast and leaves the labels hidden and the menu unchanged. On success it
	 * caches the profile and fills every view. It uses menu, so onCreateOptionsMenu must already
	 * have run.
	 */
	@Override
	public void profileGet_onRetriveResult(int errorCode, UserProfile userProfile) {
		if (errorCode != 0) {
			Toast.makeText(this, I18nStringsHelper.getErrorString(
					this, errorCode), Toast.LENGTH_SHORT).show();
		} else {
			this.userProfile = userProfile;
			account_id_static.setVisibility(View.VISIBLE);
			levelStatic.setVisibility(View.VISIBLE);
			subscribersStatic.setVisibility(View.VISIBLE);
			friendsStatic.setVisibility(View.VISIBLE);
			onlineColor = this.getResources().getColor(R.color.vichatter_online);
			offlineColor = this.getResources().getColor(R.color.vichatter_offline);
			maleColor = this.getResources().getColor(R.color.vichatter_male);
			femaleColor = this.getResources().getColor(R.color.vichatter_female);
			actionBar.setTitle(userProfile.getName());
			// update favorites menu
			if(!isMyProfile){
				if (userProfile.getIsFavorite()) {
					menu.getItem(0).setIcon(R.drawable.ic_action_important);
				} else {
					menu.getItem(0).setIcon(R.drawable.ic_action_not_important);
				}
			}
			if(!isMyProfile){
				if (userProfile.getIsFriend()) {
					menu.findItem(R.id.profile_add_friends).setTitle(getString(R.string.action_remove_friends));
				} else {
					menu.findItem(R.id.profile_add_friends).setTitle(getString(R.string.action_add_friends));
				}
			}
			// update banuser menu item
			if(!isMyProfile){
				if (userProfile.getIsIgnored()) {
					menu.findItem(R.id.profile_banuser).setTitle(getString(R.string.action_unbanuser));
				} else {
					menu.findItem(R.id.profile_banuser).setTitle(getString(R.string.action_banuser));
				}
			}
			// if translationId == null remove view translation menu item
			if(!isMyProfile){
				if (userProfile.getTranslationId()==null) {
					menu.findItem(R.id.profile_view_translation).setVisible(false);
				}
			}

			// update name
			if(userProfile.getMale()){
				name.setTextColor(maleColor);
			}else{
				name.setTextColor(femaleColor);
			}
			name.setText(userProfile.getName());
			// update age
			age.setText(userProfile.getAge() + " " + getResources().getString(R.string.age_dimension));
			//update level
			level.setText(userProfile.getLevel());
			//update friendsCount
			friendsCount.setText(String.valueOf(userProfile.getStatistics().getFriends()));
            // Tapping the count swaps the main scroll for the friends grid and removes the main
            // menu group. onBackPressed undoes both.
            friendsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					foreignMainScroll.setVisibility(View.GONE);
					menu.removeGroup(MAIN_MENU_GROUP);
                    friendsGridView.setVisibility(View.VISIBLE);
					friendsGridView.reloadData();
                }
            });
			//update subscribers
			subscribers.setText(String.valueOf(userProfile.getStatistics().getProfileFans()));

			photoImageHorizontalScrollView.setProfileFrom(userProfile);
			// On the viewer's own profile the strip is always shown, even with no photos, so its
			// add-new-photo entry stays reachable. Other users' profiles hide it when there are no
			// photos.
			if (!isMyProfile && (userProfile!=null && (userProfile.getPhotos()==null
					|| userProfile.getPhotos().size()==0))){
				horizontalPhoto.setVisibility(View.GONE);
			}else {
				photoImageHorizontalScrollView.setFeatureItems(userProfile.getPhotos());
				horizontalPhoto.addView(photoImageHorizontalScrollView);
				photoScrollName.setText(getString(R.string.scroll_photo_name) + " ("
						+userProfile.getStatistics().getPhotos() + ")");
				photoScrollName.setVisibility(View.VISIBLE);
				photoImageHorizontalScrollView.setOnAddNewPhotoClickListener(new PhotoImageHorizontalScrollView.OnAddNewPhotoClickListener() {
					@Override
					public void onClick() {
						// The tap opens the camera or gallery picker, and the chosen image is
						// uploaded from onActivityResult.
						showAddNewPhotoSourceDialog();
					}
				});
			}

			videoHorizontalScrollView.setProfileFrom(userProfile);
			// A null or empty list hides the whole strip, including its title.
			if(userProfile.getVideos()==null || userProfile.getVideos().size() <= 0){
				horizontalVideo.setVisibility(View.GONE);
			}else {
				videoHorizontalScrollView.setFeatureItems(userProfile.getVideos());
				horizontalVideo.addView(videoHorizontalScrollView);
				videoScrollName.setText(getString(R.string.scroll_video_name) + " ("
						+userProfile.getStatistics().getVideos() + ")");
				videoScrollName.setVisibility(View.VISIBLE);
			}


			if(userProfile.getBestGifts() == null || userProfile.getBestGifts().size() <=0){
				horizontalBestGifts.setVisibility(View.GONE);
			}else{
				bestGiftsHorizontalScrollView.setFeatureItems(userProfile.getBestGifts());
				horizontalBestGifts.addView(bestGiftsHorizontalScrollView);
				giftsScrollName.setText(getString(R.string.scroll_gift_name));
				giftsScrollName.setVisibility(View.VISIBLE);
			}
			// Prepares the grid for this profile. It is loaded only when the friends count is
			// tapped.
			friendsGridView.initializeForeign(userSession, userProfile, 1);

            // A tapped friend opens another ProfileActivity for a result, so a message or
            // translation chosen there comes back through onActivityResult and is passed up.
            friendsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    FriendItemView itemView = (FriendItemView)view;
                    Friend info = itemView.getFriend();
                    long selectedProfileId = info.getId();

                    Intent intent = new Intent(ProfileActivity.this, ProfileActivity.class);
                    intent.putExtra("userSession", userSession);
                    intent.putExtra("profile_id", selectedProfileId);
                    startActivityForResult(intent, REQUEST_CODE_PROFILE);
                }
            });
			account_id.setText(String.valueOf(userProfile.getId()));
			System.out.println(String.valueOf(userProfile.getId()));
			showOnline();
			showGeoLocation();
			// This runs after the menu and text updates, and it only turns the badge on when
			// getClubber is true.
			isUserTrusted();
			//set Achievements,Abilities to adapters
			setAdapters();
			// This must be set before loadAvatarPicture, whose listener reads it when the image
			// arrives.
			traslationId = userProfile.getTranslationId();
			String url = userProfile.getPictureBig();
			if(url.contains("vk.me") || url.contains("userapi.com") || url.contains("vkontakte.ru")) {
				url = userProfile.getPictureBig().replace("https","http");
			}
			loadAvatarPicture(url);
		}
	}

	/**
	 * Returns the default display's width in pixels through Display.getSize.
	 */
	private int getScreenWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}

	/**
	 * A null list hides its grid. An empty but non-null list still gets an adapter, so the grid
	 * stays visible.
	 */
	private void setAdapters() {
		//Achievements
		if(userProfile.getBestAchievements()!=null) {
			adapterGridAchievements.setAchievements(userProfile.getBestAchievements());
			achievementsGrid.setAdapter(adapterGridAchievements);
		}else{
			achievementsGrid.setVisibility(View.GONE);
		}

		//Abilities
		if(userProfile.getAbilities()!=null) {
			adapterGridAbilities.setAbilities(userProfile.getAbilities());
			abilitiesGrid.setAdapter(adapterGridAbilities);
		}else{
			abilitiesGrid.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the badge only when getClubber is non-null and true. A null value counts as false.
	 */
	private void isUserTrusted() {
		if(userProfile.getClubber()!=null && userProfile.getClubber()){
			trusted.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The hidden-status flag or the admin account id takes priority over the online flag. A null
	 * online flag counts as offline. Offline times are shown as whole minutes or hours by
	 * truncating division, or as a date. For example, a last login 95 minutes ago gives 5,700,000
	 * ms. That is not under 3,600,000 but is under 86,400,000, so 5,700,000 / 3,600,000 = 1 hour.
	 * A login three days ago is shown as day.month.year.
	 */
	private void showOnline() {
		if(userProfile.getAccount().getHideOnlineStatus()||userProfile.getAccount().getId()==ADMIN_ACCOUNT_ID){
			online.setText(getString(R.string.user_online_text_hide));
			online.setTextColor(offlineColor);
		}else if(userProfile.getOnline()!=null&&userProfile.getOnline()){
			online.setText(getResources().getString(R.string.user_online_text));
			online.setTextColor(onlineColor);
		}else{
			online.setTextColor(offlineColor);
			Calendar lastLoginDate = Calendar.getInstance();
			lastLoginDate.setTimeInMillis(userProfile.getLastLoginDate());
			Calendar currentDate = Calendar.getInstance();
			if((currentDate.getTimeInMillis()-lastLoginDate.getTimeInMillis()) < MILLISECOND_IN_HOUR){
				online.setText(getString(R.string.f_profile_came_an)
						+((currentDate.getTimeInMillis()-lastLoginDate.getTimeInMillis())/MILLISECOND_IN_MINUTE)
						+ getString(R.string.f_profile_came_an_minutes_ago));
			}else if((currentDate.getTimeInMillis()-lastLoginDate.getTimeInMillis()) < MILLISECOND_IN_DAY ){
				online.setText(getString(R.string.f_profile_came_an)
						+((currentDate.getTimeInMillis()-lastLoginDate.getTimeInMillis())/MILLISECOND_IN_HOUR)
						+ getString(R.string.f_profile_came_an_hour_ago));
			}else{
				// Calendar.MONTH is zero-based
				online.setText(getString(R.string.f_profile_came_an)
						+lastLoginDate.get(Calendar.DAY_OF_MONTH) + "." + (lastLoginDate.get(Calendar.MONTH) + 1) + "." + lastLoginDate.get(Calendar.YEAR));
			}
		}
	}

	/**
	 * Joins city and country with ", " only when both are non-empty. "Paris" and "France" give
	 * "Paris, France", only a country gives "France", and neither gives empty text.
	 */
	private void showGeoLocation() {
		StringBuilder sb = new StringBuilder();
		if(userProfile.getCityName() != null && !userProfile.getCityName().isEmpty()){
			sb.append(userProfile.getCityName());
		}
		if(userProfile.getCountryName() != null && !userProfile.getCountryName().isEmpty()){
			if(sb.length()>0){
				sb.append(", ");
			}
			sb.append(userProfile.getCountryName());
		}
		geo_location.setText(sb.toString());
	}

	private void hideTrusted(){
		trusted.setVisibility(android.view.View.GONE);
	}

	/**
	 * The labels and icons are passed in the same order, so position 0 is the camera and position
	 * 1 the gallery. The dialog closes before the chosen picker starts.
	 */
	private void showAddNewPhotoSourceDialog() {
		ListView theListView = new ListView(this);
		SourceOfNewPhotoListViewAdapter adapter = new SourceOfNewPhotoListViewAdapter(
				this,
				new String[]{getResources().getString(R.string.source_of_new_photo_camera),
						getResources().getString(R.string.source_of_new_photo_gallery)},
				new Drawable[]{getResources().getDrawable(R.drawable.ic_camera),
						getResources().getDrawable(R.drawable.ic_album)});
		theListView.setAdapter(adapter);
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setView(theListView);
		final AlertDialog dialog=builder.create();
		dialog.show();
		theListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View arg1, int position, long id) {
				dialog.dismiss();
				if (position==0){
					getNewPhotoFromCamera();
				}
				if (position==1){
					getNewPhotoFromGallery();
				}
			}
		});
	}
	/**
	 * Does nothing when no app handles the capture intent. When the file cannot be created it only
	 * shows a toast and does not launch the camera. The camera writes into the file given as
	 * EXTRA_OUTPUT, so the camera branch of onActivityResult uploads mCurrentPhotoPath and does
	 * not read the returned data.
	 */
	private void getNewPhotoFromCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			File photoFile = null;
			try {
				photoFile = createImageFile();
			}catch (IOException ex) {
				Toast.makeText(this, getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
			}
			if (photoFile != null) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, RESULT_LOAD_IMAGE_FROM_CAMERA);
			}
		}

	}
	/**
	 * File.createTempFile adds a unique part between the prefix, such as JPEG_<yyyyMMdd_HHmmss>_,
	 * and ".jpg", so two shots within the same second still get different names. As a side effect
	 * it records the path in mCurrentPhotoPath.
	 */
	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}
	/**
	 * The pick returns a content Uri, which onActivityResult turns into a file path through the
	 * DATA column.
	 */
	private void getNewPhotoFromGallery() {
		Intent getNewPhotoFromGalleryIntent = new Intent(
				Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI
		);
		startActivityForResult(
				getNewPhotoFromGalleryIntent,
				RESULT_LOAD_IMAGE_FROM_GALLERY
		);
	}

	/**
	 * Both overlay bitmaps are decoded once per call and captured by the listener. A failed or
	 * cancelled load shows the placeholder. A completed load draws the result, adding a centred
	 * play icon when the profile has a translation and the ribbon for ELITE_ACCAUNT.
	 */
	private void loadAvatarPicture(String avatar_url){
		final ImageLoader imageLoader = ImageLoader.getInstance();
		final Bitmap play_bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_play_over_video);
		final Bitmap elite_bm = BitmapFactory.decodeResource(getResources(), R.drawable.elite_account_ribbon_64);
		imageLoader.loadImage(avatar_url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				avatar.setImageResource(R.drawable.translations_list_item_avatar_placeholder);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
				avatar.setImageResource(R.drawable.translations_list_item_avatar_placeholder);
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				if (traslationId != null) {
					//if elite
					if(userProfile.getAccount().getId() == ELITE_ACCAUNT){
						avatar.setImageBitmap(setElite(overlay(bitmap, play_bm) , elite_bm));
					}else{
						avatar.setImageBitmap(overlay(bitmap, play_bm));
					}
					// Tapping the avatar with a translation closes this screen and hands the
					// translation id to the caller as a string.
					avatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intentTranslation = new Intent();
							intentTranslation.putExtra("translation_id",traslationId.toString());
							setResult(RESULT_TRANSLATION, intentTranslation);
							finish();
						}
					});
				}else{
					if(userProfile.getAccount().getId() == ELITE_ACCAUNT){
						avatar.setImageBitmap(setElite(bitmap, elite_bm));
					}else{
						avatar.setImageBitmap(bitmap);
					}
				}
			}
		});
	}

    /**
     * There are three cases. When opened from a translation it always returns that translation id.
     * Otherwise, while the friends grid is showing, it goes back to the main scroll. In every
     * other case it leaves normally.
     */
    @Override
    public void onBackPressed() {
		if(is_from_translation){
			Intent intentTranslation = new Intent();
			intentTranslation.putExtra("translation_id",fromTranslationId);
			setResult(RESULT_TRANSLATION, intentTranslation);
			finish();
		}else {
			if (friendsGridView.getVisibility() == View.VISIBLE) {
				friendsGridView.setVisibility(View.GONE);
				foreignMainScroll.setVisibility(View.VISIBLE);
				// Rebuilding the menu through onCreateOptionsMenu brings back the group removed
				// when the grid opened.
				invalidateOptionsMenu();
			} else {
				super.onBackPressed();
				finish();
			}
		}
    }

	/**
	 * Draws bmp2 centred on a copy of bmp1 with the same size and config. For example, a 200x200
	 * avatar and a 64x64 icon give offsets of 100 - 32 = 68 on both axes. An icon larger than the
	 * avatar gets negative offsets and is clipped.
	 */
	private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
		int w1 = bmp1.getWidth();

		int h1 = bmp1.getHeight();
		int w2 = (w1/2-bmp2.getWidth()/2);
		int h2 = (h1/2-bmp2.getHeight()/2);

		Bitmap bmOverlay = Bitmap.createBitmap(w1, h1, bmp1.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, new Matrix(), null);
		canvas.drawBitmap(bmp2, w2, h2, null);
		return bmOverlay;
	}

	/**
	 * Both offsets are taken from bmp1's own size, so they are always 0 (for example 200/2 - 200/2
	 * = 0). The ribbon is therefore drawn at the top-left corner of a copy of bmp1.
	 */
	private Bitmap setElite(Bitmap bmp1, Bitmap bmp2) {
		int w1 = bmp1.getWidth();

		int h1 = bmp1.getHeight();
		int w2 = (w1/2-bmp1.getWidth()/2);
		int h2 = (h1/2-bmp1.getHeight()/2);

		Bitmap bmOverlay = Bitmap.createBitmap(w1, h1, bmp1.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, new Matrix(), null);
		canvas.drawBitmap(bmp2, w2, h2, null);
		return bmOverlay;
	}


	/**
	 * Keeps the menu reference that the profile and change callbacks later update. The own-profile
	 * and foreign menus are different resources, so some item ids exist in only one of them.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		if(isMyProfile){
			inflater.inflate(R.menu.profile_menu, menu);
		}else{
			inflater.inflate(R.menu.foreign_profile_menu, menu);
		}
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		boolean returner = true;
		switch (item.getItemId()){
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.profile_add_favorites:
				// action records which request is pending, because the favorites and ban requests
				// share the one change callback. Favorites use list type 0 ("add0" or "remove0"),
				// and ban uses -1 ("add1" or "remove1"). Before the profile has loaded, this tap and
				// those on the other items that need the profile are ignored.
				if(userProfile!=null) {
					if (userProfile.getIsFavorite()) {
						action = "remove0";
						userFriendChangeLoader.run(userSession.getAid(), profile_id.intValue(), "remove", 0);
					} else {
						action = "add0";
						userFriendChangeLoader.run(userSession.getAid(), profile_id.intValue(), "add", 0);
					}
				}
				break;
			case R.id.profile_view_translation:
				if(userProfile!=null) {
					if(userProfile.getTranslationId()!=null){
						// The result arrives in translationGet_onRetriveResult, which may ask for
						// a password and retry.
						translationGetLoader.run(userSession.getAid(), userProfile.getTranslationId().toString());
					}else{
						Toast.makeText(this,getApplicationContext().getResources().getString(R.string.message_no_translation),Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.profile_add_friends:
				// The title is only updated locally on removal, in userFriendRemove_onRetriveResult.
				if(userProfile!=null) {
					if (!userProfile.getIsFriend()) {
						userFriendAddLoader.run(userSession.getAid(), profile_id.toString());
					} else {
						userFriendRemoveLoader.run(userSession.getAid(), profile_id.toString());
					}
				}
                break;
			case R.id.abilities_applying:
				if(userProfile!=null) {
					// The abilities screen starts and this one then finishes, so Back from there
					// does not return here.
					Intent abilitiesApplyingIntent= new Intent(this, AbilitiesApplyingActivity.class);
					abilitiesApplyingIntent.putExtra("userSession",userSession);
					abilitiesApplyingIntent.putExtra("profile_id",profile_id);
					abilitiesApplyingIntent.putExtra("user_account_id",userProfile.getAccount().getId());
					abilitiesApplyingIntent.putExtra("avatar_url",userProfile.getPicture());
					abilitiesApplyingIntent.putExtra("user_level",userProfile.getLevel());
					abilitiesApplyingIntent.putExtra("user_nickname",userProfile.getName());
					startActivity(abilitiesApplyingIntent);
					finish();
				}
				break;
			case R.id.profile_sendgift:
				if(userProfile!=null) {
					Intent sendGiftIntent= new Intent(this, PresentsActivity.class);
					sendGiftIntent.putExtra("userSession",userSession);
					sendGiftIntent.putExtra("profile_id",profile_id.toString());
					sendGiftIntent.putExtra("name",userProfile.getName());
					startActivity(sendGiftIntent);
				}
				break;
			case R.id.present_account:
				if(userProfile!=null) {
					// Both this item and buy_account fetch the account offers for the displayed
					// profile. The dialog's choice then reaches onItemClick, which buys for that
					// same profile id.
					shopAccountsLoader.run(userSession.getAid(), userProfile.getId());
				}
				break;
			case R.id.profile_write_message:
				if(userProfile!=null) {
					Intent intent = new Intent();
					intent.putExtra("profile_id", profile_id);
					intent.putExtra("name", userProfile.getName());
					// Instead of opening a chat here, it hands the id and name to the caller and
					// closes.
					setResult(RESULT_MESSAGE, intent);
					finish();
				}
				break;
			case R.id.profile_banuser:
				if(userProfile!=null) {
					if (userProfile.getIsIgnored()) {
						action = "remove1";
						userFriendChangeLoader.run(userSession.getAid(), profile_id.intValue(), "remove", -1);
					} else {
						action = "add1";
						userFriendChangeLoader.run(userSession.getAid(), profile_id.intValue(), "add", -1);
					}
				}
				break;
			case R.id.profile_edit:
				// This screen finishes before the edit screen starts, so it is not kept
				// underneath.
				Intent editMyProfileIntent= new Intent(this, MyProfileEditActivity.class);
				editMyProfileIntent.putExtra("userSession",userSession);
				finish();
				startActivity(editMyProfileIntent);
				break;
			case R.id.buy_credit:
				// Billing state is refreshed before the purchase flow starts.
				vichatterBilling.refresh();
				vichatterBilling.buyCredit(this);
				break;
			case R.id.buy_account:
				if(userProfile!=null) {
					shopAccountsLoader.run(userSession.getAid(), userProfile.getId());
				}
				break;
			case R.id.logout:
				UserLogoutLoader logoutLoader = new UserLogoutLoader(this);
				logoutLoader.addDataLoaderListener(this);
				// The logout uses the aid saved in the "ViChatter" preferences, with null when
				// absent, not the session's aid. The progress dialog is started before the
				// request.
				SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("ViChatter", MODE_PRIVATE);
				String aid = sharedPref.getString("aid", null);
				progressDialogStart();
				logoutLoader.run(aid);
				break;
			default:
				returner = super.onOptionsItemSelected(item);
		}
		return returner;
	}

	@Override
	public void userFriendChange_onRetriveResult(int errorCode) {
		if (errorCode != 0) {
			Toast.makeText(this,
					I18nStringsHelper.getErrorString(this, errorCode),
					Toast.LENGTH_SHORT).show();
		} else {

		if(action.equals("remove0")){
			Toast.makeText(this, getString(R.string.answer_remove_favorite), Toast.LENGTH_SHORT).show();
			userProfile.setIsFavorite(false);
			menu.getItem(0).setIcon(R.drawable.ic_action_not_important);
		}else if(action.equals("add0")){
			Toast.makeText(this, getString(R.string.answer_add_favorite), Toast.LENGTH_SHORT).show();
			userProfile.setIsFavorite(true);
			menu.getItem(0).setIcon(R.drawable.ic_action_important);
		}
		if(action.equals("remove1")){
			Toast.makeText(this, getString(R.string.answer_unbanuser), Toast.LENGTH_SHORT).show();
			userProfile.setIsIgnored(false);
			menu.findItem(R.id.profile_banuser).setTitle(getString(R.string.action_banuser));
		}else if(action.equals("add1")){
			Toast.makeText(this, getString(R.string.answer_banuser), Toast.LENGTH_SHORT).show();
			userProfile.setIsIgnored(true);
			menu.findItem(R.id.profile_banuser).setTitle(getString(R.string.action_unbanuser));
		}
	}
	}

	@Override
	public void userFriend_onRetriveResult(int errorCode) {
		if (errorCode != 0) {
			Toast.makeText(this,
					I18nStringsHelper.getErrorString(this, errorCode),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this,"Запрос на дружбу отправлен.", Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void userFriendRemove_onRetriveResult(int errorCode) {
		if (errorCode != 0) {
			Toast.makeText(this,
					I18nStringsHelper.getErrorString(this, errorCode),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this,"Удален из друзей", Toast.LENGTH_SHORT).show();
			menu.findItem(R.id.profile_add_friends).setTitle("Добавить в друзья");
			userProfile.setIsFriend(false);

		}
	}

	@Override
	public void photoUpload_onRetriveResult(int errorCode, PhotoUpload photoUpload) {

		if (errorCode != 0) {
			Toast.makeText(this,
					I18nStringsHelper.getErrorString(this, errorCode),
					Toast.LENGTH_SHORT).show();
		} else {
			this.photoUpload = photoUpload;
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery Uri is resolved to a file path by reading the DATA column from the cursor's
		// first row, and the cursor is closed before the upload starts.
		if (requestCode == RESULT_LOAD_IMAGE_FROM_GALLERY && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			imageUri = selectedImage;
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			photoUploadLoader.run(userSession.getAid(), picturePath);
		} else if(requestCode == RESULT_LOAD_IMAGE_FROM_CAMERA && resultCode == RESULT_OK){
			photoUploadLoader.run(userSession.getAid(), mCurrentPhotoPath);
		}else if(requestCode == REQUEST_CODE_PROFILE && (resultCode == RESULT_MESSAGE || resultCode == RESULT_TRANSLATION)){
			// A profile or translation opened from here asks for a message or a translation: the
			// request goes on to this screen's caller.
			setResult(resultCode, data);
			finish();
		}else {
			// Pass on the activity result to the helper for handling
			if (vichatterBilling.getmHelper().handleActivityResult(requestCode, resultCode, data)) {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}

	}

	@Override
	public void translationGet_onRetriveResult(int errorCode, final Translation translation,TranslationChat chat) {
		if (errorCode != 0) {
			if (errorCode == 115) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.message_translation_password));
				final EditText input = new EditText(this);
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				builder.setView(input);

				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						password = input.getText().toString();
						translationGetLoader.run(userSession.getAid(), translation.getId(), password);
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(I18nStringsHelper.getErrorString(this,errorCode));
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		} else {
			if(translation.getBroadcasters() != null && !translation.getBroadcasters().isEmpty()){
				Intent newIntent = new Intent(getApplicationContext(),
						TranslationActivity.class);
				newIntent.putExtra("translation", translation);
				newIntent.putExtra("chat", chat);
                newIntent.putExtra("aid", userSession.getAid());
				newIntent.putExtra("isGuest", userProfile.isGuest());
				startActivityForResult(newIntent, REQUEST_CODE_PROFILE);
			}else{
				Toast.makeText(this, getString(R.string.message_translation_have_not_broadcasts), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void shopAccounts_onRetriveResult(int errorCode, ShopAccounts shopAccounts) {
		if (errorCode != 0) {
			Toast.makeText(this,
					I18nStringsHelper.getErrorString(this, errorCode),
					Toast.LENGTH_SHORT).show();
		} else {
			this.shopAccounts = shopAccounts;
			BuyAccountDialog  buyAccountDialog = new BuyAccountDialog(this,this,shopAccounts.getResult());
			buyAccountDialog.init();
			AlertDialog dialog =buyAccountDialog.create();
			dialog.show();
		}
	}

	@Override
	public void shopBuyAccount_onRetriveResult(int errorCode, ShopBuyAccount shopBuyAccount) {
		if (errorCode != 0) {
			Toast.makeText(this,
					I18nStringsHelper.getErrorString(this, errorCode),
					Toast.LENGTH_SHORT).show();
		} else {
			this.shopBuyAccount = shopBuyAccount;
			if(!userSession.getId().equals(profile_id)){
				Toast.makeText(this,getResources().
								getString(R.string.buy_account_for_foreign_profile_part_1)
								+userProfile.getName()+getResources().getString(R.string.buy_account_for_foreign_profile_part_2)
								+shopBuyAccount.getAccount().getDays()
								+ getResources().getString(R.string.buy_account_for_foreign_profile_part_3),
						Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this,getResources().
								getString(R.string.buy_account_part_1)+shopBuyAccount.getAccount().getDays()
								+ getResources().getString(R.string.buy_account_part_2), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onItemClick(Integer itemId) {
		shopBuyAccountLoader.run(userSession.getAid(),itemId,userProfile.getId());
	}
}
