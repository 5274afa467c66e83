/*
 * Shows one student's exams and sends each row's buttons to the attendance, marks, daily exam,
 * timetable or portions screen. GetNotTask fetches one page at a time. It posts the stored auth
 * key and user type to ConstValue.GET_EXAMS with the page number appended, parses the reply off
 * the main thread and appends the rows to arrayOfExams in onPostExecute. onCreate requests page 1,
 * and the endless-scroll listener and load-more bar request later pages. A reload from the menu or
 * the reload bar clears the list and starts again at page 1. cur_page, url, loadings and mAuthTask
 * are shared by these entry points and the task, so url is always set just before a new task is
 * created.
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.adapter.ExamListAdapter;
import com.dortetia.ponjeslycbse.models.Exams;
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

/**
 * GetNotTask reads url, authkey, user_type and cur_page on its background thread and writes
 * jsonObjectDesignPosts, jsonArrayNotiList and noticount there; the other fields are used from
 * main-thread callbacks.
 */
public class ActivityExams extends AppCompatActivity {
    private View parent_view;
    private RecyclerView recyclerView;
    private ExamListAdapter mAdapter;
    /**
     * Status panels switched by the click handlers and onPostExecute: lyt_not_found for an empty
     * result, loading_layout during a first-page load, reload_layout to retry a failed first page,
     * bottomLayout while a later page loads, and clickloadmore to retry a later page.
     */
    private RelativeLayout lyt_not_found,loading_layout,clickloadmore,reload_layout,bottomLayout;
    private SearchView search;
    private FrameLayout frame_layout;
    private TextView noitem;
    private ActionBar actionBar;

    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayNotiList;
    /**
     * mAdapter is built over this same list, so onPostExecute appending to it and the reload paths
     * clearing it change what the adapter shows after the next notifyDataSetChanged.
     */
    List<Exams> arrayOfExams=null;
    private int noticount;
    private Student stud;
    /**
     * class_id and student_id are decimal string forms of the student's ids, while class_ids keeps
     * the int. The screens opened below take different forms, so the extras differ in type.
     */
    private String class_id,student_id,class_name,center_name;
    private int class_ids;
    Exams notitem;
    CommonClass common;
    private String authkey,url,user_type;



    private FloatingActionButton fab;
    View view;

