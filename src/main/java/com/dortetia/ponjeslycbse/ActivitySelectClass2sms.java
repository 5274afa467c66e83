/*
 * Lets the user pick one or more classes from the locally stored class list and passes their ids
 * on to the SMS sending screen. onCreate reads the classes through DatabaseHandler, hands them to
 * ClassSelectListAdapter and wires two listeners: a row tap toggles that row's selection and
 * retitles the action bar, and the save button turns the adapter's selected items into an int
 * array of class ids. The search box in the options menu filters the same adapter as the user
 * types. initToolbar must run before any row can be tapped, because the selection handler writes
 * the title through the actionBar field that initToolbar sets.
 */
package com.dortetia.ponjeslycbse;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.dortetia.ponjeslycbse.utils.Tools;
import com.kaopiz.kprogresshud.KProgressHUD;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivitySelectClass2sms extends AppCompatActivity
{
	private View parent_view;

	private ActionBar actionBar;
	private ClassSelectListAdapter mAdapter;
	private RecyclerView recyclerView;
	private RelativeLayout lyt_not_found;
	private RelativeLayout loading_layout;
	private RelativeLayout reload_layout;
	private RelativeLayout lyt_found;
	private SearchView search;
	private TextView noitem;
	private Button save_btn;
	private Classes temps;
	private String center_name;
	private String center_url;
	private String url;
	private String exam_name;
	private String authkey;
	/**
	 * Filled only when the save button is pressed with at least one selection; its order follows
	 * the list that getSelectedItems returns.
	 */
	int allArrayClassid[];
	List<Classes> arrayOfBatches;
	List<Classes> arrayOfSelectedBatches;
	private List<Subjects> arrayOfSubjects;
	CommonClass common;
	public DatabaseHandler db;
	private KProgressHUD loadingdialog;
	JSONObject jsonObjectDesignPosts;
	private String user_type, user_id;
	private int class_id, exam_id;
	private String s_id;
	private String topage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getmarks);
		parent_view = findViewById(android.R.id.content);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(recyclerViewLayoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

		lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
		reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
		lyt_found = (RelativeLayout) findViewById(R.id.lyt_found);
		noitem = (TextView) findViewById(R.id.noitem);
		save_btn = (Button) findViewById(R.id.save_btn);

		common = new CommonClass(this);
		authkey = common.getSession(ConstValue.USER_AUTHKEY);
		center_name = common.getSession(ConstValue.CENTRE_NAME);
		user_type = common.getSession(ConstValue.USER_TYPE);
		user_id = common.getSession(ConstValue.USER_ID);
		arrayOfBatches = new ArrayList<>();
		arrayOfSelectedBatches = new ArrayList<>();

		db = new DatabaseHandler(this);
		// Classes come from the local database rather than the network, so an empty result means
		// nothing has been stored yet, and the message points the user to the dashboard's Reload
		// menu.
		arrayOfBatches = db.getAllClasses(0);
		if (arrayOfBatches.size() == 0)
		{
			lyt_found.setVisibility(View.GONE);
			loading_layout.setVisibility(View.GONE);
			reload_layout.setVisibility(View.GONE);
			lyt_not_found.setVisibility(View.VISIBLE);
			noitem.setText("No Classes Found \n Click Reload menu from Dashboard");
		}
		else
		{
			// classes found
			lyt_found.setVisibility(View.VISIBLE);
			reload_layout.setVisibility(View.GONE);
			loading_layout.setVisibility(View.GONE);
			lyt_not_found.setVisibility(View.GONE);
		}
		// The adapter is built even when the list is empty, so the listener, selection-count and
		// filter calls below always have a target.
		mAdapter = new ClassSelectListAdapter(this, arrayOfBatches);
		recyclerView.setAdapter(mAdapter);
		// Sets actionBar, which myToggleSelection relies on whenever a row is tapped.
		initToolbar();

		mAdapter.setOnItemClickListener(new ClassSelectListAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, Classes obj, int position)
			{
				myToggleSelection(position);
			}
		});
		save_btn.setText("Select Classes");
		save_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// With nothing selected the user stays on this screen and only sees a warning
				// toast; otherwise the selected classes are sent on and this screen closes.
				if (mAdapter.getSelectedItemCount() > 0)
				{
					arrayOfSelectedBatches = mAdapter.getSelectedItems();
					// send data
					allArrayClassid = new int[mAdapter.getSelectedItemCount()];
					for (int i = 0; i < mAdapter.getSelectedItemCount(); i++)
					{
						temps = arrayOfSelectedBatches.get(i);
						allArrayClassid[i] = temps.getClass_id();
					}
					Intent intent = new Intent(ActivitySelectClass2sms.this, ActivitySendSMSClass.class);
					intent.putExtra("CLASS_IDS", allArrayClassid);
					startActivity(intent);
					// Removes this screen from the back stack, so going back from the SMS screen
					// does not return to the selection list.
					finish();
				}
				else
				{
					Toasty.warning(ActivitySelectClass2sms.this, "Select atleast 1 Class!", Toast.LENGTH_SHORT, true).show();
				}
			}
		});

		Tools.systemBarLolipop(this);

	}

	/**
	 * Toggles one row through the adapter, then retitles from the new count: two selected rows
	 * give "2 Classes selected", and dropping back to zero restores "Select Classes".
	 */
	private void myToggleSelection(int idx)
	{
		mAdapter.toggleSelection(idx);
		int count = mAdapter.getSelectedItemCount();

		if (count > 0)
		{
			actionBar.setTitle(mAdapter.getSelectedItemCount() + " Classes selected");
		}
		else
		{
			actionBar.setTitle("Select Classes");
		}
	}

	public void initToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle("Select Classes");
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
				// Each keystroke reruns the adapter's filter with the full current text; submit
				// returns false so the SearchView's default submit handling still applies.
				mAdapter.getFilter().filter(newText);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query)
			{
				return false;
			}

		});
		// Collapses the view again after setup, so it is reset each time the menu is rebuilt.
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
			// Invalidating the menu makes onCreateOptionsMenu run again, which inflates a fresh
			// SearchView and re-attaches the filter listener.
			supportInvalidateOptionsMenu();
			return true;
		}
		// Any other item returns false so the framework's default handling applies.
		return false;
	}
}
