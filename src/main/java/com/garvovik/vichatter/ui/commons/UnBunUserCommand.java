/*
 * Mirrors the ban command, but lifts a ban. After confirmation it runs ChatUserUnBanLoader with
 * the aid, translation id and user id and toasts either a localized error or a success message.
 * Each confirmation builds a fresh loader, registers the listener before run and disables the
 * loader's progress display.
 */
package com.garvovik.vichatter.ui.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.apifunctions.externalchat.instances.ChatUserUnBanLoader;
import com.garvovik.vichatter.utils.I18nStringsHelper;

public class UnBunUserCommand {
	
	public void execute(final Activity thisActivity, final String aid, final String translationId, final Long userId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		builder.setMessage(R.string.message_unbanuser);
		builder.setPositiveButton("Да",  new DialogInterface.OnClickListener() {
			
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ChatUserUnBanLoader chatUserUnBanLoader = new ChatUserUnBanLoader(thisActivity);
				chatUserUnBanLoader.addDataLoaderListener(new ChatUserUnBanLoader.ChatUserUnBanResultListener() {
					@Override
					public void chatUserUnBan_onRetriveResult(int errorCode) {
						// errorCode 0 is success; any other value goes through I18nStringsHelper
						// to get the text shown.
						if (errorCode != 0) {
							Toast.makeText(thisActivity, I18nStringsHelper.getErrorString(thisActivity, errorCode),Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(thisActivity, "Пользователь разблокирован.",Toast.LENGTH_SHORT).show();
						}

						
					}
				});
				chatUserUnBanLoader.setShowProgress(false);
				chatUserUnBanLoader.run(aid, translationId, userId);
			}
		});

		// Declining passes no listener, so the dialog is only dismissed and the loader is never
		// created.
		builder.setNegativeButton("Нет", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
