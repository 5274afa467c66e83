/*
 * Loads the school's activities when the screen opens, and again from the reload layout or the
 * refresh menu, and shows them in a two-line list. load() checks the network, sets which of the
 * loading, reload and not-found layouts is visible, and starts GetActTask. That task posts the
 * session's auth key and user type and builds one row map per activity off the main thread. Its
 * onPostExecute moves those rows into arrayOfActivities, the list the SimpleAdapter is bound to. A
 * tap reads the row's file key to pick a viewer, and mAuthTask holds the running task so onDestroy
 * can cancel it.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The school's activities from GET_ACTIVITIES: title, date and description per row; a row with a
 * file opens it from ACT_FILES (pictures in ActivitySingleImage, other files in the browser).
 */
public class ActivityActivities extends AppCompatActivity {

    private ActionBar actionBar;
    private ListView listView;
    private RelativeLayout lyt_not_found, loading_layout, reload_layout;
    private TextView noitem;
    private SimpleAdapter mAdapter;
    /**
     * The running fetch, or null once its result has been handled; onDestroy cancels it only while
     * it is still set.
     */
    private GetActTask mAuthTask = null;
    JSONObject jsonObjectDesignPosts;
    /**
     * Backing list of mAdapter; the adapter keeps this same object, so rows are replaced in place
     * with clear and addAll rather than by assigning a new list. Each map has the keys title,
     * detail and file.
     */
    List<Map<String, String>> arrayOfActivities;
    CommonClass common;
    private String authkey, user_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities);

        listView = findViewById(R.id.listView);
        lyt_not_found = findViewById(R.id.lyt_not_found);
        loading_layout = findViewById(R.id.loading_layout);
        reload_layout = findViewById(R.id.reload_layout);
        noitem = findViewById(R.id.noitem);

        common = new CommonClass(this);
        // Both values are read once here, so every task started from this screen sends the key and
        // type the session held when it was created.
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);

        arrayOfActivities = new ArrayList<>();
        // simple_list_item_2 shows the title key in text1 and the detail key in text2; the file
        // key is not displayed and is kept in the map only for clicks.
        mAdapter = new SimpleAdapter(this, arrayOfActivities, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String file = arrayOfActivities.get(position).get("file");
                // An empty value or the literal text null (as a JSON null reads back through
                // getString) means the activity has no file, so the tap does nothing.
                if (file.isEmpty() || file.equals("null")) {
                    return;
                }
                // Lower-casing makes the extension test ignore case, so Trip.JPEG opens in the
                // image viewer while Report.PDF goes to the ACTION_VIEW branch.
                String lower = file.toLowerCase();
                if (lower.endsWith("jpg") || lower.endsWith("jpeg") || lower.endsWith("png")) {
                    Intent intent = new Intent(ActivityActivities.this, ActivitySingleImage.class);
                    // The viewer gets the full address, ACT_FILES followed by the stored file
                    // name, under the IMAGES extra.
                    intent.putExtra("IMAGES", ConstValue.ACT_FILES + file);
                    startActivity(intent);
                } else {
                    // Any other file type is handed to whatever app handles ACTION_VIEW for that
                    // address.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConstValue.ACT_FILES + file)));
                }
            }
        });

        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });

        initToolbar();
        // The first fetch starts only after initToolbar, while the screen is being set up.
        load();
        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no result is applied
        // to the views of a destroyed activity.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Online, it shows only the spinner and starts a new task; offline, it shows only the reload
     * layout and a toast. The list is hidden in both cases, and its old rows stay in the adapter
     * until the next successful result.
     */
    private void load() {
        if (JsonUtils.isNetworkAvailable(this)) {
            listView.setVisibility(View.GONE);
            loading_layout.setVisibility(View.VISIBLE);
            reload_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            mAuthTask = new GetActTask();
            mAuthTask.execute((Void) null);
        } else {
            listView.setVisibility(View.GONE);
            loading_layout.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(this, "No Internet.", Toast.LENGTH_SHORT, true).show();
        }
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.menu_activities));
    }

    /**
     * Posts the auth key and user type to GET_ACTIVITIES and reads its "activities" array.
     */
    public class GetActTask extends AsyncTask<Void, Void, String> {
        String responseString = null;
        /**
         * Rows are built here on the background thread and are moved into arrayOfActivities only
         * in onPostExecute, so the adapter's list is changed only on the UI thread.
         */
        List<Map<String, String>> rows = new ArrayList<>();

        @Override
        protected String doInBackground(Void... params) {
            try {
                Map<String, Object> postdata = new HashMap<>();
                postdata.put("authentication_key", authkey);
                postdata.put("user_type", user_type);
                // A null reply from readJsonFromUrl is turned into failed just below.
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.GET_ACTIVITIES, postdata);
                if (jsonObjectDesignPosts == null) {
                    responseString = "failed";
                } else {
                    // A reply without a status key throws JSONException, which the catch below
                    // also turns into failed. Any status other than success is returned unchanged.
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        JSONArray list = jsonObjectDesignPosts.getJSONArray("activities");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            Map<String, String> row = new HashMap<>();
                            row.put("title", obj.getString("title"));
                            // The date and description are joined with a newline, so text2 shows
                            // the date above the description.
                            row.put("detail", obj.getString("date") + "\n" + obj.getString("description"));
                            row.put("file", obj.getString("file"));
                            rows.add(row);
                        }
                        // A success reply with an empty activities array becomes no_data, which
                        // shows the not-found layout instead of an empty list.
                        if (rows.size() == 0) {
                            responseString = "no_data";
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
        protected void onPostExecute(final String result) {
            mAuthTask = null;
            loading_layout.setVisibility(View.GONE);
            // The status string picks the screen. success fills the list, no_data shows the
            // not-found text, and keyerror forces a new login. Anything else, failed included,
            // offers the reload layout.
            if (result.equals("success")) {
                arrayOfActivities.clear();
                arrayOfActivities.addAll(rows);
                mAdapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
            } else if (result.equals("no_data")) {
                lyt_not_found.setVisibility(View.VISIBLE);
                noitem.setText("No Activities Found");
            } else if (result.equals("keyerror")) {
                Toasty.error(ActivityActivities.this, getString(R.string.invalid_token), Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityActivities.this);
                builder.setTitle(getString(R.string.error_msg));
                builder.setIcon(R.drawable.fail);
                builder.setMessage(getString(R.string.invalid_token));
                // Not cancellable, so the only way out is OK, which clears the stored user id and
                // opens ActivityGetMobile with CLEAR_TOP and NEW_TASK before finishing this
                // screen.
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.Ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        common.setSession(ConstValue.USER_ID, "");
                        Intent intent = new Intent(ActivityActivities.this, ActivityGetMobile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.show();
            } else {
                reload_layout.setVisibility(View.VISIBLE);
                Toasty.error(ActivityActivities.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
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
        // Home acts as Back, action_reload reruns load(), and other ids return false so they are
        // left to other handlers.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_reload) {
            load();
            return true;
        }
        return false;
    }
}
