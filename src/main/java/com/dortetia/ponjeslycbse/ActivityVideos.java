/*
 * Shows a paged list of a class's videos fetched from the server, opens a detail dialog for a
 * tapped video, and from that dialog launches either the YouTube player or the comments screen.
 * Each fetch is a GetNotTask driven by the shared url, cur_page and loadings fields. The first
 * page is requested from onCreate, the reload tile or the reload menu item, and later pages from
 * the scroll listener or the load-more tile. The task parses a page off the main thread, then on
 * the main thread appends rows to arrayOfVideos and switches which of the frame, loading, reload,
 * not-found and bottom layouts is visible.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import com.dortetia.ponjeslycbse.adapter.VideoAdapter;
import com.dortetia.ponjeslycbse.models.Student;
import com.dortetia.ponjeslycbse.models.Videos;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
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

import static com.dortetia.ponjeslycbse.utils.ConstValue.CENTRE_NAME;
import static com.dortetia.ponjeslycbse.utils.ConstValue.GET_VIDEOS;
import static com.dortetia.ponjeslycbse.utils.ConstValue.USER_AUTHKEY;
import static com.dortetia.ponjeslycbse.utils.ConstValue.USER_ID;
import static com.dortetia.ponjeslycbse.utils.ConstValue.USER_TYPE;
import static com.dortetia.ponjeslycbse.utils.Tools.systemBarLolipop;

public class ActivityVideos extends AppCompatActivity {

    private View parent_view;
    private RecyclerView recyclerView;
    private RelativeLayout lyt_not_found;
    private RelativeLayout clickloadmore;
    private RelativeLayout loading_layout;
    private RelativeLayout reload_layout;
    List<Videos> arrayOfVideos;
    private VideoAdapter mAdapter;
    /**
     * Holds the fetch in flight, or null once its onPostExecute has run. onDestroy and the reload
     * menu item cancel through this reference, and a cancelled AsyncTask skips onPostExecute, so
     * its page is never appended.
     */
    private GetNotTask mAuthTask = null;
    private TextView noitem;
    private ActionBar actionBar;
    private FrameLayout frame_layout;
    private RelativeLayout bottomLayout;
    /**
     * Page number placed at the end of url. Every full reload resets it to 1 and onLoadMore sets
     * it for later pages; the load-more tile retries whatever page it holds.
     */
    int cur_page = 1;
    private boolean loadings = false;
    /**
     * Request address read by GetNotTask.doInBackground, built as GET_VIDEOS + class_id + "/" +
     * cur_page, so class 7 page 3 ends in "7/3". It is rebuilt before each task is started.
     */
    private String url;
    private FloatingActionButton fab;
    /**
     * Session values sent with every request as authentication_key and user_type.
     */
    private String center_name, authkey;
    CommonClass common;
    public DatabaseHandler db;
    /**
     * Last parsed response and its videos array, written on the background thread in
     * doInBackground.
     */
    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayNotiList;
    private int noticount;
    private String user_type;
    /**
     * The fromuser extra; "parent" selects the Student extra both for the class id and for the
     * identity passed to the comments screen.
     */
    private String froms;
    private String name;
    /**
     * Class whose videos are listed; 0 when a non-parent caller omits CLASS_ID.
     */
    private int class_id;
    private String class_name;
    private Student stud;
    View view;

    /**
     * Binds views, reads session and intent values, starts the first page fetch and installs the
     * item, reload, scroll and load-more listeners. The adapter is given arrayOfVideos, which
     * GetNotTask later fills before notifying it.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);

        parent_view = findViewById(android.R.id.content);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        clickloadmore = (RelativeLayout) findViewById(R.id.clickloadmore);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_loading);
        frame_layout = (FrameLayout) findViewById(R.id.frame_layout);

        noitem = (TextView) findViewById(R.id.noitem);
        // Vertical list; the same manager is handed to the scroll listener so it can tell when the
        // end is near.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityVideos.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        arrayOfVideos = new ArrayList<Videos>();
        db = new DatabaseHandler(ActivityVideos.this);
        common = new CommonClass(ActivityVideos.this);
        center_name = common.getSession(CENTRE_NAME);
        authkey = common.getSession(USER_AUTHKEY);
        user_type = common.getSession(USER_TYPE);

        Intent intent = getIntent();
        froms = intent.getStringExtra("fromuser");

        // Parent callers take the class from the serialized Student, which is also kept for the
        // comment identity; other callers pass the class id and name directly.
        if (froms.equals("parent")) {
            stud = (Student) getIntent().getSerializableExtra("STUDENT");
            class_id = stud.getClass_id();
        }
        else {
            class_id = intent.getIntExtra("CLASS_ID", 0);
            class_name = intent.getStringExtra("CLASS_NAME");

        }


        mAdapter = new VideoAdapter(ActivityVideos.this, arrayOfVideos);
        recyclerView.setAdapter(mAdapter);

        fab = (FloatingActionButton) findViewById(R.id.add_button);


        initToolbar();

        if (user_type.equals("admin") || user_type.equals("teacher"))
        {
            fab.setVisibility(View.GONE);
        }
        else
        {
            fab.setVisibility(View.GONE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The add button only shows a notice.
                Toasty.info(ActivityVideos.this, "Coming Soon!", Toast.LENGTH_SHORT, true).show();


            }
        });


        // Initial load; without a network the reload tile is shown instead, and tapping it
        // retries.
        if (JsonUtils.isNetworkAvailable(ActivityVideos.this)) {
            cur_page = 1;
            url = GET_VIDEOS +class_id+"/" + cur_page;
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        } else {
            frame_layout.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(ActivityVideos.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }

        mAdapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Videos posts, final int position) {

                // Detail dialog for the tapped video, built fresh on every tap, with buttons for
                // playing the video and viewing its comments.
                final Dialog dialog = new Dialog(ActivityVideos.this);
                dialog.setCancelable(true);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_video);

                // Copies the window's current attributes and widens them to the full screen width;
                // they are applied after show() at the end of this listener, once the dialog's
                // window is in place.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;



                ImageView bt_close = (ImageView) dialog.findViewById(R.id.bt_close);
                bt_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                TextView text_title = (TextView) dialog.findViewById(R.id.txt_title);
                TextView text_description = (TextView) dialog.findViewById(R.id.txt_description);
                TextView txt_ok = (TextView) dialog.findViewById(R.id.ok_txt);
                TextView view_comments = (TextView) dialog.findViewById(R.id.view_comments);


                txt_ok.setText("View Video");
                text_title.setText(posts.getTitle());
                text_description.setText(posts.getDescription());
                view_comments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(ActivityVideos.this, ActivityComments.class);
                        // Tells the comments screen who is commenting: a parent opens it as the
                        // student (USERTYPE 1, the student's image flag), anyone else as the
                        // session user (USERTYPE 2, HAVEIMAGE "0"). POSTID, the video's
                        // gallery_id, and POST_TYPE "0" identify the post.
                        if (froms.equals("parent")) {
                            intent.putExtra("USERID", String.valueOf(stud.getStudent_id()));
                            intent.putExtra("USERTYPE", 1);
                            intent.putExtra("USERNAME", String.valueOf(stud.getName()));
                            intent.putExtra("HAVEIMAGE", String.valueOf(stud.getHave_image()));
                        } else {
                            intent.putExtra("USERID", common.getSession(USER_ID));
                            intent.putExtra("USERTYPE", 2);
                            intent.putExtra("USERNAME", common.getSession(ConstValue.USER_NAME));
                            intent.putExtra("HAVEIMAGE", "0");
                        }
                        intent.putExtra("POSTID", posts.getVideo_id());
                        intent.putExtra("POST_TYPE", "0");
                        startActivity(intent);
                    }
                });

                txt_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The player receives the response's youtube_link value as VIDEOID.
                        Intent intent = new Intent(ActivityVideos.this, ActivityYoutube.class);
                        intent.putExtra("VIDEOID", posts.getYoutube_link());
                        startActivity(intent);


                    }
                });

                dialog.show();
                dialog.getWindow().setAttributes(layoutParams);

            }
        });

        // Full reload from page 1. Clearing loadings makes a failure show the reload tile again
        // instead of the load-more tile, and emptying the list makes the first page replace the
        // old rows rather than extend them.
        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityVideos.this)) {
                    cur_page = 1;
                    loadings = false;

                    url = GET_VIDEOS + class_id+"/" + cur_page;
                    arrayOfVideos.clear();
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
                    Toasty.error(ActivityVideos.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }

            }
        });

        // Fetches the next page when the list scrolls near its end; current_page is supplied by
        // the listener.
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The first load-more always requests page 2
                if (!loadings) {
                    current_page = 2;
                }
                cur_page = current_page;
                // Once set, loadings stays true until a reload. onPostExecute reads it to pick
                // the load-more failure layout.
                loadings = true;
                // Offline, the load-more tile is shown instead; cur_page already holds the wanted
                // page, so the tile retries that same page.
                if (JsonUtils.isNetworkAvailable(ActivityVideos.this)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    url = GET_VIDEOS + class_id+"/" + cur_page;
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    Toasty.error(ActivityVideos.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_LONG).show();

                }

            }
        });

        // Retries the page in cur_page after a failed or offline load-more, leaving the rows
        // already shown in place.
        clickloadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityVideos.this)) {
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    url = GET_VIDEOS + class_id+"/" + cur_page;
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    Toasty.error(ActivityVideos.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                }
            }
        });

        systemBarLolipop(this);
    }

    /**
     * Cancels any fetch in flight so its result is not applied after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Makes the toolbar the action bar with an up arrow, whose home item is handled in
     * onOptionsItemSelected.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Videos");
    }
    /**
     * Home goes back; action_reload repeats the full reload done by the reload tile and returns
     * true either online or offline. Any other id returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_reload:
                if (JsonUtils.isNetworkAvailable(ActivityVideos.this)) {
                    cur_page = 1;
                    loadings = false;
                    url = GET_VIDEOS + class_id+"/" + cur_page;

                    // A load-more may still be running; cancelling it keeps its page from landing
                    // in the cleared list, and its bottom spinner is hidden here because its
                    // onPostExecute will not run.
                    if (mAuthTask != null) {
                        mAuthTask.cancel(true);
                        bottomLayout.setVisibility(View.GONE);
                    }
                    arrayOfVideos.clear();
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
                    Toasty.error(ActivityVideos.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;
        }
        return false;
    }

    /**
     * Converts dp to pixels with the display density and rounds, so 8 dp at density 2.0 gives 16
     * px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Gives each cell of a spanCount-column grid left and right offsets so that neighbouring cells
     * together leave equal gaps. With includeEdge the outer edges and the first row's top also get
     * spacing; without it only rows after the first get a top offset.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 3 and spacing 12, columns get left/right 12/4, 8/8 and 4/12, so
                // every inner gap (4+8, 8+4) and both outer edges come to 12. Multiplying before
                // dividing keeps integer division from cutting small terms to zero.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spanCount 3 and spacing 12, columns get 0/8, 4/4 and 8/0, so inner gaps
                // total 12 and the outer edges stay 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }


    }

    /**
     * Loads one page of videos from url, collects each row of the page and appends them to
     * arrayOfVideos in onPostExecute on success, where the adapter is told. The result string is
     * "success" when at least one row was added, "no_data" for an empty array, "failed" for a null
     * response, IOException or JSONException, and otherwise whatever "status" the server sent, such
     * as "keyerror".
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {
        String responseString = null;
        /**
         * Owned by this task: rows collect here off the main thread and reach arrayOfVideos only
         * in onPostExecute, so a page that fails partway through adds nothing.
         */
        List<Videos> pageVideos = new ArrayList<Videos>();

        @Override
        protected String doInBackground(Void... voids) {

            try {

                // Request body: the session key and user type held in the activity's fields.
                Map<String, Object> dataMap = new HashMap<>();

                dataMap.put("authentication_key", authkey);
                dataMap.put("user_type", user_type);


                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, dataMap);

                // A null result from the reader is reported as "failed", the same as a network or
                // parse error.
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    // Only a "success" status with a non-empty videos array yields "success"; an
                    // empty array becomes "no_data", and any other status is returned as sent for
                    // onPostExecute to match.
                    if ((responseString.equals("success"))) {
                        noticount = jsonObjectDesignPosts.getJSONArray("videos").length();
                        if (noticount > 0) {
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("videos");
                            for (int i = 0; i < noticount; i++) {
                                Videos videos = new Videos();
                                JSONObject jsonObject = jsonArrayNotiList.getJSONObject(i);

                                // A missing key or wrong type throws JSONException and turns the
                                // whole page into "failed". The server's gallery_id becomes the
                                // video id used for comments.
                                videos.setVideo_id(jsonObject.getInt("gallery_id"));
                                videos.setTitle(jsonObject.getString("title"));
                                videos.setDescription(jsonObject.getString("description"));
                                videos.setYoutube_link(jsonObject.getString("youtube_link"));
                                videos.setImg_url(jsonObject.getString("img_url"));
                                videos.setTimestamp(jsonObject.getString("timestamp"));
                                videos.setVideotime(jsonObject.getString("videotime"));
                                videos.setSubject(jsonObject.getString("subject"));
                                videos.setComments(jsonObject.getString("comments"));
                                videos.setClass_id(jsonObject.getInt("class_id"));

                                pageVideos.add(videos);

                            }
                        } else {
                            responseString = "no_data";

                        }
                    } else {
                        responseString = jsonObjectDesignPosts.getString("status");
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared first, so onDestroy and the reload menu item see no task left to cancel.
            mAuthTask = null;

            // On success the page's rows are appended and the list frame is shown with every
            // loading, tile and not-found layout hidden.
            if (result.equals("success")) {
                arrayOfVideos.addAll(pageVideos);
                mAdapter.notifyDataSetChanged();
                if (arrayOfVideos.size() == 0) {
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Videos Found");


                } else {
                    frame_layout.setVisibility(View.VISIBLE);

                    reload_layout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);


                }

            } else if (result.equals("no_data")) {
                // An empty page after earlier pages marks the end of the list: only the spinners
                // and tiles are hidden and the rows stay. With no rows at all the not-found
                // message is shown.
                if (arrayOfVideos.size() == 0) {

                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Videos Found");


                } else {

                    reload_layout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }

            }  else if (result.equals("failed")) {
                // A first-page failure replaces the list with the reload tile; a load-more failure
                // keeps the rows and offers the load-more tile, which retries the same cur_page.
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);

                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityVideos.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();

            } else if (result.equals("keyerror")) {
                // Invalid token: once the non-cancelable dialog is confirmed, USER_ID is cleared
                // in the session and the user is sent to ActivityGetMobile with the back stack
                // cleared.
                Toasty.error(ActivityVideos.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVideos.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        common.setSession(USER_ID,"");
                        Intent intent = new Intent(ActivityVideos.this, ActivityGetMobile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.show();
            } else {
                // Any other status is handled the same way as "failed".
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);

                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityVideos.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();

            }

        }


    }


}
