/*
 * Admin home screen. It builds a grid of feature entries from flags kept in the session store, and
 * opens the matching screen when a tile is tapped, by comparing the tile's label text. Three
 * AsyncTasks call the server: a startup refresh, a manual reload from the toolbar, and a
 * homework-editing on/off switch. The two refresh tasks write the response into the session store
 * and the local database in the background. Their onPostExecute then clears and rebuilds the
 * shared menu lists from those session values and notifies the grid adapter. The session helper
 * must exist before the menu is built, because every menu decision reads from it.
 */
package com.dortetia.ponjeslycbse;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dortetia.ponjeslycbse.NotificationPackage.NotificationUtils;
import com.dortetia.ponjeslycbse.adapter.MenuAdapter;
import com.dortetia.ponjeslycbse.models.Classes;
import com.dortetia.ponjeslycbse.models.Student;
import com.dortetia.ponjeslycbse.models.Templates;
import com.dortetia.ponjeslycbse.utils.AlertDialogManager;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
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

public class ActivityAdmin extends AppCompatActivity {

	private View parent_view;
	private ActionBar actionBar;
	CommonClass common;
	public DatabaseHandler db;
	private String authkey, center_name;
	private String user_type , user_id;
	/**
	 * References to the running tasks. They are set when a task is started and nulled by the
	 * reload and homework tasks when they finish, so onDestroy can cancel whatever is still
	 * pending.
	 */
	private MainpageTask mAuthTask = null;
	private ReloadTasks mAuthTasks=null;
	private Connectwebapi mAuthTaskss=null;
	/**
	 * Reused across tasks for parsed arrays; jsonArrayClassList holds the classes array and later
	 * the templates array in the same run.
	 */
	private JSONArray jsonArrayNotiList,jsonArrayClassList;
	JSONObject jsonObjectDesignPosts;
	private Student stud1,stud2,stud3;
	/**
	 * Last notice text from the session; fewer than two characters hides the scrolling banner.
	 */
	private String lastnotification;
	private TextView marque_scrolling_text;
	private KProgressHUD loadingdialog;
	private int childcount;
	private MenuAdapter adapter;
	/**
	 * push_name is the messaging topic to subscribe to; push_token starts from the session value
	 * and is replaced by a freshly fetched instance token once that fetch succeeds.
	 */
	private String push_name,push_token;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	/**
	 * appversion is this build's versionCode and webapp_ver is the server's app_version; the
	 * reload task prompts for an update when the server value is higher.
	 */
	private int appversion=0,webapp_ver=0;
	/**
	 * Homework-editing flag appended to the request URL by Connectwebapi: "1" to enable, "0" to
	 * disable. It defaults to "1" until a dialog button sets it.
	 */
	private String hw_en="1";
	/**
	 * Parallel lists: index i of menu_icon is the drawable for the label at index i of menu_name,
	 * so they are always added to and cleared together.
	 */
	List<Integer> menu_icon;
	List<String> menu_name;
	/**
	 * Time of the last back press that showed the exit hint; 0 means no press yet.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher);
		parent_view=findViewById(R.id.main_content);
		TextView marquee=findViewById(R.id.marque_scrolling_text);
		// A marquee TextView only scrolls while selected, so the notice banner is selected here.
		marquee.setSelected(true);
		// The database and the session helper are created before any code that reads from them,
		// including Reloadicons and the tasks.
		db=new DatabaseHandler(this);
		initToolbar();
		common=new CommonClass(ActivityAdmin.this);
		TextView txt_address=findViewById(R.id.teacher_name);
		marque_scrolling_text=findViewById(R.id.marque_scrolling_text);
		authkey=common.getSession(ConstValue.USER_AUTHKEY);
		center_name=common.getSession(ConstValue.CENTRE_NAME);
		user_type=common.getSession(ConstValue.USER_TYPE);
		user_id=common.getSession(ConstValue.USER_ID);
		push_name=common.getSession(ConstValue.PUSH_NAME);
		push_token=common.getSession(ConstValue.PUSH_TOKEN);
		GridView gridView =findViewById(R.id.gridView);
		lastnotification=common.getSession(ConstValue.NOTIFICATION);
		// Short or empty notices hide the banner; for example "" or "x" (length 0 or 1) give GONE,
		// while "Hi" shows the banner.
		if(lastnotification.length()<2) {
			marque_scrolling_text.setVisibility(View.GONE);
		} else
			marque_scrolling_text.setText("          "+common.getSession(ConstValue.NOTIFICATION));
		txt_address.setText(common.getSession(ConstValue.USER_NAME));
		menu_icon = new ArrayList<Integer>();
		menu_name =new ArrayList<String>();
		// Fills the lists before the adapter is created; the refresh tasks later clear and refill
		// these same list objects and call notifyDataSetChanged.
		Reloadicons();

		adapter = new MenuAdapter(getApplicationContext(),menu_name,menu_icon);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View v, int position, long id) {
				// Taps are routed by the label text at the tapped position rather than by
				// position, because the set and order of tiles change with the session flags. A
				// label that matches no branch does nothing.
				String name = menu_name.get(position);

				if(name.equals(getString(R.string.menu_notice))) {
					Intent intent=new Intent(getApplicationContext(),ActivityNoticeboard.class);
					startActivity(intent);

					return;
				}
				if(name.equals(getString(R.string.menu_students))) {
					Intent intent=new Intent(getApplicationContext(),ActivitySelectClass2stu.class);
					// The TOPAGE extra tells the shared class-picker screen where to go next; the
					// same screen is reused below with "view_videos".
					intent.putExtra("TOPAGE","view_students");
					startActivity(intent);
					return;
				}
				if(name.equals(getString(R.string.menu_hw))) {
					// Homework and notes both open ActivitySelectClass and differ only in the
					// TOPAGE value.
					Intent intent=new Intent(getApplicationContext(),ActivitySelectClass.class);
					intent.putExtra("TOPAGE","add_homework");
					startActivity(intent);
					return;
				}
				if(name.equals(getString(R.string.menu_myattendence))) {
					Intent intent=new Intent(getApplicationContext(),ActivityAttendanceTeacher.class);
					startActivity(intent);
					return;
				}
				if(name.equals(getString(R.string.menu_exam))) {
					Intent intent=new Intent(getApplicationContext(),ActivityExamsMore.class);
					startActivity(intent);
					return;
				}
				if(name.equals(getString(R.string.menu_notes))) {
					Intent intent=new Intent(getApplicationContext(),ActivitySelectClass.class);
					intent.putExtra("TOPAGE","add_notes");
					startActivity(intent);
					return;
				}
				if(name.equals(getString(R.string.menu_class))) {
					Intent intent=new Intent(getApplicationContext(),ActivityClass.class);
					startActivity(intent);
					return;
				}
				if(name.equals(getString(R.string.menu_gallery))) {
					Intent intent=new Intent(getApplicationContext(),ActivityGallery.class);
					startActivity(intent);
					return;
				}
				if(name.equals(getString(R.string.menu_activities))) {
					Intent intent=new Intent(getApplicationContext(),ActivityActivities.class);
					startActivity(intent);
					return;
				}
				if(name.equals(getString(R.string.menu_events))) {
					Intent intent=new Intent(getApplicationContext(),ActivityEvents.class);
					startActivity(intent);
					return;
				}
				if(name.equals(getString(R.string.menu_staffs))) {
					Intent intent=new Intent(getApplicationContext(),ActivityTeachers.class);
					startActivity(intent);
					return;
				}
				if(name.equals(getString(R.string.menu_attendence))) {
					Intent intent=new Intent(getApplicationContext(),ActivityManageAttendance.class);
					startActivity(intent);
					return;
				}
				if(name.equals(getString(R.string.menu_sens_sms))) {
					Intent intent=new Intent(getApplicationContext(),ActivitySendSMS.class);
					startActivity(intent);
					return;
				}
				if(name.equals(getString(R.string.menu_topstudents))) {
					Intent intent=new Intent(getApplicationContext(),ActivityTopStudents.class);
					startActivity(intent);
					return;
				}
				if(name.equals(getString(R.string.menu_videos))) {
					Intent intent=new Intent(getApplicationContext(),ActivitySelectClass2stu.class);
					intent.putExtra("TOPAGE","view_videos");
					startActivity(intent);
					return;
				}
				if(name.equals(getString(R.string.menu_tracking))) {
					// Tracking is the only tile that checks connectivity before opening its
					// screen; without a connection it shows a toast and stays here.
					if (JsonUtils.isNetworkAvailable(ActivityAdmin.this)) {
						Intent intent=new Intent(getApplicationContext(),ActivityTracking.class);
						startActivity(intent);
					}else {
						Toasty.error(ActivityAdmin.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
					}
					return;
				}
				if(name.equals(getString(R.string.menu_notes_onoff))) {
					// This tile opens the on/off dialog instead of starting another screen.
					show_hw_dialog();
					return;
				}
			}

		});
		// Tapping the banner opens the notice board, the same screen as the notice tile.
		marque_scrolling_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),ActivityNoticeboard.class);
				startActivity(intent);
			}
		});
		try {
			// If the package lookup fails, appversion stays 0, so any positive server app_version
			// later triggers the update prompt.
			PackageInfo	pInfo = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_CONFIGURATIONS);
			appversion=pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) { }
		//Starting Main Page task
		if(JsonUtils.isNetworkAvailable(ActivityAdmin.this))
		{
			mAuthTask = new MainpageTask();
			mAuthTask.execute((Void) null);
		}
		// The token fetch completes asynchronously. MainpageTask is started before this listener,
		// so its request may still use the token that was stored in the session, and the new token
		// is only kept in the field.
		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(Task<InstanceIdResult> task) {
				if (task.isSuccessful()) {
					push_token=task.getResult().getToken();
				}
			}
		});
		// Subscribing Push Notifications
		FirebaseMessaging.getInstance().subscribeToTopic(push_name);

		//Push Notifications Listener
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("registrationComplete")) {
					// FCM successfully registered

					FirebaseMessaging.getInstance().subscribeToTopic(push_name);
					// Marks in the session that topic subscription has run after registration.
					common.setSession(ConstValue.PUSH_SUB,"done");

				} else if (intent.getAction().equals("pushNotification")) {

					// new push notification is received

					String message = intent.getStringExtra("message");

					Toasty.success(getApplicationContext(), "New Notification: " + message, Toast.LENGTH_LONG).show();

				}
			}
		};

		Tools.systemBarLolipop(this);
	}
	@Override
	protected void onDestroy() {
		// cancel(true) may interrupt a running doInBackground. A cancelled task gets onCancelled
		// instead of onPostExecute, so a result cannot reach views after the activity is gone.
		// Connectwebapi is not cancelled here.
		if (mAuthTask != null) {
			mAuthTask.cancel(true);
		}
		if (mAuthTasks != null) {
			mAuthTasks.cancel(true);
		}
		super.onDestroy();
	}
	/**
	 * Shows a dialog with two buttons. Each button stores "0" or "1" in hw_en, shows a progress
	 * HUD, and starts Connectwebapi. Connectwebapi dismisses the HUD in its onPostExecute.
	 */
	private void show_hw_dialog(){
		final Dialog dialog = new Dialog(ActivityAdmin.this);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_notes_onoff);
		// Copies the dialog window's current attributes so that only width and height change.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		MaterialRippleLayout bt_off =(MaterialRippleLayout) dialog.findViewById(R.id.button1);
		MaterialRippleLayout bt_on = (MaterialRippleLayout) dialog.findViewById(R.id.button2);
		ImageView bt_close=(ImageView)dialog.findViewById(R.id.bt_close);

		bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		bt_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Must be set before the task starts, because doInBackground reads hw_en to build
				// the URL; for example "0" makes the request end in EN_HOMEWORKS + "0".
				hw_en="0";
				loadingdialog = KProgressHUD.create(ActivityAdmin.this)
						.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
						.setCancellable(true)
						.setDetailsLabel("Please wait")
						.setLabel("Updating");
				loadingdialog.show();
				mAuthTaskss =new Connectwebapi();
				mAuthTaskss.execute((Void) null);
			}
		});
		bt_on.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				hw_en="1";
				loadingdialog = KProgressHUD.create(ActivityAdmin.this)
						.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
						.setCancellable(true)
						.setDetailsLabel("Please wait")
						.setLabel("Updating");
				loadingdialog.show();
				mAuthTaskss =new Connectwebapi();
				mAuthTaskss.execute((Void) null);
			}
		});
		dialog.show();
		// The widened layout params are applied after show().
		dialog.getWindow().setAttributes(lp);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_mains, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Reload runs only with a connection; its progress HUD is shown here, and ReloadTasks
		// dismisses it in onPostExecute or onCancelled.
		if (id == R.id.action_reload) {
			if (JsonUtils.isNetworkAvailable(ActivityAdmin.this)){
				mAuthTasks =new ReloadTasks();
				mAuthTasks.execute((Void) null);
				loadingdialog = KProgressHUD.create(ActivityAdmin.this)
						.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
						.setCancellable(true)
						.setLabel("Please wait");
				loadingdialog.show();
			}else {
				Toasty.error(this, "No Internet.", Toast.LENGTH_SHORT, true).show();
			}
		}
		if (id == R.id.item_noti) {
			Intent intent=new Intent(getApplicationContext(),ActivityNotifications.class);
			startActivity(intent);
		}
		// Both handled items still fall through to the superclass, which handles items not matched
		// here.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Exits only on a second back press within 2000 ms. For example, a press at t=10000 shows the
	 * hint and stores 10000. A press at 11500 (1500 ms later) finishes. A press at 12500 instead
	 * (2500 ms later) shows the hint again and resets the timer. With exitTime at 0, the first
	 * press always shows the hint.
	 */
	public void doExitApp() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toasty.info(this, getResources().getString(R.string.press_again_exit_app), Toast.LENGTH_SHORT, true).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		doExitApp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// One receiver is registered under two filters; the single unregisterReceiver in onPause
		// removes both registrations.
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("registrationComplete"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("pushNotification"));
		// Clears shown notifications each time the screen returns to the foreground.
		NotificationUtils.clearNotifications(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
	}

	private void initToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// getSupportActionBar returns the toolbar set just above, so the order of these two calls
		// matters.
		actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.app_name));
	}

	/**
	 * Appends to the lists without clearing them, so callers clear both lists first when
	 * rebuilding. Students and classes always come first, then each module whose session flag is
	 * exactly "on" in a fixed order, then staff, SMS and the homework on/off tile always last.
	 * With only homework and gallery "on", the grid has seven tiles.
	 */
	private void Reloadicons(){
		menu_icon.add(R.drawable.ic_student);
		menu_name.add(getString(R.string.menu_students));
		menu_icon.add(R.drawable.ic_class);
		menu_name.add(getString(R.string.menu_class));

		if(common.getSession(ConstValue.APP_HOMEWORK).equals("on")) {
			menu_icon.add(R.drawable.ic_homework);
			menu_name.add(getString(R.string.menu_hw));
		}
		if(common.getSession(ConstValue.APP_NOTES).equals("on")) {
			menu_icon.add(R.drawable.ic_notes);
			menu_name.add(getString(R.string.menu_notes));
		}
		if(common.getSession(ConstValue.APP_EXAMS).equals("on")) {
			menu_icon.add(R.drawable.ic_marks);
			menu_name.add(getString(R.string.menu_exam));
		}
		if(common.getSession(ConstValue.APP_NOTICEBOARD).equals("on")) {
			menu_icon.add(R.drawable.ic_noticeboard);
			menu_name.add(getString(R.string.menu_notice));
		}
		if(common.getSession(ConstValue.APP_EVENTS).equals("on")) {
			menu_icon.add(R.drawable.ic_events);
			menu_name.add(getString(R.string.menu_events));
		}
		if(common.getSession(ConstValue.APP_ATTENDANCE).equals("on")) {
			menu_icon.add(R.drawable.ic_attendance);
			menu_name.add(getString(R.string.menu_attendence));

		}
		if(common.getSession(ConstValue.APP_VIDEONOTES).equals("on")) {
			menu_icon.add(R.drawable.ic_videos);
			menu_name.add(getString(R.string.menu_videos));

		}
		if(common.getSession(ConstValue.APP_TOPSTUDENTS).equals("on")) {
			menu_icon.add(R.drawable.ic_top);
			menu_name.add(getString(R.string.menu_topstudents));

		}
		if(common.getSession(ConstValue.APP_GALLERY).equals("on")) {
			menu_icon.add(R.drawable.ic_gallery);
			menu_name.add(getString(R.string.menu_gallery));

		}
		if(common.getSession(ConstValue.APP_ACTIVITIES).equals("on")) {
			menu_icon.add(R.drawable.ic_activities);
			menu_name.add(getString(R.string.menu_activities));

		}
		if(common.getSession(ConstValue.APP_TRACKING).equals("on")) {
			menu_icon.add(R.drawable.ic_tracking);
			menu_name.add(getString(R.string.menu_tracking));

		}

		menu_icon.add(R.drawable.ic_teacher);
		menu_name.add(getString(R.string.menu_staffs));
		menu_icon.add(R.drawable.ic_send_sms);
		menu_name.add(getString(R.string.menu_sens_sms));


		menu_icon.add(R.drawable.ic_notes);
		menu_name.add(getString(R.string.menu_notes_onoff));

	}

	/**
	 * Manual reload started from the toolbar. It refreshes session values, replaces the class
	 * table, applies permission flags and appends templates. Its onPostExecute rebuilds the menu
	 * and banner and may offer an app update.
	 */
	public class ReloadTasks extends AsyncTask<Void, Void, String> {
		String responseString=null;
		public ReloadTasks( ) {
		}

		@Override
		protected String doInBackground(Void... args) {
			try {
				Map<String, String> postParam= new HashMap<String, String>();
				// The auth key and user type go in the POST body, while user type, user id and the
				// local template maximum form the URL path.
				postParam.put("authentication_key", authkey);
				postParam.put("user_type", user_type);
				// The current maximum from the local template table is sent to the server;
				// received templates are added without clearing the table, unlike classes.
				int template_max=db.Template_get_max();
				jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.MAINPAGE_RELOAD+user_type+"/"+user_id+"/"+Integer.toString(template_max),postParam);
				// A null parse result is reported as "failed", which lands in the generic error
				// toast.
				if (jsonObjectDesignPosts == null) {
					responseString="failed";
				} else {
					// Any non-"success" status, such as "keyerror", is passed unchanged to
					// onPostExecute, and nothing further is stored.
					responseString = jsonObjectDesignPosts.getString("status");
					if(responseString.equals("success")) {
						common.setSession(ConstValue.NOTIFICATION,jsonObjectDesignPosts.getString("notice"));
						common.setSessionint(ConstValue.STAFF_ATTEN,jsonObjectDesignPosts.getInt("staff_attendance"));
						common.setSessionint(ConstValue.STUD_ATTEN,jsonObjectDesignPosts.getInt("stud_attendance"));
						common.setSessionint(ConstValue.BAL_SMS,jsonObjectDesignPosts.getInt("bal_sms"));
						common.setSession(ConstValue.SMS_SERVICE,jsonObjectDesignPosts.getString("active_sms_service"));
						common.setSession(ConstValue.ABSENT_AUTO_SMS,jsonObjectDesignPosts.getString("absent_auto_sms"));
						common.setSession(ConstValue.LATE_AUTO_SMS,jsonObjectDesignPosts.getString("late_auto_sms"));
						// Read only on success; it stays at its previous value (initially 0)
						// otherwise.
						webapp_ver=jsonObjectDesignPosts.getInt("app_version");
						int json_size=jsonObjectDesignPosts.getJSONArray("classes").length();
						// Classes are replaced only when the array is non-empty; an empty array
						// leaves the previously stored classes in the database.
						if(json_size > 0)
						{
							int i;
							List<Classes> class_list =new ArrayList<Classes>();
							// Old rows are deleted before the loop adds the new ones, so the table
							// holds exactly the received classes.
							db.delete_class();
							jsonArrayClassList=jsonObjectDesignPosts.getJSONArray("classes");
							Classes classes;
							for(i=0;i<json_size;i++)
							{
								classes=new Classes();
								JSONObject jsonObject = jsonArrayClassList.getJSONObject(i);
								classes.setClass_id(jsonObject.getInt("class_id"));
								classes.setName(jsonObject.getString("name"));
								classes.setSection(jsonObject.getString("section"));
								classes.setTeacher_name(jsonObject.getString("teacher_name"));
								classes.setStud_count(jsonObject.getInt("stud_count"));
								classes.setTeacher_id(jsonObject.getInt("teacher_id"));
								class_list.add(classes);
								db.AddClass2db(classes);
							}
						}
						// Only the first permission object is read. Reload stores fewer permission
						// keys than MainpageTask: tracking, feedback, daily exam and map refresh
						// time are not updated here.
						if(jsonObjectDesignPosts.getJSONArray("app_permissions").length() > 0)
						{
							jsonArrayNotiList=jsonObjectDesignPosts.getJSONArray("app_permissions");
							JSONObject jsonObject = jsonArrayNotiList.getJSONObject(0);
							common.setSession(ConstValue.APP_NOTICEBOARD,jsonObject.getString("notice_board"));
							common.setSession(ConstValue.APP_HOMEWORK,jsonObject.getString("homework"));
							common.setSession(ConstValue.APP_ATTENDANCE,jsonObject.getString("attendance"));
							common.setSession(ConstValue.APP_NOTES,jsonObject.getString("notes"));
							common.setSession(ConstValue.APP_VIDEONOTES,jsonObject.getString("video_notes"));
							common.setSession(ConstValue.APP_EXAMS,jsonObject.getString("exams"));
							common.setSession(ConstValue.APP_FEES,jsonObject.getString("fees"));
							common.setSession(ConstValue.APP_EVENTS,jsonObject.getString("events"));
							common.setSession(ConstValue.APP_TIMETABLE,jsonObject.getString("timetable"));
							common.setSession(ConstValue.APP_GALLERY,jsonObject.getString("gallery"));
							common.setSession(ConstValue.APP_ACTIVITIES,jsonObject.getString("activities"));
							common.setSession(ConstValue.APP_CALLSCHOOL,jsonObject.getString("call_school"));
							common.setSession(ConstValue.APP_TOPSTUDENTS,jsonObject.getString("top_students_per"));
						}
						// Templates are added one by one with no deletion, on top of what is
						// already stored.
						int size_templates=jsonObjectDesignPosts.getJSONArray("templates").length();
						if(size_templates > 0)
						{
							int i;
							jsonArrayClassList=jsonObjectDesignPosts.getJSONArray("templates");
							Templates templates;
							for(i=0;i<size_templates;i++)
							{
								templates=new Templates();
								JSONObject jsonObject = jsonArrayClassList.getJSONObject(i);
								templates.setBulk_template_id(jsonObject.getInt("bulk_template_id"));
								templates.setName(jsonObject.getString("name"));
								templates.setTemplate(jsonObject.getString("template"));
								db.AddTemplate2db(templates);
							}
						}
					}
				}
			} catch (IOException | JSONException e) {
				responseString="failed";
				e.printStackTrace();
			}
			return responseString;
		}
		@Override
		protected void onPostExecute(String responseStr  ) {
			// Clears the reference so onDestroy does not cancel a finished task.
			mAuthTasks = null;
			loadingdialog.dismiss();
			// An invalid auth key clears the stored user id and restarts at the mobile-number
			// screen with the task cleared. The dialog cannot be cancelled, so OK is the only way
			// out.
			if(responseStr.equals("keyerror")) {
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(ActivityAdmin.this);
				builderSingle.setTitle(getString(R.string.error_msg));
				builderSingle.setIcon(R.drawable.fail);
				builderSingle.setMessage(getString(R.string.invalid_token));
				builderSingle.setCancelable(false);
				builderSingle.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						common.setSession(ConstValue.USER_ID,"");
						Intent intent = new Intent(ActivityAdmin.this, ActivityGetMobile.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				});
				builderSingle.show();
			}else
			if(responseStr.equals("success")) {
				// Rebuilds the tiles from the session flags that doInBackground just wrote; both
				// lists are cleared so they stay index-aligned.
				menu_name.clear();
				menu_icon.clear();
				Reloadicons();
				adapter.notifyDataSetChanged();
				lastnotification=common.getSession(ConstValue.NOTIFICATION);

				if(lastnotification.length()<2) {
					marque_scrolling_text.setVisibility(View.GONE);
				} else {
					marque_scrolling_text.setVisibility(View.VISIBLE);
					marque_scrolling_text.setText("          "+lastnotification);
				}
				// Prompts only when the server version is strictly higher and the activity is not
				// finishing; for example appversion 12 with webapp_ver 13 shows the dialog, but 13
				// with 13 does not.
				if(webapp_ver > appversion && !isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAdmin.this);
					builder.setTitle(getString(R.string.storeupdatenow));
					builder.setIcon(R.drawable.ic_launcher);
					builder.setMessage(getString(R.string.storeupdatedownload));
					builder.setPositiveButton(getString(R.string.update),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String appPackageName = getApplicationContext().getPackageName();
							try {
								// Tries the store app's market: scheme first and falls back to the
								// web store page when no app handles it.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
							}
						}
					});
					builder.setNegativeButton(getString(R.string.later),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					});
					builder.show();
				}

				Toasty.success(getApplicationContext(),"Data Reloaded Sucessfully..: ", Toast.LENGTH_SHORT).show();
				return;
			}else {
				Toasty.error(ActivityAdmin.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
			}
		}



		/**
		 * Runs instead of onPostExecute after cancellation, so it also clears the reference and
		 * dismisses the HUD.
		 */
		@Override
		protected void onCancelled() {
			mAuthTasks = null;
			loadingdialog.dismiss();
		}
	}

	/**
	 * Startup refresh run from onCreate. It works like the reload but also sends the push token
	 * until the server confirms it, stores extra permission flags, and does not touch classes or
	 * the app version. It shows no progress HUD and ends with a welcome toast.
	 */
	public class MainpageTask extends AsyncTask<Void, Void, String> {
		String responseString=null;
		public MainpageTask( ) {
		}

		@Override
		protected String doInBackground(Void... args) {
			try {
				Map<String, String> postParam= new HashMap<String, String>();
				postParam.put("authentication_key", authkey);
				postParam.put("user_type", user_type);
				// The token is sent only while SEND_TOKEN is 0 and the token is non-empty. Once
				// the server answers got_push_key "true", SEND_TOKEN becomes 1 and later launches
				// stop sending it.
				if(common.getSessionint(ConstValue.SEND_TOKEN) == 0) {
					if(!push_token.isEmpty())  {
						postParam.put("push_key",push_token);
					}
				}
				int template_max=db.Template_get_max();
				jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.MAINPAGE_TASK+user_type+"/"+user_id+"/"+Integer.toString(template_max),postParam);
				if (jsonObjectDesignPosts == null) {
					responseString="failed";
				} else {
					responseString = jsonObjectDesignPosts.getString("status");
					if(responseString.equals("success")) {
						common.setSession(ConstValue.NOTIFICATION,jsonObjectDesignPosts.getString("notice"));
						common.setSessionint(ConstValue.STAFF_ATTEN,jsonObjectDesignPosts.getInt("staff_attendance"));
						common.setSessionint(ConstValue.STUD_ATTEN,jsonObjectDesignPosts.getInt("stud_attendance"));
						common.setSessionint(ConstValue.BAL_SMS,jsonObjectDesignPosts.getInt("bal_sms"));
						common.setSession(ConstValue.SMS_SERVICE,jsonObjectDesignPosts.getString("active_sms_service"));
						common.setSession(ConstValue.ABSENT_AUTO_SMS,jsonObjectDesignPosts.getString("absent_auto_sms"));
						common.setSession(ConstValue.LATE_AUTO_SMS,jsonObjectDesignPosts.getString("late_auto_sms"));

						if(jsonObjectDesignPosts.getJSONArray("app_permissions").length() > 0)
						{
							jsonArrayNotiList=jsonObjectDesignPosts.getJSONArray("app_permissions");
							JSONObject jsonObject = jsonArrayNotiList.getJSONObject(0);
							common.setSession(ConstValue.APP_NOTICEBOARD,jsonObject.getString("notice_board"));
							common.setSession(ConstValue.APP_HOMEWORK,jsonObject.getString("homework"));
							common.setSession(ConstValue.APP_ATTENDANCE,jsonObject.getString("attendance"));
							common.setSession(ConstValue.APP_NOTES,jsonObject.getString("notes"));
							common.setSession(ConstValue.APP_VIDEONOTES,jsonObject.getString("video_notes"));
							common.setSession(ConstValue.APP_EXAMS,jsonObject.getString("exams"));
							common.setSession(ConstValue.APP_FEES,jsonObject.getString("fees"));
							common.setSession(ConstValue.APP_EVENTS,jsonObject.getString("events"));
							common.setSession(ConstValue.APP_TIMETABLE,jsonObject.getString("timetable"));
							common.setSession(ConstValue.APP_GALLERY,jsonObject.getString("gallery"));
							common.setSession(ConstValue.APP_ACTIVITIES,jsonObject.getString("activities"));
							common.setSession(ConstValue.APP_CALLSCHOOL,jsonObject.getString("call_school"));
							common.setSession(ConstValue.APP_TOPSTUDENTS,jsonObject.getString("top_students_per"));
							common.setSession(ConstValue.APP_FEEDBACK,jsonObject.getString("feedback_per"));
							common.setSession(ConstValue.APP_TRACKING,jsonObject.getString("tracking_per"));
							common.setSession(ConstValue.APP_DAILYEXAM,jsonObject.getString("dailyexam_per"));
							// Map refresh time is stored as an int, unlike the other permission
							// values, which are strings.
							common.setSessionint(ConstValue.MAP_REF_TIME,jsonObject.getInt("maprefreshtime"));
						}
						// Compared as the string "true", so only that exact value records the
						// token as delivered.
						if(jsonObjectDesignPosts.getString("got_push_key").equals("true"))   {
							common.setSessionint(ConstValue.SEND_TOKEN,1);
						}

						int size_templates=jsonObjectDesignPosts.getJSONArray("templates").length();
						if(size_templates > 0)
						{
							int i;
							jsonArrayClassList=jsonObjectDesignPosts.getJSONArray("templates");
							Templates templates;
							for(i=0;i<size_templates;i++)
							{
								templates=new Templates();
								JSONObject jsonObject = jsonArrayClassList.getJSONObject(i);
								templates.setBulk_template_id(jsonObject.getInt("bulk_template_id"));
								templates.setName(jsonObject.getString("name"));
								templates.setTemplate(jsonObject.getString("template"));
								db.AddTemplate2db(templates);
							}
						}
					}
				}
			} catch (IOException | JSONException e) {
				responseString="failed";
				e.printStackTrace();
			}
			return responseString;
		}
		@Override
		protected void onPostExecute(String responseStr  ) {
			// Same invalid-key handling as the reload task. There is no HUD to dismiss here, and
			// mAuthTask is not reset.
			if(responseStr.equals("keyerror")) {
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(ActivityAdmin.this);
				builderSingle.setTitle(getString(R.string.error_msg));
				builderSingle.setIcon(R.drawable.fail);
				builderSingle.setMessage(getString(R.string.invalid_token));
				builderSingle.setCancelable(false);
				builderSingle.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						common.setSession(ConstValue.USER_ID,"");
						Intent intent = new Intent(ActivityAdmin.this, ActivityGetMobile.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				});
				builderSingle.show();
			}else
			if(responseStr.equals("success")) {
				// Same menu and banner rebuild as the reload, so flags changed on the server show
				// up without a restart.
				menu_name.clear();
				menu_icon.clear();
				Reloadicons();
				adapter.notifyDataSetChanged();
				lastnotification=common.getSession(ConstValue.NOTIFICATION);

				if(lastnotification.length()<2) {
					marque_scrolling_text.setVisibility(View.GONE);
				} else {
					marque_scrolling_text.setVisibility(View.VISIBLE);
					marque_scrolling_text.setText("          "+lastnotification);
				}
				Toasty.warning(ActivityAdmin.this, "Welcome "+common.getSession(ConstValue.USER_NAME), Toast.LENGTH_SHORT, true).show();
			}
		}
	}


	/**
	 * Sends the homework-editing switch stored in hw_en and reports the server's status.
	 * Connection or parse exceptions become "error". A null response becomes "failed", which
	 * reaches the last branch and is shown as raw text.
	 */
	public class Connectwebapi extends AsyncTask<Void, Void, String> {
		String responseString=null;
		/**
		 * Passed to AlertDialogManager with the value false for every alert shown by this task.
		 */
		Boolean alertstatus=false;

		public Connectwebapi( ) {
		}
		@Override
		protected String doInBackground(Void... args) {
			try {
				Map<String, String> postParam= new HashMap<String, String>();
				postParam.put("authentication_key", authkey);
				postParam.put("user_type", user_type);
				// The flag is the last URL segment; no user id or template maximum is sent for
				// this call.
				jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.EN_HOMEWORKS+hw_en,postParam);
				if (jsonObjectDesignPosts == null) {
					responseString="failed";
				} else {
					responseString = jsonObjectDesignPosts.getString("status");
				}
			} catch (IOException | JSONException e) {
				responseString="error";
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String responseStr  ) {
			mAuthTaskss = null;
			loadingdialog.dismiss();
			// The server answers "enabled" or "disabled" for a successful switch; each is shown as
			// a toast, and both use the same style regardless of which button was pressed.
			if(responseStr.equals("enabled")) {
				Toasty.success(ActivityAdmin.this, "Homework Editing Enabled Successfully", Toast.LENGTH_SHORT, true).show();
				return ;
			} else if(responseStr.equals("disabled")) {
				Toasty.error(ActivityAdmin.this, "Homework Editing Disabled Successfully", Toast.LENGTH_SHORT, true).show();
				return ;
			} else if(responseStr.equals("keyerror")) {
				// An invalid key shows both a toast and the blocking logout dialog, using the
				// framework AlertDialog rather than the appcompat one used by the other tasks.
				Toasty.error(ActivityAdmin.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
				android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(ActivityAdmin.this);
				builderSingle.setTitle(getString(R.string.error_msg));
				builderSingle.setIcon(R.drawable.fail);
				builderSingle.setMessage(getString(R.string.invalid_token));
				builderSingle.setCancelable(false);
				builderSingle.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						common.setSession(ConstValue.USER_ID,"");
						Intent intent = new Intent(ActivityAdmin.this, ActivityGetMobile.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				});
				builderSingle.show();
			}else
			if(responseStr.equals("error")) {
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(ActivityAdmin.this, center_name, "Server Connection Error, Try again!",alertstatus);
			}else {
				// Any other status, including "failed", is shown to the user as the raw string.
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(ActivityAdmin.this, center_name, responseStr,alertstatus);
			}
		}
		}

}
