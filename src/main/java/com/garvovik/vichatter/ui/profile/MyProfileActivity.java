/*
 * Shows the signed-in user's own profile and connects it to Google Play in-app billing for credit
 * packs. On creation it starts the billing helper asynchronously, which then queries the five
 * credit products and consumes the first one still owned. Meanwhile a loader fetches the profile
 * and fills the views through userLoginGet_onRetriveResult. A finished purchase is reported to the
 * server through PaymentsCheckout and then consumed so it can be bought again. The menu leads to
 * the edit, logout and translation screens, and returning from editing reloads the profile. Every
 * billing callback first checks that mHelper is non-null, because onDestroy disposes of it and
 * clears it.
 */
package com.garvovik.vichatter.ui.profile;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovik.vichatter.MyTranslationActivity;
import com.garvovik.vichatter.R;
import com.garvovik.vichatter.VichatterApplicationContext;
import com.garvovik.vichatter.apifunctions.common.UserLoginGetLoader;
import com.garvovik.vichatter.apifunctions.login.UserLogoutLoader;
import com.garvovik.vichatter.apifunctions.payments.PaymentsCheckout;
import com.garvovik.vichatter.base.CometEnabledActivity;
import com.garvovik.vichatter.model.users.UserProfile;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.utils.I18nStringsHelper;
import com.garvovik.vichatter.utils.billing.IabHelper;
import com.garvovik.vichatter.utils.billing.IabResult;
import com.garvovik.vichatter.utils.billing.Inventory;
import com.garvovik.vichatter.utils.billing.Purchase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyProfileActivity extends CometEnabledActivity implements UserLoginGetLoader.UserLoginGetResultListener,
		PaymentsCheckout.PaymentsCheckoutResultListener {
	static final String TAG = "InAppPurchaseVichatter";

	/**
	 * Request code for the edit screen; onActivityResult matches it to show the returned avatar
	 * and reload the profile.
	 */
	public static final int REQUEST_CODE_EDIT_PROFILE = 333;

	private UserSession userSession;
	private UserProfile userProfile;
	private Menu menu;

	private TextView name;
	private TextView male;
	private TextView age;
	private TextView cityCountry;
	private TextView level;
	private TextView bonus;
	private ImageView avatar;
	/**
	 * Bitmap returned by the edit screen; once it is set, profile reloads no longer replace the
	 * avatar with the downloaded image.
	 */
	private Bitmap newAvatar;

	private UserLoginGetLoader profileGetLoader;
	private PaymentsCheckout paymentsCheckout;

	private final String CREDITS_100 = "100_credits"; // Это один из продуктов
														// созданных в Google
														// Play
	private final String CREDITS_250 = "250_credits";
	private final String CREDITS_500 = "500_credits";
	private final String CREDITS_1000 = "1000_credits";
	private final String CREDITS_5000 = "5000_credits";
	/**
	 * Product id chosen by the last button pressed in the purchase dialog; it is empty until a
	 * button is pressed.
	 */
	private String currentPurchase = "";

	/**
	 * Billing helper; it is null before onCreate and after onDestroy, and every asynchronous
	 * listener checks for that before using it.
	 */
	IabHelper mHelper;

	private final int RC_REQUEST = 10001; // Произвольное число(для идентификации запроса при
							// обработке перехода между Activity).

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);


		/**
		 * base64EncodedPublicKey is the application's public key from the
		 * Google Play developer console, used by the helper to verify
		 * purchase signatures.
		 */
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(getApplicationContext(), base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		// Setup completes later through a callback, so the inventory query is chained inside it
		// and is made only once setup reports success.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				List<String> additionalSkuList = new ArrayList<String>();
				additionalSkuList.add(CREDITS_100);
				additionalSkuList.add(CREDITS_250);
				additionalSkuList.add(CREDITS_500);
				additionalSkuList.add(CREDITS_1000);
				additionalSkuList.add(CREDITS_5000);
				// Passing true also asks for product details for the five listed ids; the result
				// arrives in mGotInventoryListener.
				mHelper.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);

			}
		});

		// The starting intent must carry a serializable userSession in its extras; getExtras
		// returns null when there are none, and this line would then throw.
		userSession = (UserSession) getIntent().getExtras().getSerializable("userSession");

		name = (TextView) findViewById(R.id.name);
		male = (TextView) findViewById(R.id.male);
		age = (TextView) findViewById(R.id.age);
		cityCountry = (TextView) findViewById(R.id.cityCountry);
		level = (TextView) findViewById(R.id.level);
		bonus = (TextView) findViewById(R.id.bonus);
		// The gold balance and its label are switched to visible before the profile has loaded.
		bonus.setVisibility(View.VISIBLE);
		TextView bonusLabel = (TextView) findViewById(R.id.bonusLabel);
		bonusLabel.setVisibility(View.VISIBLE);

		avatar = (ImageView) findViewById(R.id.avatar);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(getString(R.string.title_my_profile));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		profileGetLoader = new UserLoginGetLoader(this);
		profileGetLoader.addDataLoaderListener(this);
		// The result of this load comes back to this activity through
		// userLoginGet_onRetriveResult.
		profileGetLoader.run(userSession);

		// In this class the checkout loader is run only from mPurchaseFinishedListener, and its
		// outcome arrives in paymentsCheckout_onRetriveResult.
		paymentsCheckout = new PaymentsCheckout(this);
		paymentsCheckout.addDataLoaderListener(this);
	}

	/**
	 * A non-zero errorCode shows the translated error and leaves the views and the stored profile
	 * unchanged. Zero fills the views, colours the name by gender and publishes the profile to the
	 * application context.
	 */
	@Override
	public void userLoginGet_onRetriveResult(int errorCode, UserProfile userProfile) {

		if (errorCode != 0) {
			Toast.makeText(this, I18nStringsHelper.getErrorString(this, errorCode), Toast.LENGTH_SHORT).show();
		} else {
			VichatterApplicationContext context = (VichatterApplicationContext) getApplicationContext();

			this.userProfile = userProfile;
			if (userProfile.getMale()) {
				name.setTextColor(getResources().getColor(R.color.chat_male_color));
			} else {
				name.setTextColor(getResources().getColor(R.color.chat_female_color));
			}
			name.setText(userProfile.getName());
			male.setText(I18nStringsHelper.getGender(context, userProfile.getMale()));
			age.setText(I18nStringsHelper.getAge(context, userProfile.getAge()));
			cityCountry.setText(userProfile.getCityName() + ", " + userProfile.getCountryName());
			level.setText(userProfile.getLevel());
			// Concatenating with an empty string turns the gold value into text for setText.
			bonus.setText(userProfile.getGold() + "");

			String url = userProfile.getPictureBig();
			// For avatar URLs from these hosts, every occurrence of https in the string is
			// replaced with http, not only the scheme.
			if (url.contains("vk.me") || url.contains("userapi.com") || url.contains("vkontakte.ru")) {
				url = url.replace("https", "http");
			}
			// A bitmap returned by the edit screen takes priority; the URL image is loaded only
			// when there is none.
			if (newAvatar == null) {
				ImageLoader.getInstance().displayImage(url, avatar);
			}

			// update common context
			context.setUserProfile(userProfile);

		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.my_profile_menu, menu);
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		Intent newIntent;

		switch (menuItem.getItemId()) {
		// Up navigation hands the last loaded profile back to the caller with result code 334;
		// userProfile is still null if no load has succeeded.
		case android.R.id.home:
			Intent intentReturn = new Intent();
			intentReturn.putExtra("userProfile", userProfile);
			setResult(334, intentReturn);
			finish();
			break;
		case R.id.my_profile_edite:
			newIntent = new Intent(this, MyProfileEditActivity.class);
			newIntent.putExtra("userSession", userSession);
			startActivityForResult(newIntent, REQUEST_CODE_EDIT_PROFILE);
			break;
		case R.id.my_profile_exite:
			UserLogoutLoader logoutLoader = new UserLogoutLoader(this);
			logoutLoader.addDataLoaderListener(this);
			// Logout uses the aid stored in the ViChatter preferences, which is null if it was
			// never saved; the progress dialog starts before the request is sent.
			SharedPreferences preferences = getApplicationContext().getSharedPreferences("ViChatter", MODE_PRIVATE);
			String aid = preferences.getString("aid", null);
			progressDialogStart();
			logoutLoader.run(aid);
			break;
		// Both menu ids open the same screen. Request code 365 has no branch in onActivityResult,
		// so its result goes only to the billing helper and then the superclass.
		case R.id.my_profile_create_translation_overflow:
		case R.id.my_profile_create_translation:
			newIntent = new Intent(this, MyTranslationActivity.class);
			newIntent.putExtra("userSession", userSession);
			startActivityForResult(newIntent, 365);
			break;
		default:
			return super.onOptionsItemSelected(menuItem);
		}

		return true;
	}

	// Обработчик получения информации о товарах (и покупках)
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs once after setup. It checks disposal and failure first, then looks for leftover
		// owned credit purchases.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			// Потребляем первый найденный купленный продукт
			if (inventory.getPurchase(CREDITS_100) != null) {
				// Only one owned product is consumed per query, checked from the smallest pack to
				// the largest; any others stay owned until a later query.
				mHelper.consumeAsync(inventory.getPurchase(CREDITS_100), mConsumeFinishedListener);
			} else if (inventory.getPurchase(CREDITS_250) != null) {
				mHelper.consumeAsync(inventory.getPurchase(CREDITS_250), mConsumeFinishedListener);
			} else if (inventory.getPurchase(CREDITS_500) != null) {
				mHelper.consumeAsync(inventory.getPurchase(CREDITS_500), mConsumeFinishedListener);
			} else if (inventory.getPurchase(CREDITS_1000) != null) {
				mHelper.consumeAsync(inventory.getPurchase(CREDITS_1000), mConsumeFinishedListener);
			} else if (inventory.getPurchase(CREDITS_5000) != null) {
				mHelper.consumeAsync(inventory.getPurchase(CREDITS_5000), mConsumeFinishedListener);
			}
		}
	};

	// Обработчик покупки
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Runs after the purchase screen returns through onActivityResult and
		// handleActivityResult. It rejects failures, then reports the purchase to the server and
		// consumes it.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Purchase time and state are converted with String.valueOf because the checkout call
			// takes every field as a string.
			paymentsCheckout.run(userSession.getAid(), purchase.getOrderId(), purchase.getPackageName(),
					purchase.getSku(), String.valueOf(purchase.getPurchaseTime()),
					String.valueOf(purchase.getPurchaseState()), purchase.getToken());

			// Consumption is requested only for the five known credit ids; a purchase with any
			// other id stays owned.
			if (purchase.getSku().equals(CREDITS_100)) {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}

			if (purchase.getSku().equals(CREDITS_250)) {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}

			if (purchase.getSku().equals(CREDITS_500)) {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}

			if (purchase.getSku().equals(CREDITS_1000)) {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}

			if (purchase.getSku().equals(CREDITS_5000)) {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};

	// Called when consumption of a purchase is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Called after consumption from either the inventory path or the purchase path. It only
		// logs the outcome and changes no balance or view.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");

			} else {
				complain("Error while consuming: " + result);
			}

			Log.d(TAG, "End consumption flow.");
		}
	};

	/**
	 * Отображаем диалоговое окно для покупки; нажатие на кнопку в данном
	 * окне запоминает выбранный продукт и закрывает окно.
	 */
	private Dialog showPurchaseDialog() {
		// The dialog is already visible when it is returned. Each button only records its product
		// id and closes the dialog.
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.purchase_dialog);
		dialog.setTitle("Пополнить баланс...");

		// Each button id must exist in the purchase_dialog layout; otherwise findViewById returns
		// null and addPurchaseButton throws when it sets the listener.
		addPurchaseButton(CREDITS_100, R.id.buy_credits_100, dialog);
		addPurchaseButton(CREDITS_250, R.id.buy_credits_250, dialog);
		addPurchaseButton(CREDITS_500, R.id.buy_credits_500, dialog);
		addPurchaseButton(CREDITS_1000, R.id.buy_credits_1000, dialog);
		addPurchaseButton(CREDITS_5000, R.id.buy_credits_5000, dialog);

		dialog.show();
		return dialog;
	}

	/**
	 * The sku and dialog are final so the click listener can capture them; each press overwrites
	 * currentPurchase, so the last press wins.
	 */
	private void addPurchaseButton(final String sku, int buttonResourceId, final Dialog dialog) {
		Button button = (Button) dialog.findViewById(buttonResourceId);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View view) {
				currentPurchase = sku;
				dialog.dismiss();
			}
		};
		button.setOnClickListener(listener);
	}

	/**
	 * Обрабатывает результат редактирования профиля и передает результат
	 * покупки в IabHelper.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with no data intent return here, before both the edit branch and the billing
		// helper.
		if (data == null)	return;
		if (requestCode == REQUEST_CODE_EDIT_PROFILE) {
			// update user session
			if (data != null) {
				// The returned bitmap is shown at once, and newAvatar then stops the following
				// reload from replacing it with the URL image.
				newAvatar = data.getParcelableExtra("avatar");
				avatar.setImageBitmap(newAvatar);
			}
			profileGetLoader.run(userSession);			
		}

		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// After onDestroy the helper is gone, so results stop here.
		if (mHelper == null)
			return;

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	public void onDestroy() {
		// Disposing of the helper and setting it to null makes any billing callback still pending
		// return at its null check.
		super.onDestroy();
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		// TODO: verify the developer payload; every purchase is currently accepted.

		return true;
	}

	/**
	 * Billing failures are only logged under TAG and never shown to the user.
	 */
	void complain(String message) {
		Log.e(TAG, "**** Trivial Error: " + message);
	}

	/**
	 * Zero means the server accepted the purchase report and shows a success toast; any other code
	 * shows its translated error.
	 */
	@Override
	public void paymentsCheckout_onRetriveResult(int errorCode) {
		if (errorCode != 0) {
			Toast.makeText(this, I18nStringsHelper.getErrorString(this, errorCode), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "Покупка совершена успешно", Toast.LENGTH_SHORT).show();
		}
		
	}
}
