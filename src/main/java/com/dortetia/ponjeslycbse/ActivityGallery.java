/*
 * Lists gallery albums from a paged server endpoint in a two-column grid and lets permitted users
 * add, delete or open their photos through a per-album dialog. onCreate wires the views, clears
 * the cached gallery images in DatabaseHandler and starts GetNotTask for page 1. Each response
 * first stores that page's images in the database, so every album built afterwards can take its
 * cover from it. The albums are then appended to the list that GalleryAdapter shows. The scroll
 * listener, the reload row, the tap-to-load-more row and the toolbar refresh all set cur_page and
 * url before starting a new GetNotTask, and the loadings flag decides which error view a failed
 * fetch shows. Delete_albums sends an album deletion and restarts the activity when the server
 * reports success.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.adapter.GalleryAdapter;
import com.dortetia.ponjeslycbse.models.Gallery;
import com.dortetia.ponjeslycbse.models.GalleryImages;
import com.dortetia.ponjeslycbse.utils.AlertDialogManager;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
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
 * Owns the paging state (cur_page, url, loadings) that every fetch path writes before it starts a
 * GetNotTask, and the layouts whose visibility the tasks switch between loading, list, empty,
 * reload and load-more states.
 */
public class ActivityGallery extends AppCompatActivity {
    public DatabaseHandler db;
    View view;
    /**
     * The same list instance is handed to GalleryAdapter, so fetches append to it and reloads
     * clear it in place; replacing the reference would detach it from the adapter.
     */
    List<Gallery> arrayOfGallery;
    Gallery notitem;
    CommonClass common;
    private View parent_view;
    private RelativeLayout loading_layout;
    private RelativeLayout lyt_not_found, clickloadmore, reload_layout, bottomLayout;
    private RecyclerView recyclerView;
    AlertDialogManager alert = new AlertDialogManager();
    private ActionBar actionBar;
    /**
     * Holds the fetch in flight; onDestroy and the toolbar refresh cancel it, and its own
     * onPostExecute sets it back to null.
     */
    private GetNotTask mAuthTask = null;
    private Delete_albums mAuthTasks = null;
    private FloatingActionButton fab;
    private GalleryAdapter mAdapter;
    FrameLayout frame_layout;
    TextView noitem;
    /**
     * Written by both GetNotTask and Delete_albums on their background threads, so it only holds
     * the most recent response of whichever task ran last.
     */
    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayNotiList;
    private String url;
    /**
     * center_name, authkey and user_type are read from the session once in onCreate; authkey and
     * user_type go with every request as form values.
     */
    private String maxx_id, img_maxx_id, center_name, authkey, user_type;
    /**
     * Number of albums in the latest page, written by the background thread and used only inside
     * doInBackground.
     */
    private int noticount;
    /**
     * Page number appended to ConstValue.GET_GALLERY to build url; every full reload resets it to
     * 1.
     */
    int cur_page = 1;
    /**
     * Stays false until the first onLoadMore call; it picks the page number there and chooses
     * between the full-screen reload view and the load-more row when a fetch fails.
     */
    private boolean loadings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        parent_view = findViewById(android.R.id.content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        lyt_not_found = (RelativeLayout) findViewById(R.id.lyt_not_found);
        clickloadmore = (RelativeLayout) findViewById(R.id.clickloadmore);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_loading);
        frame_layout = (FrameLayout)findViewById(R.id.frame_layout);
        noitem = (TextView)findViewById(R.id.noitem);
        //set data and list adapter
        final GridLayoutManager manager = new GridLayoutManager(ActivityGallery.this, 2);
        recyclerView.setLayoutManager(manager);
        int spanCount = 2; // 2 columns
        int spacing = 10; // dp
        boolean includeEdge = true;
        // The 10 dp gap is converted to pixels once here, so the decoration works in whole pixels
        // from then on.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, dpToPx(spacing), includeEdge));
        arrayOfGallery = new ArrayList<Gallery>();
        db = new DatabaseHandler(this);
        //get stored data from SHARED prferences
        common = new CommonClass(this);
        mAdapter = new GalleryAdapter(ActivityGallery.this, arrayOfGallery);
        recyclerView.setAdapter(mAdapter);
        fab = findViewById(R.id.add_button);
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);
        initToolbar();
        // The add button shows for admins, or for other users whose "gallery_per" session value is
        // "on"; the album dialog repeats the same check for its buttons, so both places must
        // change together.
        if (user_type.equals("admin")){
            fab.setVisibility(View.VISIBLE);
        } else {
            if(common.getSession("gallery_per").equals("on")) {
                fab.setVisibility(View.VISIBLE);
            } else {
                fab.setVisibility(View.GONE);
            }
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityGallery.this, ActivityNewGallery.class);
                startActivity(intent);
            }
        });



        // Cached gallery images are wiped before page 1 is fetched, so album covers are looked up
        // only among images from this session's responses.
        if (JsonUtils.isNetworkAvailable(ActivityGallery.this)) {
            cur_page = 1;
            db.delete_gal_images();
            url = ConstValue.GET_GALLERY + cur_page;
            mAuthTask = new GetNotTask();
            mAuthTask.execute((Void) null);
        } else {
            // Offline on start: only the reload layout is shown, and tapping it retries the whole
            // first load.
            frame_layout.setVisibility(View.GONE);
            reload_layout.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
            Toasty.error(ActivityGallery.this,"No Internet.",Toast.LENGTH_SHORT, true).show();
        }


        //on item click get data
        mAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Gallery obj, int pos) {
                // Builds a fresh dialog on every tap; obj is the tapped album and is captured by
                // every button handler below.
                final Dialog dialog = new Dialog(ActivityGallery.this);
                dialog.setCancelable(true);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_gallery);
                // The window attributes are copied and widened to full screen width here, but
                // applied only after dialog.show() at the end of this handler, once the dialog's
                // window is displayed.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                ImageView bt_close = (ImageView) dialog.findViewById(R.id.bt_close);
                bt_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                //get modal dialog ui contents
                TextView Txt_title = (TextView) dialog.findViewById(R.id.txt_title);
                TextView Txt_des = (TextView) dialog.findViewById(R.id.txt_description);
                TextView Ok_txt = (TextView) dialog.findViewById(R.id.ok_txt);
                TextView add_photo = (TextView) dialog.findViewById(R.id.add_photo);
                TextView delete_photo = (TextView) dialog.findViewById(R.id.delete_photo);
                TextView delete_album = (TextView) dialog.findViewById(R.id.delete_album);
                RelativeLayout bt_add = (RelativeLayout) dialog.findViewById(R.id.bt_add);
                RelativeLayout bt_delete = (RelativeLayout) dialog.findViewById(R.id.bt_delete);
                RelativeLayout bt_delete_album = (RelativeLayout) dialog.findViewById(R.id.bt_delete_album);

                Txt_title.setText(obj.getTitle());
                Txt_des.setText(obj.getDescription());
                //set action
                Ok_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), ActivitySlideImage.class);
                        // The album travels as an Intent extra, so Gallery has to be Serializable
                        // or Parcelable for this call to compile.
                        intent.putExtra("GALLERY", obj);
                        intent.putExtra("DELETE", 0);
                        startActivity(intent);
                    }
                });
                // Add, delete-photo and delete-album buttons follow the same admin or
                // "gallery_per" rule as the floating add button.
                if (user_type.equals("admin")){
                    bt_add.setVisibility(View.VISIBLE);
                    bt_delete.setVisibility(View.VISIBLE);
                    bt_delete_album.setVisibility(View.VISIBLE);
                } else {
                    if(common.getSession("gallery_per").equals("on")) {
                        bt_add.setVisibility(View.VISIBLE);
                        bt_delete.setVisibility(View.VISIBLE);
                        bt_delete_album.setVisibility(View.VISIBLE);
                    } else {
                        bt_add.setVisibility(View.GONE);
                        bt_delete.setVisibility(View.GONE);
                        bt_delete_album.setVisibility(View.GONE);
                    }
                }
                delete_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), ActivitySlideImage.class);
                        intent.putExtra("GALLERY", obj);
                        intent.putExtra("DELETE", 1);
                        startActivity(intent);
                    }
                });
                add_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), ActivityNewGalleryImage.class);
                        intent.putExtra("GALLERY", obj);
                        startActivity(intent);
                    }
                });

                delete_album.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (JsonUtils.isNetworkAvailable(ActivityGallery.this)) {
                            // Only an album whose image count string from the server is exactly
                            // "0" may be deleted; otherwise an error dialog asks for the photos to
                            // be removed first.
                            if (obj.getImgcount().equals("0")) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityGallery.this);
                                alertDialog.setTitle(getString(R.string.app_name));
                                alertDialog.setIcon(R.drawable.ic_launcher);
                                alertDialog.setMessage("Do you want to Delete this Album? - " + obj.getTitle());
                                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Runs only after the user confirms; the task carries the
                                        // album id and its result restarts this screen.
                                        mAuthTasks = new Delete_albums(obj.getGallery_id());
                                        mAuthTasks.execute((Void) null);
                                    }
                                });
                                alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                alertDialog.show();
                            } else {
                                alert.showAlertDialog(ActivityGallery.this, "Error", "Delete the Photos first!", false);
                            }
                        } else {
                            Toasty.error(ActivityGallery.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                        }
                    }
                });
                // show() must come before setAttributes, because the dialog's window is only laid
                // out once shown.
                dialog.show();
                dialog.getWindow().setAttributes(lp);
            }
        });

        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityGallery.this)) {
                    //get data from server
                    cur_page = 1;
                    loadings = false;
                    url = ConstValue.GET_GALLERY + cur_page;
                    arrayOfGallery.clear();
                    db.delete_gal_images();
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
                    Toasty.error(ActivityGallery.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        //load more data
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int current_page) {
                // The first onLoadMore call always asks for page 2, since page 1 came from
                // onCreate or a reload; later calls use the listener's own counter. For example,
                // first scroll-end gives page 2, and later calls pass the listener's current_page
                // straight through.
                if (!loadings) {
                    cur_page = 2;
                } else {
                    cur_page = current_page;
                }
                loadings = true;
                if (JsonUtils.isNetworkAvailable(ActivityGallery.this)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    url = ConstValue.GET_GALLERY + cur_page;
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    // Offline while paging: the bottom spinner is hidden and the load-more row is
                    // shown so the user can retry the same cur_page.
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    Toasty.error(ActivityGallery.this, getResources().getString(R.string.nonetwork),Toast.LENGTH_LONG).show();
                }
            }
        });

        clickloadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(ActivityGallery.this)) {
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    // cur_page is not changed here, so a retry asks again for the page whose load
                    // failed or never started.
                    url = ConstValue.GET_GALLERY + cur_page;
                    mAuthTask = new GetNotTask();
                    mAuthTask.execute((Void) null);
                } else {
                    Toasty.error(ActivityGallery.this, getResources().getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                }
            }
        });


        //set system_bar_color
        Tools.systemBarLolipop(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the pending fetch from delivering to a destroyed activity; with
        // AsyncTask, a cancelled task gets onCancelled instead of onPostExecute.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Needs a Toolbar with id toolbar in activity_page; getSupportActionBar is only non-null after
     * setSupportActionBar.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Gallery");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_reload:
                if (JsonUtils.isNetworkAvailable(ActivityGallery.this)) {
                    cur_page = 1;
                    loadings = false;
                    //get data from server
                    url = ConstValue.GET_GALLERY + cur_page;
                    // A running fetch is cancelled before the list is cleared, so an older page
                    // cannot be appended after the reload starts, and the bottom spinner it showed
                    // is hidden.
                    if (mAuthTask != null) {
                        mAuthTask.cancel(true);
                        bottomLayout.setVisibility(View.GONE);
                    }
                    arrayOfGallery.clear();
                    db.delete_gal_images();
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
                    Toasty.error(ActivityGallery.this, "No Internet.", Toast.LENGTH_SHORT, true).show();
                }
                return true;
            default:
        }

        // Returning false lets other menu items fall through to default handling.
        return false;
    }

    /**
     * Converts density-independent pixels to whole pixels for this screen, e.g. 10 dp at density
     * 2.0 gives 20 px, and at density 1.5 gives 15 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Adds equal gaps around grid cells by splitting the spacing between neighbouring columns, so
     * every column keeps the same width.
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
            // The adapter position gives the column through modulo, e.g. position 5 with spanCount
            // 2 is in column 1.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With edges, spacing 20 px and 2 columns: column 0 gets left 20 and right 10, and
                // column 1 gets left 10 and right 20. The middle gap is 10+10=20, matching the
                // outer edges.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every row gets bottom spacing, so vertical
                // gaps between rows equal the spacing once.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spacing 20 px and 2 columns: column 0 gets left 0 and right 10,
                // and column 1 gets left 10 and right 0. The outer sides stay flush and the middle
                // gap is 20.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get top spacing, so no gap appears above the first row or
                // below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }



    /**
     * Fetches one page from url and returns a status string: "success", "no_data", "failed", or
     * any other status the server sends; onPostExecute switches the screen on it.
     */
    public class GetNotTask extends AsyncTask<Void, Void, String> {

        String responseString = null;
        /**
         * Albums are gathered here off the UI thread and only appended to the shared list in
         * onPostExecute, so the adapter's list changes only on the UI thread.
         */
        private final List<Gallery> pageItems = new ArrayList<Gallery>();

        @Override
        protected String doInBackground(Void... params) {
            try {

                Map<String, Object> arrayOfNoti = new HashMap<>();
                arrayOfNoti.put("authentication_key", authkey);
                arrayOfNoti.put("user_type", user_type);
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(url, arrayOfNoti);
                // A null response from the parser is treated like a network failure.
                if (jsonObjectDesignPosts == null) {
                    return responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        // A "success" reply must contain both "gallery" and "gallery_images"
                        // arrays; a missing key throws JSONException and the page ends as
                        // "failed".
                        noticount = jsonObjectDesignPosts.getJSONArray("gallery").length();
                        int imgcount = jsonObjectDesignPosts.getJSONArray("gallery_images").length();
                        // A success with both arrays empty is reported as "no_data", which
                        // onPostExecute reads as no albums, or the end of paging.
                        if (noticount > 0 || imgcount > 0) {
                            // Images are saved before albums are built, because each album's cover
                            // is read back from the database in the loop below.
                            if (imgcount > 0) {
                                jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("gallery_images");

                                for (int i = 0; i < imgcount; i++) {

                                    GalleryImages galleryImages = new GalleryImages();
                                    JSONObject objects = jsonArrayNotiList.getJSONObject(i);
                                    galleryImages.setGallery_id(objects.getInt("gallery_id"));
                                    // Image titles are stored empty; only id, album id and image
                                    // come from the response.
                                    galleryImages.setTitle("");
                                    galleryImages.setImage(objects.getString("image"));
                                    galleryImages.setImages_id(objects.getInt("image_id"));
                                    db.AddGalleryImages2db(galleryImages);
                                }
                            }
                            if (noticount > 0){
                                jsonArrayNotiList = jsonObjectDesignPosts.getJSONArray("gallery");

                                for (int i = 0; i < noticount; i++) {

                                    Gallery notitem = new Gallery();
                                    JSONObject objects = jsonArrayNotiList.getJSONObject(i);
                                    notitem.setGallery_id(objects.getInt("gallery_id"));
                                    notitem.setTitle(objects.getString("title"));
                                    notitem.setDescription(objects.getString("description"));
                                    notitem.setTimestamp(objects.getString("timestamp"));
                                    // The cover comes from the database rather than the album
                                    // JSON, so it depends on this or an earlier page having stored
                                    // that album's images.
                                    notitem.setImage(db.getFirstGalImage(objects.getInt("gallery_id")));
                                    notitem.setImgcount(objects.getString("imgcount"));
                                    pageItems.add(notitem);
                                }
                            }

                        } else {
                            return responseString = "no_data";
                        }
                    } else {
                        // A non-success status such as "keyerror" is returned unchanged for
                        // onPostExecute to handle.
                        return responseString = jsonObjectDesignPosts.getString("status");
                    }
                }


            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return responseString = "failed";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String status) {

            // Cleared first so that later checks of mAuthTask find no fetch in flight.
            mAuthTask = null;
            if (status.equals("success")) {
                arrayOfGallery.addAll(pageItems);
                mAdapter.notifyDataSetChanged();
                // A success that added no albums, e.g. a page with images only and an empty list
                // before it, shows the not-found view instead of an empty grid.
                if (arrayOfGallery.size() == 0) {
                    //No Data Found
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

            } else if (status.equals("no_data")) {
                // "no_data" on an empty list means there are no albums at all; on a filled list it
                // means paging reached the end, so only the footers are hidden.
                if (arrayOfGallery.size() == 0) {
                    loading_layout.setVisibility(View.GONE);
                    lyt_not_found.setVisibility(View.VISIBLE);
                    noitem.setText("No Galleries Found");
                } else {
                    reload_layout.setVisibility(View.GONE);
                    clickloadmore.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                }
            } else if (status.equals("failed")) {
                // Before paging starts, a failure replaces the grid with the full reload view;
                // during paging the loaded items stay and the load-more row is offered instead.
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityGallery.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            } else if (status.equals("keyerror")) {
                Toasty.error(ActivityGallery.this, getString(R.string.invalid_token),Toast.LENGTH_SHORT, true).show();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityGallery.this);
                alertDialog.setTitle(getString(R.string.error_msg));
                alertDialog.setIcon(R.drawable.fail);
                alertDialog.setMessage(getString(R.string.invalid_token));
                alertDialog.setCancelable(false);
                // Clear the session and go back to the login screen
                alertDialog.setPositiveButton(getString(R.string.Ok_txt),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                common.setSession(ConstValue.USER_ID,"");
                                Intent intent = new Intent(ActivityGallery.this, ActivityGetMobile.class);
                                // CLEAR_TOP with NEW_TASK removes the activities above the target,
                                // and finish() closes this one, so back does not return to the
                                // gallery.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                alertDialog.show();
            } else {
                // Any other server status gets the same treatment as "failed".
                if (!loadings) {
                    reload_layout.setVisibility(View.VISIBLE);
                    frame_layout.setVisibility(View.GONE);
                } else {
                    clickloadmore.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
                loading_layout.setVisibility(View.GONE);
                lyt_not_found.setVisibility(View.GONE);
                Toasty.error(ActivityGallery.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT, true).show();
            }
        }

    }

    /**
     * Deletes one album by id and reports "success", "keyerror" or "failed"; any other server
     * status becomes "failed".
     */
    public class Delete_albums extends AsyncTask<Void, Void, String> {
        String responseString = null;
        private final Integer gallery_id;

        Delete_albums(Integer gallery_id) {
            this.gallery_id = gallery_id;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {

                Map<String, Object> arrayOfNoti = new HashMap<>();
                arrayOfNoti.put("authentication_key", authkey);
                arrayOfNoti.put("user_type", user_type);
                // The album id is appended to the DELETE_GALLERY base, just as GetNotTask appends
                // the page number to GET_GALLERY.
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.DELETE_GALLERY+gallery_id, arrayOfNoti);
                if (jsonObjectDesignPosts == null) {
                    return responseString = "failed";
                } else {
                    responseString = jsonObjectDesignPosts.getString("status");
                    if (responseString.equals("success")) {
                        return responseString = "success";
                    } else if (responseString.equals("keyerror")) {
                        return responseString = "keyerror";
                    } else {
                        return responseString = "failed";
                    }
                }


            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return responseString = "failed";
            }
        }

        @Override
        protected void onPostExecute(String status) {

            if (status.equals("success")) {
                Toasty.info(ActivityGallery.this, "Album Deleted sucessfully!", Toast.LENGTH_SHORT, true).show();
                // Restarting with the same Intent runs onCreate again, which clears the cached
                // images and fetches page 1, so the deleted album disappears from the grid.
                finish();
                startActivity(getIntent());
            } else {
                // "keyerror" and "failed" both end here with the same retry message, titled with
                // the centre name from the session.
                AlertDialogManager alert = new AlertDialogManager();
                alert.showAlertDialog(ActivityGallery.this,center_name, "Something went wrong, Try again!",
                        false);
            }
        }

    }


}
