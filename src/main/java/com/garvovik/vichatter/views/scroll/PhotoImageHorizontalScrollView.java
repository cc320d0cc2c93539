/*
 * Builds a horizontally paged strip of square photo tiles for one profile. setProfileFrom must be
 * called before setFeatureItems, which reads that profile to choose whether to show an add tile
 * and to fill the extras for UserPhotoActivity. setFeatureItems puts a single row inside the
 * scroll view: an optional add tile, then one tile per photo. It then installs a touch listener
 * that sends events to a GestureDetector. Flings move one whole view width at a time, and
 * releasing the finger snaps to the nearest multiple of that width; mActiveFeature is the page
 * index both paths share.
 */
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

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.model.users.UserPhoto;
import com.garvovik.vichatter.model.users.UserProfile;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.ui.userphoto.UserPhotoActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PhotoImageHorizontalScrollView extends HorizontalScrollView {

    private static final int PHOTO_COUNT_ON_PAGE = 2;
    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
    /**
     * Created at the end of setFeatureItems, so it stays null when that method returns early with
     * no photos, and no listener is installed in that case.
     */
    private GestureDetector mGestureDetector;
    private int mActiveFeature = 0;
    private Context context;
    private int screenWidth;

    private OnAddNewPhotoClickListener onAddNewPhotoClickListener;

    private List<UserPhoto> userPhotos = null;

    private UserSession userSession;
    private UserProfile userProfileFrom;


    public interface OnAddNewPhotoClickListener {
        void onClick();
    }

    public void setOnAddNewPhotoClickListener(OnAddNewPhotoClickListener onAddNewPhotoClickListener) {
        this.onAddNewPhotoClickListener = onAddNewPhotoClickListener;
    }

    public void setProfileFrom(UserProfile userProfileFrom) {
        this.userProfileFrom = userProfileFrom;
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                //right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    int featureWidth = getMeasuredWidth();
                    // The index is clamped to the last page of PHOTO_COUNT_ON_PAGE tiles, the add
                    // tile counted. Each step is the whole view width.
                    int lastPage = (((LinearLayout) getChildAt(0)).getChildCount() - 1) / PHOTO_COUNT_ON_PAGE;
                    // Five tiles (the add tile and four photos) give (5 - 1) / 2 = 2, so pages run
                    // from 0 to 2.
                    mActiveFeature = (mActiveFeature < lastPage)? mActiveFeature + 1 : lastPage;
                    smoothScrollTo(mActiveFeature*featureWidth, 0);
                    return true;
                }
                //left to right swipe
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    int featureWidth = getMeasuredWidth();
                    // A left-to-right fling steps back one page and stops at page 0.
                    mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
                    smoothScrollTo(mActiveFeature*featureWidth, 0);
                    return true;
                }
            } catch (Exception e) {
                Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
            }
            // When no fling matched or an exception was logged, this returns false, so the touch
            // listener falls through to its release snapping.
            return false;
        }
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Defers to the base listener, which reports the double tap as not handled.
            return super.onDoubleTap(e);
        }
    }

    /**
     * Only stores the values. No tiles exist until setFeatureItems runs, and screenWidth is used
     * there to size them.
     */
    public PhotoImageHorizontalScrollView(Context context, UserSession userSession, int screenWidth)
    {
        super(context);

        this.context = context;
        this.userSession = userSession;
        this.screenWidth = screenWidth;
    }

    public void setFeatureItems(final List<UserPhoto> userPhotos) {

        // get layout params from scroll_photo_item.xml
        int valueInPixels = (int) getResources().getDimension(R.dimen.vichatter_photo_item_right_margin);

        // all margins and padding from main layout
        int allMarginsAndPaddings = (int) (
                getResources().getDimension(R.dimen.vichatter_main_layout_left_padding) +
                getResources().getDimension(R.dimen.vichatter_main_layout_right_padding) +
                getResources().getDimension(R.dimen.vichatter_photo_item_right_margin)
        );

        // calculate width and height of photo item
        int width = (screenWidth-allMarginsAndPaddings)/PHOTO_COUNT_ON_PAGE;
        // Tiles are square. Their side is (screenWidth minus both paddings minus one item margin)
        // / 2, which leaves one gap between the two tiles of a page. For example, 1080 - 16 - 16 -
        // 8 = 1040 gives 520 px.
        int height = width;

        // Create a linear layout to add all views in a row
        final LinearLayout internalWrapper = new LinearLayout(getContext());
        internalWrapper.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
        // The scroll view's only child is this row, and onFling reads it back with getChildAt(0)
        // to count the tiles.
        addView(internalWrapper);

        this.userPhotos = userPhotos;

        // Add add_new_photo view
        // if user profile from is current user
        if(userSession.getId().equals(userProfileFrom.getId())) {

            // Add layout
            LinearLayout featureLayout = (LinearLayout) View.inflate(getContext(),
                    R.layout.scroll_photo_item, null);

            // Resize according to the device screen
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            // The size and margin go on the ImageView, not on the inflated wrapper, the same as
            // for the photo tiles.
            ImageView addNewPhoto = (ImageView) featureLayout.findViewById(R.id.photo_img);

            // The add tile always keeps a right margin, even when no photo follows it.
            layoutParams.setMargins(0, 0, valueInPixels, 0);

            addNewPhoto.setLayoutParams(layoutParams);
            addNewPhoto.setImageResource(R.drawable.ic_add_photo);
            addNewPhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Until a listener is registered, tapping the add tile does nothing.
                    if (onAddNewPhotoClickListener != null) {
                        onAddNewPhotoClickListener.onClick();
                    }
                }
            });

            internalWrapper.addView(featureLayout);
        }

        // For an empty or null list, the add tile may already be in the row; no swipe handling is
        // set up.
        if(userPhotos == null || userPhotos.size() == 0) {
            return;
        }

        // Add photos views
        for(int i = 0; i < userPhotos.size(); i++) {

            // Add layout
            LinearLayout featureLayout = (LinearLayout) View.inflate(getContext(),
                    R.layout.scroll_photo_item, null);

            // Resize according to the device screen
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            ImageView photoPreview = (ImageView) featureLayout.findViewById(R.id.photo_img);

            // The last photo has no right margin so the row ends flush; every other photo gets the
            // item margin as a gap.
            if (i + 1 == userPhotos.size()) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                layoutParams.setMargins(0, 0, valueInPixels, 0);
            }
            photoPreview.setLayoutParams(layoutParams);

            // Copy of i for the click listener, which looks up the photo when the tile is tapped.
            final int photoIdHolder = i;
            photoPreview.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The photo id, the session and the owning profile's name and id go to the
                    // photo screen as extras.
                    Intent intent = new Intent(context, UserPhotoActivity.class);
                    intent.putExtra("photoId", userPhotos.get(photoIdHolder).getId());
                    intent.putExtra("userSession", userSession);
                    intent.putExtra("profileNameFrom", userProfileFrom.getName());
                    intent.putExtra("profile_id", userProfileFrom.getId());
                    context.startActivity(intent);
                }

            });

            // load image in background
            Picasso.with(getContext()).load(userPhotos.get(i).getBigThumb()).into(photoPreview);

            // Add a view for the photo
            internalWrapper.addView(featureLayout);

        }

        /* Scroll view ready */

        // Set a touch listener on the scroll view. Behavior depends on the gesture performed
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // If the event was a swipe
                if (mGestureDetector.onTouchEvent(event)) {
                    // The event is consumed, so the scroll view does not also handle a detected
                    // fling.
                    return true;
                }
                // If the event was the finger being released
                else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Find the feature we should scroll to
                    int scrollX = getScrollX();
                    int featureWidth = v.getMeasuredWidth();
                    // Rounds to the nearest page: scrollX 700 with width 1000 gives (700 + 500) /
                    // 1000 = 1, so the view scrolls to 1000, while 400 gives 0.
                    mActiveFeature = ((scrollX + (featureWidth/2))/featureWidth);
                    int scrollTo = mActiveFeature*featureWidth;
                    // Smoothly scroll to it
                    smoothScrollTo(scrollTo, 0);
                    // Consuming the release keeps the scroll view's own handling from overriding
                    // the snap.
                    return true;
                }
                // Other events, such as moves, fall through so the scroll view drags the content
                // as usual.
                return false;
            }
        });
        // Use a gesture detector to decide what type of touch event occurred
        mGestureDetector = new GestureDetector(new MyGestureDetector());
    }

}
