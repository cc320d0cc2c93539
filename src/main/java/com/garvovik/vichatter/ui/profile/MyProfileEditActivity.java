/*
 * Lets the signed-in user edit their own profile (name, gender, birthday, country, city and
 * avatar) and buy account types or credit. Work runs through loaders whose result callbacks this
 * activity implements. The profile result fills the form and starts the country load, and the
 * country result selects the saved country and starts the city load. userProfile, countries and
 * cities are filled by these callbacks in that order and are then read by the spinner listeners,
 * the name lookups and save. Saving runs the profile edit, then uploads a picked avatar file if
 * there is one, then opens ProfileActivity.
 */
package com.garvovik.vichatter.ui.profile;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovik.vichatter.R;
import com.garvovik.vichatter.apifunctions.common.ProfileGetLoader;
import com.garvovik.vichatter.apifunctions.common.UserProfileEditLoader;
import com.garvovik.vichatter.apifunctions.geo.GeoCityLoader;
import com.garvovik.vichatter.apifunctions.geo.GeoCountryLoader;
import com.garvovik.vichatter.apifunctions.profile.uploadavatar.AvatarUploadLoader;
import com.garvovik.vichatter.apifunctions.shop.ShopAccountsLoader;
import com.garvovik.vichatter.apifunctions.shop.ShopBuyAccountLoader;
import com.garvovik.vichatter.base.CometEnabledActivity;
import com.garvovik.vichatter.model.geo.City;
import com.garvovik.vichatter.model.geo.Country;
import com.garvovik.vichatter.model.profile.avatar.AvatarUpload;
import com.garvovik.vichatter.model.shop.accounts.ShopAccounts;
import com.garvovik.vichatter.model.shop.accounts.ShopBuyAccount;
import com.garvovik.vichatter.model.users.UserProfile;
import com.garvovik.vichatter.model.users.UserSession;
import com.garvovik.vichatter.services.billing.VichatterBilling;
import com.garvovik.vichatter.utils.I18nStringsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each implemented listener receives one loader's result. BuyAccountDialog reports the picked
 * account back through onItemClick.
 */
