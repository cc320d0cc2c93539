/*
 * Shows one translation row: initialize inflates the row layout into this view and caches its
 * children, and setDataIntoView fills them from a TranslationInfo on each bind. The name is
 * colored by the author's gender, and the viewer count and duration are formatted by
 * I18nStringsHelper. The avatar loads asynchronously through ImageLoader, and getTranslationInfo
 * returns the bound item for click handling.
 */
package com.garvovik.vichatter.ui.translationslist.translations;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.model.ApiResult;
import com.garvovik.vichatter.model.translations.TranslationInfo;
import com.garvovik.vichatter.utils.I18nStringsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TranslationItemView extends LinearLayout{
	
	private TranslationInfo translationInfo;
	private LinearLayout layout;
	private TextView streamNameTextView;
	private TextView watchersCountTextView;
	private TextView streamDurationTextView;
	private TextView ageCityTextView;
	private ImageView avatarImageView;
	
	
	public TranslationItemView(Context context) {
		super(context);
		initialize(context, null);
	}
	
	public TranslationItemView(Context context, TranslationInfo translationInfo) {
		super(context);
		this.translationInfo = translationInfo;
		initialize(context, translationInfo);
	}
	
	private void initialize(Context context, TranslationInfo translationInfo){
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root, the inflated children are attached here and the call returns this
		// view, so layout is this row itself.
		layout = (LinearLayout) li.inflate(R.layout.translation_list_item, this);
		streamNameTextView =(TextView)layout.findViewById(R.id.translation_list_item_streamname);
		watchersCountTextView =(TextView)layout.findViewById(R.id.translation_list_item_viewerscount);
		streamDurationTextView =(TextView)layout.findViewById(R.id.translation_list_item_duration);
		ageCityTextView =(TextView)layout.findViewById(R.id.translation_list_item_agecity);
		avatarImageView = (ImageView) layout.findViewById(R.id.translation_list_item_avatar); 
	}
	
	/**
	 * The cast runs outside the try, so the argument must be a TranslationInfo or null, and null
	 * changes nothing. Any later exception, such as a watcher count that is not an integer or a
	 * missing author, keeps the views set so far and shows "-" as the name.
	 */
	public void setDataIntoView(ApiResult dataObject){
		this.translationInfo = (TranslationInfo) dataObject;
		try {
			if (this.translationInfo != null) {
				this.streamNameTextView.setText(this.translationInfo.getName());
				setStreamNameColor();
				String watchers = this.translationInfo.getWatchers();
				this.watchersCountTextView.setText(I18nStringsHelper.getViewers(getContext(), Integer.parseInt(watchers)));
				this.streamDurationTextView.setText(getDurationInMinutes());
				
				// Age 25 with city "Oslo" gives the age text, then ", ", then "Oslo". With only
				// one part present it stands alone, and with neither the line is empty. Age counts
				// only when above zero.
				String result = "";
				if(this.translationInfo.getAuthor().getAge().intValue()>0){
					result += I18nStringsHelper.getAge(getContext(), this.translationInfo.getAuthor().getAge());
				}
				String cityName = "";
				if(this.translationInfo.getAuthor().getCityName() != null && this.translationInfo.getAuthor().getCityName().length()>0){
					cityName = this.translationInfo.getAuthor().getCityName();
				}
				if((result.length()>0) && (cityName.length()>0)){
					result += ", ";
				}
				if(cityName.length()>0){
					result += cityName;
				}
				this.ageCityTextView.setText(result);
				
				String avatarImageUrl = this.translationInfo.getAuthor().getPicture();
				// For URLs containing these hosts, every "https" in the URL becomes "http".
				if(avatarImageUrl.contains("vk.me") || avatarImageUrl.contains("userapi.com") || avatarImageUrl.contains("vkontakte.ru")){
					avatarImageUrl = avatarImageUrl.replace("https", "http");
				}
				// The placeholder is set first so a recycled row does not show the previous avatar
				// while the new one loads.
				avatarImageView.setImageResource(R.drawable.translations_list_item_avatar_placeholder);
				ImageLoader.getInstance().displayImage(avatarImageUrl, avatarImageView);
			}
		} catch (Exception ex) {
			this.streamNameTextView.setText("-");
		}
	}
	
	private void setStreamNameColor(){
		if(this.translationInfo.getAuthor().isMale()){
			this.streamNameTextView.setTextColor(getResources().getColor(R.color.chat_male_color));
		}else{
			this.streamNameTextView.setTextColor(getResources().getColor(R.color.chat_female_color));
		}
	}
	
	/**
	 * An unparsable creation value yields an empty string, which clears the duration instead of
	 * failing the whole row.
	 */
	private String getDurationInMinutes(){
		String translationDuration = "";
		try {
			Long createdTime = Long.parseLong(this.translationInfo.getCreated());
			translationDuration = I18nStringsHelper.getTranslationDuration(getContext(), createdTime);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return translationDuration;
	}
	
	public TranslationInfo getTranslationInfo(){
		return this.translationInfo;
	}

}
