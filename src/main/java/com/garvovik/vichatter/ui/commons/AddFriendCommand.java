/*
 * Asks the user to confirm adding a profile as a friend. On the positive button it sends the
 * request through UserFriendAddLoader with the given aid and profile id, then reports the outcome
 * in a short toast. A new loader is created for each confirmation, its listener is attached before
 * run so the result has a receiver, and its progress display is turned off.
 */
package com.garvovik.vichatter.ui.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.apifunctions.common.UserFriendAddLoader;
import com.garvovik.vichatter.utils.I18nStringsHelper;

public class AddFriendCommand  {
	
	public void execute(final Activity thisActivity, final String aid, final String profileId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		builder.setMessage(R.string.message_add_to_friends);
		builder.setPositiveButton("Да",  new DialogInterface.OnClickListener() {
			
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserFriendAddLoader userFriendAddLoader = new UserFriendAddLoader(thisActivity);
				userFriendAddLoader.addDataLoaderListener(new UserFriendAddLoader.UserFriendResultListener() {
					@Override
					public void userFriend_onRetriveResult(int errorCode) {
						// A zero error code means success; any other code is turned into a message
						// by I18nStringsHelper.
						if (errorCode != 0) {
							Toast.makeText(thisActivity, I18nStringsHelper.getErrorString(thisActivity, errorCode),Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(thisActivity, "Запрос на дружбу отправлен.",Toast.LENGTH_SHORT).show();
						}

						
					}
				});
				userFriendAddLoader.setShowProgress(false);
				userFriendAddLoader.run(aid, profileId);
			}
		});
		
		builder.setNegativeButton("Нет", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
