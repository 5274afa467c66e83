/*
 * Shows the notifications stored in the local database as a list, opens one in an info dialog when
 * tapped, and lets the user delete one row or all rows. onCreate loads the rows once through
 * DatabaseHandler, hands them to NotificationListAdapter and picks either the list or the
 * empty-state layout. The click and menu handlers write to the database first, then re-read it or
 * switch straight to the empty-state layout. All handlers share the db field, so onCreate must set
 * it before any listener can fire.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.adapter.NotificationListAdapter;
import com.dortetia.ponjeslycbse.models.Notifications;
import com.dortetia.ponjeslycbse.utils.AlertDialogManager;
import com.dortetia.ponjeslycbse.utils.CallbackDialog;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.DialogUtils;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single screen with no arguments read from its Intent; everything it shows comes from the
 * database and the session values read in onCreate.
 */
public class ActivityNotifications extends AppCompatActivity {

    private NotificationListAdapter mAdapter;
    private ActionBar actionBar;
    private FloatingActionButton fab;
    private String authkey, user_type;
    private RecyclerView recyclerView;
    public DatabaseHandler db;
    CommonClass common;
    Notifications notitem;
    AlertDialogManager alert = new AlertDialogManager();
    private RelativeLayout clickloadmore, bottomLayout;
    private FrameLayout frame_layout;
    private RelativeLayout lyt_not_found;
    private RelativeLayout loading_layout, reload_layout;
    private TextView noitem;
    /**
     * Row count. It is set from the loaded list in onCreate and re-read from the database each
     * time delete-all is chosen, so between those points it can lag behind the table.
     */
    private int noticount;
    private View parent_view;

    View view;
    /**
     * Replaced rather than edited on a single deletion. The adapter only sees the new list once
     * setListItems is called with it.
     */
    List<Notifications> arrayOfNotifications;

    JSONObject jsonObjectDesignPosts;
    JSONArray jsonArrayNotiList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);

        parent_view = findViewById(android.R.id.content);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ActivityNotifications.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that adapter changes do not alter the view's own size, so it can skip
        // a full relayout when the data changes.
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
        // The adapter is built from this same list object, so its first contents are exactly the
        // rows present when the screen opened.
        arrayOfNotifications = db.getAllNotifications();
        mAdapter = new NotificationListAdapter(ActivityNotifications.this, arrayOfNotifications);
        recyclerView.setAdapter(mAdapter);

        fab = findViewById(R.id.add_button);
        common = new CommonClass(ActivityNotifications.this);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);

        initToolbar();


        fab.setVisibility(View.GONE);


        // With zero rows, everything but the empty-state layout is hidden and its text is set.
        // With three rows, only the frame holding the list stays visible.
        noticount = arrayOfNotifications.size();
        if(noticount==0) {
            frame_layout.setVisibility(View.GONE);
            loading_layout.setVisibility(View.GONE);
            reload_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.VISIBLE);
            noitem.setText("No Notifications Found");
        }
        else{
            frame_layout.setVisibility(View.VISIBLE);
            reload_layout.setVisibility(View.GONE);
            loading_layout.setVisibility(View.GONE);
            lyt_not_found.setVisibility(View.GONE);
        }

        mAdapter.setOnItemClickListener((view, obj, position) -> {
            // Runs before the dialog is built, using the tapped item's id. The list is not
            // reloaded afterwards, so the adapter keeps showing the object it already had.
            db.updatestatus(obj.getId());

            DialogUtils dialogUtils = new DialogUtils(ActivityNotifications.this);
            // show dialog
            dialogUtils.buildDialogInfo(obj.getNotice_title(), obj.getTimestamp(), getString(R.string.Ok_txt), R.drawable.ic_launcher, new CallbackDialog() {
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                }

                public void onNegativeClick(Dialog dialog) {
                }
            }).show();
        });
        // on more button click event
        mAdapter.setOnMoreButtonClickListener((view, obj, position) -> {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityNotifications.this);
            alertDialogBuilder.setTitle(getString(R.string.app_name));
            alertDialogBuilder.setIcon(R.drawable.ic_launcher);
            // set dialog message
            alertDialogBuilder
                    .setMessage("Do you want to Delete this Notification?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The row is removed first, then the whole table is re-read. For
                            // example, deleting one of two rows leaves one row, which is passed to
                            // the adapter and redrawn.
                            db.RemoveNoti(obj.getId());
                            arrayOfNotifications = db.getAllNotifications();
                            if (arrayOfNotifications.size() > 0) {

                                mAdapter.setListItems(arrayOfNotifications);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                lyt_not_found.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });


            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        });

        Tools.systemBarLolipop(this);
    }


    /**
     * Must run after setContentView, since it looks up the toolbar in the inflated layout.
     * getSupportActionBar returns that toolbar's bar only after setSupportActionBar has been
     * called.
     */
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Notice Board");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu supplies the action_delete item handled in onOptionsItemSelected. Returning
        // true makes the menu appear.
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow, enabled in initToolbar, arrives as android.R.id.home and is
        // treated like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.action_delete) {

            // noticount is re-read from the database here, and only that value decides whether the
            // delete-all confirmation is offered.
            noticount = db.getAllNotifications().size();
            if (noticount == 0) {
                // Shown instead of the confirmation when the fresh count is zero, so an empty
                // table never gets a delete prompt.
                alert.showAlertDialog(ActivityNotifications.this, "Info", "Nothing to Delete", false);
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityNotifications.this);
                alertDialogBuilder.setTitle(getString(R.string.app_name));
                alertDialogBuilder.setIcon(R.drawable.ic_launcher);

                // set dialog message
                alertDialogBuilder
                        .setMessage("Do you want to Delete all Notifications?")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // After the table is cleared, only visibility changes.
                                // arrayOfNotifications, the adapter and noticount keep their old
                                // values, and the list is just hidden behind the empty-state
                                // layout.
                                db.deleteallNoti();

                                lyt_not_found.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);


                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });


                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
            return true;
        }
        // Any other menu item is not consumed here, so the framework's normal handling still
        // applies to it.
        return false;
    }

}
