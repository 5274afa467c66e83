/*
 * Loads and shows the comments on one post and lets the signed-in user add a new one. onCreate
 * reads the session values and intent extras and sets up the list. It then starts Get_portion,
 * which fetches the comments into arrayOfComments, the list the adapter displays. A confirmed
 * submit runs Connectwebapi, which posts the text and, on success, adds the comment locally
 * instead of reloading. Both tasks share the url and jsonObjectDesignPosts fields and share how
 * they handle a "keyerror" status, which sends the user back to ActivityGetMobile.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.adapter.CommentsAdapter;
import com.dortetia.ponjeslycbse.models.Comments;
import com.dortetia.ponjeslycbse.utils.AlertDialogManager;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DividerItemDecoration;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.kaopiz.kprogresshud.KProgressHUD;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Show Comments Activity is used to show the users comments for the given post.
 */
public class ActivityComments extends AppCompatActivity {

    private View parent_view;
    private RecyclerView recyclerView;
    private ActionBar actionBar;
    /**
     * users_type, post_id and have_image come from the intent extras. They feed the request URLs
     * and the locally built comment after a successful submit.
     */
    private int users_type,post_id,have_image;
    private TextView noitem;
    /**
     * post_type and user_id are kept as strings for the URLs, but Connectwebapi parses both with
     * Integer.parseInt, so they must hold decimal integers.
     */
    private String username,post_type,user_id;
    private KProgressHUD loadingdialog;
    private EditText comment_add;
    private ImageView button_comment_add;
    private RelativeLayout reload_layout,loading_layout,lyt_found,lyt_not_found;
    /**
     * Session values are read once in onCreate; authkey and user_type go into every request body
     * and center_name titles the alert dialogs.
     */
    private  String center_url,center_name,user_type,authkey;
    CommonClass common;
    /**
     * Handle to the comment-loading task; onDestroy cancels the task held here.
     */
    private Get_portion mAuthTask1 = null;
    private String url;
    /**
     * Handle to the submission task, set when a submission starts and cleared to null in its
     * onPostExecute.
     */
    private Connectwebapi mAuthTask = null;
    private CommentsAdapter mAdapter;
    /**
     * The same list instance is given to CommentsAdapter, so filling or appending to it and then
     * calling notifyDataSetChanged is how the screen is updated.
     */
    List<Comments> arrayOfComments;
    /**
     * Scratch JSON fields written by whichever task ran last; they are not read outside the tasks.
     */
    JSONArray jsonArrayNotiList;
    JSONObject jsonObjectDesignPosts;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        parent_view = findViewById(android.R.id.content);
        arrayOfComments = new ArrayList<Comments>();
        reload_layout = (RelativeLayout) findViewById( R.id.reload_layout );
        lyt_not_found = (RelativeLayout) findViewById( R.id.lyt_not_found );
        loading_layout = (RelativeLayout) findViewById( R.id.loading_layout );
        lyt_found = (RelativeLayout) findViewById( R.id.lyt_found );
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        noitem = (TextView) findViewById(R.id.noitem);
        comment_add = (EditText) findViewById(R.id.edit_text_comment_add);
        button_comment_add = (ImageView) findViewById(R.id.image_button_comment_add);
        common = new CommonClass(this);
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        center_url = common.getSession(ConstValue.CENTRE_URL);
        user_type = common.getSession(ConstValue.USER_TYPE);
        Intent i = getIntent();
        // Missing extras fall back to post 0 and user type 1. Every caller puts HAVEIMAGE as a String.
        post_id = i.getIntExtra("POSTID", 0);
        users_type = i.getIntExtra("USERTYPE", 1);
        have_image = Integer.parseInt(i.getStringExtra("HAVEIMAGE"));
        username = i.getStringExtra("USERNAME");
        post_type = i.getStringExtra("POST_TYPE");
        user_id = i.getStringExtra("USERID");

        // initToolbar sets the RecyclerView's layout manager, so it must run after recyclerView is
        // looked up and before loading fills the list.
        initToolbar();
        mAdapter = new CommentsAdapter(getApplicationContext(), arrayOfComments);
        recyclerView.setAdapter(mAdapter);

