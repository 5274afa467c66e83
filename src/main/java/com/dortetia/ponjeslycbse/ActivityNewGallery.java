/*
 * Collects a title, message text and a show or hide choice and posts them to ADD_GALLERY. The
 * button reads the three inputs into fields and checks their lengths and the network. It then
 * shows a HUD and starts Connectwebapi, which reads those fields on its background thread to build
 * the request. In onPostExecute the task dismisses the HUD and picks a dialog from the returned
 * status. Success finishes the activity on OK; "keyerror" clears the session user id and moves to
 * ActivityGetMobile.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.utils.AlertDialogManager;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.kaopiz.kprogresshud.KProgressHUD;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNewGallery extends AppCompatActivity {

	private String					title;
	private String					center_name;
	private String					message;
	private String					homework;
	private Connectwebapi			mAuthTask					=null;

	private ActionBar				actionBar;
	private Boolean					upflag						=false;
	private String					imagepath					=null;
	private View					parent_view;
	/**
	 * Holds the spinner position when the button is clicked; doInBackground then rewrites it in
	 * place into the show_on_app flag.
	 */
	private int						show_id;
	private String					user_type;
	private Spinner					spinner1;
	private String					authkey;
	private KProgressHUD			loadingdialog;
	private String					center_url;
	private EditText				messageview;
	CommonClass						common;
	private EditText				titleview;
	private String					url;
	public static final int			REQUEST_IMAGE				=100;
	private final static String		TAG							=ActivityNewGallery.class.getSimpleName();
	JSONObject						jsonObjectDesignPosts;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_gallery);
		parent_view = findViewById(android.R.id.content);
		common = new CommonClass(this);
		center_name = common.getSession(ConstValue.CENTRE_NAME);
		authkey = common.getSession(ConstValue.USER_AUTHKEY);
		center_url = common.getSession(ConstValue.CENTRE_URL);
		user_type = common.getSession(ConstValue.USER_TYPE);
		messageview = findViewById(R.id.message);
		titleview = findViewById(R.id.title);
		Button addbutton = findViewById(R.id.button1);
		spinner1 = findViewById(R.id.spinner1);
		initToolbar();
		// Entry order matters: the position of each entry decides the show_on_app value sent.
		List<String> list = new ArrayList<String>();
		list.add("Show on App");
		list.add("Hide on App");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(dataAdapter);
		addbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				title = titleview.getText().toString();
				message = messageview.getText().toString();
				show_id = spinner1.getSelectedItemPosition();
				// Both title and message need at least three characters; either one being shorter
				// rejects the save.
				if (message.length() < 3 || title.length() < 3)
					Toasty.error(ActivityNewGallery.this, "Please enter all Details!", Toast.LENGTH_SHORT,  true).show();
				else {
					if (JsonUtils.isNetworkAvailable(ActivityNewGallery.this)) {
						// Stored in a field because Connectwebapi.onPostExecute dismisses it;
						// dismissing it by hand leaves the task running.
						loadingdialog = KProgressHUD.create(ActivityNewGallery.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true).setDetailsLabel("Please wait").setLabel("Saving");
						loadingdialog.show();
						mAuthTask = new Connectwebapi();
						mAuthTask.execute((Void) null);
					} else
						Toasty.error(ActivityNewGallery.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT,  true).show();
				}
			}
		});
		Tools.systemBarLolipop(this);

	}

	@Override
	public void onBackPressed() {
		message = messageview.getText().toString();
		// Only the message length decides whether to confirm; a typed title alone lets back finish
		// at once.
		if (message.length() > 5) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(center_name);
			builder.setMessage("Do you want to cancel the Operation?");
			builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ActivityNewGallery.this.finish();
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

	@Override
	protected void onDestroy() {
		// A pending save is cancelled, so its onPostExecute and result dialog do not run after the
		// activity is gone.
		if (mAuthTask != null) {
			mAuthTask.cancel(true);
		}
		super.onDestroy();
	}

	public void initToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle("Add Gallery");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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

	public class Connectwebapi extends AsyncTask<Void, Void, String> {
		String	responseString	=null;

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				Map<String, Object> Data = new HashMap<String, Object>();
				Data.put("authentication_key", authkey);
				Data.put("user_type", user_type);
				// Spinner position 0 ("Show on App") maps to 1, position 1 ("Hide on App") to 0
				if (show_id == 0)
					show_id = 1;
				else if (show_id == 1)
					show_id = 0;
				// Sent as the string "1" or "0".
				Data.put("show_on_app", String.valueOf(show_id));
				Data.put("message_title", title);
				Data.put("message_text", message);
				jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.ADD_GALLERY, Data);
				// A null response becomes "failed", which reaches the final branch of
				// onPostExecute and is shown as the dialog text.
				if (jsonObjectDesignPosts == null)
					responseString = "failed";
				else
					responseString = jsonObjectDesignPosts.getString("status");
			} catch (IOException e) {
				e.printStackTrace();
				// Any IOException or JSONException maps to "error", which shows the connection
				// error dialog.
				responseString = "error";
			} catch (JSONException e) {
				e.printStackTrace();
				responseString = "error";
			}
			return responseString;
		}


		@Override
		protected void onPostExecute(final String msgSend) {
			// Clearing the field means onDestroy does not try to cancel a task that has already
			// finished.
			mAuthTask = null;
			// The HUD is dismissed first so the result dialog is not hidden behind it.
			loadingdialog.dismiss();
			if (msgSend.equals("success")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewGallery.this);
				builder.setTitle(center_name);
				builder.setIcon(R.drawable.success);
				builder.setMessage("Updated Successfully");
				builder.setCancelable(false);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else if (msgSend.equals("keyerror")) {
				Toasty.error(ActivityNewGallery.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT,  true).show();
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityNewGallery.this);
				builder.setTitle(getString(R.string.error_msg));
				builder.setIcon(R.drawable.fail);
				builder.setMessage(getString(R.string.invalid_token));
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only USER_ID is cleared before moving to the login screen; the other
						// session values stay in place.
						common.setSession(ConstValue.USER_ID, "");
						Intent intent = new Intent(ActivityNewGallery.this, ActivityGetMobile.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else if (msgSend.equals("error")) {
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(ActivityNewGallery.this, center_name, "Server Connection Error, Try again!", false);
			} else {
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(ActivityNewGallery.this, center_name, msgSend, false);
			}
		}
	}

}
