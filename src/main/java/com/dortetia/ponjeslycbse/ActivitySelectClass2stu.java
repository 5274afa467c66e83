/*
 * Shows the locally stored classes as a searchable list and opens a class-specific screen when one
 * is tapped. The caller picks that screen through the TOPAGE extra, read once in onCreate and kept
 * in the topage field; the tap handler matches it against view_students, view_videos,
 * view_exam_portions and view_exam_timetable and forwards the class id plus a name-and-section
 * label. The two exam routes also take EXAM_ID and EXAM_NAME from the caller and pass them on
 * unchanged. A tap only proceeds when JsonUtils reports a network connection; otherwise an error
 * toast is shown and the screen stays open.
 */
package com.dortetia.ponjeslycbse;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.adapter.ClassSelectListAdapter;
import com.dortetia.ponjeslycbse.models.Classes;
import com.dortetia.ponjeslycbse.models.Subjects;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.DividerItemDecoration;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kaopiz.kprogresshud.KProgressHUD;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Get the select class id from here
 * to know which class user choosed
 */

public class ActivitySelectClass2stu extends AppCompatActivity
{
	private View parent_view;

	private ActionBar actionBar;
	private ClassSelectListAdapter mAdapter;
	private FrameLayout frame_layout;
	private RecyclerView recyclerView;
	private RelativeLayout lyt_not_found;
	private RelativeLayout loading_layout;
	private RelativeLayout reload_layout;
	private SearchView search;
	private TextView noitem;
	private String center_name;
	private String center_url;
	private String url;
	private String exam_name;
	private String authkey;
	List<Classes> arrayOfBatches;
	private List<Subjects> arrayOfSubjects;
	CommonClass common;
	public DatabaseHandler db;
	private KProgressHUD loadingdialog;
	private FloatingActionButton fab;
	JSONObject jsonObjectDesignPosts;
	private String user_type, user_id;
	private int class_id, exam_id;
	private String s_id;
	private String topage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page);
		parent_view = findViewById(android.R.id.content);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(recyclerViewLayoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

		lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
		reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
		frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
		fab = (FloatingActionButton) findViewById(R.id.add_button);
		noitem = (TextView) findViewById(R.id.noitem);
		// The add button from the shared page layout has no role in this list, so it is hidden.
		fab.setVisibility(View.GONE);
		common = new CommonClass(this);
		authkey = common.getSession(ConstValue.USER_AUTHKEY);
		center_name = common.getSession(ConstValue.CENTRE_NAME);
		user_type = common.getSession(ConstValue.USER_TYPE);
		user_id = common.getSession(ConstValue.USER_ID);
		Intent intent = getIntent();
		// topage is read first so that both the exam extras below and the later tap handler can
		// branch on it.
		topage = intent.getStringExtra("TOPAGE");
		// Exam extras are read only for the two exam routes; for any other route exam_id keeps 0
		// and exam_name stays null, and neither is forwarded.
		if (topage.equals("view_exam_timetable") || topage.equals("view_exam_portions"))
		{
			exam_id = intent.getIntExtra("EXAM_ID", 0);
			exam_name = intent.getStringExtra("EXAM_NAME");
		}
		arrayOfBatches = new ArrayList<>();
		arrayOfSubjects = new ArrayList<>();

		db = new DatabaseHandler(this);
		// An empty result from the local database shows the not-found panel with a hint to reload
		// from the dashboard, in place of the list frame.
		arrayOfBatches = db.getAllClasses(0);
		if (arrayOfBatches.size() == 0)
		{
			frame_layout.setVisibility(View.GONE);
			loading_layout.setVisibility(View.GONE);
			reload_layout.setVisibility(View.GONE);
			lyt_not_found.setVisibility(View.VISIBLE);
			noitem.setText("No Students Found \n Click Reload menu from Dashboard");
		}
		else
		{
			// classes found
			frame_layout.setVisibility(View.VISIBLE);
			reload_layout.setVisibility(View.GONE);
			loading_layout.setVisibility(View.GONE);
			lyt_not_found.setVisibility(View.GONE);
		}
		// The adapter is created even for an empty list, so the click listener and search filter
		// always have a target.
		mAdapter = new ClassSelectListAdapter(this, arrayOfBatches);
		recyclerView.setAdapter(mAdapter);
		initToolbar();

		mAdapter.setOnItemClickListener(new ClassSelectListAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, Classes obj, int position)
			{
				// The connection is checked on every tap, so a connection lost after this screen
				// opened still blocks navigation.
				if (JsonUtils.isNetworkAvailable(ActivitySelectClass2stu.this))
				{
					if (topage.equals("view_students"))
					{
						Intent intent = new Intent(getApplicationContext(), ActivityStudents.class);
						intent.putExtra("CLASS_ID", obj.getClass_id());
						// The label joins name and section, e.g. name "10" and section "B" give
						// "10 - B"; every route builds it the same way.
						intent.putExtra("CLASS_NAME", obj.getName() + " - " + obj.getSection());
						startActivity(intent);
					}
					else if (topage.equals("view_videos"))
					{
						Intent intent = new Intent(getApplicationContext(), ActivityVideos.class);
						intent.putExtra("CLASS_ID", obj.getClass_id());
						// Only the video route adds the fromuser extra, tagging the caller as a
						// teacher.
						intent.putExtra("fromuser", "teacher");
						intent.putExtra("CLASS_NAME", obj.getName() + " - " + obj.getSection());
						startActivity(intent);
					}
					else if (topage.equals("view_exam_portions"))
					{
						Intent intent = new Intent(getApplicationContext(), ActivityExamPortions.class);
						intent.putExtra("CLASS_ID", obj.getClass_id());
						intent.putExtra("CLASS_NAME", obj.getName() + " - " + obj.getSection());
						// The exam id and name passed in by the caller are forwarded here, so this
						// route depends on them having been read in onCreate.
						intent.putExtra("EXAM_ID", exam_id);
						intent.putExtra("EXAM_NAME", exam_name);
						startActivity(intent);
					}
					else if (topage.equals("view_exam_timetable"))
					{
						Intent intent = new Intent(getApplicationContext(), ActivityExamTimetable.class);
						intent.putExtra("CLASS_ID", obj.getClass_id());
						intent.putExtra("CLASS_NAME", obj.getName() + " - " + obj.getSection());
						intent.putExtra("EXAM_ID", exam_id);
						intent.putExtra("EXAM_NAME", exam_name);
						startActivity(intent);
					}
					// Runs after whichever branch matched, so going back from the target screen
					// skips this list; if topage matches no branch, the screen still closes
					// without opening anything.
					finish();


				}
				else
				{
					Toasty.error(ActivitySelectClass2stu.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
				}
			}
		});


		Tools.systemBarLolipop(this);

	}

	public void initToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// Singular title, since a tap here acts on one class at once rather than building a
		// multi-selection.
		actionBar.setTitle("Select Class");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_search, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		search = (SearchView) searchItem.getActionView();
		search.setIconified(false);
		search.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextChange(String newText)
			{
				// Each keystroke reruns the adapter's filter with the current text; submit returns
				// false to leave default handling in place.
				mAdapter.getFilter().filter(newText);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query)
			{
				return false;
			}

		});
		// Collapses the view after setup, so a rebuilt menu starts from a reset search box.
		search.onActionViewCollapsed();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		else if (id == R.id.action_search)
		{
			// Rebuilding the menu reruns onCreateOptionsMenu, creating a new SearchView with its
			// filter listener attached again.
			supportInvalidateOptionsMenu();
			return true;
		}
		// Unhandled items return false so the framework's default handling applies.
		return false;
	}
}
