/*
 * Lets a user view and edit the portion text for one class, exam and subject. onCreate reads
 * session values and intent extras, builds a GET_PORTION URL from the three ids and runs
 * Get_portion. That task fetches the current portion into the text box and switches between the
 * loading, reload and content layouts. The save button runs Connectwebapi, which posts the edited
 * text with the same ids and session key to ADD_NEW_EXAM_PORTION and reports the outcome in
 * dialogs. Both tasks write the shared message and jsonObjectDesignPosts fields: message carries
 * fetched text to the box and typed text to the save request. A "keyerror" status from either task
 * sends the user to ActivityGetMobile.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.utils.AlertDialogManager;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.kaopiz.kprogresshud.KProgressHUD;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNewExamPortion extends AppCompatActivity {
	private String				center_name;
	private RelativeLayout		loading_layout, reload_layout;
	private LinearLayout		lyt_found;
	private String				message;
	private Get_portion			mAuthTask1	=null;
	private Connectwebapi		mAuthTask	=null;
	private ActionBar			actionBar;
	private String				sub_name;
	private View				parent_view;
	/**
	 * Ids taken from the intent extras, used both in the fetch URL and in the save request body.
	 */
	private int					Class_ids, subj_id, exam_ids;
	public DatabaseHandler		db;
	private String				user_type;
	private String				exam_name;
	private String				authkey;
	private String				center_url;
	private EditText			messageview;
	private KProgressHUD		loadingdialog;
	private String				url;
	CommonClass					common;
	/**
	 * Last parsed server response, overwritten by whichever task ran most recently on its
	 * background thread.
	 */
	JSONObject					jsonObjectDesignPosts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_portion);
		parent_view = findViewById(android.R.id.content);
		db = new DatabaseHandler(ActivityNewExamPortion.this);
		reload_layout = findViewById(R.id.reload_layout);
		loading_layout = findViewById(R.id.loading_layout);
		lyt_found = findViewById(R.id.lyt_found);
		common = new CommonClass(this);
		center_name = common.getSession(ConstValue.CENTRE_NAME);
		authkey = common.getSession(ConstValue.USER_AUTHKEY);
		center_url = common.getSession(ConstValue.CENTRE_URL);
		user_type = common.getSession(ConstValue.USER_TYPE);


		messageview = findViewById(R.id.message);
		Button savebutton = findViewById(R.id.button1);
		final Intent intent = getIntent();
		// A missing extra yields 0, so the URL then ends in 0/0/0.
		Class_ids = intent.getIntExtra("CLASS_ID", 0);
		exam_ids = intent.getIntExtra("EXAM_ID", 0);
		subj_id = intent.getIntExtra("SUBJECT_ID", 0);
		sub_name = intent.getStringExtra("SUB_NAME");
		exam_name = intent.getStringExtra("EXAM_NAME");
		// Must run after the extras are read and db is created, because the toolbar title is built
		// from exam_name, sub_name and a database lookup of Class_ids.
		initToolbar();

		// The ids are appended as three slash-separated segments; class 4, exam 2, subject 7 gives
		// GET_PORTION + "4/2/7".
		url = ConstValue.GET_PORTION+ String.valueOf(Class_ids) + "/" + String.valueOf(exam_ids) + "/" + String.valueOf(subj_id);
		if (JsonUtils.isNetworkAvailable(ActivityNewExamPortion.this)) {
			mAuthTask1 = new Get_portion();
			mAuthTask1.execute((Void) null);
		} else {
			// Offline at start, only the reload layout is shown; tapping it retries the fetch.
			reload_layout.setVisibility(View.VISIBLE);
			loading_layout.setVisibility(View.GONE);
			lyt_found.setVisibility(View.GONE);
			Toasty.error(ActivityNewExamPortion.this, "No Internet.", Toast.LENGTH_SHORT,  true).show();
		}
		reload_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (JsonUtils.isNetworkAvailable(ActivityNewExamPortion.this)) {
					// The loading layout is shown before the task starts; Get_portion's
					// onPostExecute hides it again on success or failure.
					loading_layout.setVisibility(View.VISIBLE);
					reload_layout.setVisibility(View.GONE);
					mAuthTask1 = new Get_portion();
					mAuthTask1.execute((Void) null);
				} else {
					loading_layout.setVisibility(View.GONE);
					reload_layout.setVisibility(View.VISIBLE);
					lyt_found.setVisibility(View.GONE);
					Toasty.error(ActivityNewExamPortion.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT,  true).show();
				}
			}
		});
		savebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				message = messageview.getText().toString();
				// An empty box or one with fewer than three characters is rejected before any
				// network check.
				if (message.length() < 3) {
					Toasty.error(ActivityNewExamPortion.this, "Please enter the Portion!", Toast.LENGTH_SHORT,  true).show();
				} else {
					if (JsonUtils.isNetworkAvailable(ActivityNewExamPortion.this)) {
						// Kept in a field because Connectwebapi.onPostExecute dismisses it;
						// dismissing the HUD by hand does not stop the running task, which still
						// shows its result.
						loadingdialog = KProgressHUD.create(ActivityNewExamPortion.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true).setDetailsLabel("Please wait").setLabel("Saving");
						loadingdialog.show();
						mAuthTask = new Connectwebapi();
						mAuthTask.execute((Void) null);
					} else
						Toasty.error(ActivityNewExamPortion.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT,  true).show();
				}
			}
		});
		Tools.systemBarLolipop(this);
	}

	@Override
	protected void onDestroy() {
		// cancel(true) makes AsyncTask skip onPostExecute, so the fetch result does not touch
		// views of a destroyed activity.
		if (mAuthTask1 != null) {
			mAuthTask1.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		message = messageview.getText().toString();
		// More than five characters asks for confirmation first; five or fewer finish at once.
		// Fetched text placed in the box counts too.
		if (message.length() > 5) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(center_name);
			builder.setMessage("Do you want to cancel the Operation?");
			builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ActivityNewExamPortion.this.finish();
				}
			});
			builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		} else
			finish();
	}

	public void initToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		// getSupportActionBar is expected to be non-null here because the toolbar was set as the
		// action bar just before.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		String classname = db.getclassname(Class_ids);
		actionBar.setTitle(exam_name + "-" + classname);
		actionBar.setSubtitle(sub_name + " Portion");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the up arrow is handled; returning false for other items leaves them to default
		// handling.
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				break;
			default:
				return false;

		}
		return true;
	}

	/**
	 * Saves the edited portion; the result string is the server's status, "failed" when no JSON
	 * came back, or "error" when an IOException or JSONException was thrown.
	 */
	public class Connectwebapi extends AsyncTask<Void, Void, String> {
		String	responseString	=null;

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				Map<String, Object> Data = new HashMap<String, Object>();
				Data.put("authentication_key", authkey);
				Data.put("user_type", user_type);
				// Read on the background thread; the save click sets it just before execute, so it
				// holds the text that passed validation.
				Data.put("portion", message);
				Data.put("class_id", String.valueOf(Class_ids));
				Data.put("exam_id", String.valueOf(exam_ids));
				Data.put("subject_id", String.valueOf(subj_id));
				jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.ADD_NEW_EXAM_PORTION, Data);
				// "failed" matches none of the named branches in onPostExecute and is shown as the
				// dialog text itself.
				if (jsonObjectDesignPosts == null)
					responseString = "failed";
				else
					responseString = jsonObjectDesignPosts.getString("status");
			} catch (IOException e) {
				e.printStackTrace();
				responseString = "error";
			} catch (JSONException e) {
				e.printStackTrace();
				responseString = "error";
			}
			return responseString;
		}


		@Override
		protected void onPostExecute(final String msgSend) {
			mAuthTask = null;

			// The HUD is dismissed before any dialog, so results never appear behind the spinner.
			loadingdialog.dismiss();
			// A status other than success, keyerror or error is shown verbatim as the dialog
			// message.
			if (msgSend.equals("success")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewExamPortion.this);
				builder.setTitle(center_name);
				builder.setIcon(R.drawable.success);
				builder.setMessage("Portion Updated Successfully");
				builder.setCancelable(false);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else if (msgSend.equals("keyerror")) {
				Toasty.error(ActivityNewExamPortion.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT,  true).show();
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewExamPortion.this);
				builder.setTitle(getString(R.string.error_msg));
				builder.setIcon(R.drawable.fail);
				builder.setMessage(getString(R.string.invalid_token));
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only USER_ID is cleared here, while the keyerror path in Get_portion
						// clears all preferences and the local list.
						common.setSession(ConstValue.USER_ID, "");
						Intent intent = new Intent(ActivityNewExamPortion.this, ActivityGetMobile.class);
						// CLEAR_TOP with NEW_TASK starts the login screen, and finish() removes
						// this screen as well.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else if (msgSend.equals("error")) {
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(ActivityNewExamPortion.this, center_name, "Server Connection Error, Try again!", false);
			} else {
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(ActivityNewExamPortion.this, center_name, msgSend, false);
			}
		}
	}


	/**
	 * Normalises every outcome to "success", "keyerror" or "failed", so the three branches of
	 * onPostExecute cover all results.
	 */
	public class Get_portion extends AsyncTask<Void, Void, String> {
		String	responseString	=null;

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				Map<String, Object> Data = new HashMap<String, Object>();
				Data.put("authentication_key", authkey);
				Data.put("user_type", user_type);
				jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, Data);
				if (jsonObjectDesignPosts == null) {
					responseString = "failed";
				} else {
					responseString = jsonObjectDesignPosts.getString("status");
					if (responseString.equals("success")) {
						// The server's portion is stored in message for onPostExecute to put in
						// the text box; a missing "portion" key throws JSONException and becomes
						// "failed".
						message = jsonObjectDesignPosts.getString("portion");
					} else if (responseString.equals("keyerror")) {
						responseString = "keyerror";
					} else {
						responseString = "failed";
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				responseString = "failed";
			} catch (JSONException e) {
				e.printStackTrace();
				responseString = "failed";
			}
			return responseString;
		}


		@Override
		protected void onPostExecute(final String msgSend) {

			if (msgSend.equals("success")) {
				// The content layout is shown only after the text is filled, so the user never
				// sees an empty editor during loading.
				messageview.setText(message);
				lyt_found.setVisibility(View.VISIBLE);
				reload_layout.setVisibility(View.GONE);
				loading_layout.setVisibility(View.GONE);
			} else if (msgSend.equals("keyerror")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewExamPortion.this);
				builder.setTitle(getString(R.string.error_msg));
				builder.setIcon(R.drawable.fail);
				builder.setMessage(getString(R.string.invalid_token));
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clears every preference under PREF_NAME and the database list; commit()
						// writes synchronously, so the data is gone before the login screen
						// starts.
						SharedPreferences settings = getSharedPreferences(ConstValue.PREF_NAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.clear();
						editor.commit();
						db.Deletelist();
						Intent intent = new Intent(ActivityNewExamPortion.this, ActivityGetMobile.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else if (msgSend.equals("failed")) {
				// Failure returns to the reload layout, so tapping it retries the fetch.
				lyt_found.setVisibility(View.GONE);
				loading_layout.setVisibility(View.GONE);
				reload_layout.setVisibility(View.VISIBLE);
				lyt_found.setVisibility(View.GONE);
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(ActivityNewExamPortion.this, center_name, "Something went wrong, Try again!", false);
			}
		}
	}
}
