/*
 * Asks the user to confirm banning a chat user. On the positive button it calls ChatUserBanLoader
 * with the aid, translation id and user id and shows a toast for the result. Only the ban loader
 * is used here; the unban counterpart is UnBunUserCommand. The loader gets its listener before run
 * and shows no progress.
 */
package com.garvovik.vichatter.ui.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.apifunctions.externalchat.instances.ChatUserBanLoader;
import com.garvovik.vichatter.utils.I18nStringsHelper;

public class BanUnbanUserCommand  {
	
	public void execute(final Activity thisActivity, final String aid, final String translationId, final Long userId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		builder.setMessage(R.string.message_banuser);
		
		builder.setPositiveButton("Да",  new DialogInterface.OnClickListener() {
			
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ChatUserBanLoader chatUserBanLoader = new ChatUserBanLoader(thisActivity);
				chatUserBanLoader.addDataLoaderListener(new ChatUserBanLoader.ChatUserBanResultListener() {
					@Override
					public void chatUserBan_onRetriveResult(int errorCode) {
						// Nonzero codes are mapped to localized error text; zero confirms the ban.
						if (errorCode != 0) {
							Toast.makeText(thisActivity, I18nStringsHelper.getErrorString(thisActivity, errorCode),Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(thisActivity, "Пользователь заблокирован.",Toast.LENGTH_SHORT).show();
						}

						
					}
				});
				chatUserBanLoader.setShowProgress(false);
				chatUserBanLoader.run(aid, translationId, userId);
			}
		});
		
		// A null listener on the negative button just lets the dialog close, and no request is
		// sent.
		builder.setNegativeButton("Нет", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