        // Only one of three panels is visible at a time: loading while fetching, reload when there
        // is no network or the fetch failed, and the found panel once comments arrive.
        if (JsonUtils.isNetworkAvailable(ActivityComments.this)) {
            loading_layout.setVisibility(View.VISIBLE);
            reload_layout.setVisibility(View.GONE);
            lyt_found.setVisibility(View.GONE);
            mAuthTask1 = new Get_portion();
            mAuthTask1.execute((Void) null);
        } else {
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_found.setVisibility(View.GONE);
            Toasty.error(ActivityComments.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }

        // Tapping the reload panel retries the same fetch with the same network check as the first
        // load. Each tap creates a new Get_portion because an AsyncTask can run only once.
        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (JsonUtils.isNetworkAvailable(ActivityComments.this)) {
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_found.setVisibility(View.GONE);
                    mAuthTask1 = new Get_portion();
                    mAuthTask1.execute((Void) null);
                } else {
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_found.setVisibility(View.GONE);
                    Toasty.error(ActivityComments.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        // Submitting goes through a YES/NO confirmation. The network is checked only after YES,
        // and NO just closes the dialog.
        button_comment_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityComments.this);
                dialog.setTitle("Submit");
                dialog.setMessage("Are you Sure?");

                dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The progress HUD is stored in loadingdialog so that Connectwebapi's
                        // onPostExecute can dismiss it. It is cancellable, so the user can hide it
                        // while the request is still running.
                        if (JsonUtils.isNetworkAvailable(ActivityComments.this)) {
                            //Start Submission of your data
                            loadingdialog = KProgressHUD.create(ActivityComments.this)
                                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setCancellable(true)
                                    .setDetailsLabel("Please wait")
                                    .setLabel("Submitting");
                            loadingdialog.show();
                            mAuthTask = new Connectwebapi();
                            mAuthTask.execute((Void) null);
                        } else {
                            Toasty.error(ActivityComments.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_SHORT, true).show();
                        }
                    }
                });

                dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //Do Nothing
                    }
                });
                dialog.show();
            }
        });

        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling with interruption allowed means AsyncTask calls onCancelled instead of
        // onPostExecute, so a fetch still running at teardown does not touch the destroyed views.
        if (mAuthTask1 != null) {
            mAuthTask1.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The draft check needs at least two characters. A one-character draft such as "a"
        // finishes at once, while "ok" brings up the confirmation dialog.
        if(comment_add.getText().toString().length()>1){
            AlertDialog.Builder dialog=new AlertDialog.Builder(this);
            dialog.setTitle(center_name);
            dialog.setMessage("Do you want to cancel the Operation?");
            dialog.setPositiveButton("YES",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog1, int which) {
                    finish();
                }
            });
            dialog.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog12, int which) {
                   //DO NOTHING
                }
            });
            dialog.show();
        }else{
            finish();
        }
    }

    /**
     * Sets the toolbar as the action bar with an Up arrow and a fixed "Comments" title, and sets
     * up the list with a vertical linear layout.
     */
    public  void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Comments");
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        //use this setting to improve performance if you know that changes
        //in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // Draws divider lines between the vertical rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

    }

    /**
     * Converts epoch milliseconds to a day-month-year string through an English-locale Calendar.
     * For example, a value on the fifth of March in 2021 gives "05-03-2021".
     */
    private String getDate(long milliSeconds) {
        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(milliSeconds);
        return DateFormat.format("dd-MM-yyyy", calendar).toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id){
            // The Up arrow finishes directly, so it skips the unsent-draft confirmation that
            // onBackPressed shows.
            case android.R.id.home:
                finish();
                return true;
            default:
                // Returning false leaves any other menu item to the rest of the menu handling.
                return false;
        }
    }

    //Asynctask Starts
    public class Get_portion extends AsyncTask<Void, Void, String> {
        String responseString = null;
        @Override
        protected String doInBackground(Void... params) {
            try {
                Map<String, Object> params1 = new HashMap<String, Object>();
                params1.put("authentication_key", authkey);
                params1.put("user_type", user_type);
                // The URL path carries the post id and post type. For example, post 42 with type
                // "1" becomes GET_COMMENTS followed by "42/1".
                url=ConstValue.GET_COMMENTS+String.valueOf(post_id)+"/"+post_type;
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, params1);
                // A null result from JsonParser is treated like a network failure.
                if(jsonObjectDesignPosts == null){
                    responseString ="failed" ;
                }else{
                    responseString = jsonObjectDesignPosts.getString("status");
                    if(responseString.equals("success")) {
                        int lenArray=jsonObjectDesignPosts.getJSONArray("comments").length();
                        // The list is cleared only when the server returns at least one comment.
                        // An empty "comments" array leaves the current contents in place and still
                        // counts as success.
                        if(lenArray>0) {
                            arrayOfComments.clear();
                            jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("comments");
                            // Every listed key must be present with a value of the right type. One
                            // missing or mistyped field throws JSONException and turns the whole
                            // load into "failed".
                            for (int k = 0; k < lenArray; k++) {
                                Comments comments = new Comments();
                                JSONObject data1 = jsonArrayNotiList.getJSONObject(k);
                                comments.setComment_id(data1.getInt("cmt_id"));
                                comments.setPost_id(data1.getInt("post_id"));
                                comments.setUser_id(data1.getInt("user_id"));
                                comments.setUser_type(data1.getInt("user_type"));
                                comments.setPost_type(data1.getInt("post_type"));
                                comments.setHave_image(data1.getInt("have_image"));
                                comments.setStatus(data1.getInt("status"));
                                comments.setUsername(data1.getString("username"));
                                comments.setMessage(data1.getString("message"));
                                comments.setTimestamp(data1.getString("timestamp"));
                                arrayOfComments.add(comments);
                            }
                        }
                    }else{
                        // Only "keyerror" is kept as it is; any other non-success status is
                        // reduced to "failed".
                        if(responseString.equals("keyerror")){
                            responseString = "keyerror";
                        }else {
                            responseString ="failed" ;
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            // The list was filled on the background thread, so the adapter is only told about the
            // change here on the main thread.
            if(success.equals("success")){
                mAdapter.notifyDataSetChanged();
                lyt_found.setVisibility(View.VISIBLE);
                reload_layout.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
            }else if(success.equals("keyerror")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityComments.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which){
                        SharedPreferences preferences = getSharedPreferences(ConstValue.PREF_NAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.clear();
                        editor.commit();
                        Intent intent = new Intent(ActivityComments.this, ActivityGetMobile.class);
                        // CLEAR_TOP together with NEW_TASK starts the mobile-number screen on top
                        // of a cleared back stack, and finish removes this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.show();
            }else if(success.equals("failed")){
                lyt_found.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                reload_layout.setVisibility(View.VISIBLE);
                lyt_found.setVisibility(View.GONE);
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityComments.this, center_name, "Something went wrong, Try again!", false);
            }
        }
    }
    //Asynctask Ends

    //Submission Asynctask
    public class Connectwebapi extends AsyncTask<Void, Void, String> {
        String responseString = null;
        /**
         * Keeping the text captured in onPreExecute lets onPostExecute reuse the exact submitted
         * text for the local entry and for deciding whether to clear the input box.
         */
        String commentText = null;
        @Override
        protected void onPreExecute() {
            commentText = comment_add.getText().toString();
        }
        @Override
        protected String doInBackground(Void... params) {
            try {
                Map<String, Object> params1 = new HashMap<String, Object>();
                params1.put("authentication_key", authkey);
                params1.put("user_type", user_type);
                // The comment text is read on the main thread when the task starts, after the user has confirmed.
                params1.put("comment", commentText);
                // The URL path carries the post id, the author's user type from the intent, the
                // post type and the user id. For example, 42, 2, "1" and "7" give ADD_COMMENTS
                // followed by "42/2/1/7".
                url=ConstValue.ADD_COMMENTS+String.valueOf(post_id)+"/"+String.valueOf(users_type)+"/"+post_type+"/"+user_id;
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, params1);
                if(jsonObjectDesignPosts == null){
                    responseString ="failed" ;
                }else{
                    // Here the raw status string is passed through unchanged, unlike Get_portion,
                    // so onPostExecute can show whatever the server sent.
                    responseString = jsonObjectDesignPosts.getString("status");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Exceptions map to "error", which is shown as a connection error rather than
                // being displayed as text.
                responseString = "error";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            // The handle is cleared and the HUD dismissed before the status is checked, so both
            // happen on success and on failure.
            mAuthTask = null;
            loadingdialog.dismiss();
            if(success.equals("success")) {
                // The new comment is built from intent and session data instead of being fetched
                // again. Its id and status are left unset and its timestamp reads "Just now" until
                // the next full load.
                String message = commentText;
                Comments comments = new Comments();
                comments.setPost_id(post_id);
                comments.setUser_id(Integer.parseInt(user_id));
                comments.setUser_type(users_type);
                comments.setPost_type(Integer.parseInt(post_type));
                comments.setHave_image(have_image);
                comments.setUsername(username);
                comments.setMessage(message);
                comments.setTimestamp("Just now");
                arrayOfComments.add(comments);
                mAdapter.notifyDataSetChanged();
                // The input is cleared only if it still holds the submitted text. Anything typed
                // while the request was running is kept.
                if (comment_add.getText().toString().equals(commentText)) {
                    comment_add.setText("");
                }
                Toasty.success(ActivityComments.this, "Comment Added...", Toast.LENGTH_SHORT, true).show();
            }else{
                Boolean alperror=false;
                // An invalid key here shows a toast and a blocking dialog. OK blanks only the
                // stored USER_ID in the session, not the whole preference file, before going to
                // ActivityGetMobile.
                if(success.equals("keyerror")){
                    Toasty.error(ActivityComments.this, getString(R.string.invalid_token),Toast.LENGTH_SHORT, true).show();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityComments.this);
                    builder.setTitle(getString(R.string.error_msg));
                    builder.setIcon(R.drawable.fail);
                    builder.setMessage(getString(R.string.invalid_token));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which){
                            common.setSession(ConstValue.USER_ID,"");
                            Intent intent = new Intent(ActivityComments.this, ActivityGetMobile.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.show();
                }else if(success.equals("error")){
                    AlertDialogManager alert = new AlertDialogManager();
                    alert.showAlertDialog(ActivityComments.this,center_name,"Server Connection Error, Try again!",  alperror);
                }else{
                    AlertDialogManager alert = new AlertDialogManager();
                    alert.showAlertDialog(ActivityComments.this,center_name,success,  alperror);
                }
            }
        }
    }
    //Submission Asynctask
}
