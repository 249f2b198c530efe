/*
 * Lets the user edit their profile: form fields are filled from api.userDetail, and the country,
 * state and language spinners are filled from JSON lists cached in prefs or fetched by Task(1).
 * Save sends the changed fields, plus any picked image, as JSON through Task(2). Choosing a
 * country refilters the state spinner, and the state listener turns a real user pick into stateId,
 * which update reads. A gallery pick, made after the storage permission is granted, is previewed
 * with its EXIF orientation applied and is base64-encoded in Task(2). update must build updateJson
 * before Task(2) starts, since the task only adds the image and sends it.
 */
package com.zenvarel;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zenvarel.net.Api;
import com.zenvarel.net.pojo.ListResponse;
import com.zenvarel.user.Country;
import com.zenvarel.user.Language;
import com.zenvarel.user.State;
import com.zenvarel.utils.AppFileUtils;
import com.zenvarel.utils.RuntimePermission;
import com.zenvarel.utils.ValidationUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registered as the click listener of the save button, the change-password button and the camera
 * icon; onClick tells them apart by view id.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    Button btnChangePass, btnSaveChanged;
    private EditText etYourName, etAddress, etCity, etZip, etMobile, etAddress2,
            etWebsite, etPhone, etFax;
    TextInputLayout addressinput;
    private Api api;
    /**
     * Null until loaded from prefs by bindApiData or fetched by Task(1). bindApiData puts a
     * placeholder at index 0 of countries and states, so spinner positions index these lists
     * directly.
     */
    private ArrayList<Country> countries;
    private ArrayList<State> states;
    private ArrayList<Language> languages;
    private Spinner spCountry, spState, spLang;
    /**
     * States of the selected country. After the country listener runs, this list backs spState, so
     * the state listener reads stateId from it by position.
     */
    private ArrayList<State> tempStates;
    private ImageView ivProfile, ivCamera;
    /**
     * Picked image set by setImage; when non-null, Task(2) reads it and encodes it as the image
     * field.
     */
    private File file;
    /**
     * Built in update on the UI thread, then read and extended with the image by Task(2) on a
     * background thread; a new object is made on each save.
     */
    private JSONObject updateJson;
    ArrayAdapter<Country> countryAdapter;
    ArrayAdapter<State> stateAdapter;
    ArrayAdapter<Language> langAdapter;
    /**
     * Request code for the gallery picker. onActivityResult also handles 1002, the password change.
     */
    int ACTION_REQUEST_GALLERY = 102;
    String addressval = "";
    /**
     * True only when update read a language code from spLang; together with lang it decides
     * whether a successful save switches the app language.
     */
    boolean isLanguage = false;
    String lang = null;
    /**
     * Set to false whenever the country listener installs a new state adapter, and set to true by
     * the state listener on the next callback.
     */
    private boolean isStateSelected = false;
    /**
     * Zero until the user really picks a state; update sends state_id only when this is above
     * zero.
     */
    private int stateId;
    /**
     * Holds the listener passed to ask, so onRequestPermissionsResult must forward to this same
     * instance.
     */
    RuntimePermission runtimePermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        api = new Api(this);
        // Runs before bindUserData, bindApiData and the spinner callbacks, all of which read
        // api.userDetail.
        api.getUserDetailsLocal();
        runtimePermission = new RuntimePermission();
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        TextView title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        // If the string resource lookup throws, the literal English title is used instead.
        try {
            title.setText(getString(R.string.edit_profile));
        } catch (Exception e) {
            title.setText("Edit Profile");
        }

        btnChangePass = (Button) findViewById(R.id.btnChangePass);
        btnSaveChanged = (Button) findViewById(R.id.btnSaveChanged);
        etYourName = (EditText) findViewById(R.id.etYourName);
        etAddress = (EditText) findViewById(R.id.etAddress);
        etAddress2 = (EditText) findViewById(R.id.etAddress2);
        etCity = (EditText) findViewById(R.id.etCity);
        etZip = (EditText) findViewById(R.id.etZip);
        etWebsite = (EditText) findViewById(R.id.etWebSite);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etFax = (EditText) findViewById(R.id.etFax);
        etMobile = (EditText) findViewById(R.id.etMobile);
        addressinput = (TextInputLayout) findViewById(R.id.addressinput);
        spState = (Spinner) findViewById(R.id.spState);
        spCountry = (Spinner) findViewById(R.id.spCountry);
        spLang = (Spinner) findViewById(R.id.spLang);
        btnChangePass.setOnClickListener(this);
        ivCamera = (ImageView) findViewById(R.id.ivCamera);
        ivCamera.setOnClickListener(this);
        ivProfile = (ImageView) findViewById(R.id.ivProfile);

        // Created before the listeners so the country callback always has a list to clear.
        tempStates = new ArrayList<State>();

        // Called before any listener is attached; it fills only the text fields and the image.
        bindUserData();
        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from countries itself, so position indexes the list;
                // position 0 is the placeholder added by bindApiData.
                int id_country = countries.get(position).id;

                // Keep only the states that belong to the selected country
                tempStates.clear();
                // For example, with country id 5 selected, only states whose country is 5 are
                // kept, in their original order.
                for (int i = 0; i < states.size(); i++) {
                    if (id_country == states.get(i).country) {
                        tempStates.add(states.get(i));
                    }
                }

                // Arms the skip in the state listener, so the preselection below does not
                // overwrite stateId.
                isStateSelected = false;
                stateAdapter = new ArrayAdapter<State>(EditProfileActivity.this, android
                        .R.layout.simple_spinner_item,
                        tempStates);
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spState.setAdapter(stateAdapter);

                // Preselects the user's saved state within the filtered list; ids are compared as
                // strings, and index 0 is used when there is no saved state or it is not in this
                // country.
                if (api.userDetail != null) {
                    int index = 0;
                    if (api.userDetail.state_id != null) {
                        for (int i = 0; i < tempStates.size(); i++) {
                            if (("" + api.userDetail.state_id.id).equalsIgnoreCase
                                    ("" + tempStates.get(i).id)) {
                                index = i;
                                break;
                            }
                        }
                    }
                    spState.setSelection(index);

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback comes from setting the adapter, not from the user
                if (!isStateSelected) {
                    isStateSelected = true;
                } else {
                    // Reading by position from tempStates works because tempStates is the data the
                    // country listener gave this spinner.
                    stateId = 0;
                    int stateIndex = spState.getSelectedItemPosition();
                    stateId = tempStates.get(stateIndex).id;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Called after both listeners are attached, so the selections it sets reach them.
        bindApiData();
        // After bindApiData, so a fetch never replaces the lists the spinners were built from.
        // Task(1) requests only the lists that are still null (not cached in prefs).
        if (api.checkInternet()) {
            // Offline, no fetch is made and any spinner whose list is not in prefs gets no
            // adapter.
            if (states == null || countries == null || languages == null) {
                new Task(1).execute();
            }
        }
        btnSaveChanged.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies api.userDetail into the form. A field is set only when its value's string form is not
     * "null", so a null value, which "" + null turns into "null", leaves the field empty. The
     * whole body is in one try, so an exception, for example when api.userDetail is null, silently
     * skips every later step.
     */
    public void bindUserData() {
        try {
            if (!"null".equalsIgnoreCase("" + api.userDetail.name)) {
                etYourName.setText("" + api.userDetail.name);
            }
            // The address box shows street, but only when address is non-empty and street is
            // non-null; backslashes are removed, so 12 O\'Neil St becomes 12 O'Neil St.
            if (api.userDetail.address != null && !api.userDetail.address.equals("") && api.userDetail.street != null) {
                String data = api.userDetail.street.replace("\\", "");
                etAddress.setText(data);
            }
            if (!"null".equalsIgnoreCase("" + api.userDetail.street2)) {
                String data = api.userDetail.street2.replace("\\", "");
                etAddress2.setText(data);
            }
            if (!"null".equalsIgnoreCase("" + api.userDetail.fax)) {
                etFax.setText(api.userDetail.fax);
            }
            if (!"null".equalsIgnoreCase("" + api.userDetail.city)) {
                etCity.setText("" + api.userDetail.city);
            }
            if (!"null".equalsIgnoreCase("" + api.userDetail.zip)) {
                etZip.setText("" + api.userDetail.zip);
            }
            if (!"null".equalsIgnoreCase("" + api.userDetail.mobile)) {
                etMobile.setText("" + api.userDetail.mobile);
            }
            if (!"null".equalsIgnoreCase("" + api.userDetail.website)) {
                etWebsite.setText("" + api.userDetail.website);
            }
            if (!"null".equalsIgnoreCase("" + api.userDetail.phone)) {
                etPhone.setText("" + api.userDetail.phone);
            }
            // The picture is decoded last, so a bad or missing image, caught below, leaves all
            // text fields already filled.
            byte[] decodedString = Base64.decode(api.userDetail.image, Base64
                    .DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0,
                    decodedString.length);
            ivProfile.setImageBitmap(decodedByte);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the three spinner adapters from JSON lists cached in prefs under get_country,
     * get_state and get_lang. Each list is built only while its adapter is null, so later calls,
     * such as the one after Task(1), fill in only what is missing. Countries and states get a
     * placeholder at index 0, and languages do not. Each spinner then preselects the user's saved
     * value, or index 0 when there is none or no match.
     */
    public void bindApiData() {
        try {
            if (null == countryAdapter) {
                try {
                    String country = api.pref.load("get_country", null);
                    if (null != country) {
                        // Replaces any list Task(1) fetched with the parsed cached copy.
                        countries = api.gson.fromJson(country, new TypeToken<ArrayList<Country>>() {
                        }.getType());
                        // Placeholder row labelled from a string resource; a lookup failure leaves
                        // its name unset.
                        Country country1 = new Country();
                        try {
                            country1.name = getString(R.string.select_country);
                        } catch (Exception ep) {
                        }
                        // The index search below runs after this insert, so the index it finds is
                        // the spinner position; a saved country at index 3 of the cached JSON ends
                        // up at position 4.
                        countries.add(0, country1);
                        countryAdapter = new ArrayAdapter<Country>(this, android.R.layout
                                .simple_spinner_item,
                                countries);
                        countryAdapter.setDropDownViewResource(android.R.layout
                                .simple_spinner_dropdown_item);
                        // Once this spinner reports a selection, the country listener swaps the
                        // state adapter for the filtered tempStates list.
                        spCountry.setAdapter(countryAdapter);
                        if (api.userDetail != null) {
                            int countryIndex = 0;
                            if (api.userDetail.country_id != null) {
                                for (int i = 0; i < countries.size(); i++) {
                                    if (("" + api.userDetail.country_id.id).equalsIgnoreCase
                                            ("" + countries.get(i).id)) {
                                        countryIndex = i;
                                        break;
                                    }
                                }
                            }
                            spCountry.setSelection(countryIndex);
                        }
                    }
                } catch (Exception e) {
                }
            }

            // The country listener also assigns stateAdapter, so once it has run this block is
            // skipped.
            if (stateAdapter == null) {
                try {
                    String state = api.pref.load("get_state", null);
                    if (null != state) {
                        states = api.gson.fromJson(state, new TypeToken<ArrayList<State>>() {
                        }.getType());
                        State state1 = new State();
                        try {
                            state1.name = getString(R.string.select_state);
                        } catch (Exception ep) {
                        }
                        // This placeholder stays in states, so the country listener's filter also
                        // keeps it when its country matches the selected id.
                        states.add(0, state1);
                        stateAdapter = new ArrayAdapter<State>(this, android.R.layout
                                .simple_spinner_item,
                                states);
                        stateAdapter.setDropDownViewResource(android.R.layout
                                .simple_spinner_dropdown_item);
                        spState.setAdapter(stateAdapter);
                        if (api.userDetail != null) {
                            int stateIndex = 0;
                            if (api.userDetail.state_id != null) {
                                for (int i = 0; i < states.size(); i++) {
                                    if (("" + api.userDetail.state_id.id).equalsIgnoreCase
                                            ("" + states.get(i).id)) {
                                        stateIndex = i;
                                        break;
                                    }
                                }
                            }
                            spState.setSelection(stateIndex);
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Not wrapped in its own try, so a parse failure here is caught by the outer catch;
            // because this block runs last, it cannot stop the other two.
            if (langAdapter == null) {
                String langJson = api.pref.load("get_lang", null);
                if (null != langJson) {
                    languages = api.gson.fromJson(langJson, new TypeToken<ArrayList<Language>>() {
                    }.getType());
                    langAdapter = new ArrayAdapter<Language>(this, android.R.layout
                            .simple_spinner_item,
                            languages);
                    langAdapter.setDropDownViewResource(android.R.layout
                            .simple_spinner_dropdown_item);
                    spLang.setAdapter(langAdapter);
                    if (api.userDetail != null) {
                        int langIndex = 0;
                        if (api.userDetail.lang != null) {
                            for (int i = 0; i < languages.size(); i++) {
                                // The saved language is matched by code, ignoring case.
                                if (("" + api.userDetail.lang).equalsIgnoreCase
                                        ("" + languages.get(i).code)) {
                                    langIndex = i;
                                    break;
                                }
                            }
                        }
                        spLang.setSelection(langIndex);
                    }
                }
            }

        } catch (Exception e) {

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards to runtimePermission so the listener given in getPermissionProfilePic receives
        // the outcome.
        runtimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSaveChanged:
                // Offline, no save is attempted here.
                if (api.checkInternet()) {

                    update();
                }
                break;
            case R.id.btnChangePass:
                // Request code 1002 is matched in onActivityResult.
                startActivityForResult(new Intent(EditProfileActivity.this,
                        ChangePasswordActivity.class), 1002);
                break;
            case R.id.ivCamera:
                getPermissionProfilePic();
                break;
        }
    }

    /**
     * Checks the name, reads every field, resolves the country id and language code from the
     * spinner positions, then fills updateJson and starts Task(2). An empty name shows a toast,
     * and a null countries list blocks saving without a message; in both cases the remaining reads
     * still run, but nothing is sent. Any exception aborts silently.
     */
    private void update() {
        try {
            boolean canUpdate = true;

            isLanguage = false;
            ValidationUtil validationUtil = new ValidationUtil();
            String name = etYourName.getText().toString();
            if (validationUtil.isNULL(name)) {
                canUpdate = false;
                api.alertUtils.showToast(EditProfileActivity.this,
                        R.string.name_not_empty, Toast.LENGTH_SHORT);
            }
            String address = etAddress.getText().toString();
            String address2 = etAddress2.getText().toString();
            String city = etCity.getText().toString();
            String zip = etZip.getText().toString();
            String mobile = etMobile.getText().toString();
            String website = etWebsite.getText().toString();
            String phone = etPhone.getText().toString();
            String fax = etFax.getText().toString();
            int countryId = 0;
            if (countries != null) {
                int countryIndex = spCountry.getSelectedItemPosition();
                // Reads by position from the full countries list, which backs spCountry,
                // placeholder included.
                countryId = countries.get(countryIndex).id;
            } else {
                canUpdate = false;
            }


            // isLanguage becomes true only if the code is read without an exception; lang is not
            // cleared first, so an earlier value remains when languages is null.
            if (languages != null) {
                try {
                    int langIndex = spLang.getSelectedItemPosition();
                    lang = languages.get(langIndex).code;
                    isLanguage = true;
                } catch (Exception e) {
                }
            }

            if (canUpdate) {
                // Only changed fields are sent
                updateJson = new JSONObject();
                // Each comparison is on string forms, ignoring case. A stored city "Paris" and the
                // text "paris" count as equal and are not sent. A stored null becomes "null", so
                // an empty field differs from it and "" is sent.
                if (!("" + api.userDetail.name).equalsIgnoreCase(name)) {
                    updateJson.put("name", "" + name);
                }
                // The text is compared with userDetail.address and sent under the street key.
                if (!("" + api.userDetail.address).equalsIgnoreCase(address) && address != null) {
                    updateJson.put("street", "" + address);
                }
                if (!("" + api.userDetail.street2).equalsIgnoreCase(address2) && address2 != null) {
                    updateJson.put("street2", "" + address2);
                }
                if (!("" + api.userDetail.city).equalsIgnoreCase(city) && city != null) {
                    updateJson.put("city", "" + city);
                }
                if (!("" + api.userDetail.zip).equalsIgnoreCase(zip) && zip != null) {
                    updateJson.put("zip", "" + zip);
                }
                if (!("" + api.userDetail.mobile).equalsIgnoreCase(mobile)) {
                    updateJson.put("mobile", "" + mobile);
                }
                if (!("" + api.userDetail.website).equalsIgnoreCase(website) && website != null) {
                    updateJson.put("website", "" + website);
                }
                if (!("" + api.userDetail.phone).equalsIgnoreCase(phone) && phone != null) {
                    updateJson.put("phone", "" + phone);
                }
                if (!("" + api.userDetail.fax).equalsIgnoreCase(fax) && fax != null) {
                    updateJson.put("fax", "" + fax);
                }
                try {
                    // Sent only when the user picked a state that differs from the saved one, or
                    // when none is saved. With 12 saved, picking 12 sends nothing and picking 15
                    // sends 15.
                    if ((api.userDetail.state_id == null || !("" + api.userDetail.state_id.id).equalsIgnoreCase("" + stateId)) &&
                            stateId > 0) {
                        updateJson.put("state_id", stateId);
                    }
                } catch (Exception e) {
                }

                try {
                    // Only a country id above zero is sent, and only when it differs from the
                    // saved one or none is saved.
                    if ((api.userDetail.country_id == null || !("" + api.userDetail.country_id.id).equalsIgnoreCase("" + countryId)) &&
                            countryId > 0) {
                        updateJson.put("country_id", countryId);
                    }
                } catch (Exception e) {
                }

                // lang is sent exactly as the language list gives it.
                if (lang != null && !("" + api.userDetail.lang).equalsIgnoreCase(lang)) {
                    updateJson.put("lang", "" + lang);
                }

                // updateJson is built even when nothing differs. With no edited field and no picked
                // image, the body sent is {}.
                new Task(2).execute();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE with request code 100 and a rationale dialog built from the
     * three strings. On grant it opens a chooser over the media-store image picker with request
     * code 102; on denial nothing happens.
     */
    public void getPermissionProfilePic() {
        runtimePermission.ask(this, new RuntimePermission.OnRequestPermissionsResultListener() {
            @Override
            public void onGranted(String permissions[], int requestCode) {
                Intent intent = Intent.createChooser(
                        new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Choose a Picture");
                startActivityForResult(intent, ACTION_REQUEST_GALLERY);
            }

            @Override
            public void onDenied(String permissions[], int deniedCount) {
            }
        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100, getString(R.string.storage_permission), getString(R.string.ok), getString(R.string.cancel));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1002) {
                // afterChangePassword is called on both this screen's api and the one held by
                // MainActivity.acty.
                api.afterChangePassword();
                MainActivity.acty.api.afterChangePassword();
            }
            if (requestCode == ACTION_REQUEST_GALLERY && resultCode == RESULT_OK) {
                Uri originalUri = data.getData();
                if (originalUri != null) {
                    setImage(originalUri);
                }
            }
        }
    }

    public void setImage(Uri data) {
        try {
            if (data != null) {
                String urlPath = "";
                if (data.toString().startsWith("content://")) {
                    urlPath = getPath(this, data);
                } else {
                    urlPath = data.getPath();
                }
                file = new File(urlPath);
                if (file == null || !file.exists() || !file.isFile()) {
                    return;
                }
                try {
                    Bitmap bitmap = modifyOrientation(file);
                    ivProfile.setImageBitmap(bitmap);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Decodes the whole file, reads its EXIF orientation (defaulting to normal) and returns a
     * rotated or mirrored copy; orientations not listed, such as transpose, return the bitmap as
     * decoded. A 4000x3000 photo tagged rotate-90 comes back 3000x4000.
     */
    public Bitmap modifyOrientation(File file) throws IOException {
        Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath());
        ExifInterface ei = new ExifInterface(file.getAbsolutePath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotate(src, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotate(src, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate(src, 270);
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return flip(src, true, false);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return flip(src, false, true);
            default:
                return src;
        }
    }

    /**
     * createBitmap with the rotation matrix sizes the result to the rotated bounds; filtering is
     * on, so the pixels are smoothed.
     */
    public Bitmap rotate(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    public Bitmap flip(Bitmap source, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 on one axis mirrors along it; createBitmap shifts the result back to the
        // origin.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Asks the content resolver for the DATA column of the Uri and returns the first row's value.
     * A null cursor or an empty result throws, and setImage catches it.
     */
    public String getPath(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            final String[] projection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow
                    (MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Type 1 loads the states, countries and languages; any other type saves the profile from updateJson.
     * The progress dialog stays up from onPreExecute to onPostExecute.
     */
    private class Task extends AsyncTask<Void, Void, Boolean> {
        // 1 = load states, countries and languages; otherwise = save profile
        int type = 1;

        Task(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown for both task types and dismissed in onPostExecute, whatever the result.
            api.pDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A list whose request fails stays null, and onPostExecute then reports an error.
            if (type == 1) {
                if (states == null) {
                    ListResponse lResponse = api.getState();
                    if (lResponse.status) {
                        states = lResponse.records;
                    }
                }

                if (countries == null) {
                    ListResponse lResponse = api.getCountry();
                    if (lResponse.status) {
                        countries = lResponse.records;
                    }
                }

                if (languages == null) {
                    ListResponse lResponse = api.getLang();
                    if (lResponse.status) {
                        languages = lResponse.records;
                    }
                }
            } else {
                // The image is encoded on the background thread and added to updateJson. If encoding
                // fails, the other fields are still sent without an image.
                if (file != null) {
                    try {
                        AppFileUtils mAppFileUtils = new AppFileUtils();
                        String base64 = mAppFileUtils.loadFileToString(file);
                        updateJson.put("image", "" + base64);
                    } catch (Exception e) {
                    }
                }
                // Holds only the changed fields plus the image, if any.
                String dataToSend = updateJson.toString();
                // On success, getUserDetails is also called, still on the background thread,
                // before true is returned.
                if (api.updateUserDetails(dataToSend)) {
                    api.getUserDetails();
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            super.onPostExecute(response);
            api.pDialog.dissmiss();
            if (type == 1) {
                // bindApiData reads the prefs caches, not these fetched lists.
                if (states == null || countries == null || languages == null) {
                    api.alertUtils.showToast(EditProfileActivity.this,
                            R.string.error_try_again, Toast.LENGTH_SHORT);
                } else {
                    bindApiData();
                }
            } else {
                if (response) {
                    // Runs after every successful save in which a language code was read, whether
                    // or not it changed. th_TH maps to th and any other code to en, so en_US and
                    // fr_FR both give en. The short code is saved to prefs, ChangeLanguage is
                    // started, and the result is RESULT_OK with isFinish set.
                    if (lang != null && isLanguage) {
                        if(lang.equalsIgnoreCase("th_TH")){
                            lang = "th";
                        }else{
                            lang = "en";
                        }
                        api.pref.save("lang", lang);
                        Intent intent = new Intent(EditProfileActivity.this, ChangeLanguage.class);
                        intent.putExtra("isFromEditProfile", true);
                        startActivity(intent);
                        Intent intent1 = new Intent();
                        intent1.putExtra("isFinish", true);
                        setResult(RESULT_OK, intent1);
                        EditProfileActivity.this.finish();
                    }
                    // Shown after a language switch too.
                    api.alertUtils.showToast(EditProfileActivity.this,
                            R.string.user_detail_updated, Toast.LENGTH_SHORT);

                    finish();
                } else {
                    // On failure the screen stays open with the edits in place, so the user can
                    // retry.
                    api.alertUtils.showToast(EditProfileActivity.this,
                            R.string.error_try_again, Toast.LENGTH_SHORT);
                }
            }

        }
    }
}
