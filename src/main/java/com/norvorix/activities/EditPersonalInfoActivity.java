/*
 * Lets the signed-in user view and edit their personal profile. On creation it fetches the profile
 * from the server and fills the views. The user can replace the photo from the camera or the
 * gallery, and saving validates the fields before posting them together with the image file. The
 * String fields carry values from the fetch and from validation into the save request. mFileTemp
 * is the single image file that both pick paths write to, that compression rewrites and that the
 * save uploads, while hasChangedImage records whether a pick succeeded. initComponent must run
 * before getPersonalInfoFromServer, because the fetch callbacks write into the views it looks up.
 */
package com.norvorix.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.norvorix.R;
import com.norvorix.constants.Appconstants;
import com.norvorix.utils.CircleTransform;
import com.norvorix.utils.CommonUtils;
import com.norvorix.utils.Data;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EditPersonalInfoActivity extends MainActivity {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult;
	 * CHANGE_ROLE_REQUESTCODE from Appconstants is handled there as well.
	 */
	final int PICK_FROM_CAMERA = 1;
	final int PICK_FROM_FILE = 2;
	private TextView fullName;
	private TextView salonNameSelection;
	private TextView aboutMeLength;
	private TextView myProfession;
	private EditText aboutMe;
	private EditText email;
	private EditText website;
	private EditText firstName;
	private EditText lastName;
	private EditText phone;
	private ImageView profilePhoto;
	private TextView phonePrefix;
	private LinearLayout firstLastNameLayout;
	private CheckBox professionCheckbox;
	/**
	 * These strings are filled by the fetch callback and overwritten by savePersonalInfo just
	 * before a save reads them.
	 */
	private String fullNameString;
	/**
	 * Starts empty because the fetch builds the last name by appending words to this field.
	 */
	private String firstNameString = "";
	private String lastNameString   = "";
	private String salonNameSelectionString;
	private String phoneString;
	/**
	 * Set only from the fetch response and sent back unchanged on save; the user never edits it.
	 */
	private String prefixString;
	private String aboutMeString;
	private String aboutMeLengthString;
	private String emailString;
	private String websiteString;
	private String myProfessionString;
	/**
	 * 0 until a camera pick, or a gallery copy, returns successfully; then 1. Sent as "flag" with
	 * the save.
	 */
	private int hasChangedImage = 0;
	/**
	 * Image file shared by the gallery copy, compressImage and the upload; compressImage may
	 * replace it with a fresh temp file.
	 */
	private File mFileTemp;
	private Uri mImageCaptureUri;
	private int eligibilityStatus  = 0;
	/**
	 * Checkbox state as 1 or 0, sent as stylist_eligible_status.
	 */
	private int isCheckBoxChecked = 0;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_personal_info);
		CommonUtils.customizeActionBar(this, "Edit Personal Info","RalewayRegular.ttf");
		CommonUtils.sendMenuArgument(this, R.
				id.more_menu);
		initComponent();
		getPersonalInfoFromServer();
	}
	/**
	 * this method initialize all components
	 * 
	 */
	private void initComponent() {
		fullName = (TextView)findViewById(R.id.profile_name);
		salonNameSelection = (TextView)findViewById(R.id.salon_name_selection);
		aboutMeLength = (TextView)findViewById(R.id.about_me_length);
		myProfession  = (TextView)findViewById(R.id.my_profession);
		phonePrefix   = (TextView)findViewById(R.id.phone_prefix);
		aboutMe = (EditText) findViewById(R.id.edit_about_me);
		email   = (EditText) findViewById(R.id.edit_email);
		website = (EditText) findViewById(R.id.edit_website);
		firstName = (EditText) findViewById(R.id.first_name);
		lastName = (EditText) findViewById(R.id.last_name);
		phone = (EditText) findViewById(R.id.edit_phone);
		professionCheckbox = (CheckBox) findViewById(R.id.profession_checkbox);
		profilePhoto = (ImageView)findViewById(R.id.profile_pic);
		firstLastNameLayout = (LinearLayout)findViewById(R.id.first_last_name_layout);
		
		/** text change listener on about me */
		aboutMe.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) { 
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
			}
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Reads the field rather than s and trims it, so "  hi " shows "2/250". The 250 is
				// only displayed here; nothing in this listener limits the length.
				aboutMeString = aboutMe.getText().toString().trim();
				aboutMeLength.setText(aboutMeString.length() + "/250");
			}
		});
		
		/** get temp image file*/
		mFileTemp   = CommonUtils.getTempImageFile();
	}
	
	/**
	 * Camera maps to showSelection(0) and Gallery to showSelection(1); each button cancels the
	 * dialog before launching the picker.
	 */
	private void openChooser(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Option:");
		builder.setMessage("Camera or Gallery?");
		builder.setCancelable(true);
		builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id){
				dialog.cancel();	
				showSelection(0);
			}
		});
		builder.setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id){
				dialog.cancel();
				showSelection(1);
			}});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * this is onClick listener for all buttons
	 * 
	 * @param view
	 */
	public void onClick(View view) {
		// Dispatches on the clicked view's id. Tapping the name hides the combined name text and
		// shows the separate first and last name fields with focus on the first.
		switch(view.getId()) {
		case R.id.profile_pic:
		{
			openChooser();
			break;
		}
		case R.id.btn_save_personal_info:
		{
			savePersonalInfo();
			break;
		}
		case R.id.profile_name:
		{
			fullName.setVisibility(View.GONE);
			firstLastNameLayout.setVisibility(View.VISIBLE);
			firstName.requestFocus();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 *  this method validate user input 
	 */
	private void savePersonalInfo() {
		if(professionCheckbox.isChecked())
			isCheckBoxChecked = 1;
		else
			isCheckBoxChecked = 0;
		firstNameString = firstName.getText().toString().trim();
		lastNameString = lastName.getText().toString().trim();
		// Joined with one space, e.g. "Ana" and "Ruiz" give "Ana Ruiz".
		fullNameString = firstNameString + " " + lastNameString;
		salonNameSelectionString = salonNameSelection.getText().toString().trim();
		myProfessionString = myProfession.getText().toString().trim();
		aboutMeString = aboutMe.getText().toString().trim();
		emailString = email.getText().toString().trim();
		websiteString = website.getText().toString().trim();
		phoneString = phone.getText().toString().trim();
		// Checks run in order, and only the first failure shows an alert; nothing is sent unless
		// every check passes. Email and website are optional and are validated only when
		// non-empty. The phone needs at least 9 characters after trimming, so "12345678" is
		// rejected.
		if(firstNameString.isEmpty())
			CommonUtils.alertDialog(EditPersonalInfoActivity.this, "Please enter first name.");
		else  if(lastNameString.isEmpty())
			CommonUtils.alertDialog(EditPersonalInfoActivity.this, "Please enter last name.");
		else if(aboutMeString.isEmpty()) 
			CommonUtils.alertDialog(EditPersonalInfoActivity.this, "Please let us know something about yourself.");
		else if(!emailString.isEmpty() && (!CommonUtils.validateEmail(emailString)))
			CommonUtils.alertDialog(EditPersonalInfoActivity.this, "Please enter your correct email id.");
		else if((!websiteString.isEmpty()) && (!CommonUtils.validateWebURL(websiteString)))
			CommonUtils.alertDialog(EditPersonalInfoActivity.this, "Please enter correct your web URL.");
		else if(phoneString.isEmpty() || phoneString.length() < 9)
			CommonUtils.alertDialog(EditPersonalInfoActivity.this, "Please enter correct phone number.");
		else
			savePersonalInfoCall();
	}

	/**
	 * this method save all data entered by user
	 * 
	 */
	private void savePersonalInfoCall() {
		
		// Every value sent here comes from fields set in savePersonalInfo or by the fetch, so this
		// must only be reached through savePersonalInfo.
		RequestParams params = new RequestParams();
		params.put("access_token", CommonUtils.getSharedPreferencesString(this, "access_token"));
		params.put("full_name", fullNameString);
		params.put("first_name", firstNameString);
		params.put("last_name", lastNameString);
		params.put("stylist_eligible_status", isCheckBoxChecked);
		params.put("service_provider_about", aboutMeString);
		params.put("email", emailString);
		params.put("service_provider_website_address", websiteString);
		params.put("phone_number_prefix", prefixString);
		params.put("phone_number", phoneString);
		// The file is attached on every save, whether or not the photo changed; "flag" carries
		// hasChangedImage alongside it. If the file cannot be opened, the exception is printed and
		// the save continues without the image.
		try {
			params.put("profile_image", mFileTemp);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("flag", hasChangedImage);
		AsyncHttpClient client = new AsyncHttpClient();
		// The loading box is shown before the connectivity check, so the offline branch has to
		// stop it again.
		CommonUtils.loadingBox(EditPersonalInfoActivity.this, "Saving Personal Info...", false);
		if(!CommonUtils.internetCheck(EditPersonalInfoActivity.this)) {
			CommonUtils.loadingBoxStop(EditPersonalInfoActivity.this);
			CommonUtils.alertDialog(EditPersonalInfoActivity.this, "Please Check Your Internet Connection");
		}else {
			client.setConnectTimeout(10 * 1000);
			client.post("https://backend.example:3030/edit_personal_info", params, 
					new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
					// The body is decoded with the platform default charset.
					String resp = new String(responseBody);
					CommonUtils.loadingBoxStop(EditPersonalInfoActivity.this);
					try {
						JSONObject res = new JSONObject(resp);
						int status = res.getInt("status");
						String message = res.getString("message");
						// Success is decided by the "status" value inside the JSON body, not by
						// the HTTP code; any other value shows the server's message.
						switch (status) {
						case 200:
							{
								// Updates the shared Data fields that other screens read: name,
								// image URL and stylist status (taken from "status" inside
								// "data").
								JSONObject info = res.getJSONObject("data");
								Data.userFullName = info.getString("full_name");
								Data.userImage = info.getString("imageUrl");
								Data.isStylistAlso = info.getInt("status");
								
								// An incomplete stylist setup opens SelectCategoryActivity for
								// result, and onActivityResult moves on to MoreActivity once it
								// returns OK. Otherwise MoreActivity is started with
								// FLAG_ACTIVITY_CLEAR_TOP, which, if an instance is already in the
								// task, closes the activities above it, this one included.
								if(Data.isStylistAlso == Appconstants.WANT_TO_USE_AS_STYLIST_BUT_PROFILE_INCOMPLETE) {
									Intent selectCategoryActivityIntent = new Intent(EditPersonalInfoActivity.this, SelectCategoryActivity.class);
									selectCategoryActivityIntent.putExtra("setup for stylist", true);
									startActivityForResult(selectCategoryActivityIntent, Appconstants.CHANGE_ROLE_REQUESTCODE);
								}else {
									Intent intent = new Intent(getApplicationContext(), MoreActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}

								break;
							}
						default:
							CommonUtils.alertDialog(EditPersonalInfoActivity.this, message);
							break;
						}
					} catch (JSONException e) {
						// Malformed JSON or a missing key ends with a generic retry message.
						e.printStackTrace();
						CommonUtils.alertDialog(EditPersonalInfoActivity.this, "Please try Again Later..");
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					CommonUtils.loadingBoxStop(EditPersonalInfoActivity.this);
					CommonUtils.alertDialog(EditPersonalInfoActivity.this, "Please try Again Later..");
				}
			});
		}
	}
	
	/**
	 * this method get personal information from server when activity loads
	 * 
	 */
	public void getPersonalInfoFromServer() 
	{
		// When offline, "Try Again" calls this method again so connectivity is rechecked, "Exit"
		// finishes the activity, and the neutral button has an empty label and does nothing.
		if(!CommonUtils.internetCheck(EditPersonalInfoActivity.this)) {
			CommonUtils.alertDialogWithButtons(EditPersonalInfoActivity.this, 
					"Connection Failed",
					"Please Check Your Internet Connection",
					"Try Again",
					"Exit",
					"",
					new CommonUtils.AlertCallBackWithNeutralInterface() {
				@Override
				public void positiveClick() {
					getPersonalInfoFromServer();
				}
				@Override
				public void neutralClick() {
				}
				@Override
				public void negativeClick() {
					finish();
				}
			});
		}else{
			CommonUtils.loadingBox(EditPersonalInfoActivity.this, "Fetching Data...", false);
			RequestParams params = new RequestParams();
			params.put("access_token", CommonUtils.getSharedPreferencesString(EditPersonalInfoActivity.this, "access_token"));
			AsyncHttpClient client = new AsyncHttpClient();
			client.setConnectTimeout(10 * 1000);
			client.post("https://backend.example:3030/get_personal_info", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					CommonUtils.loadingBoxStop(EditPersonalInfoActivity.this);
					String resp = new String(response);
					try {
						JSONObject res = new JSONObject(resp);
						int status = res.getInt("status");
						if(status == 200) {
							// Only the first element of the "data" array is used.
							JSONArray data = res.getJSONArray("data");
							JSONObject personalInfo = data.getJSONObject(0);
							fullNameString = personalInfo.getString("full_name");
							salonNameSelectionString = personalInfo.getString("business_name");
							eligibilityStatus = personalInfo.getInt("stylist_eligible_status");

							int roleType = personalInfo.getInt("current_user_role");
							// For a user whose default type is stylist, the profession is fixed to
							// Stylist, the checkbox is hidden and Data.isStylistAlso is left
							// untouched. Otherwise the server's eligibility is copied into
							// Data.isStylistAlso. A manager then sees the checkbox, ticked when
							// the status is either WANT_TO_USE_AS_STYLIST constant.
							if(Data.userDefaultType == Appconstants.STYLIST) {
								myProfessionString = "Stylist";
								professionCheckbox.setVisibility(View.GONE);
							}else{
								
								Data.isStylistAlso = eligibilityStatus;
								
								if(roleType == Appconstants.STYLIST) {
									myProfessionString = "Stylist";
									professionCheckbox.setVisibility(View.GONE);
								}else {
									myProfessionString = "Manager";
									professionCheckbox.setVisibility(View.VISIBLE);
									
									if(Data.isStylistAlso == Appconstants.WANT_TO_USE_AS_STYLIST_BUT_PROFILE_INCOMPLETE || Data.isStylistAlso == Appconstants.WANT_TO_USE_AS_STYLIST_AND_PROFILE_COMPLETE)
										professionCheckbox.setChecked(true);
									else
										professionCheckbox.setChecked(false);
								}
							}
							aboutMeString = personalInfo.getString("service_provider_about");
							// This count uses the untrimmed server text, but aboutMe.setText below
							// fires the text watcher, which replaces it with the trimmed count.
							aboutMeLengthString = aboutMeString.length() + "/250";
							emailString = personalInfo.getString("email");
							websiteString = personalInfo.getString("service_provider_website_address");
							// Splits on single spaces: "Ana Maria Ruiz" gives first "Ana" and last
							// "Maria Ruiz " with a trailing space, which savePersonalInfo trims
							// later. A one-word name leaves the last name as it was. A double
							// space yields an empty token, so "Ana  Ruiz" gives " Ruiz ".
							String[] temp = fullNameString.split(" ");
							firstNameString = temp[0];
							for (int i = 1; i < temp.length; i++)
								lastNameString += temp[i] + " ";
							prefixString = personalInfo.getString("phone_number_prefix");
							// The " - " suffix is display only; the bare prefixString is what gets
							// saved.
							phonePrefix.setText(prefixString + " - ");
							phone.setText(personalInfo.getString("phone_number"));
							// skipMemoryCache makes Picasso reload the server image instead of
							// reusing a cached copy from an earlier visit.
							Picasso.with(EditPersonalInfoActivity.this)
							.load(personalInfo.getString("image"))
							.transform(new CircleTransform())
							.skipMemoryCache()
							.fit()
							.into(profilePhoto);
							fullName.setText(fullNameString);
							salonNameSelection.setText(salonNameSelectionString);
							aboutMeLength.setText(aboutMeLengthString);
							myProfession.setText(myProfessionString);
							firstName.setText(firstNameString);
							lastName.setText(lastNameString);
							aboutMe.setText(aboutMeString);
							email.setText(emailString);
							website.setText(websiteString);		
						}else {
							CommonUtils.alertDialog(EditPersonalInfoActivity.this, res.getString("message"));
						}
					} catch (JSONException e) {
						// A parse failure shows the exception's own message instead of a fixed
						// text.
						CommonUtils.alertDialog(EditPersonalInfoActivity.this, e.getMessage());
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// A network failure offers the same retry or exit choice as the offline case.
					CommonUtils.loadingBoxStop(EditPersonalInfoActivity.this);
					CommonUtils.alertDialogWithButtons(EditPersonalInfoActivity.this,
							"Connection Failed",
							"Please try Again Later..",
							"Try Again",
							"Exit",
							"",
							new CommonUtils.AlertCallBackWithNeutralInterface() {
						@Override
						public void positiveClick() {
							getPersonalInfoFromServer();
						}
						@Override
						public void neutralClick() {
						}
						@Override
						public void negativeClick() {
							finish();
						}
					});
				}
			});
		}
	}
	
	/** 
	 * method called when user try to upload photo
	 * @param item
	 */
	private void showSelection(int item)
	{
		// Choice 0 launches the camera with output aimed at "userImage.jpg" in external storage;
		// if no camera app exists, the exception is printed and nothing happens. Choice 1 opens a
		// chooser for any image content, and any other value does nothing.
		if (item == 0) 
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "userImage.jpg"));
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,mImageCaptureUri);
			try {
				intent.putExtra("return-data", true);	
				startActivityForResult(intent, PICK_FROM_CAMERA);
			} catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
			}
		} 
		else if (item == 1)
		{
			Intent galleryIntent = new Intent();
			galleryIntent.setType("image/*");
			galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(galleryIntent,"Complete action using"),
					PICK_FROM_FILE);
		}	
	}
	
	/**
	 *  this method show selected image to user
	 */
	private void ShowImage() 
	{
		// Compression runs synchronously on the calling thread, between showing and stopping the
		// loading box.
		CommonUtils.loadingBox(EditPersonalInfoActivity.this, "Please Wait...", false);
		mFileTemp   = compressImage();
		CommonUtils.loadingBoxStop(EditPersonalInfoActivity.this);
	}
	
	/** 
	 * this method compress image
	 * @return mediafile containing compressed image
	 */
	private File compressImage() {
		try {
			// Decodes mFileTemp sampled to the profile_pic_dim size in pixels, rewrites the same
			// file as PNG (lossless, so the quality value of 100 has no effect) and previews it.
			// If decoding yields null or anything throws, a fresh temp file from CommonUtils is
			// returned in place of the original.
			int widhtAndHeight = this.getResources().getDimensionPixelSize(R.dimen.profile_pic_dim);
			Bitmap bitmap = CommonUtils.decodeSampledBitmapFromFile(mFileTemp.getAbsolutePath(),widhtAndHeight,widhtAndHeight);
			if(bitmap!=null) 
			{
				FileOutputStream baos = new FileOutputStream(mFileTemp);									
				bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
				baos.flush();
				baos.close();
				Picasso.with(this).load(mFileTemp).transform(new CircleTransform()).placeholder(R.drawable.person_placeholder).error(R.drawable.person_placeholder).fit().skipMemoryCache()
						.into(profilePhoto);
				return mFileTemp;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return CommonUtils.getTempImageFile();
	}

	
	/** 
	 * this method called after select image or stylist setup
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so hasChangedImage keeps its previous value.
		if (resultCode != RESULT_OK) return;
		switch (requestCode) {
		case PICK_FROM_CAMERA :
			hasChangedImage = 1;
			ShowImage();
			break;
		case PICK_FROM_FILE : 
			// try-with-resources closes both streams. hasChangedImage is set only if the copy
			// completes, but ShowImage runs either way.
			try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
				CommonUtils.copyStream(inputStream, fileOutputStream);
				hasChangedImage = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			ShowImage();
			break;
			
		// Reached only after the stylist setup returns OK; goes to MoreActivity and finishes this
		// screen.
		case Appconstants.CHANGE_ROLE_REQUESTCODE:
			Intent intent = new Intent(getApplicationContext(), MoreActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
	}

	/** this method called when menu item is clicked*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is consumed without any action, and both home ids behave like the back
		// button.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}else if(id == android.R.id.home || id == R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/** this method overrides base context*/
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply its custom fonts to views inflated by
		// this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
