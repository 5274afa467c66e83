/*
 * Fetches staff exams page by page and routes each exam action to a class picker. Page 1 loads
 * from onCreate or reload(). Later pages come from the scroll listener, or from the load-more
 * button shown after a page fails. Each of these paths sets url from GET_EXAMS plus cur_page and
 * starts a GetNotTask. Each task captures cur_page when it is created, appends its page to
 * arrayOfExams on success, and uses that page number on failure to choose between the full reload
 * layout and the load-more button. mAuthTask, cur_page, url and loadings are shared between the
 * listeners and the task.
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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.adapter.ExamMoreListAdapter;
import com.dortetia.ponjeslycbse.models.Exams;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DividerItemDecoration;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;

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
 * Staff exam hub: pages the exams from GET_EXAMS into ExamMoreListAdapter, whose dialog buttons
 * (shown by the session permissions) open the class pickers with the TOPAGE they handle, the
 * exam's EXAM_ID and EXAM_NAME. The "Daily Exams" row (exam id 0) leads to ActivitySelectClassDaily.
 */
public class ActivityExamsMore extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ExamMoreListAdapter mAdapter;
    /**
     * frame_layout holds the list, loading_layout is the full-screen spinner for page 1,
     * bottomLayout is the spinner for later pages, and clickloadmore is the manual retry for a
     * later page.
     */
    private RelativeLayout lyt_not_found,loading_layout,clickloadmore,reload_layout,bottomLayout;
    private FrameLayout frame_layout;
    private TextView noitem;
    private ActionBar actionBar;

    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayNotiList;
    /**
     * Adapter's backing list. Pages are appended with addAll, and only reload() clears it.
     */
    List<Exams> arrayOfExams=null;
    CommonClass common;
    /**
     * The task reads url in doInBackground rather than copying it at construction, so url must be
     * set before each execute.
     */
    private String authkey,url,user_type;

    private GetNotTask mAuthTask = null;
    /**
     * Page number to request next. onCreate and reload reset it to 1, onLoadMore sets it, and each
     * new GetNotTask captures it as its page.
     */
    int cur_page=1;
    /**
     * False until the first onLoadMore call. That call forces page 2 instead of using the
     * listener's number, and later calls use current_page as given.
     */
    private boolean loadings=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exams_more);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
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
        mAdapter = new ExamMoreListAdapter(this, arrayOfExams);
        recyclerView.setAdapter(mAdapter);

        common=new CommonClass(this);
        authkey =common.getSession(ConstValue.USER_AUTHKEY);
        user_type=common.getSession(ConstValue.USER_TYPE);

        initToolbar();

        // Offline on open, the list and spinner stay hidden and only the reload layout is offered.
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

        // Exam attendance of a class and subject.
        mAdapter.setOnButton1ClickListener(new ExamMoreListAdapter.OnButton1ClickListener() {
            @Override
            public void onItemClick(View view, Exams obj, int pos) {
                openPage(ActivitySelectClass.class, "add_exam_attendance", obj);
            }
        });

        // Add marks: the daily row goes to the daily picker.
        mAdapter.setOnButton2ClickListener(new ExamMoreListAdapter.OnButton2ClickListener() {
            @Override
            public void onItemClick(View view, Exams obj, int pos) {
                // Exam id 0 is the Daily Exams row that GetNotTask builds locally, not an exam
                // from the server.
                if (obj.getExam_id() == 0) {
                    openPage(ActivitySelectClassDaily.class, "add_marks", obj);
                } else {
                    openPage(ActivitySelectClass.class, "add_marks", obj);
                }
            }
        });

        // View marks: the daily row goes to the daily picker.
        mAdapter.setOnButton3ClickListener(new ExamMoreListAdapter.OnButton3ClickListener() {
            @Override
            public void onItemClick(View view, Exams obj, int pos) {
                if (obj.getExam_id() == 0) {
                    openPage(ActivitySelectClassDaily.class, "view_marks", obj);
                } else {
                    openPage(ActivitySelectClass.class, "view_marks", obj);
                }
            }
        });

        // Viewing the exam timetable goes to ActivitySelectClass2stu, as does viewing portions
        // below, while adding portions uses ActivitySelectClass.
        mAdapter.setOnButton4ClickListener(new ExamMoreListAdapter.OnButton4ClickListener() {
            @Override
            public void onItemClick(View view, Exams obj, int pos) {
                openPage(ActivitySelectClass2stu.class, "view_exam_timetable", obj);
            }
        });

        mAdapter.setOnButton5ClickListener(new ExamMoreListAdapter.OnButton5ClickListener() {
            @Override
            public void onItemClick(View view, Exams obj, int pos) {
                openPage(ActivitySelectClass.class, "add_exam_portions", obj);
            }
        });

        mAdapter.setOnButton6ClickListener(new ExamMoreListAdapter.OnButton6ClickListener() {
            @Override
            public void onItemClick(View view, Exams obj, int pos) {
                openPage(ActivitySelectClass2stu.class, "view_exam_portions", obj);
            }
        });

        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        // This retries cur_page, which still holds the page that failed or could not be loaded
        // offline, because only onCreate, reload and onLoadMore change it.
        clickloadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityExamsMore.this)) {
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    url = ConstValue.GET_EXAMS + cur_page;
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    Toasty.error(ActivityExamsMore.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                }
            }
        });

        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // On the first call, loadings is false, so cur_page becomes 2 whatever
                // current_page is and loadings turns true. Later calls copy current_page; for
                // example, 3 gives url GET_EXAMS + 3.
                if(loadings){
                    cur_page=current_page;
                } else {
                    loadings=true;
                    cur_page=2;
                }

                if (JsonUtils.isNetworkAvailable(ActivityExamsMore.this)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    url = ConstValue.GET_EXAMS  + cur_page;
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    // Offline, the bottom spinner is hidden and the load-more button is shown so
                    // the user can retry the same page by hand.
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    Toasty.error(ActivityExamsMore.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                }
            }});

        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling means onPostExecute will not run for a page after the activity is gone.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Every exam button goes through here, so each picker gets TOPAGE, EXAM_ID as an int and
     * EXAM_NAME. The Daily row sends id 0 and the name Daily Exams.
     */
    private void openPage(Class<?> page, String topage, Exams obj) {
        Intent intent = new Intent(getApplicationContext(), page);
        intent.putExtra("TOPAGE", topage);
        intent.putExtra("EXAM_ID", obj.getExam_id());
        intent.putExtra("EXAM_NAME", obj.getName());
        startActivity(intent);
    }

    /**
     * Any running task is cancelled first, so a late page cannot be appended after the list is
     * cleared. Then the list is emptied, the full-screen spinner is shown and page 1 is requested.
     */
    private void reload() {
        if (JsonUtils.isNetworkAvailable(ActivityExamsMore.this)) {
            cur_page = 1;
            url = ConstValue.GET_EXAMS  + cur_page;
            if (mAuthTask != null) {
                mAuthTask.cancel(true);
                mAuthTask = null;
            }
            arrayOfExams.clear();
            // The notify follows the clear so the RecyclerView drops the removed rows before the
            // new page arrives.
            mAdapter.notifyDataSetChanged();
            frame_layout.setVisibility(View.GONE);
            loading_layout.setVisibility(View.VISIBLE);
            reload_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        } else {
            frame_layout.setVisibility(View.GONE);
            loading_layout.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(ActivityExamsMore.this, "No Internet.", Toast.LENGTH_SHORT,true).show();
        }
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Exams");
    }

    /**
     * Posts the auth key and user type to url and appends the parsed exams to arrayOfExams; on
     * page 1 the "Daily Exams" row (exam id 0) heads the list when APP_DAILYEXAM is "on".
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {
        String responseString = null;
        /**
         * Parsed exams collect here off the main thread and are added to the shared list only in
         * onPostExecute.
         */
        List<Exams> pageExams = new ArrayList<>();
        /**
         * Captured when the task is constructed, so a later change to cur_page does not change how
         * this task's result is shown.
         */
        int page = cur_page;

        @Override
        protected String doInBackground(Void... params) {
            try {
                Map<String, Object> postdata = new HashMap<>();
                postdata.put("authentication_key",authkey);
                postdata.put("user_type",user_type);
                // url is read at run time from the activity's field.
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, postdata);
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        // The Daily row is added only on page 1, and only when the session's
                        // APP_DAILYEXAM is exactly on, so it heads the list above the server's
                        // exams.
                        if(page == 1 && common.getSession(ConstValue.APP_DAILYEXAM).equals("on")){
                            Exams daily=new Exams();
                            daily.setExam_id(0);
                            daily.setName("Daily Exams");
                            daily.setStart_date("");
                            daily.setEnd_date("");
                            daily.setComment("");
                            daily.setTerm_id("Daily Class Exam Marks");
                            pageExams.add(daily);
                        }
                        jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("exams");
                        for (int i = 0; i < jsonArrayNotiList.length(); i++) {
                            Exams notificationItem = new Exams();
                            JSONObject jsonObject = jsonArrayNotiList.getJSONObject(i);
                            notificationItem.setExam_id(jsonObject.getInt("exam_id"));
                            notificationItem.setName(jsonObject.getString("name")) ;
                            notificationItem.setStart_date(jsonObject.getString("start_date"));
                            notificationItem.setEnd_date(jsonObject.getString("end_date"));
                            notificationItem.setComment(jsonObject.getString("comment"));
                            notificationItem.setTerm_id(jsonObject.getString("term_id"));
                            pageExams.add(notificationItem);
                        }
                        // With the Daily row present, page 1 is never empty, so no_data then comes
                        // only from a later page or from page 1 with daily exams off. For example,
                        // page 3 with an empty exams array gives no_data.
                        if (pageExams.size() == 0) {
                            responseString = "no_data";
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                responseString = "failed";
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String result) {
            mAuthTask = null;
            // Both spinners are hidden whichever page this task loaded.
            bottomLayout.setVisibility(View.GONE);
            loading_layout.setVisibility(View.GONE);
            if(result.equals("success")){
                // The new page is appended after the rows already shown, not put in their place.
                arrayOfExams.addAll(pageExams);
                mAdapter.notifyDataSetChanged();
                frame_layout.setVisibility(View.VISIBLE);
                reload_layout.setVisibility(View.GONE);
                clickloadmore.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
            } else if(result.equals("no_data")){
                clickloadmore.setVisibility(View.GONE);
                // Only an empty list shows the not-found text. An empty later page leaves the
                // loaded exams visible and just hides the load-more button.
                if(arrayOfExams.size()==0) {
                    frame_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Exams Found");
                }
            } else if (result.equals("keyerror")) {
                Toasty.error(ActivityExamsMore.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT,true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityExamsMore.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        common.setSession(ConstValue.USER_ID,"");
                        Intent intent=new Intent(ActivityExamsMore.this,ActivityGetMobile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.show();
            } else {
                // When page 1 fails nothing is loaded, so the full reload layout replaces the
                // list. A failed later page keeps the list and shows the load-more button to retry
                // that page.
                if(page == 1) {
                    frame_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                }
                Toasty.error(ActivityExamsMore.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT,true).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home acts as Back, action_reload restarts from page 1 through reload(), and other ids
        // return false.
        if(id==android.R.id.home){
            onBackPressed();
            return true;
        }
        if (id == R.id.action_reload) {
            reload();
            return true;
        }
        return false;
    }
}
