/*
 * Shows one profile's videos, with a strip of thumbnails, a player, a relative timestamp and a
 * paged comment list. onCreate wires the views and loaders, then asks VideoGetLoader for the
 * profile's videos. Each loader reports back through one of the *_onRetriveResult listener
 * methods. The video result builds the strip and player and starts the first comments request.
 * Thumbnail clicks, scrolling to the last comment, adding a comment and deleting a video all go
 * through the shared fields currentVideoId, currentCommentPage, videoGet and commentsGet. A
 * successful delete either returns to the profile or restarts this activity.
 */
package com.garvovik.vichatter.ui.uservideo;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.apifunctions.comments.CommentsAddLoader;
import com.garvovik.vichatter.apifunctions.comments.CommentsGetLoader;
import com.garvovik.vichatter.apifunctions.video.VideoGetLoader;
import com.garvovik.vichatter.apifunctions.video.VideoRemoveLoader;
import com.garvovik.vichatter.model.comments.CommentsAdd;
import com.garvovik.vichatter.model.comments.CommentsGet;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.model.video.VideoGet;
import com.garvovik.vichatter.model.video.VideoRemove;
import com.garvovik.vichatter.ui.profile.ProfileActivity;
import com.garvovik.vichatter.utils.I18nStringsHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

public class UserVideoActivity extends FragmentActivity implements
		VideoGetLoader.VideoGetResultListener,
		VideoRemoveLoader.VideoRemoveResultListener,
		CommentsGetLoader.CommentsGetResultListener,
		CommentsAddLoader.CommentsAddResultListener{

	/**
	 * Index into each item's thumbnail list; the image at this index is shown in the preview
	 * strip.
	 */
	private final static Integer POSITION_OF_THUMB_FOR_PREVIEW = 0;

	/**
	 * Taken from the "userSession" extra. getAid() is sent with every loader request, and getId()
	 * is compared with profileIdFrom to decide whether delete buttons are shown.
	 */
	private UserSession userSession;	

	private ActionBar actionBar;
	private Context context;
	private static final String CLASS_NAME = UserVideoActivity.class
			.getName();
	private String profileNameFrom;
	/**
	 * Read from the "photoId" extra and may be null; currentVideoId starts from it and then
	 * follows the user's selection.
	 */
	private String incomingVideoId;
	private String currentVideoId;
	private Long profileIdFrom;
	private UserVideoSurfaceView userVideoView;
	/**
	 * Zero-based comment page. A result for page 0 replaces the list, and a result for a later
	 * page is appended to it.
	 */
	private Integer currentCommentPage;

	private LinearLayout videoPreview;
	private HorizontalScrollView hsvVideoPreview;
	private TextView tvBackToProfile;
	private ImageView ivBackToProfile;

	private ImageView ivAddCommentToVideo;
	private EditText userComment;
	private ListView lvCommentsToVideo;
	/**
	 * Millisecond spans used by setVideoTimeline to choose between minutes ago, hours ago or a
	 * plain date.
	 */
	private static final Long MILLISECOND_IN_HOUR = 1000 * 60 * 60L;
	private static final Long MILLISECOND_IN_MINUTE = 1000 * 60L;
	private static final Long MILLISECOND_IN_DAY = 1000 * 60 * 60 * 24L;
	private TextView userVideoTimeline;
	private UserVideoCommentsAdapter userVideoCommentsAdapter;
	/**
	 * After the first setComments, the adapter holds this same list, so clearing or appending here
	 * changes what the adapter shows.
	 */
	private ArrayList<UserVideoComment> userVideoComments;
	private Typeface ROBOTO_REGULAR;

	private VideoGetLoader videoGetLoader;

	private VideoGet videoGet;


	private VideoRemove videoRemove;

	private VideoRemoveLoader videoRemoveLoader;

	private CommentsGetLoader commentsGetLoader;
	private CommentsAddLoader commentsAddLoader;

	private CommentsGet commentsGet;

	private CommentsAdd commentsAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_video);

		context = getApplicationContext();
		ivBackToProfile = (ImageView) findViewById(R.id.ivBackToProfileFromUserVideo);
		tvBackToProfile = (TextView) findViewById(R.id.tvBackToProfileFromUserVideo);
		videoPreview = (LinearLayout) findViewById(R.id.videoPreview);
		ivAddCommentToVideo = (ImageView) findViewById(R.id.ivAddCommentToVideo);
		userComment = (EditText) findViewById(R.id.commentToVideo);
		lvCommentsToVideo = (ListView) findViewById(R.id.lvCommentsToVideo);
		hsvVideoPreview = (HorizontalScrollView) findViewById(R.id.hsvVideoPreview);
		userVideoTimeline = (TextView) findViewById(R.id.userVideoTimeline);
		userVideoView = (UserVideoSurfaceView) findViewById(R.id.userVideoView);

		Bundle extras = getIntent().getExtras();

		profileNameFrom = extras.getString("profileNameFrom");
		// Bundle.getLong returns 0 when the "profile_id" extra is absent.
		profileIdFrom = extras.getLong("profile_id");
		incomingVideoId = extras.getString("photoId");
		userSession = (UserSession) extras.getSerializable("userSession");

		userVideoComments = new ArrayList<>();
		// A null value here means the first returned video is selected once the list arrives.
		currentVideoId = incomingVideoId;
		currentCommentPage = 0;
		tvBackToProfile.setText(getResources().getText(R.string.back_to_profile)
				+ profileNameFrom);
		ivBackToProfile.setOnClickListener(onBtbBackClickListener());

		ROBOTO_REGULAR = Typeface.createFromAsset(
				getAssets(), "fonts/Roboto-Regular.ttf");
		userVideoTimeline.setTypeface(ROBOTO_REGULAR);

		ivAddCommentToVideo.setOnClickListener(onCommentAddClickListener());

		commentsGetLoader = new CommentsGetLoader(this);
		commentsGetLoader.addDataLoaderListener(this);

		commentsAddLoader = new CommentsAddLoader(this);
		commentsAddLoader.addDataLoaderListener(this);
		
		videoRemoveLoader = new VideoRemoveLoader(this);
		videoRemoveLoader.addDataLoaderListener(this);

		userVideoCommentsAdapter = new UserVideoCommentsAdapter(this);
		userVideoCommentsAdapter
		.setOnScrollToEndCallback(onScrollToEndCallback());

		lvCommentsToVideo.setAdapter(userVideoCommentsAdapter);
		lvCommentsToVideo.setOnItemClickListener(OnCommentClickListener());
		
		actionBar = getActionBar();
		actionBar.setTitle(getResources().getString(
				R.string.user_video_title));
		
		// The video request is started last, so that every view, adapter and comment loader it
		// relies on already exists when its result arrives.
		videoGetLoader = new VideoGetLoader(this);
		videoGetLoader.addDataLoaderListener(this);
		videoGetLoader.run(userSession.getAid(), profileIdFrom);

	}

	/**
	 * On success, stores the list and resolves the selected video id. It then builds the strip,
	 * timestamp and player, all of which read videoGet, and requests page currentCommentPage of
	 * that video's comments.
	 */
	@Override
	public void videoGet_onRetriveResult(int errorCode, VideoGet videoGet) {
		debug("videoGet_onRetriveResult()");
		if (errorCode != 0) {
			Toast.makeText(this,
					I18nStringsHelper.getErrorString(this, errorCode),
					Toast.LENGTH_SHORT).show();
		} else {
			this.videoGet = videoGet;
			if(currentVideoId == null){
				// Falls back to the first item when no "photoId" was passed, as after a
				// delete-triggered restart.
				currentVideoId = videoGet.getItems().get(0).getId();
			}
			initVideoPreview();
			setVideoTimeline();
			initVideoSource();
			commentsGetLoader.run(userSession.getAid(), currentVideoId,
					currentCommentPage);
		}

	}

	/**
	 * Points the player at the selected video's source and forwards taps to the player. The player
	 * must have been destroyed first when switching videos, as onChangePageClickListener does.
	 */
	private void initVideoSource(){
		userVideoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userVideoView.onUserVideoClick();
			}
		});
		userVideoView.init(getApplicationContext(),videoGet.getItems()
				.get(getVideoNumberById(currentVideoId)).getSource());
	}

	/**
	 * Measures the age from the selected item's getTs() value, taken as epoch milliseconds. For
	 * example, a 125,000 ms difference shows 2 minutes ago, and 7,500,000 ms shows 2 hours ago.
	 */
	private void setVideoTimeline(){
		Calendar videoTimeLine = Calendar.getInstance();
		videoTimeLine.setTimeInMillis(videoGet.getItems()
				.get(getVideoNumberById(currentVideoId)).getTs());
		Calendar currentDate = Calendar.getInstance();
		if (currentDate.getTimeInMillis() - videoTimeLine.getTimeInMillis() < MILLISECOND_IN_HOUR) {
			userVideoTimeline.setText((currentDate.getTimeInMillis()
					- videoTimeLine.getTimeInMillis())
					/ MILLISECOND_IN_MINUTE
					+ getString(R.string.user_video_minutes_ago));
		} else if (currentDate.getTimeInMillis()
				- videoTimeLine.getTimeInMillis() < MILLISECOND_IN_DAY) {
			userVideoTimeline.setText((currentDate.getTimeInMillis()
					- videoTimeLine.getTimeInMillis())
					/ MILLISECOND_IN_HOUR
					+ getString(R.string.user_video_hours_ago));
		} else {
			// Calendar.MONTH is zero-based
			userVideoTimeline.setText(videoTimeLine.get(Calendar.DAY_OF_MONTH)
					+ "." + (videoTimeLine.get(Calendar.MONTH) + 1) + "."
					+ videoTimeLine.get(Calendar.YEAR));
		}
	}
	/**
	 * Finds the index of the item whose id matches, ignoring case. It returns 0 when no item
	 * matches, so the first video is used.
	 */
	private Integer getVideoNumberById(String videoId) {
		Integer result = 0;
		for (int i = 0; i < videoGet.getItems().size(); i++) {
			if (videoGet.getItems().get(i).getId().equalsIgnoreCase(videoId)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Rebuilds the list from a page-0 result. Each comment keeps its author id, so a row click can
	 * open that author's profile.
	 */
	private void initComments(){
		userVideoCommentsAdapter.clearComments();
		userVideoComments.clear();
		for (int i = 0; i < commentsGet.getItems().size(); i++) {
			userVideoComments
			.add(new UserVideoComment(commentsGet.getItems()
					.get(i).getAuthor().getId(),commentsGet.getItems()
					.get(i).getAuthor().getName(),commentsGet.getItems().get(i)
					.getMessage()));
		}
		userVideoCommentsAdapter.setComments(userVideoComments);
	}

	/**
	 * Appends a later page's comments to the existing list. setComments then calls
	 * notifyDataSetChanged so the new rows appear.
	 */
	private void initCommentsFromNextPage(){
		for (int i = 0; i < commentsGet.getItems().size(); i++) {
			userVideoComments
			.add(new UserVideoComment(commentsGet.getItems()
					.get(i).getAuthor().getId(),commentsGet.getItems()
					.get(i).getAuthor().getName(),commentsGet.getItems().get(i)
					.getMessage()));
		}
		userVideoCommentsAdapter.setComments(userVideoComments);
	}

	/**
	 * Inflates one preview cell for each video, loads its thumbnail with Picasso and highlights
	 * the selected one. Cells are added in item order, so child i of videoPreview matches item i;
	 * focusVideoPreview relies on this.
	 */
	private void initVideoPreview() {
		for (int i = 0; i < videoGet.getTotal(); i++) {
			RelativeLayout videoPreviewLayout = ((RelativeLayout) getLayoutInflater()
					.inflate(R.layout.user_video_preview, null));
			ImageView ivVideoPreview = (ImageView) videoPreviewLayout
					.findViewById(R.id.ivVideoPreview);
			ImageView ivVideoDelete = (ImageView) videoPreviewLayout
					.findViewById(R.id.ivVideoDelete);
			// Delete buttons appear only when the session user is viewing their own profile.
			if(userSession.getId().equals(profileIdFrom)){
				ivVideoDelete.setVisibility(View.VISIBLE);
				ivVideoDelete.setImageResource(android.R.drawable.ic_delete);
				// Each button captures its own video id, so a confirmation deletes the video whose
				// cell was tapped.
				ivVideoDelete.setOnClickListener(onVideoDeleteClickListener(videoGet.getItems().get(i).getId()));
			}

			// Captures the loop index, so the click selects the matching item in videoGet.
			ivVideoPreview.setOnClickListener(onChangePageClickListener(i));
			Picasso.with(this)
			.load(videoGet.getItems().get(i).getThumbs()
					.get(POSITION_OF_THUMB_FOR_PREVIEW))
					.into(ivVideoPreview);
			if (currentVideoId.equalsIgnoreCase(videoGet.getItems().get(i).getId())) {

				videoPreviewLayout.setBackground(getResources().getDrawable(
						R.drawable.focused));
			}
			videoPreview.addView(videoPreviewLayout);
		}
		focusVideoPreview();
	}
	
	/**
	 * Asks for confirmation before deleting. Only the positive button sends the remove request,
	 * and the result arrives in videoRemove_onRetriveResult.
	 */
	private View.OnClickListener onVideoDeleteClickListener(final String videoId){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UserVideoActivity.this);
				alertDialogBuilder.setTitle(getResources().getString(R.string.user_video_delete_confirm_title))
				.setMessage(getResources().getString(R.string.user_video_delete_confirm_message))
				.setNegativeButton(getResources().getString(R.string.user_video_delete_confirm_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setPositiveButton(getResources().getString(R.string.user_video_delete_confirm_yes), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								videoRemoveLoader.run(userSession.getAid(),videoId, null);
							}
						})
						.show();
			}
		};
	}
	

	/**
	 * Clears every cell's background, then sets the focus drawable on the cell whose item id
	 * matches currentVideoId.
	 */
	private void focusVideoPreview(){
		for (int i = 0; i < videoPreview.getChildCount(); i++) {
			videoPreview.getChildAt(i).setBackground(null);
			if (currentVideoId.equalsIgnoreCase(videoGet.getItems().get(i).getId())) {
				videoPreview.getChildAt(i).setBackground(getResources().getDrawable(
						R.drawable.focused));
			}
		}
	}

	/**
	 * Called by the adapter when the last row is drawn, and requests the next page only while one
	 * remains. With getPages() equal to 3, pages 1 and 2 are fetched, and then the check 3 - 1 > 2
	 * fails.
	 */
	private UserVideoCommentsAdapter.onScrollToEndCallback onScrollToEndCallback(){
		return new UserVideoCommentsAdapter.onScrollToEndCallback(){

			@Override
			public void onScrollToEnd() {
				if(commentsGet.getPages() - 1>currentCommentPage){
					currentCommentPage += 1;
					commentsGetLoader.run(userSession.getAid(),currentVideoId,
							currentCommentPage);
				}
			}
		};
	}

	/**
	 * Opens the profile of the tapped comment's author, using the author id kept by the adapter.
	 */
	private AdapterView.OnItemClickListener OnCommentClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent profileActivityIntent = new Intent(
						getApplicationContext(), ProfileActivity.class);
				profileActivityIntent.putExtra("userSession", userSession);
				profileActivityIntent.putExtra("profile_id",
						userVideoCommentsAdapter.getAuthorId(position));
				startActivity(profileActivityIntent);
			}
		};
	}

	/**
	 * Switches to the video at position. The page is reset to 0 before the request, so the result
	 * replaces the list instead of appending to it. The old player is destroyed before
	 * initVideoSource sets up the new source.
	 */
	private View.OnClickListener onChangePageClickListener(final int position){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentCommentPage = 0;
				currentVideoId = videoGet.getItems().get(position).getId();
				userVideoView.onDestroy();
				initVideoSource();
				commentsGetLoader.run(userSession.getAid(),currentVideoId, currentCommentPage);
				focusVideoPreview();
				setVideoTimeline();

			}
		};
	}
	/**
	 * Returns to the profile this screen was opened from, passing the same id and session.
	 */
	private View.OnClickListener onBtbBackClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent profileActivityIntent = new Intent(context,
						ProfileActivity.class);
				profileActivityIntent.putExtra("profile_id", profileIdFrom);
				profileActivityIntent.putExtra("userSession", userSession);
				startActivity(profileActivityIntent);
			}
		};
	}

	/**
	 * Sends the typed text for the current video, clears the field, then requests page 0 again so
	 * the list is rebuilt from the start.
	 */
	private View.OnClickListener onCommentAddClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				commentsAddLoader.run(userSession.getAid(), currentVideoId, userComment.getText().toString());
				userComment.setText("");
				currentCommentPage = 0;
				commentsGetLoader.run(userSession.getAid(), currentVideoId, currentCommentPage);
			}
		};
	}

	/**
	 * On success, stores the page. The value of currentCommentPage decides whether the result
	 * rebuilds the list (0) or extends it (above 0).
	 */
	@Override
	public void commentsGet_onRetriveResult(int errorCode,
			CommentsGet commentsGet) {
		debug("commentsGet_onRetriveResult()");
		if (errorCode != 0) {
			Toast.makeText(this,
					I18nStringsHelper.getErrorString(this, errorCode),
					Toast.LENGTH_SHORT).show();
		} else {
			this.commentsGet = commentsGet;
			if(currentCommentPage == 0){
				initComments();
			} else if (currentCommentPage > 0 ){
				initCommentsFromNextPage();
			}
		}

	}

	@Override
	public void commentsAdd_onRetriveResult(int errorCode,
			CommentsAdd commentsAdd) {
		debug("commentsAdd_onRetriveResult()");
		if (errorCode != 0) {
			Toast.makeText(this,
					I18nStringsHelper.getErrorString(this, errorCode),
					Toast.LENGTH_SHORT).show();
		} else {
			this.commentsAdd = commentsAdd;
		}

	}

	/**
	 * After a successful delete, a total of 0 sends the user back to the profile; otherwise this
	 * activity is restarted to reload the list.
	 */
	@Override
	public void videoRemove_onRetriveResult(int errorCode,
			VideoRemove videoRemove) {
		debug("videoRemove_onRetriveResult()");
		if (errorCode != 0) {
			Toast.makeText(this,
					I18nStringsHelper.getErrorString(this, errorCode),
					Toast.LENGTH_SHORT).show();
		} else {
			this.videoRemove = videoRemove;
			Toast.makeText(context, getApplicationContext().getResources().getString(R.string.user_video_deleted), Toast.LENGTH_SHORT).show();
			if(videoRemove.getTotal() ==0){
				Intent backToUserProfileIntent = new Intent(this,ProfileActivity.class);
				backToUserProfileIntent.putExtra("profile_id", profileIdFrom);
				backToUserProfileIntent.putExtra("userSession", userSession);
				startActivity(backToUserProfileIntent);
			} else { 
				// No "photoId" extra is passed, so the restarted activity selects the first
				// returned video.
				Intent refreshUserVideoActivityIntent = new Intent(this,UserVideoActivity.class);
				refreshUserVideoActivityIntent.putExtra("userSession", userSession);
				refreshUserVideoActivityIntent.putExtra("profile_id", profileIdFrom);
				refreshUserVideoActivityIntent.putExtra("profileNameFrom", profileNameFrom);
				// Closes this instance so the restarted screen replaces it instead of stacking on
				// top of it.
				finish();
				startActivity(refreshUserVideoActivityIntent);
				
			}
		}

	}

	/**
	 * Has an empty body, so debug calls have no effect.
	 */
	private void debug(String message) {
	}

	/**
	 * Pauses the player together with the activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		userVideoView.onPause();
	}

	/**
	 * Releases the player when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		userVideoView.onDestroy();
	}

}
