/*
 * Loads the marks of one class, exam and subject from the server, shows them in a list, keeps a
 * copy of each row in the local database, and uploads the marks back when the user saves. onCreate
 * reads the three ids from the launching intent, builds the fetch URL and starts Get_marks.
 * Get_marks fills arrayOfMarks and the database in the background, then binds the adapter and
 * switches between four layouts. If the server's full mark is "0", a dialog asks for the max and
 * pass marks. Saving, from the button or the menu, reloads the marks from the database and runs
 * MarksAddTask, which posts one field per student. Both tasks share arrayOfMarks, max_mark,
 * pass_mark and jsonObjectDesignPosts with the UI thread.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.adapter.StudentsMarkListAdapter;
import com.dortetia.ponjeslycbse.models.Marks;
import com.dortetia.ponjeslycbse.utils.AlertDialogManager;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.DividerItemDecoration;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGetMarks extends AppCompatActivity {
	/**
	 * The running fetch task; onDestroy cancels it.
	 */
	private Get_marks mAuthTask = null;
	/**
	 * The running upload task; its onCancelled sets it back to null.
	 */
	private MarksAddTask mAuthTask1 = null;
	CommonClass common;
	/**
	 * The class, exam and subject ids form the path of both the fetch URL and the upload URL; each
	 * is 0 when the intent lacks the extra.
	 */
	int Class_ids;
	int exam_ids;
	int subj_id;
	private String sub_name;
	private String exam_name;

	private ActionBar actionBar;

	/**
	 * Holds the server's full_mark string or the value entered in the dialog; it is sent as
	 * max_mark on upload, and the exact value "0" opens the max-mark dialog.
	 */
	private String max_mark;
	private String pass_mark;
	private String user_type;
	private String authkey;
	private String center_name;
	private String url;
	public DatabaseHandler db;
	private KProgressHUD loadingdialog;
	JSONArray  jsonArrayStudentList;
	JSONObject jsonObjectDesignPosts;
	private RecyclerView recyclerView;
	private RelativeLayout lyt_not_found;
	private RelativeLayout reload_layout;
	private RelativeLayout loading_layout;
	private RelativeLayout lyt_found;
	private StudentsMarkListAdapter mAdapter;
	/**
	 * The rows the adapter shows. A size above zero decides whether back asks for confirmation and
	 * whether the menu save runs. Before each upload it is replaced by the database's list.
	 */
	List<Marks> arrayOfMarks ;
	private Marks objmarks;
	private SearchView search;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getmarks);
		initComponent();
		// The list is created before any fetch starts, because Get_marks appends to it.
		this.arrayOfMarks = new ArrayList<Marks>();
		this.db = new DatabaseHandler(this);
		Intent i = this.getIntent();
		Class_ids = i.getIntExtra("CLASS_ID", 0);
		exam_ids = i.getIntExtra("EXAM_ID", 0);
		subj_id = i.getIntExtra("SUBJECT_ID", 0);
		sub_name = i.getStringExtra("SUB_NAME");
		exam_name = i.getStringExtra("EXAM_NAME");
		initToolbar();
		Button savebtn = (Button) this.findViewById(R.id.save_btn);
		this.common = new CommonClass(this);
		this.authkey = this.common.getSession(ConstValue.USER_AUTHKEY);
		this.user_type = this.common.getSession(ConstValue.USER_TYPE);
		this.center_name = this.common.getSession(ConstValue.CENTRE_NAME);
		// For class 3, exam 5 and subject 12, this yields GET_ADD_MARKS followed by "3/5/12"; the
		// upload builds the same path on UPDATE_MARKS.
		url = ConstValue.GET_ADD_MARKS+String.valueOf(Class_ids)+"/"+String.valueOf(exam_ids)+"/"+String.valueOf(subj_id);
		// Load the marks list
		if(JsonUtils.isNetworkAvailable(this)){
			mAuthTask = new Get_marks();
			mAuthTask.execute((Void) null);
		}else{
			// When offline, only the reload layout is visible, so the user has a place to tap to
			// retry.
			this.reload_layout.setVisibility(View.VISIBLE);
			this.loading_layout.setVisibility(View.GONE);
			this.lyt_not_found.setVisibility(View.GONE);
			this.lyt_found.setVisibility(View.GONE);
			Toasty.error(ActivityGetMarks.this,"No Internet." , Toast.LENGTH_SHORT, true).show();
		}
		reload_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(JsonUtils.isNetworkAvailable(ActivityGetMarks.this)){
					// The list is cleared before a retry, because Get_marks appends rows and would
					// otherwise add them after the old ones.
					arrayOfMarks.clear();
					loading_layout.setVisibility(View.VISIBLE);
					reload_layout.setVisibility(View.GONE);
					lyt_not_found.setVisibility(View.GONE);
					mAuthTask = new Get_marks();
					mAuthTask.execute((Void) null);
				}else{
					loading_layout.setVisibility(View.GONE);
					reload_layout.setVisibility(View.VISIBLE);
					lyt_not_found.setVisibility(View.GONE);
					lyt_found.setVisibility(View.GONE);
					Toasty.error(ActivityGetMarks.this ,getResources().getString(R.string.nonetwork) , Toast.LENGTH_SHORT, true).show();
				}
			}
		});
		
		// The save button asks for confirmation but, unlike the menu save, does not check whether
		// the list is empty.
		savebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetMarks.this);
					builder.setTitle("Save");
					builder.setMessage("Are you Sure?");
					builder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	if (JsonUtils.isNetworkAvailable(ActivityGetMarks.this)) {
								loadingdialog = KProgressHUD.create(ActivityGetMarks.this)
								.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
								.setCancellable(true)
								.setLabel("Saving, Please wait");
								loadingdialog.show();
								// The upload sends what the database returns, not the list that
								// the fetch built.
								arrayOfMarks = db.getallmarks();
								mAuthTask1 = new MarksAddTask();
								mAuthTask1.execute((Void) null);
							}else{
								Toasty.error(ActivityGetMarks.this ,getResources().getString(R.string.nonetwork) , Toast.LENGTH_SHORT, true).show();
							}
			              }});
			        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                                 
			              }});
			        builder.show();	
				
			}
		});
		Tools.systemBarLolipop(this);
	}
  
	/**
	 * Looks up views from the layout, so it must run after setContentView and before anything
	 * touches recyclerView or the four state layouts.
	 */
	private void initComponent() {
	
		this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		this.lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
		this.reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
		this.loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
		this.lyt_found = (RelativeLayout) findViewById(R.id.lyt_found);
		LinearLayoutManager lLayout = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(lLayout);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
	
	}
	

	public void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
	}
	
	@Override
	protected void onDestroy() {
		// Only the fetch task is cancelled here; onCancelled then runs instead of onPostExecute.
		if (mAuthTask != null) {
			mAuthTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	
	@Override
	public void onBackPressed() {
		// Any loaded rows are treated as work in progress, so the user must confirm before
		// leaving; with an empty list the activity closes at once.
		if(this.arrayOfMarks.size()>0){
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetMarks.this);
			builder.setTitle(center_name);
			builder.setMessage("Do you want to cancel the Operation?");
			builder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	finish();
	              }});
	        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	              }});
	        builder.show();	
		}else{
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		
		case android.R.id.home:
			// The toolbar's up arrow goes through the same confirmation as the back key.
			onBackPressed();
			return true;
		case R.id.action_save:
			
			// The menu save runs only when rows were loaded; it then follows the same path as the
			// save button.
			if(this.arrayOfMarks.size()>0){
				if (JsonUtils.isNetworkAvailable(ActivityGetMarks.this)) {
					loadingdialog = KProgressHUD.create(ActivityGetMarks.this)
					.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
					.setCancellable(true)
					.setDetailsLabel("Saving")
					.setLabel("Please wait");
					loadingdialog.show();
					arrayOfMarks = db.getallmarks();
					mAuthTask1 = new MarksAddTask();
					mAuthTask1.execute((Void) null);
					
				} else {
					Toasty.error(ActivityGetMarks.this ,getResources().getString(R.string.nonetwork) , Toast.LENGTH_SHORT, true).show();
				}
			}else{
				
				Toasty.error(ActivityGetMarks.this, "No Data to Save!", Toast.LENGTH_SHORT, true).show();
			}
			
			return true;
		default:
		}
		// Returning false for other items leaves them to the default handling.
		return false;
	}
	
	public class Get_marks extends AsyncTask<Void, Void, String> {
		/**
		 * Ends as one of "success", "nodata", "keyerror" or "failed"; any other server status, a
		 * null response or an IO or JSON exception all become "failed".
		 */
		String responseString = null;

		@Override
		protected String doInBackground(Void... params) {
			try {
				Map<String, Object> dataMap;
				dataMap = new HashMap<String, Object>();
				// Both values come from the session that onCreate read; the server answers
				// "keyerror" when they are rejected.
				dataMap.put("authentication_key", authkey);
				dataMap.put("user_type", user_type);
				jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, dataMap);

				if (jsonObjectDesignPosts == null) {
					responseString = "failed";
				} else {
					responseString = jsonObjectDesignPosts.getString("status");
					if(responseString.equals("success")){
						 // Both marks are kept as strings, exactly as the server sent them, and
						 // are shown in the subtitle.
						 max_mark = jsonObjectDesignPosts.getString("full_mark");
						 pass_mark = jsonObjectDesignPosts.getString("pass_mark");
	
						int countItem = jsonObjectDesignPosts.getJSONArray("marks").length();
						if (countItem > 0) {
							// The local table is wiped only when the server returns at least one
							// row, so a "nodata" answer leaves the previous cache in place.
							db.Deletelist_marks();
							jsonArrayStudentList = jsonObjectDesignPosts.getJSONArray("marks");
	
							for (int i = 0; i < countItem; i++) {
								Marks objmarks = new Marks();
								JSONObject student_object = jsonArrayStudentList.getJSONObject(i);
								// A missing or non-numeric field throws JSONException, which ends
								// the loop with "failed"; rows added before that point stay in the
								// list and in the table.
								objmarks.setMarks_id(student_object.getInt("marks_id"));
								objmarks.setStudent_id(student_object.getInt("student_id"));
								objmarks.setRollnum(student_object.getInt("roll"));
								objmarks.setMarks_f(student_object.getDouble("marks"));
								// Every row carries the same shared full mark.
								objmarks.setFull_mark(max_mark);
								objmarks.setAbsent(student_object.getInt("absent"));
								objmarks.setName(student_object.getString("name"));
								objmarks.setSex(student_object.getString("sex"));
								objmarks.setHave_image(student_object.getInt("have_image"));
								
								
								// Each row goes to both the in-memory list and the database, and
								// the save path later reads the database.
								arrayOfMarks.add(objmarks);
								db.AddMarks2db(objmarks);
							}
						}else{
							responseString = "nodata";
						}
					}else if(responseString.equals("keyerror")){
						responseString = "keyerror";
					}else{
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
		protected void onPostExecute(String result) {
			
			
			// The adapter is bound here on the UI thread, only after the background loop has
			// finished filling the list.
			if (result.equals("success")) {
				// Pass the results into the adapter
				mAdapter = new StudentsMarkListAdapter(getApplicationContext(), arrayOfMarks);
				// Binds the Adapter to the RecyclerView
				recyclerView.setAdapter(mAdapter);
				// The class name comes from a local database lookup by id, not from the response.
				actionBar.setTitle(exam_name+"-"+db.getclassname(Class_ids));
				actionBar.setSubtitle(sub_name+"-"+"Max:"+max_mark+"/ Pass:"+pass_mark);
				// Only the exact string "0" triggers the dialog; for example, "0.0" would not.
				if(max_mark.equals("0")){
					dialogEnterMaxMark();
				}
				if(arrayOfMarks.size() == 0){  // if list empty show message             
					lyt_found.setVisibility(View.GONE);
					loading_layout.setVisibility(View.GONE);
					reload_layout.setVisibility(View.GONE);
					lyt_not_found.setVisibility(View.VISIBLE);
	            }else{
					lyt_found.setVisibility(View.VISIBLE);
	            	reload_layout.setVisibility(View.GONE);
	            	loading_layout.setVisibility(View.GONE);
	            	lyt_not_found.setVisibility(View.GONE);
	            	
	            }
			}else if(result.equals("nodata")){
				// The reload layout is left as it was, and the empty-state layout is shown.
				loading_layout.setVisibility(View.GONE);
				lyt_not_found.setVisibility(View.VISIBLE);
				lyt_found.setVisibility(View.GONE);
			}else if(result.equals("keyerror")){
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetMarks.this);
				builder.setTitle(getString(R.string.error_msg));
				builder.setIcon(R.drawable.fail);
				builder.setMessage(getString(R.string.invalid_token));
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.Ok_txt),new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		        	  	// An invalid token clears all preferences and the database, then restarts
		        	  	// at ActivityGetMobile with the back stack cleared.
		        	  	SharedPreferences preferences = getSharedPreferences(ConstValue.PREF_NAME, MODE_PRIVATE);
		        	  	SharedPreferences.Editor editor = preferences.edit();
		        	  	editor.clear();
		        	  	editor.commit();
		        	  	db.Deletelist();
						Intent intent = new Intent(ActivityGetMarks.this,ActivityGetMobile.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
		          }});
		        builder.show();	
			}else if(result.equals("failed")){
				lyt_found.setVisibility(View.GONE);
				loading_layout.setVisibility(View.GONE);
				// A failure leaves only the reload layout visible, so the user can retry the
				// fetch.
				reload_layout.setVisibility(View.VISIBLE);
				lyt_not_found.setVisibility(View.GONE);
				lyt_found.setVisibility(View.GONE);
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(ActivityGetMarks.this,
						center_name,"Something went wrong, Try again!", false);
			}
		}
	}
	
	//To add the dialog to enter max marks //
	private void dialogEnterMaxMark() {
		
		// Closing or cancelling this dialog finishes the activity, so the list cannot stay open
		// without marks. Outside taps are ignored, but the back key still cancels.
		final Dialog dialog = new Dialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.enter_max_mark);
		// A copy of the window attributes is widened to the full width; it is applied after show,
		// at the end.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		final TextView maxmark_view =(TextView) dialog.findViewById(R.id.maxmark);
		final TextView passmark_view =(TextView) dialog.findViewById(R.id.passmark);
		ImageView bt_close = (ImageView) dialog.findViewById(R.id.bt_close);
		bt_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
				
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		TextView ok_txt = (TextView) dialog.findViewById(R.id.ok_txt);
		ok_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values start at 0, so empty or non-numeric text fails the check below. For
				// example, "100" with an empty pass mark leaves passmark at 0 and shows the toast.
				int maxmrk = 0;
				int passmark = 0;
				try {
					maxmrk = Integer.parseInt(maxmark_view.getText().toString());
					passmark = Integer.parseInt(passmark_view.getText().toString());
				} catch (NumberFormatException e) {
					// Empty or invalid input falls through to the error toast
				}
				if(maxmrk>0 && passmark>0){
					max_mark = String.valueOf(maxmrk);
					pass_mark = String.valueOf(passmark);
					// This subtitle replaces the one set after loading, and it drops the subject
					// name.
					actionBar.setSubtitle("Max:"+max_mark+"/ Pass:"+pass_mark);
					dialog.dismiss();
				}else{
					Toasty.error(getApplicationContext(), "Please Enter the Marks!", Toast.LENGTH_SHORT).show();
				}
					
			}
		});
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}
	
	public class MarksAddTask extends AsyncTask<Void, Void, String> {
		/**
		 * Holds the server's status as sent; "failed" means a null response, and "error" means an
		 * IO or JSON exception.
		 */
		String responseString = null;


		@Override
		protected String doInBackground(Void... params) {
			try {
				Map dataMap;
				dataMap = new HashMap();
				dataMap.put("authentication_key", authkey);
				dataMap.put("user_type", user_type);
				dataMap.put("max_mark", max_mark);
				dataMap.put("pass_mark", pass_mark);
				Marks obj;
				// Each row adds one field keyed by its marks id. For example, a present row with
				// id 41 and marks 67.5 adds "mark_41" = 67.5, while an absent one adds "abs_41" =
				// "on".
				for(int i=0;i<arrayOfMarks.size();i++){
					obj = new Marks();
					obj = arrayOfMarks.get(i);
					if(obj.getAbsent() == 0){
						dataMap.put("mark_" + obj.getMarks_id(), obj.getMarks());
					}else{
						dataMap.put("abs_" + obj.getMarks_id(), "on");
					}
					

				}
						jsonObjectDesignPosts = JsonParser.readJsonFromUrl(
								ConstValue.UPDATE_MARKS+String.valueOf(Class_ids)+"/"+String.valueOf(exam_ids)+"/"+String.valueOf(subj_id),
								dataMap);
				
				if (jsonObjectDesignPosts == null) {
					responseString = "failed";
				} else {
					// Statuses other than the four handled below only dismiss the progress
					// display.
					responseString = jsonObjectDesignPosts.getString("status");
				}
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
		protected void onPostExecute(final String result) {
			 // The progress display is dismissed before any result dialog, whatever the result.
			 loadingdialog.dismiss();
			if (result.equals("success")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetMarks.this);
				builder.setTitle(center_name);
				builder.setIcon(R.drawable.success);
				builder.setMessage("Marks Updated Successfully");
				builder.setCancelable(false);
			    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			        	finish();
			          }});
			    builder.show();	
			
			} else if(result.equals("failed")){
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(ActivityGetMarks.this,
						center_name,"Something went wrong, Try again!", false);
			}else if (result.equals("keyerror")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityGetMarks.this);
				builder.setTitle(getString(R.string.error_msg));
				builder.setIcon(R.drawable.fail);
				builder.setMessage(getString(R.string.invalid_token));
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.Ok_txt),new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		        	  // On an invalid token during upload, only USER_ID is blanked before the
		        	  // restart; the fetch path, by contrast, clears all preferences and the
		        	  // database.
		        	  common.setSession(ConstValue.USER_ID, "");
						Intent intent = new Intent(ActivityGetMarks.this,ActivityGetMobile.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
		          }});
		        builder.show();	
			}else if(result.equals("error")){
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(ActivityGetMarks.this,
						center_name,"Server Connection Error, Try again!", false);
			}
		}

		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute once the task is cancelled, so the progress display is
			// dismissed here.
			mAuthTask1 = null;
			loadingdialog.dismiss();
		}

	}
}
