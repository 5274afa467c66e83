/*
 * Fetches an "about us" HTML page from the server and shows it in a WebView. On creation it reads
 * the auth key and user type from the session. If the network is up, it starts a background task
 * that sends them to the about-us endpoint; if not, it shows the reload panel. The task stores the
 * returned HTML in a shared field and returns a status string. Back on the main thread, that
 * status picks which of four panels is visible. Tapping the reload panel repeats the network check
 * and starts a fresh task.
 */
package com.dortetia.ponjeslycbse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.JsonParser;
import com.dortetia.ponjeslycbse.utils.JsonUtils;
import com.dortetia.ponjeslycbse.utils.Tools;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAboutus extends AppCompatActivity {

    private View parent_view;
    JSONObject jsonObjectDesignPosts;
    private String url;
    private RelativeLayout reload_layout,loading_layout,lyt_not_found;
    private RelativeLayout frame_layout;
    private String authkey,user_type;
    /**
     * Written by the background task and read in onPostExecute. AsyncTask runs onPostExecute only
     * after doInBackground returns, so the value is complete by then.
     */
    private String aboutus;
    private WebView webViews;
    CommonClass common;

    private ActionBar actionBar;


    /**
     * Cleared when a run finishes. A new instance is created for every attempt because an
     * AsyncTask can be executed only once.
     */
    private GetNotTask mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        parent_view = findViewById(R.id.main_content);

        initToolbar();

        lyt_not_found=(RelativeLayout)findViewById(R.id.lyt_not_found);
        frame_layout=(RelativeLayout)findViewById(R.id.lyt_found);
        reload_layout=(RelativeLayout)findViewById(R.id.reload_layout);
        loading_layout=(RelativeLayout)findViewById(R.id.loading_layout);
        webViews = (WebView) findViewById(R.id.webView);
        common = new CommonClass(this);

        // Read once here and reused by every request, including retries from the reload panel.
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);

        url = ConstValue.GET_ABOUTUS;
        if (JsonUtils.isNetworkAvailable(ActivityAboutus.this)) {
            // Create and execute the background task.
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        } else
        {
            // Each branch in this class shows exactly one of the four panels and hides the other
            // three.
            frame_layout.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(ActivityAboutus.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }

        reload_layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (JsonUtils.isNetworkAvailable(ActivityAboutus.this)) {
                    frame_layout.setVisibility(View.GONE);
                    // Shows the loading panel while the request runs; onPostExecute then replaces
                    // it with the content or the reload panel.
                    loading_layout.setVisibility(View.VISIBLE);
                    reload_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.GONE);
                    // Create and execute the background task.
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else
                {
                    frame_layout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    reload_layout.setVisibility(View.VISIBLE);
                    lyt_not_found.setVisibility(View.GONE);
                    Toasty.error(ActivityAboutus.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        Tools.systemBarLolipop(this);
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("About us");

    }

    /**
     * Only the toolbar's home arrow is handled, and it behaves like the back button. Returning
     * false for other items leaves them to the framework.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }

    /**
     * get the about us content from server
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {

        /**
         * Becomes the task's result: "failed" for a null response or an exception, otherwise the
         * server's "status" value.
         */
        String responseString = null;

        public GetNotTask() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {

                final Map<String, Object> params = new HashMap<>();
                params.put("authentication_key", authkey);
                params.put("user_type", user_type);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, params);
                // Cleared before each request, so after a non-success status the field holds no
                // HTML from the response.
                aboutus = "";

                // Any status other than "success" is passed through unchanged. For example, a
                // status of "error" reaches the final else branch in onPostExecute.
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts
                            .getString("status");

                    if (responseString.equals("success")) {
                        aboutus = jsonObjectDesignPosts.getString("about");
                    } else {
                        responseString = jsonObjectDesignPosts
                                .getString("status");

                    }
                }
            } catch (IOException | JSONException e) {
                // This also catches a response that lacks the "status" or "about" key, since
                // getString throws JSONException for a missing key.
                e.printStackTrace();
                responseString = "failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            mAuthTask = null;


            if (result.equals("success")) {

                // The stored HTML is rendered as a UTF-8 text/html string with no base URL and no
                // history URL.
                webViews.loadDataWithBaseURL(null, aboutus,
                    "text/html", "utf-8", null);

                frame_layout.setVisibility(View.VISIBLE);
                reload_layout.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);


            } else if (result.equals("failed")) {
                reload_layout.setVisibility(View.VISIBLE);
                frame_layout.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityAboutus.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            } else {
                reload_layout.setVisibility(View.VISIBLE);
                frame_layout.setVisibility(View.GONE);
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityAboutus.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }

        }
    }

}
