/*
 * Inflates the friend_grid_item layout into itself and fills it from a Friend with a name, a
 * gender-based name color, a status icon and an avatar loaded through Universal Image Loader.
 * FriendsGridAdapter creates or reuses these views and calls setDataIntoView for each position.
 * Because a view can be reused, each branch there sets the status icon's visibility and the avatar
 * again, so nothing from the previous friend is left showing.
 */
package com.garvovik.vichatter.ui.friends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.model.ApiResult;
import com.garvovik.vichatter.model.friends.Friend;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FriendItemView extends LinearLayout {

	private ImageView 					avatarImageView;
	private ImageView 					statusImageView;

	
	private TextView             		userNameTextView;

	private LinearLayout 				layout;

	/**
	 * Reassigned on every setDataIntoView call, so after reuse it holds the last bound friend, not
	 * the one given to the constructor.
	 */
	private Friend 						friend;

	private RelativeLayout 				relLayout;
	
	private Long 						myAccountId;
	
	private Context 					context;
	
    public FriendItemView(Context context) {
	    super(context);
	    initialize(context, null);
    }

    public FriendItemView(Context context, Friend friend, Long myAccountId) {
	    super(context);
	    this.context = context;
	    this.friend = friend;
	    this.myAccountId = myAccountId;
	    initialize(context, friend);
    }

	/**
	 * Inflating with this as the root attaches the layout as a child and returns that root, so
	 * layout is this view itself and the lookups search the inflated children.
	 */
	private void initialize(Context context,  Friend friend) {
		LayoutInflater li;
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) li.inflate(R.layout.friend_grid_item, this);
		
		relLayout = (RelativeLayout) layout.findViewById(R.id.friend_grid_item);
		userNameTextView = (TextView) layout.findViewById(R.id.friend_grid_item_name);
		avatarImageView = (ImageView) layout.findViewById(R.id.friend_grid_item_avatar);
		statusImageView = (ImageView) layout.findViewById(R.id.friend_grid_item_status);
	}
	
	
    public void setDataIntoView(ApiResult data) {
    	friend = (Friend)data;
		try {
			
			// A null friend skips the whole binding and leaves the view showing whatever it held
			// before.
			if(friend != null) {
					userNameTextView.setText(friend.getName());
					setStreamNameColor();
	
					// An active translation id (above zero) takes precedence over the online flag;
					// with neither, the icon is removed from the layout with GONE.
					if(friend.getTranslationId() !=null && friend.getTranslationId() > 0) {
						statusImageView.setImageResource(R.drawable.ic_action_play_over_video);
						statusImageView.setVisibility(View.VISIBLE);
					} else if (friend.getOnline() != null && friend.getOnline() ) {
						statusImageView.setImageResource(R.drawable.friend_status_stroke);
						statusImageView.setVisibility(View.VISIBLE);
					} else {
						statusImageView.setVisibility(View.GONE);
					}
					
					String url = friend.getPicture();
					// For picture URLs on these hosts, every "https" substring becomes "http", so
					// an https scheme is downgraded; other URLs pass through unchanged, and a null
					// URL is handed to the loader as is.
					if (url != null && (url.contains("vk.me")
							|| url.contains("userapi.com")
							|| url.contains("vkontakte.ru"))) {
						url = url.replace("https", "http");
					}
	
					// The placeholder is set first so a reused view shows it, not the previous
					// friend's avatar, until the loader delivers the new image.
					avatarImageView.setImageResource(R.drawable.translations_list_item_avatar_placeholder);
					ImageLoader.getInstance().displayImage(url, avatarImageView);
			}
	    } catch (Exception e) {
	    	// Any failure above lands here and replaces the name with a dash.
	    	userNameTextView.setText("-");
	    }
	}
	
    /**
     * Reads the friend field, so it is only called after a non-null friend has been bound.
     */
    private void setStreamNameColor() {
    	if (friend.isMale()) {
    		 userNameTextView.setTextColor(getResources().getColor(R.color.chat_male_color));
    	} else {
    		 userNameTextView.setTextColor(getResources().getColor(R.color.chat_female_color));
    	}
    }

	public Friend getFriend() {
		return friend;
	}

}