    /**
     * Holds the task most recently started, or null once its onPostExecute has run; the reload
     * paths and onDestroy cancel it.
     */
    private GetNotTask mAuthTask = null;
    /**
     * Page number to request next, appended to ConstValue.GET_EXAMS by string concatenation, so
     * page 3 gives GET_EXAMS followed by "3".
     */
    int cur_page=1;
    public DatabaseHandler db;
    /**
     * Stays false until the first scroll-triggered load and is reset to false by both reload
     * paths. onPostExecute uses it to choose the reload bar (false) or the load-more bar (true)
     * after a failure.
     */
    private boolean loadings=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);


        parent_view = findViewById(android.R.id.content);
        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that changes to its items do not change its own size.
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));


        lyt_not_found = findViewById(R.id.lyt_not_found);
        clickloadmore = findViewById(R.id.clickloadmore);
        loading_layout = findViewById(R.id.loading_layout);
        reload_layout = findViewById(R.id.reload_layout);
        bottomLayout = findViewById(R.id.bottom_loading);
        frame_layout = findViewById(R.id.frame_layout);
        noitem = findViewById(R.id.noitem);

        arrayOfExams=new ArrayList<>();
        db=new DatabaseHandler(this);
        // The STUDENT extra must be present, because every id and name passed on to the detail
        // screens below comes from it.
        stud = (Student) getIntent().getSerializableExtra("STUDENT");
        class_ids=stud.getClass_id();
        class_id=Integer.toString(class_ids);
        student_id=Integer.toString((stud.getStudent_id()));
        class_name=stud.getClass_name();


        mAdapter = new ExamListAdapter(this, arrayOfExams);
        recyclerView.setAdapter(mAdapter);



        fab = findViewById(R.id.add_button);
        common=new CommonClass(this);
        // Read once from the session. Every page request posts authkey and user_type, and
        // user_type must be non-null for the equals checks below.
        authkey =common.getSession(ConstValue.USER_AUTHKEY);
        user_type=common.getSession(ConstValue.USER_TYPE);
        center_name=common.getSession(ConstValue.CENTRE_NAME);

        initToolbar();





        if(user_type.equals("admin")||user_type.equals("teacher")) {

            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.GONE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toasty.info(ActivityExams.this, "Coming Soon!", Toast.LENGTH_SHORT,true).show();

            }
        });

        // Page 1 is fetched only with a network. Offline, only the reload bar is left visible so
        // the user can retry by tapping it.
        if (JsonUtils.isNetworkAvailable(this)) {
            cur_page = 1;
            url = ConstValue.GET_EXAMS + cur_page;
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);

        } else {
            frame_layout.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(this, "No Internet.", Toast.LENGTH_SHORT,true).show();
        }

        // Opens the attendance screen with the exam's id and name, the student's string id and the
        // int class id.
        mAdapter.setOnButton1ClickListener(new ExamListAdapter.OnButton1ClickListener() {
            @Override
            public void onItemClick(View view, Exams obj, int pos) {

                Intent intent=new Intent(getApplicationContext(),ActivityExamAttendance.class);
                intent.putExtra("EXAM_ID",obj.getExam_id());
                intent.putExtra("EXAM_NAME",obj.getName());
                intent.putExtra("STUDENT_ID",student_id);
                intent.putExtra("CLASS_ID",class_ids);
                startActivity(intent);
            }
        });

        mAdapter.setOnButton3ClickListener(new ExamListAdapter.OnButton3ClickListener() {
            @Override
            public void onItemClick(View view, Exams obj, int pos) {
                // Exam id 0 is the synthetic "Daily Exams" entry
                if(obj.getExam_id()==0){
                    Intent intent=new Intent(getApplicationContext(),ActivityDailyExam.class);
                    intent.putExtra("STUDENT_ID",student_id);
                    intent.putExtra("CLASS_ID",class_id);
                    startActivity(intent);
                } else {
                    // The whole Exams object goes in the intent, which putExtra allows only for
                    // Serializable or Parcelable types.
                    Intent intent=new Intent(getApplicationContext(),ActivityMarks.class);
                    intent.putExtra("EXAM",obj);
                    intent.putExtra("STUDENT_ID",student_id);
                    intent.putExtra("CLASS_ID",class_id);
                    startActivity(intent);
                }
            }
        });

        // The timetable screen gets the int class id, class name, exam id and exam name, and the
        // portions handler below passes the same four extras.
        mAdapter.setOnButton4ClickListener(new ExamListAdapter.OnButton4ClickListener() {
            @Override
            public void onItemClick(View view, Exams obj, int pos) {

                Intent intent=new Intent(getApplicationContext(),ActivityExamTimetable.class);
                intent.putExtra("CLASS_ID",class_ids);
                intent.putExtra("CLASS_NAME",class_name);
                intent.putExtra("EXAM_ID",obj.getExam_id());
                intent.putExtra("EXAM_NAME",obj.getName());
                startActivity(intent);
            }
        });

        mAdapter.setOnButton55ClickListener(new ExamListAdapter.OnButton55ClickListener() {
            @Override
            public void onItemClick(View view, Exams obj, int pos) {
                Intent intent=new Intent(getApplicationContext(),ActivityExamPortions.class);
                intent.putExtra("CLASS_ID",class_ids);
                intent.putExtra("CLASS_NAME",class_name);
                intent.putExtra("EXAM_ID",obj.getExam_id());
                intent.putExtra("EXAM_NAME",obj.getName());
                startActivity(intent);
            }
        });

        // Full reload: returns to page 1 and sets loadings back to false, so a later failure shows
        // this bar again. It cancels any running task and, because a cancelled AsyncTask skips
        // onPostExecute, stale rows are not appended. It then empties the list and shows the
        // spinner until page 1 arrives.
        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityExams.this)) {
                    cur_page = 1;
                    loadings = false;
                    url = ConstValue.GET_EXAMS  + cur_page;
                    if (mAuthTask != null) mAuthTask.cancel(true);
                    arrayOfExams.clear();
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                }else {
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityExams.this, "No Internet.", Toast.LENGTH_SHORT,true).show();
                }
            }
        });

        // Retries the page stored in cur_page. onLoadMore set that number before the failed or
        // offline attempt that revealed this bar.
        clickloadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityExams.this)) {
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    url = ConstValue.GET_EXAMS  + cur_page;
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    Toasty.error(ActivityExams.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                }
            }
        });

        //Set the Scroll Listener
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            // Called by the scroll listener when the list nears its end, with the page number that
            // listener passes.
            @Override
            public void onLoadMore(int current_page) {
                // The first call starts at page 2 because onCreate already requested page 1; later
                // calls take the listener's page number. For example, the first scroll to the end
                // fetches GET_EXAMS + 2, and loadings then stays true until a reload.
                if(loadings){
                    cur_page=current_page;
                } else {
                    loadings=true;
                    cur_page=2;
                }

                // Offline, the load-more bar replaces the bottom spinner so the same cur_page can
                // be retried by tapping.
                if (JsonUtils.isNetworkAvailable(ActivityExams.this)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    url = ConstValue.GET_EXAMS  + cur_page;
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    Toasty.error(ActivityExams.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_LONG).show();

                }

            }});


        Tools.systemBarLolipop(this);
    }

    /**
     * Cancelling makes AsyncTask run onCancelled instead of onPostExecute, so a late reply does
     * not touch this activity's views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }



    /**
     * Called from onCreate after setContentView, since the toolbar comes from that layout. The
     * home arrow enabled here is handled in onOptionsItemSelected.
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Select Exam");
    }




    /**
     * Fetches the page at the url set just before the task was created and returns a status
     * string. That string is the server's status, or "failed" for a null reply or an IO or JSON
     * error, or "no_data" when an empty page arrives while nothing is listed. onPostExecute picks
     * the panels to show from it.
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {
        String responseString = null;
        /**
         * doInBackground adds parsed rows only here, never to arrayOfExams, which the adapter
         * reads on the main thread.
         */
        List<Exams> items = new ArrayList<>();

        @Override
        protected String doInBackground(Void... params) {

            // Results are collected in items on the background thread. They are appended to
            // arrayOfExams and the adapter is told about them in onPostExecute.
            try {
                Map<String, Object> postdata = new HashMap<>();
                postdata.put("authentication_key",authkey);
                postdata.put("user_type",user_type);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, postdata);
                // A null reply from readJsonFromUrl is handled the same way as a network error.
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    // Any status other than "success", such as "keyerror", is returned unchanged
                    // for onPostExecute to handle.
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (!responseString.equals("success")) {
                        responseString = jsonObjectDesignPosts.getString("status");
                    } else {

                        // The synthetic entry uses exam_id 0 and is added only when the
                        // APP_DAILYEXAM session value is "on", and only with page 1, which it
                        // heads.
                        if(cur_page==1 && common.getSession(ConstValue.APP_DAILYEXAM).equals("on")){
                            Exams daily=new Exams();
                            daily.setExam_id(0);
                            daily.setName("Daily Exams");
                            daily.setStart_date("");
                            daily.setEnd_date("");
                            daily.setComment("");
                            daily.setTerm_id("View Daily Class Exam Marks");
                            items.add(daily);
                        }

                        // getJSONArray throws JSONException if the exams key is missing, which
                        // also ends as "failed".
                        noticount = jsonObjectDesignPosts.getJSONArray("exams").length();

                        if (noticount > 0) {

                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("exams");

                            for (int i = 0; i < noticount; i++) {
                                Exams notificationItem = new Exams();
                                // getInt/getString throw JSONException if a field is missing, and
                                // the whole result becomes "failed". Items collected before the bad
                                // object are discarded.
                                JSONObject jsonObject = jsonArrayNotiList.getJSONObject(i);
                                notificationItem.setExam_id(jsonObject.getInt("exam_id"));
                                notificationItem.setName(jsonObject.getString("name")) ;
                                notificationItem.setStart_date(jsonObject.getString("start_date"));
                                notificationItem.setEnd_date(jsonObject.getString("end_date"));
                                notificationItem.setComment(jsonObject.getString("comment"));
                                notificationItem.setTerm_id(jsonObject.getString("term_id"));

                                items.add(notificationItem);
                            }
                        } else {

                            // An empty exams array still returns "success" when the daily entry
                            // was added or rows are already listed. For example, if page 3 returns
                            // an empty array while 20 rows are showing, nothing is appended and
                            // the status stays "success".
                            if (items.size() == 0 && arrayOfExams.size() == 0) {
                                responseString = "no_data";
                            }
                        }
                    }
                }
            } catch (IOException e) {
                responseString = "failed";
                e.printStackTrace();

            } catch (JSONException e) {
                responseString = "failed";
                e.printStackTrace();
            }

            return responseString;
        }

        /**
         * Runs on the main thread. It clears mAuthTask first, so onDestroy and the reload paths
         * see no running task.
         */
        @Override
        protected void onPostExecute(final String result) {
            mAuthTask = null;
            // On success the new rows are appended and the adapter redraws. An empty list shows
            // the not-found panel; otherwise the list is shown and every loading and retry bar is
            // hidden.
            if(result.equals("success")){
                arrayOfExams.addAll(items);
                mAdapter.notifyDataSetChanged();
                if(arrayOfExams.size()==0){
                    frame_layout.setVisibility(View.GONE);

                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Exams Found");
                } else {
                    frame_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                }


            } else if(result.equals("no_data")){
                if(arrayOfExams.size()==0) {
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Exams Found");
                } else {
                    reload_layout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            }  else if (result.equals("failed")) {
                if(!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);
                }
                else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityExams.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT,true).show();

            }
            else if (result.equals("keyerror")) {

                Toasty.error(ActivityExams.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT,true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityExams.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        common.setSession(ConstValue.USER_ID,"");
                        Intent intent=new Intent(ActivityExams.this,ActivityGetMobile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });

                builder.show();
            } else {
                if(!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);
                }
                else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityExams.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT,true).show();
            }
        }
    }



    /**
     * Inflates the refresh menu, whose action_reload item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }


    /**
     * The home arrow acts as back. Returning false for unmatched items lets the framework handle
     * them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==android.R.id.home){
            onBackPressed();

            return true;
        }
        switch (item.getItemId()) {
            // Repeats the reload bar's full reload: page 1, loadings false, running task cancelled
            // and list cleared. Offline, it shows the reload bar instead.
            case R.id.action_reload:

                if(JsonUtils.isNetworkAvailable(ActivityExams.this)) {
                    cur_page = 1;
                    loadings = false;
                    url = ConstValue.GET_EXAMS  + cur_page;
                    if (mAuthTask != null) mAuthTask.cancel(true);
                    arrayOfExams.clear();
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityExams.this, "No Internet.", Toast.LENGTH_SHORT,true).show();
                }
                return true;

        }

        return false;
    }




}
