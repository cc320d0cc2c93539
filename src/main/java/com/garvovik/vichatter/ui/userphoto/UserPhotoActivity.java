/*
 * Shows one profile's photos in a swipeable pager, with a strip of thumbnails below it and the
 * selected photo's comments in a list. onCreate reads the profile id, name, optional photo id and
 * session from the intent extras and starts the photo request. The photo callback fills the pager
 * and the strip, selects the requested photo or the first one, and requests comment page 0.
 * currentPhotoId and currentCommentPage are shared by swipes, thumbnail clicks, the add button and
 * the list's scroll-to-end callback, and they decide whether a comments result replaces the list
 * or extends it. Deleting a photo reopens this screen, or returns to the profile when no photos
 * remain.
 */
package com.garvovik.vichatter.ui.userphoto;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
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
import com.garvovik.vichatter.apifunctions.photo.PhotoGetLoader;
import com.garvovik.vichatter.apifunctions.photo.PhotoRemoveLoader;
import com.garvovik.vichatter.model.comments.CommentsAdd;
import com.garvovik.vichatter.model.comments.CommentsGet;
import com.garvovik.vichatter.model.comments.ItemsFromCommentsGet;
import com.garvovik.vichatter.model.photo.ItemsFromPhotoGet;
import com.garvovik.vichatter.model.photo.PhotoGet;
import com.garvovik.vichatter.model.photo.PhotoRemove;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.ui.profile.ProfileActivity;
import com.garvovik.vichatter.utils.I18nStringsHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UserPhotoActivity extends FragmentActivity implements PhotoGetLoader.PhotoGetResultListener, PhotoRemoveLoader.PhotoRemoveResultListener, CommentsGetLoader.CommentsGetResultListener, CommentsAddLoader.CommentsAddResultListener {

    public static final String CLASS_NAME = UserPhotoActivity.class.getName();

    private Context context;
    private ActionBar actionBar;
    private Typeface ROBOTO_LIGHT;

    private ImageView ivBackToProfile;
    private TextView tvBackToProfile;

    private ImageView ivCommentAdd;
    private EditText userComment;

    private ViewPager photoViewPager;
    private UserPhotoAdapter userPhotoAdapter;

    private UserSession userSession;

    private String profileNameFrom;
    /**
     * Id of the profile whose photos are loaded; it is also compared with the session's id to
     * decide whether delete icons are shown.
     */
    private Long profileIdFrom;
    /**
     * Null when the starting intent has no "photoId" extra, as with the intent this screen uses to
     * restart itself after a delete.
     */
    private String incomingPhotoId;
    /**
     * Id of the photo whose comments are shown and whose thumbnail is highlighted; every comment
     * request and highlight uses it.
     */
    private String currentPhotoId;

    private PhotoGet photoGet;
    private PhotoGetLoader photoGetLoader;

    private PhotoRemove photoRemove;
    private PhotoRemoveLoader photoRemoveLoader;

    private CommentsGet commentsGet;
    private CommentsGetLoader commentsGetLoader;
    private CommentsAdd commentsAdd;
    private CommentsAddLoader commentsAddLoader;
    /**
     * Zero-based index of the last requested comment page: a result at 0 replaces the list, and a
     * result above 0 is appended to it.
     */
    private Integer currentCommentPage;

    private UserPhotoCommentsAdapter userPhotoCommentsAdapter;
    private ArrayList<UserPhotoComment> userPhotoComments;

    private ListView lvComments;

    private LinearLayout photoPreview;
    private HorizontalScrollView hsvPhotoPreview;

    /**
     * Only rows drawn from a comments result can reach the last position, so commentsGet is set
     * whenever this runs. With 3 pages it requests page 1, then page 2, and at page 2 the check 2
     * > 2 fails and it stops.
     */
    private UserPhotoCommentsAdapter.onScrollToEndCallback onScrollToEndCallback = new UserPhotoCommentsAdapter.onScrollToEndCallback() {
        @Override
        public void onScrollToEnd() {
            // load the next page of comments if there is one
            if (commentsGet.getPages() - 1 > currentCommentPage) {
                currentCommentPage++;
                commentsGetLoader.run(userSession.getAid(), currentPhotoId, currentCommentPage);
            }
        }
    };

    private ViewPager.OnPageChangeListener onPhotoSlideListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Resetting to 0 before the request makes the result replace the previous photo's
            // comments instead of being appended to them.
            currentCommentPage = 0;
            // Pager position i is item i, because the pager adapter was built from the items in
            // order.
            currentPhotoId = photoGet.getItems().get(position).getId();
            commentsGetLoader.run(userSession.getAid(), currentPhotoId, currentCommentPage);
            focusPhotoPreview();
        }
    };

    private AdapterView.OnItemClickListener OnCommentClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
            intent.putExtra("userSession", userSession);
            // Row i of the list is entry i of the adapter's comment list, so the clicked row's
            // author profile is opened.
            intent.putExtra("profile_id", userPhotoCommentsAdapter.getAuthorId(i));
            startActivity(intent);
        }
    };

    private View.OnClickListener onBtbBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the viewed profile as a new activity; this one is not finished and stays on
            // the back stack.
            Intent profileIntent = new Intent(context, ProfileActivity.class);
            profileIntent.putExtra("profile_id", profileIdFrom);
            profileIntent.putExtra("userSession", userSession);
            startActivity(profileIntent);
        }
    };

    private View.OnClickListener onCommentAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The text is read before the field is cleared, and page 0 is then requested again so
            // the reloaded list replaces the current one.
            commentsAddLoader.run(userSession.getAid(), currentPhotoId, userComment.getText().toString());
            userComment.setText("");
            currentCommentPage = 0;
            commentsGetLoader.run(userSession.getAid(), currentPhotoId, currentCommentPage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_photo);

        context = getApplicationContext();

        ivBackToProfile = (ImageView) findViewById(R.id.ivBackToProfileFromUserPhoto);
        tvBackToProfile = (TextView) findViewById(R.id.tvBackToProfileFromUserPhoto);
        photoViewPager = (ViewPager) findViewById(R.id.photoViewPager);
        photoPreview = (LinearLayout) findViewById(R.id.photoPreview);
        ivCommentAdd = (ImageView) findViewById(R.id.ivAddCommentToPhoto);
        userComment = (EditText) findViewById(R.id.commentToPhoto);
        lvComments = (ListView) findViewById(R.id.lvCommentsToPhoto);
        hsvPhotoPreview = (HorizontalScrollView) findViewById(R.id.hsvPhotoPreview);

        Bundle extras = getIntent().getExtras();
        profileNameFrom = extras.getString("profileNameFrom");
        // getLong returns 0 when "profile_id" is absent.
        profileIdFrom = extras.getLong("profile_id");
        incomingPhotoId = extras.getString("photoId");

        // The session's aid goes with every request; its id decides whether delete icons are
        // shown.
        userSession = (UserSession) extras.getSerializable("userSession");
        userPhotoComments = new ArrayList<>();
        currentPhotoId = incomingPhotoId;
        currentCommentPage = 0;

        ROBOTO_LIGHT = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        userComment.setTypeface(ROBOTO_LIGHT);
        tvBackToProfile.setText(getResources().getText(R.string.back_to_profile) + profileNameFrom);
        tvBackToProfile.setTypeface(ROBOTO_LIGHT);
        ivBackToProfile.setOnClickListener(onBtbBackClickListener);
        ivCommentAdd.setOnClickListener(onCommentAddClickListener);

        // Each loader reports back to this activity through the listener interfaces it implements,
        // and each is registered before any request is run.
        commentsGetLoader = new CommentsGetLoader(this);
        commentsGetLoader.addDataLoaderListener(this);

        commentsAddLoader = new CommentsAddLoader(this);
        commentsAddLoader.addDataLoaderListener(this);

        photoRemoveLoader = new PhotoRemoveLoader(this);
        photoRemoveLoader.addDataLoaderListener(this);

        userPhotoCommentsAdapter = new UserPhotoCommentsAdapter(this);
        // The adapter calls this when it draws its last row, which drives paging.
        userPhotoCommentsAdapter.setOnScrollToEndCallback(onScrollToEndCallback);
        lvComments.setAdapter(userPhotoCommentsAdapter);
        lvComments.setOnItemClickListener(OnCommentClickListener);

        actionBar = getActionBar();
        actionBar.setTitle(getResources().getString(R.string.user_photo_title));

        // Created and run last, so the comment loaders and the list adapter its callback uses
        // already exist.
        photoGetLoader = new PhotoGetLoader(this);
        photoGetLoader.addDataLoaderListener(this);
        photoGetLoader.run(userSession.getAid(), profileIdFrom);
    }

    @Override
    public void photoGet_onRetriveResult(int errorCode, PhotoGet photoGet) {

        debug("photoGet_onRetriveResult()");

        // On a nonzero error code only a localized toast is shown, and the pager stays empty.
        if (errorCode != 0) {
            Toast.makeText(this, I18nStringsHelper.getErrorString(this, errorCode), Toast.LENGTH_SHORT).show();
        } else {
            this.photoGet = photoGet;
            // The pager gets the source URLs in item order.
            userPhotoAdapter = new UserPhotoAdapter(getSupportFragmentManager(), getSourcePhotoUrls());
            photoViewPager.setAdapter(userPhotoAdapter);
            // Without a requested photo id, the first item becomes current.
            if (currentPhotoId == null) currentPhotoId = photoGet.getItems().get(0).getId();
            setCurrentPhoto();
            // Attached after the first setCurrentItem, so that page's comments are requested once,
            // below, and not a second time by onPageSelected.
            photoViewPager.setOnPageChangeListener(onPhotoSlideListener);
            initPhotoPreview();
            // Loads page 0 of the selected photo's comments.
            commentsGetLoader.run(userSession.getAid(), currentPhotoId, currentCommentPage);
        }
    }

    /**
     * Searches the first getTotal() items for an id equal to currentPhotoId, ignoring case, and
     * moves the pager to the first match; with no match the pager stays on page 0. It requires
     * getTotal() not to exceed the number of items.
     */
    private void setCurrentPhoto(){
        for (int i = 0; i < photoGet.getTotal(); i++) {
            if (currentPhotoId.equalsIgnoreCase(photoGet.getItems().get(i).getId())) {
                photoViewPager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * Collects each item's source URL in index order, so index i of the result is pager page i.
     */
    private ArrayList<String> getSourcePhotoUrls() {

        ArrayList<String> result = new ArrayList<>();

        for (int i = 0; i < photoGet.getTotal(); i++) {
            result.add(photoGet.getItems().get(i).getSource());
        }
        return result;
    }

    /**
     * Replaces the list with the latest page. Because the adapter keeps the list it is given, both
     * fields refer to the same list after the first setComments, and clearing either one empties
     * it.
     */
    private void initComments() {
        userPhotoCommentsAdapter.clearComments();
        userPhotoComments.clear();
        for (int i = 0; i < commentsGet.getItems().size(); i++) {
            userPhotoComments.add(new UserPhotoComment(
                    commentsGet.getItems().get(i).getAuthor().getId(),
                    commentsGet.getItems().get(i).getAuthor().getName(),
                    commentsGet.getItems().get(i).getMessage()
            ));
        }
        userPhotoCommentsAdapter.setComments(userPhotoComments);
    }

    /**
     * Appends the latest page to the shared list; a first page of 20 and a next page of 20 give 40
     * rows.
     */
    private void initCommentsFromNextPage() {

        for (int i = 0; i < commentsGet.getItems().size(); i++) {
            userPhotoComments.add(new UserPhotoComment(
                    commentsGet.getItems().get(i).getAuthor().getId(),
                    commentsGet.getItems().get(i).getAuthor().getName(),
                    commentsGet.getItems().get(i).getMessage()
            ));
        }
        userPhotoCommentsAdapter.setComments(userPhotoComments);
    }

    /**
     * Adds one thumbnail per photo in item order, so child i of the strip matches item i, which
     * focusPhotoPreview relies on.
     */
    private void initPhotoPreview() {

        for (int i = 0; i < photoGet.getTotal(); i++) {

            RelativeLayout photoPreviewLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.user_photo_preview, null);

            ImageView ivPhotoPreview = (ImageView) photoPreviewLayout.findViewById(R.id.ivPhotoPreview);
            ImageView ivPhotoDelete = (ImageView) photoPreviewLayout.findViewById(R.id.ivPhotoDelete);

            // Delete icons appear only when the session's id equals the viewed profile's id.
            if (userSession.getId().equals(profileIdFrom)) {
                ivPhotoDelete.setVisibility(View.VISIBLE);
                ivPhotoDelete.setImageResource(android.R.drawable.ic_delete);
                // The listener captures the photo's id rather than its index.
                ivPhotoDelete.setOnClickListener(onPhotoDeleteClickListener(photoGet.getItems().get(i).getId()));
            }

            // The index is captured so the click can select that pager page.
            ivPhotoPreview.setOnClickListener(onChangePageClickListener(i));

            // Picasso loads the thumbnail asynchronously, into its ImageView.
            Picasso.with(this)
                    .load(photoGet.getItems().get(i).getThumb())
                    .into(ivPhotoPreview);

            // Highlights the starting photo's thumbnail when the strip is built.
            if (currentPhotoId.equalsIgnoreCase(photoGet.getItems().get(i).getId())) {
                photoPreviewLayout.setBackground(getResources().getDrawable(R.drawable.focused));
            }

            photoPreview.addView(photoPreviewLayout);
        }

        // Posted, so the new thumbnails are measured before their widths are added up.
        hsvPhotoPreview.post(new Runnable() {
            @Override
            public void run() {
                focusPhotoPreview();
            }
        });
    }

    /**
     * Clears every thumbnail's background, highlights the one whose item id matches
     * currentPhotoId, and scrolls the strip so that thumbnail's left edge is at the sum of the
     * measured widths before it. With three 100-pixel thumbnails and a match at index 2, it
     * scrolls to 200. It requires the strip to have no more children than there are items.
     */
    private void focusPhotoPreview() {
        Integer summ = 0;
        for (int i = 0; i < photoPreview.getChildCount(); i++) {
            photoPreview.getChildAt(i).setBackground(null);
            if (currentPhotoId.equalsIgnoreCase(photoGet.getItems().get(i).getId())) {
                photoPreview.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.focused));
                hsvPhotoPreview.scrollTo(summ, 0);
            }
            summ += photoPreview.getChildAt(i).getMeasuredWidth();
        }
    }

    /**
     * Sets the page and photo id before moving the pager, so the current photo's comments are
     * requested and highlighted.
     */
    private View.OnClickListener onChangePageClickListener(final int i) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentCommentPage = 0;
                currentPhotoId = photoGet.getItems().get(i).getId();
                photoViewPager.setCurrentItem(i);
                commentsGetLoader.run(userSession.getAid(), currentPhotoId, currentCommentPage);
                focusPhotoPreview();
            }
        };
    }

    /**
     * Asks for confirmation first; only the positive button sends the remove request for the
     * captured photo id.
     */
    private View.OnClickListener onPhotoDeleteClickListener(final String photoId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserPhotoActivity.this);

                builder.setTitle(getResources().getString(R.string.user_photo_delete_confirm_title))
                        .setMessage(getResources().getString(R.string.user_photo_delete_confirm_message))
                        .setNegativeButton(getResources().getString(R.string.user_photo_delete_confirm_no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancelling closes the dialog without a request.
                                        dialog.cancel();
                                    }
                                })
                        .setPositiveButton(getResources().getString(R.string.user_photo_delete_confirm_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        photoRemoveLoader.run(userSession.getAid(), photoId, null);
                                    }
                                })
                        .show();

            }
        };
    }

    /**
     * On error only a toast is shown and the list is unchanged. Otherwise the page index of the
     * last request decides between replacing the list and appending to it.
     */
    @Override
    public void commentsGet_onRetriveResult(int errorCode, CommentsGet commentsGet) {
        debug("commentsGet_onRetriveResult()");
        if (errorCode != 0) {
            Toast.makeText(this, I18nStringsHelper.getErrorString(this, errorCode), Toast.LENGTH_SHORT).show();
        } else {
            this.commentsGet = commentsGet;

            if (currentCommentPage == 0) {
                initComments();
            } else if (currentCommentPage > 0) {
                initCommentsFromNextPage();
            }
        }
    }

    /**
     * Only stores the result; the list is reloaded by the separate request the add button sends.
     */
    @Override
    public void commentsAdd_onRetriveResult(int errorCode, CommentsAdd commentsAdd) {
        debug("commentsAdd_onRetriveResult()");
        if (errorCode != 0) {
            Toast.makeText(this, I18nStringsHelper.getErrorString(this, errorCode), Toast.LENGTH_SHORT).show();
        } else {
            this.commentsAdd = commentsAdd;
        }
    }

    private void debug(String text) {
    }

    @Override
    public void photoRemove_onRetriveResult(int errorCode, PhotoRemove photoRemove) {
        debug("photoRemove_onRetriveResult()");

        if (errorCode != 0) {
            Toast.makeText(this, I18nStringsHelper.getErrorString(this, errorCode), Toast.LENGTH_SHORT).show();
        } else {
            this.photoRemove = photoRemove;

            Toast
                    .makeText(context, getApplicationContext().getResources().getString(R.string.user_photo_deleted), Toast.LENGTH_SHORT)
                    .show();

            // With no photos left, the viewed profile is opened. Otherwise this screen restarts
            // without a "photoId" extra, so the new instance starts on the first photo.
            if (photoRemove.getTotal() == 0) {
                Intent backToUserProfileIntent = new Intent(this, ProfileActivity.class);
                backToUserProfileIntent.putExtra("profile_id", profileIdFrom);
                backToUserProfileIntent.putExtra("userSession", userSession);
                startActivity(backToUserProfileIntent);
            } else {
                Intent refreshUserPhotoActivityIntent = new Intent(this, UserPhotoActivity.class);
                refreshUserPhotoActivityIntent.putExtra("userSession", userSession);
                refreshUserPhotoActivityIntent.putExtra("profile_id", profileIdFrom);
                refreshUserPhotoActivityIntent.putExtra("profileNameFrom", profileNameFrom);
                // Finishing first removes this instance, so going back does not show the list that
                // still holds the deleted photo.
                finish();
                startActivity(refreshUserPhotoActivityIntent);
            }
        }
    }
}
