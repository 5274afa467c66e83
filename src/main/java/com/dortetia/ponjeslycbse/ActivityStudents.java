/*
 * Lists the students of one class fetched from the server, with a search box that filters the list
 * as the user types. onCreate reads the class id and name from the intent, builds the request URL,
 * and starts Get_marks if a network is available. Otherwise, and after failures, it shows a reload
 * layout whose tap clears the list and retries. Get_marks posts the session's auth key and user
 * type, parses each returned student into arrayOfStudents, and reduces the outcome to a status
 * string. onPostExecute maps that string to the list, not-found or reload layout, and an
 * invalid-key status sends the user back to mobile-number entry.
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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.adapter.StudentsAdapter;
import com.dortetia.ponjeslycbse.models.Student;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.DividerItemDecoration;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityStudents extends AppCompatActivity {


    private ActionBar actionBar;
    private RecyclerView recyclerView;
    private RelativeLayout lyt_not_found;
    private RelativeLayout loading_layout;
    private RelativeLayout reload_layout;
    private RelativeLayout bottomLayout;
    private TextView noitem;
    private StudentsAdapter mAdapter;
    /**
     * Filled by Get_marks in the background and read by the adapter; it must be cleared before a
     * new fetch because the task only appends.
     */
    List<Student> arrayOfStudents;
    private SearchView search;
    private View parent_view;
    private RelativeLayout clickloadmore;
    private FrameLayout frame_layout;
    public DatabaseHandler db;
    private String url;
    /**
     * The running fetch, kept so onDestroy can cancel it; onPostExecute sets it back to null.
     */
    private Get_marks mAuthTask = null;
    JSONObject jsonObjectDesignPosts;
    CommonClass common;
    private String authkey;
    private String user_type;
    private String center_name;
    private String center_url;
    private int subj_id;
    private String sub_name;
    private String max_mark;
    private String pass_mark;
    private int exam_ids;
    private int Class_ids;
    private String class_name;
    private Student objmarks;
    JSONArray jsonArrayStudentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        parent_view = findViewById(android.R.id.content);
        recyclerView =  findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        lyt_not_found =  findViewById(R.id.lyt_not_found);
        clickloadmore =  findViewById(R.id.clickloadmore);
        loading_layout= findViewById(R.id.loading_layout);
        reload_layout =  findViewById(R.id.reload_layout);
        bottomLayout= findViewById(R.id.bottom_loading);
        frame_layout= findViewById(R.id.frame_layout);
        noitem= findViewById(R.id.noitem);
        FloatingActionButton fab=  findViewById(R.id.add_button);
        // The add button from the shared layout is not used on this screen and is hidden.
        fab.setVisibility(View.GONE);

        arrayOfStudents= new ArrayList<Student>();
        db= new DatabaseHandler(this);

        Intent in=getIntent();
        // A missing CLASS_ID extra reads as 0 and is still placed in the URL.
        Class_ids= in.getIntExtra("CLASS_ID",0);
        class_name= in.getStringExtra("CLASS_NAME");


        initToolbar();
        // Must come after initToolbar, which is what assigns actionBar.
        actionBar.setTitle(class_name);

        // Created before any data arrives so the search filter has an adapter to call;
        // onPostExecute replaces it and attaches the new one after a successful fetch.
        mAdapter = new StudentsAdapter(this, arrayOfStudents);

        common= new CommonClass(this);
        authkey=common.getSession(ConstValue.USER_AUTHKEY);
        center_url=common.getSession(ConstValue.CENTRE_URL);
        user_type=common.getSession(ConstValue.USER_TYPE);
        center_name=common.getSession(ConstValue.CENTRE_NAME);

        // For example a class id of 7 gives ConstValue.GET_STUDENTS followed by "7"; the URL is
        // fixed here, so every retry asks for the same class.
        url= ConstValue.GET_STUDENTS +String.valueOf(Class_ids);

        if(JsonUtils.isNetworkAvailable(ActivityStudents.this)) {
            mAuthTask = new Get_marks();
            mAuthTask.execute((Void) null);
        }
        else {
            frame_layout.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);

            Toasty.error(ActivityStudents.this,"No Internet.",Toasty.LENGTH_SHORT,true).show();
        }

        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(JsonUtils.isNetworkAvailable(ActivityStudents.this)) {
                    // Cleared before a retry, because the new fetch appends to the list and would
                    // otherwise add to entries left by an earlier or partly parsed load.
                    arrayOfStudents.clear();
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    mAuthTask = new Get_marks();
                    mAuthTask.execute((Void) null);
                }
                else{
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityStudents.this,"No Internet.",Toasty.LENGTH_SHORT,true).show();
                }
            }
        });
        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        if (mAuthTask != null) {
            // cancel(true) interrupts the request and means onPostExecute will not run, so no
            // layout changes reach a destroyed activity.
            mAuthTask.cancel(true);
            mAuthTask = null;
        }
        super.onDestroy();
    }



    /**
     * Initialize ActionBar
     */

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        search = (SearchView) searchItem.getActionView();
        // setIconified(false) followed by onActionViewCollapsed below leaves the search view
        // collapsed with an empty query each time the menu is built.
        search.setIconified(false);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke filters whatever adapter mAdapter holds at that moment;
                // submitting returns false, so the framework's default submit handling applies.
                mAdapter.getFilter().filter(newText);
                return true;
            }
        });
        search.onActionViewCollapsed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_search:
                // Invalidating makes the framework call onCreateOptionsMenu again, which rebuilds
                // the search view and its listener.
                supportInvalidateOptionsMenu();
                break;
            default:
                return false;
        }
        return true;
    }

    public class Get_marks extends AsyncTask<Void, Void, String> {
        String responseString = null;

        Get_marks() {

        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                int i;
                Map<String, Object> params1 = new HashMap<>();
                params1.put("authentication_key", authkey);
                params1.put("user_type", user_type);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, params1);
                if (jsonObjectDesignPosts == null)
                    responseString = "failed";
                else {

                    responseString = jsonObjectDesignPosts.getString("status");

                    if (responseString.equals("success")) {
                        // A success status without a students array throws JSONException and is
                        // reported as "failed"; an empty array gives "no_data".
                        int datlen = jsonObjectDesignPosts.getJSONArray("students").length();
                        if (datlen > 0) {
                             JSONArray studentList = jsonObjectDesignPosts.getJSONArray("students");

                            for (i = 0; i < datlen; i++) {
                                Student studentobj = new Student();
                              // Each entry must have sex, name, have_image, parent and student_id;
                              // one missing or mistyped field stops the loop with "failed",
                              // keeping the students already added.
                              JSONObject jsarryobj= studentList.getJSONObject(i);
                              String sex=jsarryobj.getString("sex");
                              String name=jsarryobj.getString("name");
                              int have_image=jsarryobj.getInt("have_image");
                              String parent=jsarryobj.getString("parent");
                              int student_id=jsarryobj.getInt("student_id");
                              studentobj.setSex(sex);
                              studentobj.setName(name);
                              studentobj.setHave_image(have_image);
                              studentobj.setParent_name(parent);
                              studentobj.setStudent_id(student_id);

                                // Appends to the list shared with the activity; earlier entries
                                // are not removed here.
                                arrayOfStudents.add(studentobj);
                            }
                            responseString = "success";
                        } else
                            responseString = "no_data";
                    } else
                        responseString = jsonObjectDesignPosts.getString("status");

                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "failed";
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Cleared first so onDestroy does not try to cancel a task that has already finished.
            mAuthTask = null;
            if (result.equals("success")) {
                actionBar.setTitle(class_name);
                // A new adapter over the same list is attached, and from now on it is the one the
                // search box filters.
                mAdapter = new StudentsAdapter(getApplicationContext(), arrayOfStudents);
                recyclerView.setAdapter(mAdapter);
                if (arrayOfStudents.size() == 0) {
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                } else {
                    frame_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                }
            } else if (result.equals("no_data")) {
                // With no students yet, the not-found layout shows with its own text; otherwise
                // the loaded list stays and only the loading and reload views are hidden.
                if (arrayOfStudents.size() == 0) {
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Students Found");
                } else {
                    reload_layout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }

            } else if (result.equals("failed")) {
                reload_layout.setVisibility(View.VISIBLE);
                frame_layout.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityStudents.this,"Something went wrong, Try again!",Toasty.LENGTH_SHORT,true).show();
            }
            else if(result.equals("keyerror")) {
                Toasty.error(ActivityStudents.this,getString(R.string.invalid_token),Toasty.LENGTH_SHORT,true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStudents.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored user id is blanked before mobile-number entry starts, and
                        // this screen finishes so going back does not return to it.
                        common.setSession(ConstValue.USER_ID,"");
                        Intent intent = new Intent(ActivityStudents.this, ActivityGetMobile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();



                    }
                });
                builder.show();
            }
            else {
                // Any unrecognised status is handled like "failed": reload layout and error toast.
                reload_layout.setVisibility(View.VISIBLE);
                frame_layout.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityStudents.this,"Something went wrong, Try again!",Toasty.LENGTH_SHORT,true).show();
            }

        }
    }

}
