package com.garvovik.vichatter.views.scroll;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.model.users.UserBestGifts;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.ui.profile.ProfileActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Horizontal strip of a user's best gifts. Items are sized so four fit across the screen. A fling
 * moves by one measured view width.
 */
public class BestGiftsHorizontalScrollView extends HorizontalScrollView {

    private static final int GIFTS_COUNT_ON_PAGE = 4;
    /**
     * A fling needs more than 5 px of horizontal travel and more than 300 px/s.
     */
    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
    private GestureDetector mGestureDetector;
    private int mActiveFeature = 0;
    private Context context;
    private int screenWidth;

    private List<UserBestGifts> userBestGifts = null;

    private UserSession userSession;

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                //right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    int featureWidth = getMeasuredWidth();
                    // The index is clamped to the last page of GIFTS_COUNT_ON_PAGE gifts. Each step
                    // is the whole view width, not one item width.
                    int lastPage = (userBestGifts.size() - 1) / GIFTS_COUNT_ON_PAGE;
                    mActiveFeature = (mActiveFeature < lastPage)? mActiveFeature + 1 : lastPage;
                    smoothScrollTo(mActiveFeature*featureWidth, 0);
                    return true;
                }
                //left to right swipe
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    int featureWidth = getMeasuredWidth();
                    mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
                    smoothScrollTo(mActiveFeature*featureWidth, 0);
                    return true;
                }
            } catch (Exception e) {
                // Errors are logged and the fling is reported as unhandled.
                Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
            }
            return false;
        }

    }

    /**
     * screenWidth is in pixels and is used only for item widths.
     */
    public BestGiftsHorizontalScrollView(Context context, UserSession userSession, int screenWidth)
    {
        super(context);

        this.context = context;
        this.userSession = userSession;
        this.screenWidth = screenWidth;
    }

    /**
     * Call at most once. HorizontalScrollView accepts a single direct child, so a second addView
     * throws.
     */
    public void setFeatureItems(final List<UserBestGifts> userBestGifts) {

        // get layout params from scroll_gift_item.xml
        int valueInPixels = (int) getResources().getDimension(R.dimen.vichatter_gift_item_right_margin);
        // The sender name is appended directly to this prefix.
        final String textBeforeSenderName = getResources().getString(R.string.text_before_gift_sender);

        // all margins and padding from main layout
        int allMarginsAndPaddings = (int) (
                getResources().getDimension(R.dimen.vichatter_main_layout_left_padding) +
                getResources().getDimension(R.dimen.vichatter_main_layout_right_padding) +
                getResources().getDimension(R.dimen.vichatter_gift_item_right_margin) * GIFTS_COUNT_ON_PAGE
        );

        // calculate width of gift item
        int width = (screenWidth-(allMarginsAndPaddings))/GIFTS_COUNT_ON_PAGE;
        // Create a linear layout to add all views in a row
        final LinearLayout internalWrapper = new LinearLayout(getContext());
        internalWrapper.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
        addView(internalWrapper);

        this.userBestGifts = userBestGifts;

        // Add the views
        for(int i = 0; i < userBestGifts.size(); i++) {

            // Add layout
            LinearLayout featureLayout = (LinearLayout) View.inflate(getContext(),
                    R.layout.scroll_gift_item, null);

            // Resize according to the device screen
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
            TextView bestGiftFromWho = (TextView) featureLayout.findViewById(R.id.gift_from_who);
            // keep sender name on one line
            bestGiftFromWho.setSingleLine();
            ImageView bestGiftSmallImg = (ImageView) featureLayout.findViewById(R.id.gift_img_small);

            // The last item has no right margin, so the row ends flush. A single gift gets none.
            if (i + 1 == userBestGifts.size()) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                layoutParams.setMargins(0, 0, valueInPixels, 0);
            }
            featureLayout.setLayoutParams(layoutParams);

            // The index is copied into a final local so the click listener can use it.
            final int GiftNumberHolder = i;
            featureLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("userSession", userSession);
                    // Opens the sender's profile and passes the session along.
                    intent.putExtra("profile_id", userBestGifts.get(GiftNumberHolder).getSender().getId());
                    context.startActivity(intent);
                }

            });

            // load image in background
            Picasso.with(getContext()).load(userBestGifts.get(i).getGift().getPictureSmall()).into(bestGiftSmallImg);

            bestGiftFromWho.setText(textBeforeSenderName + userBestGifts.get(i).getSender().getName());

            // Add a view for the best gift
            internalWrapper.addView(featureLayout);

        }

        /* Scroll view ready */

        // Set a touch listener on the scroll view. Behavior depends on the gesture performed
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // If the event was a swipe
                if (mGestureDetector.onTouchEvent(event)) {
                    // A consumed fling skips the snap below, so the two don't fight.
                    return true;
                }
                // If the event was the finger being released
                else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Find the feature we should scroll to
                    int scrollX = getScrollX();
                    int featureWidth = v.getMeasuredWidth();
                    // Rounds to the nearest page. Example: scrollX 700 and width 1000 give
                    // (700+500)/1000 = 1, so it scrolls to 1000.
                    mActiveFeature = ((scrollX + (featureWidth/2))/featureWidth);
                    int scrollTo = mActiveFeature*featureWidth;
                    // Smoothly scroll to it
                    smoothScrollTo(scrollTo, 0);
                    return true;
                }
                // Unhandled events fall through to normal scroll-view dragging.
                return false;
            }
        });
        // Use a gesture detector to decide what type of touch event occurred
        mGestureDetector = new GestureDetector(new MyGestureDetector());
    }

}
