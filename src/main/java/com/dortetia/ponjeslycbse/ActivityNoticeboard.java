/*
 * Shows a paged list of notices fetched as JSON from a server and opens each one in a dialog when
 * tapped. The first page loads on create, on the reload panel and on the toolbar reload item;
 * later pages load as the list scrolls, through the shared url, cur_page and loadings fields. Each
 * request runs in a GetNotTask, which parses one page on a background thread and hands its items
 * to onPostExecute. onPostExecute appends them to the list the adapter holds and picks which of
 * the loading, empty, reload or load-more panels are visible.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.adapter.NotiListAdapter;
import com.dortetia.ponjeslycbse.models.Notifications;
import com.dortetia.ponjeslycbse.utils.CallbackDialog;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.DialogUtils;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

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
 * Only one GetNotTask is tracked at a time in mAuthTask, and the visible panels are switched by
 * hand in every branch, so a new panel must be hidden or shown in each of those branches.
 */
public class ActivityNoticeboard extends AppCompatActivity {
    private View parent_view;
    private ActionBar actionBar;
    /**
     * Set just before each execute and cleared in onPostExecute, so a non-null value means a
     * request may still be running and can be cancelled.
     */
    private GetNotTask mAuthTask = null;
    private RecyclerView recyclerView;
    private NotiListAdapter mAdapter;
    /**
     * url is read by doInBackground when the task runs, so it must be assigned before each
     * execute; authkey and user_type are sent with every request.
     */
    private String url, authkey,user_type;
    private RelativeLayout lyt_not_found,clickloadmore,loading_layout,reload_layout,bottomLayout;
    /**
     * Written from the background thread while a page is parsed; noticount is the size of the last
     * page received.
     */
    JSONArray jsonArrayNotiList;
    JSONObject jsonObjectDesignPosts;
    /**
     * Page number appended to GET_NOTIFICATIONS; for example page 3 gives GET_NOTIFICATIONS + "3"
     * as plain string concatenation.
     */
    int cur_page = 1;
    private int noticount;
    /**
     * The same list instance is given to the adapter, so it is cleared in place on reload and
     * never replaced.
     */
    List<Notifications> arrayOfNotifications;
    CommonClass common;
    View view;
    private FrameLayout frame_layout;
    private TextView noitem;
    /**
     * False until the first load-more request, and reset on reload; while false a failed request
     * is shown with the full reload panel instead of the bottom load-more button.
     */
    private boolean loadings = false;
    private FloatingActionButton fab;
    Notifications notitem;
    public DatabaseHandler db ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);

        parent_view = findViewById(android.R.id.content);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        clickloadmore = (RelativeLayout) findViewById(R.id.clickloadmore);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_loading);
        frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
        noitem = (TextView) findViewById(R.id.noitem);
        arrayOfNotifications = new ArrayList<>();
        db = new DatabaseHandler(this);
        // The adapter reads arrayOfNotifications directly, so later addAll or clear calls show up
        // only after notifyDataSetChanged.
        mAdapter = new NotiListAdapter(this,arrayOfNotifications);
        recyclerView.setAdapter(mAdapter);

        fab = (FloatingActionButton) findViewById(R.id.add_button);

        common = new CommonClass(this);
        // Both values come from the stored session and are posted with every notice request.
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);
        initToolbar();//INIT TOOLBAR
        // The add button appears for the "admin" user type, or for other users when the
        // NOTICEBOARD_PER session value is exactly "on".
        if(user_type.equals("admin")){
            fab.setVisibility(View.VISIBLE);
        } else {
            if(common.getSession(ConstValue.NOTICEBOARD_PER).equals("on")){
                fab.setVisibility(View.VISIBLE);
            } else {
                fab.setVisibility(View.GONE);
            }
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityNoticeboard.this,ActivityNewNotification.class);
                startActivity(intent);
            }
        });

        // With no network nothing is fetched and only the reload panel shows, so the user must tap
        // it to try again.
        if (JsonUtils.isNetworkAvailable(ActivityNoticeboard.this)){
            cur_page = 1;
            url = ConstValue.GET_NOTIFICATIONS+cur_page;
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        } else {
            frame_layout.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(ActivityNoticeboard.this, "No Internet." ,Toast.LENGTH_SHORT, true).show();
        }

        mAdapter.setOnItemClickListener(new NotiListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Notifications obj, int position) {
                // Chooses the dialog by the image name's suffix; the check is case sensitive, so
                // "a.JPG" or an empty name opens the plain text dialog instead.
                if (obj.getImage().endsWith("jpg")||obj.getImage().endsWith("jpeg")){
                    final Dialog dialog = new Dialog(ActivityNoticeboard.this);
                    dialog.setCancelable(true);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_img);
                    // Copies the window's current attributes before the size is set to
                    // WRAP_CONTENT; they are applied after show() so that the shown window takes
                    // the new size.
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_title);
                    TextView txtMsg = (TextView) dialog.findViewById(R.id.txt_description);
                    ImageView imageView = (ImageView) dialog.findViewById(R.id.image_1);
                    Button btnok = (Button) dialog.findViewById(R.id.bt_positive);

                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    txtTitle.setText(obj.getNotice_title());
                    txtMsg.setText(obj.getNotice() + "\n\n" + obj.getTimestamp());
                    // NOTI_FILES is used as a prefix for the stored image name, both here and for
                    // the full-screen view.
                    String Filepath = ConstValue.NOTI_FILES + obj.getImage();
                    Picasso.with(ActivityNoticeboard.this).load(Filepath).placeholder(R.drawable.progress_animation)
                            .into(imageView);
                    // Tapping the image opens it on its own screen, passing the full image URL
                    // under the "IMAGES" extra.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent1 = new Intent(ActivityNoticeboard.this,ActivitySingleImage.class);
                            intent1.putExtra("IMAGES",ConstValue.NOTI_FILES + obj.getImage());
                            startActivity(intent1);
                        }
                    });

                    dialog.show();
                    dialog.getWindow().setAttributes(layoutParams);
                } else {
                    new DialogUtils(ActivityNoticeboard.this).buildDialogInfo(obj.getNotice_title(),
                            obj.getNotice() + "\n\n" + obj.getTimestamp(),
                            getString(R.string.Ok_txt), R.drawable.icon_noticeboard,new CallbackDialog() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(Dialog dialog) {

                        }
                    }).show();
                }
            }
        });

        // The reload panel starts again from page 1 with an empty list, so pages already shown are
        // dropped before the new first page arrives.
        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityNoticeboard.this)) {
                    cur_page = 1;
                    loadings = false;
                    url = ConstValue.GET_NOTIFICATIONS+cur_page;
                    arrayOfNotifications.clear();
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
                    Toasty.error(ActivityNoticeboard.this, "No Internet." ,Toast.LENGTH_SHORT, true).show();
                }
            }
        });
        // The first load-more request always asks for page 2, because page 1 came from onCreate or
        // a reload. After that, loadings stays true until a reload and the page number comes from
        // the scroll listener.
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager){
            @Override
            public void onLoadMore(int current_page) {
                // loadings is set to true before the network check, so if this request cannot go
                // out, a later failure is shown at the bottom rather than over the whole list.
                int page;
                if (loadings)
                {
                    page = current_page;
                } else {
                    page = 2;
                }
                cur_page = page;
                loadings = true;

                // cur_page is already updated even when offline, so the load-more button below
                // retries the same page.
                if (JsonUtils.isNetworkAvailable(ActivityNoticeboard.this)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    url = ConstValue.GET_NOTIFICATIONS + cur_page;
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    // Offline, the bottom spinner is replaced by the load-more button, which the
                    // user taps to retry.
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    Toasty.error(ActivityNoticeboard.this, getResources().
                            getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Retries the page held in cur_page, which is the page the last scroll request asked for.
        clickloadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityNoticeboard.this)) {
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    url = ConstValue.GET_NOTIFICATIONS + cur_page;
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    Toasty.error(ActivityNoticeboard.this, getResources().
                            getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                }
            }
        });
        Tools.systemBarLolipop(ActivityNoticeboard.this);
    }


    /**
     * Sets the toolbar as the action bar with an up arrow; android.R.id.home is then handled in
     * onOptionsItemSelected.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Circulars");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two handled items so the event is consumed, and false for any other
        // item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_reload:
                if (JsonUtils.isNetworkAvailable(ActivityNoticeboard.this)) {
                    cur_page = 1;
                    loadings = false;
                    url = ConstValue.GET_NOTIFICATIONS+cur_page;
                    // Any running request is cancelled first, so a late page from before the
                    // reload is not appended to the fresh list.
                    if (mAuthTask != null) {
                        mAuthTask.cancel(true);
                        bottomLayout.setVisibility(View.GONE);
                    }
                    // Cleared before the new request starts; the adapter is not notified here and
                    // redraws when the first page arrives.
                    arrayOfNotifications.clear();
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
                    Toasty.error(ActivityNoticeboard.this, "No Internet." ,Toast.LENGTH_SHORT, true).show();
                }
                return true;
                default:
                    return false;
        }
    }

    /**
     * Cancelling the task stops AsyncTask from calling onPostExecute, so no panel or dialog is
     * touched after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * doInBackground returns one status string: "success" with parsed items, "no_data" for an
     * empty page, "failed" on a null response or an IO or JSON error, or the server's own status
     * text otherwise.
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {

        String responseString = null;
        /**
         * Items are collected per task and added to the shared list only in onPostExecute on the
         * main thread, so the adapter's list never changes from the background thread.
         */
        List<Notifications> pageItems = new ArrayList<>();

        @Override
        protected String doInBackground(Void... params) {
                try {
                    // The request body carries the session's authentication key and user type
                    // alongside the page number in the URL.
                    Map<String, Object> jsonParams = new HashMap<>();
                    jsonParams.put("authentication_key",authkey);
                    jsonParams.put("user_type",user_type);

                    // A null result is treated like an error and reported as "failed".
                    jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, jsonParams);
                    if (jsonObjectDesignPosts!=null) {
                        responseString = jsonObjectDesignPosts.getString("status");
                        // Any other status from the server, such as "keyerror", is passed through
                        // unchanged to onPostExecute.
                        if (responseString.equals("success")) {
                            noticount = jsonObjectDesignPosts.getJSONArray("notifications").length();
                            // A success with an empty notifications array becomes "no_data", so
                            // onPostExecute only sees "success" when at least one item was parsed.
                            if (noticount > 0) {
                                jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("notifications");
                                for (int i = 0; i < noticount; i++) {
                                    Notifications obj = new Notifications();
                                    JSONObject jsonObjectDate = jsonArrayNotiList.getJSONObject(i);
                                    // Each field is required: a missing key or a notice_id that is
                                    // not a number throws JSONException and turns the whole page
                                    // into "failed", and any items already parsed are dropped.
                                    obj.setNotice_id(jsonObjectDate.getInt("notice_id"));
                                    obj.setNotice_title(jsonObjectDate.getString("notice_title"));
                                    obj.setNotice(jsonObjectDate.getString("notice"));
                                    obj.setTimestamp(jsonObjectDate.getString("timestamp"));
                                    obj.setImage(jsonObjectDate.getString("image"));
                                    pageItems.add(obj);
                                }
                            } else {
                                responseString = "no_data";
                            }
                        } else {
                            responseString = jsonObjectDesignPosts.getString("status");
                        }
                    } else { responseString = "failed"; }
                } catch (IOException | JSONException e) {
                    // On an IO or JSON error the status becomes "failed" whatever was set before.
                    e.printStackTrace();
                    responseString = "failed";
                }

            return responseString;
        }

        @Override
        protected void onPostExecute(final String status) {
            // Cleared first so that onDestroy and the toolbar reload do not cancel a task that has
            // already finished.
            mAuthTask = null;

            if (status.equals("success")) {
                // New items go after those already shown, so pages pile up in the order they
                // arrive.
                arrayOfNotifications.addAll(pageItems);
                mAdapter.notifyDataSetChanged();
                if (arrayOfNotifications.size()==0){

                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Notifications Found");

                } else {
                    frame_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                }
            } else if (status.equals("no_data")){
                // An empty page with nothing shown means there are no notices at all; with items
                // already shown it marks the end of the list and only the bottom indicators are
                // hidden.
                if (arrayOfNotifications.size()==0){
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Notifications Found");
                } else {
                    reload_layout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            } else if (status.equals("failed")){
                // A failed first page hides the list and offers the reload panel; a failed later
                // page keeps the list and offers the bottom load-more button for the same page.
                if (!loadings){
                    reload_layout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }

                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityNoticeboard.this, "Something went wrong, Try again!" ,Toast.LENGTH_SHORT, true).show();
            } else if (status.equals("keyerror")) {
                // A "keyerror" status is treated as an invalid session: a toast and then a dialog
                // that cannot be dismissed by back or by tapping outside, so the user must press
                // OK.
                Toasty.error(ActivityNoticeboard.this, getString(R.string.invalid_token) ,Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityNoticeboard.this);
                alert.setTitle(getString(R.string.error_msg));
                alert.setIcon(R.drawable.fail);
                alert.setMessage(getString(R.string.invalid_token));
                alert.setCancelable(false);
                alert.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clears the stored user id and opens ActivityGetMobile with CLEAR_TOP and
                        // NEW_TASK, then finishes this screen so the user must sign in again.
                        common.setSession(ConstValue.USER_ID, "");
                        Intent intent = new Intent(ActivityNoticeboard.this, ActivityGetMobile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                alert.show();
            } else {
                // Any other status from the server is handled the same way as "failed".
                if (!loadings){
                    reload_layout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }

                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityNoticeboard.this, "Something went wrong, Try again!" ,Toast.LENGTH_SHORT, true).show();
            }
        }
    }


}
