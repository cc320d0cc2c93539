/*
 * Adds a navigation drawer to comet-enabled activities. The drawer shows the current user's
 * avatar, name and level, and a four-entry menu. initializeLeftSideMenu reads the profile from the
 * application context and fills the views. It installs an ActionBarDrawerToggle whose open
 * callback reruns the whole setup, so every open reflects the latest profile stored through
 * update(). Subclasses must call initializeLeftSideMenu before setOnItemClickListener. The toggle
 * is synced in onPostCreate and on configuration changes only once it exists.
 */
package com.garvovik.vichatter.base;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.VichatterApplicationContext;
import com.garvovik.vichatter.model.users.UserProfile;
import com.garvovik.vichatter.model.users.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class CometEnabledActivityWithLeftMenu extends CometEnabledActivity {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    protected ActionBarDrawerToggle mDrawerToggle;
    private ImageView avatar;

    /**
     * Looks the drawer up again instead of relying on the field, so this works even before
     * initializeLeftSideMenu has run.
     */
    protected void disableDrawer() {
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    protected void closedDrawer() {
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        mDrawerLayout.closeDrawers();
    }

    /**
     * Expects a layout with drawer_layout, left_drawer, avatar, leftside_layout, name and level
     * views. If one is missing, a cast or setter fails with an exception.
     */
    protected void initializeLeftSideMenu(final UserSession userSession) {

        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        mDrawerList = (ListView)findViewById(R.id.left_drawer);
        avatar = (ImageView)findViewById(R.id.avatar);

        final VichatterApplicationContext context = (VichatterApplicationContext)this.getApplicationContext();
        final UserProfile profile = context.getUserProfile();
        if (profile != null) {
            String url = profile.getPictureBig();
            // For URLs containing any of these host fragments, every "https" substring in the URL
            // is rewritten to "http" before loading.
            if (url.contains("vk.me") || url.contains("userapi.com") || url.contains("vkontakte.ru")) {
                url = url.replace("https", "http");
            }
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Loading is asynchronous. The avatar view is only set when loading completes; start,
            // failure and cancel leave the view unchanged.
            imageLoader.loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setShader(shader);
                    if (bitmap != null) {
                        // Draws the image through a clamped bitmap shader into a new bitmap of the
                        // same size with 20-pixel rounded corners. For example, a 200×200 picture
                        // becomes a 200×200 image with rounded edges.
                        Bitmap bmOverlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        Canvas canvas = new Canvas(bmOverlay);
                        canvas.drawRoundRect(rect,  20, 20, paint);
                        avatar.setImageBitmap(bmOverlay);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.leftside_layout);
        // An empty click listener makes the panel clickable, so taps on it are consumed instead of
        // falling through to the content beneath the drawer.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


		TextView name = (TextView)findViewById(R.id.name);
		// Without a profile, both name and level show empty text, and no avatar is requested.
		name.setText(profile == null ? "" : profile.getName());
		
		TextView level = (TextView)findViewById(R.id.level);
		level.setText(profile == null ? "" : context.getResources().getString(R.string.Level) + " " + profile.getLevel());
		        
		List<HashMap<String,String>> aList = new ArrayList<HashMap<String,String>>();

        // Icons are matched to menu texts by index, so both arrays must keep the same order and
        // length. The item click positions 0–3 follow this order.
        int[] imgs = new int[]{R.drawable.ic_action_profile, R.drawable.ic_action_ignore_list, R.drawable.ic_action_video, R.drawable.ic_action_remove};

        String[] leftMenuItems =  new String[4];
        leftMenuItems[0] = context.getResources().getString(R.string.menu_profile);
        leftMenuItems[1] = context.getResources().getString(R.string.menu_ignore_list);
        leftMenuItems[2] = context.getResources().getString(R.string.menu_create);
        leftMenuItems[3] = context.getResources().getString(R.string.menu_exit);

		for (int i = 0; i < leftMenuItems.length; i++){
			// create a new HashMap <String, String>
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("text", leftMenuItems[i]);
			// The drawable id is stored as text. SimpleAdapter parses it back to a resource id
			// when it binds the ImageView.
			hm.put("img", Integer.toString(imgs[i]));
			aList.add(hm);
		}

		// Keys used in Hashmap
		String[] from = {"text", "img"};

		// Ids of views in drawer_list_item
		int[] to = { R.id.text, R.id.img };
		
		// Instantiating an adapter to store each items
		// R.layout.drawer_list_item defines the layout of each item
		SimpleAdapter adapter = new SimpleAdapter(this.getBaseContext(), aList, R.layout.drawer_list_item, from, to);
		
		// Setting an adapter containing the menu items
		mDrawerList.setAdapter(adapter);
		
		// Creating a ToggleButton for NavigationDrawer with drawer event listener
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
					R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

				/** Called when a drawer has settled in a completely closed state */
				public void onDrawerClosed(View view) {	}

				/** Called when a drawer has settled in a completely open state */
				public void onDrawerOpened(View drawerView) {
					
					// Each open rebuilds the adapter and replaces mDrawerToggle and the drawer
					// listener, picking up any profile change made since the last open.
					initializeLeftSideMenu(userSession);
				}
			};
			
			// Setting event listener for the drawer
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}
	
	/**
	 * Valid only after initializeLeftSideMenu has set mDrawerList.
	 */
	protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mDrawerList.setOnItemClickListener(listener);
	}
    
    @Override
	protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
    	// Activities that never build the menu have no toggle, so syncing is skipped for them.
    	if (mDrawerToggle != null) {
    		mDrawerToggle.syncState();
    	}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if (mDrawerToggle != null) {
    		mDrawerToggle.onConfigurationChanged(newConfig);
    	}
    }

    /**
     * Only stores the profile. The drawer shows the change the next time it opens and rebuilds
     * itself.
     */
    public void update(UserProfile userProfile) {
		final VichatterApplicationContext context = (VichatterApplicationContext)this.getApplicationContext();
		context.setUserProfile(userProfile);
    }
}