public class MyProfileEditActivity extends CometEnabledActivity implements
        ProfileGetLoader.ProfileGetResultListener,
        UserProfileEditLoader.UserProfileEditResultListener,
        AvatarUploadLoader.AvatarUploadResultListener,
        GeoCountryLoader.GeoCountryListener,
        GeoCityLoader.GeoCityListener,
        ShopAccountsLoader.ShopAccountsResultListener,
        ShopBuyAccountLoader.ShopBuyAccountResultListener,
        BuyAccountDialog.OnBuyAccountItemClickListener {

    /**
     * These request codes tell gallery and camera results apart in onActivityResult. Any other
     * code falls through to the billing helper.
     */
    private static int RESULT_LOAD_IMAGE_FROM_GALLERY = 777;
    private static int RESULT_LOAD_IMAGE_FROM_CAMERA = 780;

    private Spinner maleView;
    private Spinner countryView;
    private Spinner cityView;
    private TextView ageView;
    private EditText nameView;
    private TextView tvAccount;
    private ImageView avatarView;
    private Uri imageUri;

    private UserSession userSession;
    private UserProfile userProfile;
    private AvatarUpload avatarUpload;

    /**
     * Holds the image file to upload after a successful save, or null if no new avatar was picked.
     */
    private String newAvatarPath;
    /**
     * The file created for the camera to write into. It is kept across recreation through
     * onSaveInstanceState.
     */
    private String mCurrentAvatarPath;

    private Button btnSave;
    private Button btnBuyAccount;
    private Button btnBuyCredit;

    /**
     * Copies of the loader results, kept in the order the spinners were built from. Spinner
     * position i is therefore entry i.
     */
    private Country[] countries;
    private City[] cities;
    private byte[] avaBytes;

    private ProfileGetLoader profileGetLoader;
    private GeoCountryLoader geoCountryLoader;
    private GeoCityLoader geoCityLoader;
    private UserProfileEditLoader userProfileEditLoader;
    private AvatarUploadLoader avatarUploadLoader;
    private ShopAccountsLoader shopAccountsLoader;
    private ShopBuyAccountLoader shopBuyAccountLoader;

    private TextView tvNameStatic;
    private TextView tvMaleStatic;
    private TextView tvAgeStatic;
    private TextView tvCountryNameStatic;
    private TextView tvCityNameStatic;
    private TextView tvBalanceStatic;
    private TextView tvAccountStatic;
    private TextView tvBalance;

    private Typeface ROBOTO_REGULAR;

    /**
     * Set only by the date picker callback, and sent with the save so the date fields come with a
     * flag telling whether the user picked them.
     */
    private boolean isBirthdayChanged = false;

    private ShopAccounts shopAccounts;
    private ShopBuyAccount shopBuyAccount;

    private static final String TAG = MyProfileEditActivity.class.getName();

    private VichatterBilling vichatterBilling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_profile_edit);

        // The launching intent must carry a serialized UserSession under "userSession". With no
        // extras, getExtras returns null and this line throws.
        userSession = (UserSession) getIntent().getExtras().getSerializable("userSession");
        // A screen recreated while the camera app was open gets back the camera's file.
        if (savedInstanceState != null) {
            mCurrentAvatarPath = savedInstanceState.getString("mCurrentAvatarPath");
        }

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.title_edit_my_profile));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        /** Initialising all views */
        avatarView = (ImageView)findViewById(R.id.avatar);

        tvNameStatic = (TextView)findViewById(R.id.tvNameStatic);
        tvMaleStatic = (TextView)findViewById(R.id.tvMaleStatic);
        tvAgeStatic = (TextView)findViewById(R.id.tvAgeStatic);
        tvBalance = (TextView)findViewById(R.id.tvBalance);

        tvCountryNameStatic = (TextView)findViewById(R.id.tvCountryNameStatic);
        tvCityNameStatic = (TextView)findViewById(R.id.tvCityNameStatic);
        tvBalanceStatic = (TextView)findViewById(R.id.tvBalanceStatic);
        tvAccountStatic = (TextView)findViewById(R.id.tvAccountStatic);

        nameView = (EditText)findViewById(R.id.name_edit);
        maleView = (Spinner)findViewById(R.id.male_edit);
        countryView = (Spinner)findViewById(R.id.country_edit);
        cityView = (Spinner)findViewById(R.id.city_edit);

        ageView = (TextView)findViewById(R.id.age_view);
        tvAccount = (TextView)findViewById(R.id.tvAccount);

        btnBuyCredit = (Button)findViewById(R.id.btnBuyCredit);
        btnBuyAccount = (Button)findViewById(R.id.btnBuyAccount);
        btnSave = (Button)findViewById(R.id.btnSave);

        /** Initialise billing class*/
        vichatterBilling = new VichatterBilling(this, userSession.getAid());
        // Billing is set up here because onActivityResult and the buy credit button both use it,
        // and onDestroy releases it.
        vichatterBilling.init();

        /** Initialising loaders */
        avatarUploadLoader = new AvatarUploadLoader(this);
        avatarUploadLoader.addDataLoaderListener(this);

        shopAccountsLoader = new ShopAccountsLoader(this);
        shopAccountsLoader.addDataLoaderListener(this);

        shopBuyAccountLoader = new ShopBuyAccountLoader(this);
        shopBuyAccountLoader.addDataLoaderListener(this);

        profileGetLoader = new ProfileGetLoader(this);
        profileGetLoader.addDataLoaderListener(this);
        // Starts the load chain. userProfile stays null until profileGet_onRetriveResult succeeds;
        // the spinner listeners below dereference it, and save and buy account wait for it.
        profileGetLoader.run(userSession.getAid(), userSession.getId());

        geoCountryLoader = new GeoCountryLoader(this);
        geoCountryLoader.addDataLoaderListener(this);
        // The country and city loaders are built with showProgress off, while the other loaders
        // keep their own setting.
        geoCountryLoader.setShowProgress(false);

        geoCityLoader = new GeoCityLoader(this);
        geoCityLoader.addDataLoaderListener(this);
        geoCityLoader.setShowProgress(false);

        userProfileEditLoader = new UserProfileEditLoader(this);
        userProfileEditLoader.addDataLoaderListener(this);


        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAvatar();
            }
        });

        ROBOTO_REGULAR = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");

        /** Static views string init */
        tvNameStatic.setText(getResources().getString(R.string.my_profile_edit_name_static));
        tvMaleStatic.setText(getResources().getString(R.string.my_profile_edit_male_static));
        tvAgeStatic.setText(getResources().getString(R.string.my_profile_edit_age_static));
        tvCountryNameStatic.setText(getResources().getString(R.string.my_profile_edit_country_name_static));
        tvCityNameStatic.setText(getResources().getString(R.string.my_profile_edit_city_name_static));
        tvBalanceStatic.setText(getResources().getString(R.string.my_profile_edit_balance_static));
        tvAccountStatic.setText(getResources().getString(R.string.my_profile_edit_account_static));
        btnBuyCredit.setText(getResources().getString(R.string.my_profile_edit_btn_buy_credit));
        btnBuyAccount.setText(getResources().getString(R.string.my_profile_edit_btn_buy_account));
        btnSave.setText(getResources().getString(R.string.my_profile_edit_account_save));

        /** Setting custom font TypeFace */
        tvMaleStatic.setTypeface(ROBOTO_REGULAR);
        tvNameStatic.setTypeface(ROBOTO_REGULAR);
        tvAgeStatic.setTypeface(ROBOTO_REGULAR);
        ageView.setTypeface(ROBOTO_REGULAR);
        nameView.setTypeface(ROBOTO_REGULAR);
        tvCountryNameStatic.setTypeface(ROBOTO_REGULAR);
        tvCityNameStatic.setTypeface(ROBOTO_REGULAR);
        tvBalanceStatic.setTypeface(ROBOTO_REGULAR);
        tvAccountStatic.setTypeface(ROBOTO_REGULAR);

        /** Setting up gender list into Spinner */
        String [] gender = new String[]{getApplicationContext().getResources().getString(R.string.gender_male),
                getApplicationContext().getResources().getString(R.string.gender_female)};
        // Index 0 is male and index 1 is female. The profile callback selects by this order, and
        // onSaveButtonPressed maps it back to a flag.
        initSpinner(maleView, gender);

        /** Disable city spinner by default */
        cityView.setEnabled(false);

        /** Country selection listener */
        countryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android calls this for user choices and also when the spinner settles on a
                // selection after its adapter is set. Each call stores the name in userProfile and
                // loads cities again, so city loads can start here as well as from
                // geoCountryGet_onRetriveResult.
                String selectedCountry = countryView.getSelectedItem().toString();
                userProfile.setCountryName(selectedCountry);
                cityView.setEnabled(true);
                // If the name is not in countries, the code sent is 0.
                geoCityLoader.run(getCountryCodeByName(selectedCountry), "", false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        /** City selection listener */
        cityView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedCity = cityView.getSelectedItem().toString();
                // Only the name is kept. onSaveButtonPressed turns it back into an id with
                // getCityCodeByName.
                userProfile.setCityName(selectedCity);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /** Buy account button onClickListener */
        btnBuyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account shop once the profile has loaded. BuyAccountDialog then reports
                // the chosen account back through onItemClick.
                if (userProfile != null) {
                    shopAccountsLoader.run(userSession.getAid(), userProfile.getId());
                }
            }
        });
    }

    @Override
    public void profileGet_onRetriveResult(int result, UserProfile user) {
        // A non-zero result is an error code shown as a localized toast. userProfile stays null,
        // so save and buy account do nothing.
        if (result != 0) {
            Toast.makeText(this, I18nStringsHelper.getErrorString(this,result), Toast.LENGTH_SHORT).show();
        }
        else {

            userProfile = user;

            if(userProfile.getMale()) {
                nameView.setTextColor(getResources().getColor(R.color.chat_male_color));
            }
            else {
                nameView.setTextColor(getResources().getColor(R.color.chat_female_color));
            }
            nameView.setText(userProfile.getName());
            maleView.setSelection(userProfile.getMale() ? 0 : 1);
            // A null age shows a fixed placeholder text. Otherwise the number is followed by a
            // unit suffix.
            ageView.setText((userProfile.getAge() == null ? "неизвестно" : userProfile.getAge() + " лет"));

            /** Setting users balance points (gold) */
            tvBalance.setText(userProfile.getGold().toString());

            /** Save birthday into variables */
            if(userProfile.getBirthday() != null && userProfile.getBirthday().length != 0) {
                myYear = userProfile.getBirthday()[2];
                myMonth = userProfile.getBirthday()[1];
                myDay = userProfile.getBirthday()[0];
            }

            /** Setting users account type */
            switch(userProfile.getAccount().getId()) {
                case 0:
                    tvAccount.setText(getResources().getString(R.string.account_type_core));
                    break;
                case 1:
                    tvAccount.setText(getResources().getString(R.string.account_type_admin));
                    break;
                case 2:
                    tvAccount.setText(getResources().getString(R.string.account_type_vip));
                    break;
                case 3:
                    tvAccount.setText(getResources().getString(R.string.account_type_elite));
                    break;
                case 4:
                    tvAccount.setText(getResources().getString(R.string.account_type_moderator));
                    break;
            }

            String urlBigPictureString = user.getPictureBig();

            // For picture URLs whose text contains any of these three host fragments, every
            // "https" substring is replaced with "http" before the image is loaded.
            if (urlBigPictureString.contains("vk.me") || urlBigPictureString.contains("userapi.com") || urlBigPictureString.contains("vkontakte.ru")) {
                urlBigPictureString = urlBigPictureString.replace("https", "http");
            }

            ImageLoader.getInstance().displayImage(urlBigPictureString, avatarView);
            // The country load starts only here, after userProfile is set, because its callback
            // reads userProfile.getCountryName().
            geoCountryLoader.run("", false);
        }
    }

    @Override
    public void geoCountryGet_onRetriveResult(int result, Country[] countries) {
        if (result != 0) {
            Toast.makeText(this, I18nStringsHelper.getErrorString(this,result), Toast.LENGTH_SHORT).show();
        } else {
            // The loader's array is copied into a new field array of the same length, so the
            // lookups below search this copy.
            this.countries = new Country[countries.length];
            System.arraycopy(countries, 0, this.countries, 0, countries.length);
            initSpinner(countryView, getNames(countries));
            // Selects the profile's saved country, or the first entry when that name is absent
            // (see getPositionCountryInSpinner).
            countryView.setSelection(getPositionCountryInSpinner(userProfile.getCountryName()));
            cityView.setEnabled(true);
            // Fetches the cities of the saved country. The city callback then selects the saved
            // city from this list.
            geoCityLoader.run(getCountryCodeByName(userProfile.getCountryName()), "", false);
        }
    }

    @Override
    public void geoCityGet_onRetriveResult(int result, City[] cities) {
        if (result != 0) {
            Toast.makeText(this, I18nStringsHelper.getErrorString(this,result), Toast.LENGTH_SHORT).show();
        } else {
            this.cities = new City[cities.length];
            System.arraycopy(cities, 0, this.cities, 0, cities.length);
            initSpinner(cityView, getNames(cities));
            // Selects the profile's city, or position 0 if the name is not in the list.
            cityView.setSelection(getPositionCityInSpinner(userProfile.getCityName()));
        }
    }

    /**
     * Builds a plain text adapter from each entity's toString, keeping the array order so
     * positions match the source array. An empty array gives an empty spinner.
     */
    private void initSpinner(Spinner spinner, Object[] entities) {
        String [] entityTitle = new String[entities.length];
        for (int i = 0; i < entities.length; i++) {
            entityTitle[i] = entities[i].toString();
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, entityTitle);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    /**
     * Linear search that returns the id of the first country whose name matches exactly, or 0L if
     * none does. countries must already be loaded. For example, with names ["A","B"] and ids
     * [10,20], "B" gives 20 and "C" gives 0.
     */
    private Long getCountryCodeByName(String countryName) {
        Long countryId = 0L;
        for(Country c : countries) {
            if(c.getName().equals(countryName)){
                countryId = c.getId();
                break;
            }
        }
        return countryId;
    }

    /**
     * Same search over cities. cities must already be loaded, which onSaveButtonPressed checks
     * before calling this.
     */
    private Long getCityCodeByName(String cityName) {
        Long cityId = 0L;
        for(City c : cities) {
            if(c.getName().equals(cityName)){
                cityId = c.getId();
                break;
            }
        }
        return cityId;
    }

    /**
     * Collects the names in array order. toArray yields Object[], whose elements are Strings, and
     * initSpinner accepts that.
     */
    private Object[]  getNames(Country[] countries) {
        List<String> names = new ArrayList<String>();
        for (Country c : countries)
            names.add(c.getName());
        return names.toArray();
    }

    /**
     * City counterpart of getNames(Country[]), with the same order guarantee.
     */
    private Object[] getNames(City[] cities) {
        List<String> names = new ArrayList<String>();
        for (City c : cities)
            names.add(c.getName());
        return names.toArray();
    }

    /**
     * Returns the index of the first exact name match, or 0 when nothing matches. With names
     * ["A","B","C"], "C" gives 2 and "D" gives 0, so the spinner falls back to its first entry.
     */
    private int getPositionCountryInSpinner(String countryName) {
        int position = 0;
        for(int i = 0; i < countries.length; i++) {
            if(countries[i].getName().equals(countryName)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Same search over cities, with the same fallback to 0.
     */
    private int getPositionCityInSpinner(String cityName) {
        int position = 0;
        for(int i = 0; i < cities.length; i++) {
            if(cities[i].getName().equals(cityName)) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;
        switch (item.getItemId()) {
            // The action bar's up arrow finishes this screen. Every other item is handled by the
            // superclass.
            case android.R.id.home:
                finish();
                isConsumed = true;
                break;
            default:
                isConsumed =  super.onOptionsItemSelected(item);
                break;
        }
        return isConsumed;
    }

    /**
     * Spinner position 1 (female) is sent as 0, and any other position as 1. Country and city are
     * sent as ids resolved from the names stored in userProfile by the spinner listeners. The ids
     * are narrowed from Long to int. Until the profile and the city list have loaded, the tap is
     * ignored.
     */
    public void onSaveButtonPressed(View v) {
        if (userProfile == null || cities == null) {
            return;
        }
        // The birthday goes as day, month and year. These come from the profile load, the date
        // picker or the field defaults, together with isBirthdayChanged.
        userProfileEditLoader.run(
                userSession.getAid(),
                userProfile.getId().intValue(),
                getCountryCodeByName(userProfile.getCountryName()).intValue(),
                getCityCodeByName(userProfile.getCityName()).intValue(),
                maleView.getSelectedItemPosition() == 1 ? 0 : 1,
                nameView.getText().toString(),
                myDay,
                myMonth,
                myYear,
                isBirthdayChanged
        );
    }

    @Override
    public void userProfileEdit_onRetriveResult(int result) {
        // On failure the user stays on this screen and no avatar upload is started.
        if (result != 0) {
            Toast.makeText(this, I18nStringsHelper.getErrorString(this,result), Toast.LENGTH_SHORT).show();
        } else {
            // The avatar upload is chained after a successful profile edit, so a picked image is
            // sent only once the other fields are accepted.
            if(newAvatarPath != null){
                avatarUploadLoader.run(userSession.getAid(), newAvatarPath);
            }else{
                backToProfileActivityAfterSave();
            }
        }
    }

    @Override
    public void avatarUpload_onRetriveResult(int result, AvatarUpload avatarUpload) {
        // On an upload failure the profile fields are already saved, but the screen does not move
        // on.
        if (result != 0) {
            Toast.makeText(this, I18nStringsHelper.getErrorString(this,result), Toast.LENGTH_SHORT).show();
        } else {
            backToProfileActivityAfterSave();
        }
    }

    /**
     * Opens ProfileActivity for the session's own id and passes the session along. This activity
     * is not finished here.
     */
    private void backToProfileActivityAfterSave(){
        Toast.makeText(this, getResources().getString(R.string.action_profile_saved), Toast.LENGTH_SHORT).show();
        Intent backToUserProfileIntent = new Intent(this, ProfileActivity.class);
        backToUserProfileIntent.putExtra("profile_id", userSession.getId());
        backToUserProfileIntent.putExtra("userSession", userSession);
        startActivity(backToUserProfileIntent);
    }

    /**
     * showDialog asks onCreateDialog for DIALOG_DATE. Android builds a managed dialog once per id
     * and reuses it later, so its starting date comes from the fields at first creation.
     */
    public void onEditAgePressed(View v) {
        showDialog(DIALOG_DATE);
    }

    /**
     * Dialog id used by onEditAgePressed and onCreateDialog. The three date fields hold these
     * defaults until a loaded birthday or a date pick replaces them.
     */
    int DIALOG_DATE = 1;
    int myYear = 1992;
    int myMonth = 2;
    int myDay = 3;

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_DATE) {
            // DatePickerDialog reads the month argument as zero-based.
            return new DatePickerDialog(this, myCallBack, myYear, myMonth, myDay);
        }
        return super.onCreateDialog(id);
    }

    /**
     * Stores the picked date in the fields that save sends, and shows it as day/month/year with a
     * one-based month. For example, 5 March 1990 arrives as (1990, 2, 5) and shows "5/3/1990".
     */
    DatePickerDialog.OnDateSetListener myCallBack = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myYear = year;
            myMonth = monthOfYear;
            myDay = dayOfMonth;
            // monthOfYear is zero-based
            ageView.setText(myDay + "/" + (myMonth + 1) + "/" + myYear);
            // Set only here. Once the user picks a date, the flag stays true for this screen.
            isBirthdayChanged = true;
        }
    };

    /**
     * Shows a two-row chooser. Position 0 is the camera and position 1 is the gallery, matching
     * the order of the label and icon arrays.
     */
    private void changeAvatar(){

        ListView dialogView = new ListView(this);
        SourceOfNewPhotoListViewAdapter sourceOfNewPhotoListViewAdapter =
                new SourceOfNewPhotoListViewAdapter(this,
                        new String[]{getResources().getString(R.string.source_of_new_photo_camera),
                                getResources().getString(R.string.source_of_new_photo_gallery)},
                        new Drawable[]{getResources().getDrawable(R.drawable.ic_camera),
                                getResources().getDrawable(R.drawable.ic_album)}
                );

        dialogView.setAdapter(sourceOfNewPhotoListViewAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // The dialog is dismissed before either source starts, so it does not remain behind the
        // camera or gallery screen.
        dialogView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                if(position == 0){
                    getNewAvatarFromCamera();
                }
                if(position == 1){
                    getNewAvatarFromGallery();
                }
            }
        });
    }

    private void getNewAvatarFromCamera() {


        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app able to take pictures, the tap does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                // createImageFile also records the file's path in mCurrentAvatarPath, which the
                // camera result later uses.
                photoFile = createImageFile();
            } catch (IOException ex) {
                Toast.makeText(this, getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
            }

            // If the file could not be created, the camera is not started.
            if (photoFile != null) {

                // EXTRA_OUTPUT makes the camera write the full image to this file. For that reason
                // the camera branch of onActivityResult does not read the result intent's data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, RESULT_LOAD_IMAGE_FROM_CAMERA);
            }
        }
    }

    private File createImageFile() throws IOException {
        // The name is "JPEG_" plus a timestamp plus "_". createTempFile adds a unique part and the
        // ".jpg" suffix in the public Pictures directory, so repeated shots do not collide.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );

        // The path is recorded before the camera starts, because the camera result brings no path
        // back.
        mCurrentAvatarPath = image.getAbsolutePath();
        return image;
    }

    private void getNewAvatarFromGallery(){
        // Picks an item from the external images collection. The result arrives under
        // RESULT_LOAD_IMAGE_FROM_GALLERY.
        Intent i = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE_FROM_GALLERY);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path in case this activity is destroyed and recreated while the
        // camera app is in front. onCreate restores it.
        outState.putString("mCurrentAvatarPath", mCurrentAvatarPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the gallery, the picked content URI is resolved through its DATA column to a file
        // path, because the upload takes a path.
        if (requestCode == RESULT_LOAD_IMAGE_FROM_GALLERY && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            imageUri = selectedImage;
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            Bitmap pictureUnCroppedBitMap = BitmapFactory.decodeFile(picturePath);
            // An item with no readable file of its own (a null DATA path, e.g. a cloud one) is not
            // taken, since the upload needs the file.
            if (pictureUnCroppedBitMap == null) {
                Toast.makeText(this, getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
                return;
            }
            // The preview is stretched to 200x200 without filtering. Width and height are both 200
            // after this, so the createBitmap below covers the whole scaled image.
            pictureUnCroppedBitMap = Bitmap.createScaledBitmap(pictureUnCroppedBitMap, 200,200,false);
            int pictureUnCroppedWidth = pictureUnCroppedBitMap.getWidth();
            int pictureUnCroppedHeight = pictureUnCroppedBitMap.getWidth();
            Bitmap pictureCroppedBitMap = Bitmap.createBitmap(pictureUnCroppedBitMap, 0,0, pictureUnCroppedWidth,pictureUnCroppedHeight);
            avatarView.setImageBitmap(pictureCroppedBitMap);
            // The original file path is stored for upload, not the 200x200 preview.
            newAvatarPath = picturePath;

        }else if(requestCode == RESULT_LOAD_IMAGE_FROM_CAMERA && resultCode == RESULT_OK){
            // A camera result only stores the file path. avatarView is not updated for it.
            newAvatarPath = mCurrentAvatarPath;

        }else if (vichatterBilling.getmHelper().handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void shopAccounts_onRetriveResult(int result, ShopAccounts shopAccounts) {
        if (result != 0) {
            Toast.makeText(this, I18nStringsHelper.getErrorString(this,result), Toast.LENGTH_SHORT).show();
        } else {
            this.shopAccounts = shopAccounts;
            BuyAccountDialog buyAccountDialog = new BuyAccountDialog(this, this, shopAccounts.getResult());
            buyAccountDialog.init();
            AlertDialog dialog = buyAccountDialog.create();
            dialog.show();
        }
    }

    @Override
    public void shopBuyAccount_onRetriveResult(int result, ShopBuyAccount shopBuyAccount) {
        if (result != 0) {
            Toast.makeText(this, I18nStringsHelper.getErrorString(this,result), Toast.LENGTH_SHORT).show();
        } else {
            this.shopBuyAccount = shopBuyAccount;
            // The success toast puts the bought account's day count between two localized text
            // parts.
            Toast.makeText(this,   getResources().getString(R.string.buy_account_part_1) + shopBuyAccount.getAccount().getDays() + getResources().getString(R.string.buy_account_part_2), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(Integer accountId) {
        // Reached only through the dialog that the buy account button opens, which runs only once
        // userProfile is set.
        shopBuyAccountLoader.run(userSession.getAid(), accountId, userProfile.getId());
    }

    /** Billing button onClickListener */
    public void onBuyCreditClickListener(View v) {
        // Refreshes billing before each credit purchase and then starts the purchase flow from
        // this activity.
        vichatterBilling.refresh();
        vichatterBilling.buyCredit(this);
    }

    /** Destroy VichatterBilling object while destroy activity */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases billing after the superclass teardown. It is paired with the init call in
        // onCreate.
        vichatterBilling.destroy();
    }
}
