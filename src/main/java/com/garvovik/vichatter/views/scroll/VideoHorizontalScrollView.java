/*
 * Builds a horizontal strip of video previews from a list of ItemsFromVideoGet. The constructor
 * stores the session and screen width, and setProfileFrom supplies the profile the click handlers
 * read. setFeatureItems works out a square tile size, adds one horizontal LinearLayout as the
 * single child, and inflates a tile per video. Each tile shows the video's first thumbnail through
 * Picasso. A tap starts UserVideoActivity with the video id, the session and the profile's name
 * and id.
 */
package com.garvovik.vichatter.views.scroll;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.model.users.UserProfile;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.model.video.ItemsFromVideoGet;
import com.garvovik.vichatter.ui.uservideo.UserVideoActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Strip of square video thumbnails, two per screen width; a tap opens the video screen.
 */
public class VideoHorizontalScrollView extends HorizontalScrollView {

    private static final int VIDEO_COUNT_ON_PAGE = 2;
    private static final int POSITION_OF_THUMB_FOR_PREVIEW = 0;
    private Context context;
    /**
     * Width in pixels as passed to the constructor; the tile size is derived from it.
     */
    private int screenWidth;

    private UserSession userSession;
    private UserProfile userProfileFrom;

    /**
     * Must be called before setFeatureItems; the video clicks read this profile.
     */
    public void setProfileFrom(UserProfile userProfileFrom) {
        this.userProfileFrom = userProfileFrom;
    }

    public VideoHorizontalScrollView(Context context, UserSession userSession, int screenWidth)
    {
        super(context);

        this.context = context;
        this.userSession = userSession;
        this.screenWidth = screenWidth;
    }

    /**
     * Call at most once, as HorizontalScrollView accepts a single direct child.
     */
    public void setFeatureItems(final List<ItemsFromVideoGet> userVideos) {

        // Gap between tiles, applied below as each tile's right margin.
        int valueInPixels = (int) getResources().getDimension(R.dimen.vichatter_photo_item_right_margin);
        // The float dimensions are summed before the int cast truncates. Example: paddings of 16
        // and 16 plus a margin of 8 give 40.
        int allMarginsAndPaddings = (int) (
                getResources().getDimension(R.dimen.vichatter_main_layout_left_padding) +
                getResources().getDimension(R.dimen.vichatter_main_layout_right_padding) +
                getResources().getDimension(R.dimen.vichatter_photo_item_right_margin)
        );
        // With screenWidth 720 and 40 taken off, each tile is (720 - 40) / 2 = 340 px; height
        // reuses it, so tiles are square.
        int width = (screenWidth-allMarginsAndPaddings)/VIDEO_COUNT_ON_PAGE;
        int height = width;

        final LinearLayout internalWrapper = new LinearLayout(getContext());
        internalWrapper.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
        addView(internalWrapper);

        for(int i = 0; i < userVideos.size(); i++) {
            // Inflated with a null parent, so the item's root XML layout params are dropped and
            // addView gives it defaults.
            LinearLayout featureLayout = (LinearLayout) View.inflate(getContext(),
                    R.layout.scroll_video_item, null);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            // Size and margin go on the preview image, not the inflated item, so the image itself
            // is the square.
            ImageView videoPreview = (ImageView) featureLayout.findViewById(R.id.video_img);
            // The last video has no right margin, so the row ends flush.
            layoutParams.setMargins(0, 0, i + 1 == userVideos.size() ? 0 : valueInPixels, 0);
            videoPreview.setLayoutParams(layoutParams);

            // A final copy of the loop index, so the anonymous listener can capture it.
            final int videoIdHolder = i;
            videoPreview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UserVideoActivity.class);
                    // UserVideoActivity reads the video id from "photoId".
                    intent.putExtra("photoId", userVideos.get(videoIdHolder).getId());
                    intent.putExtra("userSession", userSession);
                    // userProfileFrom is read at click time, so a tap before setProfileFrom throws
                    // NullPointerException.
                    intent.putExtra("profileNameFrom", userProfileFrom.getName());
                    intent.putExtra("profile_id", userProfileFrom.getId());
                    context.startActivity(intent);
                }
            });

            List<String> thumbs = userVideos.get(i).getThumbs();
            // The size check skips videos with null or empty thumbs, leaving their preview
            // unloaded instead of hitting an index error.
            if (thumbs != null && thumbs.size() > POSITION_OF_THUMB_FOR_PREVIEW) {
                Picasso.with(getContext()).load(thumbs.get(POSITION_OF_THUMB_FOR_PREVIEW)).into(videoPreview);
            }

            internalWrapper.addView(featureLayout);
        }
    }

}
