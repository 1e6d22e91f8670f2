/*
 * Lets a user change the password kept in preferences, and request a recovery of it through a
 * dialog that takes an email or phone number. Two TextWatchers share the matching flag and swap
 * check icons on the new and confirm fields. The save button runs a chain of checks against the
 * stored password before it starts ResetPasskeyApi. Both background tasks call readJSONData to
 * fill mMessage and mErrorCode, and their post-execute code then reads those fields. The check
 * icons and text gravity go to the left or right side depending on whether the saved language is
 * "ar" or "fa".
 */
package com.drasara.mybox;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.utils.JSONParser2;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;

import java.util.Locale;

import org.json.JSONObject;

public class SBResetPasswordActivity extends AppCompatActivity {
	private Context mContext;
	private ActionBar mActionBar;
	private Button mButtonSave;
	private EditText mTextCurrentPassword,mTextNewPassword,mTextConfirmPassword;
	private TextView mTextViewForgotPassword;
	/**
	 * Filled by readJSONData from server responses and never reset, so a response without a
	 * message or error key leaves the previous value in place; mErrorCode starts at 0.
	 */
	private String mMessage;
	private int mErrorCode;
	private String tag = "SBResetPasswordActivity";
	String currentPassword, email;
	/**
	 * Raw, untrimmed text of the three fields, captured on each save click; on success
	 * ResetPasskeyApi writes newPass into preferences.
	 */
	String curPass = null;
	String newPass = null;
	String confirmPass = null;
	/**
	 * True while the confirm field shows the active check icon; both watchers read and reset it.
	 */
	private boolean matching = false;
	/**
	 * Read once in onCreate before initViews, which uses it to pick icon sides and gravity.
	 */
	String mLanguage="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Runs before setContentView so the layout is inflated with resources for the chosen
			// locale.
			setLocale();
			setContentView(R.layout.activity_sbreset_password);
			mContext = this;
			mLanguage = PreferenceData.getStringPref("language",SBResetPasswordActivity.this);
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * When no language is stored, saves the device's default language and leaves the configuration
	 * as it is. Otherwise, for example with "fa", it sets Locale("fa") as the default and updates
	 * the base resources. Any exception is swallowed.
	 */
	private void setLocale() {
		Logcat.e(tag, "setLocale: ");
		try {
			String lang = PreferenceData.getStringPref("language",
					SBResetPasswordActivity.this);
			Logcat.e(tag, "setLocale: language: " + lang);
			if (lang == null || lang.length() <= 0) {
				Logcat.e(tag, "setLocale: else: ");
				PreferenceData.setStringPref("language",
						SBResetPasswordActivity.this, Locale.getDefault().getLanguage());


			} else {



				Locale locale = new Locale(lang);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			}
		} catch (Exception e) {
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The up arrow closes the screen, and the item is still passed to super.
		if(item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
	public void initViews(){
		try {
			// A missing action bar would throw here; the empty catch lets the field setup below
			// still run.
			mActionBar = getSupportActionBar();
			mActionBar.setTitle(getString(R.string.change_password));
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}catch(Throwable e){

		}

		mButtonSave = findViewById(R.id.button_save);
		mTextCurrentPassword = findViewById(R.id.edittext_current_password);
		mTextNewPassword = findViewById(R.id.edittext_new_password);
		mTextConfirmPassword = findViewById(R.id.edittext_confirm_password);
		mTextViewForgotPassword = findViewById(R.id.textview_forgot_password);
		// For "ar" and "fa" the check icon goes in the left drawable slot and the text is
		// right-aligned; every other language uses the right slot and left alignment.
		if (mLanguage.equalsIgnoreCase("ar") || mLanguage.equalsIgnoreCase("fa")) {
			mTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0,0, 0);
			mTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check,0, 0, 0);

			mTextNewPassword.setGravity(Gravity.RIGHT);
			mTextConfirmPassword.setGravity(Gravity.RIGHT);
			mTextCurrentPassword.setGravity(Gravity.RIGHT);
		}else {
			mTextNewPassword
					.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
			mTextConfirmPassword
					.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);

			mTextNewPassword.setGravity(Gravity.LEFT);
			mTextConfirmPassword.setGravity(Gravity.LEFT);
			mTextCurrentPassword.setGravity(Gravity.LEFT);
		}

		// Reads the language from preferences on each click rather than using mLanguage, and
		// passes it on to the recovery request.
		mTextViewForgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String lang = PreferenceData.getStringPref(
							"language", SBResetPasswordActivity.this);
					showEmailDialogue(lang);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mTextNewPassword.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A new password counts once it has 3 or more trimmed characters.
				if (mTextNewPassword.getText().toString().trim().length() >= 3) {
					if (mLanguage.equalsIgnoreCase("ar") || mLanguage.equalsIgnoreCase("fa")) {
						mTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.check_active, 0, 0, 0);
					}else {
						mTextNewPassword
								.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_active,
										0);
					}

					// When the two fields were matching, any edit to the new password resets the
					// confirm icon and clears the flag. The next edit then compares again. For
					// example, with both fields at "abc", typing "abcd" resets the icon; if the
					// user goes back to "abc", the comparison runs and the icon turns active
					// again.
					if (matching) {
						if (mLanguage.equalsIgnoreCase("ar") || mLanguage.equalsIgnoreCase("fa")) {
							mTextConfirmPassword
									.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0,
											0, 0);
						}else {
							mTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.check,0);
						}
						matching = false;
					} else {
						if (mTextNewPassword.getText().toString().trim()
								.equals(mTextConfirmPassword.getText().toString().trim())) {
							if (mLanguage.equalsIgnoreCase("ar") || mLanguage.equalsIgnoreCase("fa")) {
								mTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.check_active, 0, 0, 0);
							}else {
								mTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0,
										0, R.drawable.check_active, 0);
							}

							matching = true;
						}
					}
				} else {

					// Under 3 trimmed characters, both icons return to inactive whatever the
					// confirm field holds.
					if (mLanguage.equalsIgnoreCase("ar") || mLanguage.equalsIgnoreCase("fa")) {
						mTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.check, 0, 0, 0);
						mTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check,0,
								0, 0);
					}else {
						mTextNewPassword
								.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check,
										0);
						mTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0,
								0, R.drawable.check, 0);
					}
					matching = false;
				}
			}
		});

		mTextConfirmPassword.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit first resets the confirm icon and the flag. The icon is set active
				// again only when both fields have at least 3 trimmed characters and their trimmed
				// texts are equal.
				if (mLanguage.equalsIgnoreCase("ar") || mLanguage.equalsIgnoreCase("fa")) {
					mTextConfirmPassword
							.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
				}else {
					mTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.check, 0);
				}
				matching = false;
				if (mTextNewPassword.getText().toString().trim().length() >= 3) {

					if (mTextConfirmPassword.getText().toString().trim()
							.length() >= 3) {
						if (mTextNewPassword.getText().toString().trim()
								.equals(mTextConfirmPassword.getText().toString().trim())) {
							if (mLanguage.equalsIgnoreCase("ar") || mLanguage.equalsIgnoreCase("fa")) {

								mTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_active,0,0,0);
							}else {
								mTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										R.drawable.check_active, 0);
							}
							matching = true;
						}

					}
				}


			}
		});
		mButtonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored password and the value from Utility.getPhoneNumber are read fresh on
				// every click; that value is sent as the email parameter.
				currentPassword = PreferenceData.getStringPref(
						"password", SBResetPasswordActivity.this);
				email = Utility.getPhoneNumber(SBResetPasswordActivity.this);
				curPass  = mTextCurrentPassword.getText().toString();
				newPass = mTextNewPassword.getText().toString();
				confirmPass = mTextConfirmPassword.getText().toString();

				// Checks run in this order: online; current password not empty; current at least 3
				// trimmed characters; current equal to the stored one; new not empty; new at least
				// 3; new different from current; confirm not empty; new equal to confirm. The
				// first check that fails shows its own toast or field error. Only when all pass
				// does ResetPasskeyApi run with the email, current and new values.
				if(Utility.isOnline(SBResetPasswordActivity.this)){
					if(mTextCurrentPassword.getText().toString().trim().length() != 0){
						if(mTextCurrentPassword.getText().toString().trim().length() > 2){
							// Compares raw text, so "abc " fails against a stored "abc" even
							// though the length check above trims.
							if(currentPassword.equals(curPass)){
								if(mTextNewPassword.getText().toString().trim().length() != 0){
									if(mTextNewPassword.getText().toString().trim().length() > 2){
										if(!curPass.equals(newPass)){

											if(mTextConfirmPassword.getText().toString().length() != 0 ){
												// matchPassword compares untrimmed text, so "abc"
												// and "abc " are rejected here even though the
												// watchers treat them as matching.
												if(matchPassword()){
													new ResetPasskeyApi().execute(email,curPass,newPass);
												}else{
													Toast.makeText(SBResetPasswordActivity.this, R.string.confirm_pwd_not_match, Toast.LENGTH_LONG).show();
												}
											}else{
												mTextConfirmPassword.setError(getString(R.string.required) + " " + mTextConfirmPassword.getHint());
											}
										}else{
											Toast.makeText(SBResetPasswordActivity.this,R.string.wrong_pwd_msg, Toast.LENGTH_LONG).show();
										}
									}else{
										Toast.makeText(SBResetPasswordActivity.this, getResources().getString(R.string.please_enter_minimum_three_digit), Toast.LENGTH_LONG).show();
									}
								}else{
									mTextNewPassword.setError(getString(R.string.required) + " " + mTextNewPassword.getHint());
								}
							}else{
								Toast.makeText(SBResetPasswordActivity.this,R.string.current_pwd_not_match, Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(SBResetPasswordActivity.this, getResources().getString(R.string.please_enter_minimum_three_digit), Toast.LENGTH_LONG).show();
						}
					}else{
						mTextCurrentPassword.setError(getString(R.string.required) + " " + mTextCurrentPassword.getHint());
					}
				}else{
					Toast.makeText(SBResetPasswordActivity.this,getString(R.string.No_Internet_Connection), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * Shows a non-cancelable dialog with one plain EditText. On OK, GetPassCode runs only when the
	 * input validates as a phone number or an email; otherwise the validation message is shown as
	 * a toast.
	 */
	protected void showEmailDialogue(final String language)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.enteremail));

		final EditText input = new EditText(this);
		builder.setView(input);

		// Set the Alert Dialog Cancelable
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok_dialog),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which)
			{
				try {

					String email = input.getText().toString();

					if (Utility.isOnline(SBResetPasswordActivity.this)) {
						// "Done" is the success value returned by the validator; any other string
						// is an error message for the user.
						final String validMsg = editTextHaveMobileNumberOrEmailMsg(input,true);
						if (validMsg.equalsIgnoreCase("Done")) {
							dialog.dismiss();
							new GetPassCode().execute(email,language);
						}else {
							Toast.makeText(SBResetPasswordActivity.this, validMsg,Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(SBResetPasswordActivity.this, R.string.No_Internet_Connection,Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

			}
		});
		builder.setNegativeButton(getString(R.string.cancel_dialog),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which)
			{
				dialog.dismiss();
			}
		});
		builder.show();
	}
	private boolean matchPassword(){
		return mTextNewPassword.getText().toString().equals(mTextConfirmPassword.getText().toString());
	}

	/**
	 * Runs the recovery request: params[0] is the entered phone or email, params[1] the language.
	 * A progress dialog that cannot be cancelled stays up while the request runs.
	 */
	public class GetPassCode extends  AsyncTask<String,Integer, JSONObject>{

		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			try{
				pd = new ProgressDialog(mContext);
				pd.setMessage(getApplicationContext().getString(R.string.processing_msg));
				pd.setCancelable(false);
				pd.setCanceledOnTouchOutside(false);
				pd.show();
			}catch(Exception ex){}
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// Only the email is URI-encoded; the other values are added to the query as their
				// string forms.
				String url = "https://appsapi.example/secretbox/Apis/restorepincode"
						+ "?apisource=0&packageid=com.drasara.mybox&platformId=0"
						+ "&email=" + Uri.encode(params[0])
						+ "&language=" + params[1]
						+ "&isPremium=" + Utility.isUserPremium(SBResetPasswordActivity.this)
						+ "&isOrganic=" + Utility.isOrganic(mContext)
						+ "&version=2"
						+ "&isUnlocked=" + Utility.getPremimSDK(SBResetPasswordActivity.this)
						+ "&isMobSDKPremium=" + Utility.isMobSDKPremium(SBResetPasswordActivity.this);
				JSONParser2 jp = new JSONParser2(SBResetPasswordActivity.this);
				return jp.getJSONFromUrl(url, 1, null);
			}catch(Exception ex){
				// Any failure while building or sending the request returns null, which
				// onPostExecute reports as a connection error.
				return null;
			}
		}
		@Override
		protected void onPostExecute(JSONObject result) {

			pd.dismiss();
			if (result != null) {
				try {
					// The server's message is shown whatever error code comes back.
					readJSONData(result);
					alert(mMessage);
				}catch(Exception ex){
				}
			} else {
				Toast.makeText(mContext, getString(R.string.api_connection_error_msg),Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}
	/**
	 * The lowercase keys are read after the capitalised ones, so when both are present the
	 * lowercase value wins. If a value fails to convert, for example a non-integer error, the
	 * remaining keys are skipped and the exception is swallowed.
	 */
	private void readJSONData(JSONObject json) {
		try {
			if (json.has("Result")) {
				mMessage = json.getString("Result");
			}
			if (json.has("result")) {
				mMessage = json.getString("result");
			}
			if (json.has("Error")) {
				mErrorCode = json.getInt("Error");
			}
			if (json.has("error")) {
				mErrorCode = json.getInt("error");
			}
		} catch (Exception e) {}
	}
	void alert(final String str) {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setMessage(str);
			// The OK handler is empty; the neutral button still closes the dialog.
			alert.setNeutralButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alert.create().show();
		} catch (Exception e) {}
	}
	/**
	 * Returns "Done" when the text is valid; otherwise it returns an error message and also sets
	 * it on the field. With isEmailFlag false and non-empty text, it returns an empty string.
	 */
	public String editTextHaveMobileNumberOrEmailMsg(EditText editText,
													 boolean isEmailFlag) {
		String str = "";
		if ((editText.getText() == null)
				|| (editText.getText().length() <= 0)) {
			editText.setError(getString(R.string.this_field_is_required));
			str = getString(R.string.this_field_is_required);
		} else {

			try {
				if (isEmailFlag) {
					if (isValidMobileNumber(editText.getText().toString())) {
						editText.setError(null);
						return "Done";
					} else {
						try {
							editText.setError(getString(R.string.invalid_mobile));
							str = getString(R.string.invalid_mobile);
							// A digit string that fits in an int but failed the phone pattern
							// keeps the invalid-mobile message. A digit string too long for an int
							// throws NumberFormatException and falls through to the email check,
							// which gives the invalid-email message.
							int num = Integer.parseInt(editText.getText()
									.toString());
							Logcat.i(tag, num + " is a number");
						} catch (NumberFormatException nfe) {
							Logcat.i(tag,
									editText.getText().toString()
											+ " is not a number");
							if (!isValidEmail(editText.getText()
									.toString())) {
								editText.setError(getString(R.string.please_enter_valid_email));
								str = getString(R.string.please_enter_valid_email);
							} else {
								editText.setError(null);
								return "Done";
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return str;

	}
	/**
	 * Returns true for an empty string; the validator only calls it with non-empty text.
	 */
	private static boolean isValidMobileNumber(String number) {
		return (number.length() > 0) ? (!TextUtils.isEmpty(number)
				&& Patterns.PHONE.matcher(number).matches()) : true;
	}
	/**
	 * Null is rejected before the email pattern runs.
	 */
	private boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
	/**
	 * Sends the password change: params are the email, the old password and the new password. On
	 * success it stores the new password and the email locally.
	 */
	class ResetPasskeyApi extends AsyncTask<String,Integer, JSONObject>{
		ProgressDialog pd;

		String email = "";
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(SBResetPasswordActivity.this);
			pd.setMessage(getString(R.string.please_wait));
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			// The language is read from preferences on the background thread for each request.
			String language = PreferenceData.getStringPref("language",
                    SBResetPasswordActivity.this);
			String url = "https://appsapi.example/secretbox/Apis/UpdateUser"
					+ "?apisource=0&packageid=com.drasara.mybox&platformId=0"
					+ "&email=" + Uri.encode(params[0])
					+ "&oldpasscode=" + Uri.encode(params[1])
					+ "&newpasscode=" + Uri.encode(params[2])
					+ "&language="+ language
                    + "&isPremium="+ Utility.isUserPremium(SBResetPasswordActivity.this)
                    + "&isOrganic="+ Utility.isOrganic(SBResetPasswordActivity.this)
                    + "&version=2"
                    + "&isUnlocked="+ Utility.getPremimSDK(SBResetPasswordActivity.this)
                    + "&isMobSDKPremium="+Utility
                            .isMobSDKPremium(SBResetPasswordActivity.this);
			// Kept in the task so onPostExecute can save it after a successful change.
			email = params[0];
			JSONParser2 jp = new JSONParser2(SBResetPasswordActivity.this);
			return jp.getJSONFromUrl(url, 1, null);
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			try{
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
				Logcat.e(tag, "ResetPasswordresetpasskeyApi result: " + result);
				if (result != null) {
					try{
						readJSONData(result);
						// Zero means success. Because mErrorCode is never reset, a response
						// without an error key is judged by the last stored code.
						if (mErrorCode == 0) {
							// newPass is the field captured at the save click, not a task
							// parameter.
							PreferenceData.setStringPref("password", SBResetPasswordActivity.this, newPass);
							Utility.setPassKey(SBResetPasswordActivity.this,true);
							Utility.savePhoneNumber(SBResetPasswordActivity.this,email);
							// The success dialog cannot be cancelled, and its OK button closes the
							// whole screen.
							AlertDialog.Builder builder=new AlertDialog.Builder(SBResetPasswordActivity.this);
							builder.setCancelable(false);
							builder.setTitle(getString(R.string.Updated_successfully));
							builder.setMessage(getString(R.string.password_reset_sucessfully));
							builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									finish();
								}
							});
							builder.create().show();
						} else {
							Utility.alert(SBResetPasswordActivity.this, getString(R.string.error), mMessage);
						}}catch(Exception ex){
					// Reached when reading the response or building the success dialog throws.
					Utility.alert(SBResetPasswordActivity.this, getString(R.string.error), getString(R.string.problem_occured_while_resettin_password));
				}} else {
					// A null result from JSONParser2 ends up here.
					Utility.alert(SBResetPasswordActivity.this, getString(R.string.error), getString(R.string.error_retrieving_user));
				}
				super.onPostExecute(result);
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}
}
