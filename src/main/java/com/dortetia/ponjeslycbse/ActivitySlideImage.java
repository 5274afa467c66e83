/*
 * Shows the images of one gallery as swipeable full-screen pages. When the launching intent asks
 * for it, the user can delete the page on screen through a server request. onCreate reads the
 * gallery from the intent and loads its images from the local database into allData. It hands them
 * to ImagePagerAdapters, which builds one page per entry and loads each picture with Picasso. The
 * delete button reads the current page's image id and, after a network check and a confirmation
 * dialog, runs Delete_photo in the background; on success that task removes the entry from
 * allData, the same list the adapter reads, and reattaches the adapter.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySlideImage extends AppCompatActivity {

    public static final String EXTRA_OBJCT = "com.sampledev.tamilsms.GalleryImages";
    // Declare Variables
    private ViewPager viewPager;
    /**
     * Reads allData directly, so any change to that list must be followed by a pager refresh, as
     * Delete_photo does after a successful delete.
     */
    public ImagePagerAdapters imagelistadapters;
    private Gallery gall;
    private ActionBar actionBar;
    /**
     * Kept so onDestroy can cancel a delete that is still running; each confirmed delete replaces
     * it with a new task.
     */
    private Delete_photo mAuthTasks = null;
    /**
     * Taken from the DELETE extra; only the value 1 shows the delete button, and a missing extra
     * reads as 0, which hides it.
     */
    private int deleteview;
    private String user_type;
    private String maxx_id;
    private String img_maxx_id;
    private String page_title;
    private String imgcount;
    private View parent_view;
    private FloatingActionButton fab;
    /**
     * Images of the gallery in pager order; the page index equals the list index, which the delete
     * button relies on to find the image id.
     */
    List<GalleryImages> allData;
    DatabaseHandler db;
    private String center_name;
    private String authkey;
    AlertDialogManager alert = new AlertDialogManager();
    JSONObject jsonObjectDesignPosts;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_image);
        parent_view = findViewById(android.R.id.content);
        // The GALLERY extra must be present, because gall is dereferenced on the next lines and a
        // missing extra would end onCreate with a NullPointerException.
        gall = (Gallery) getIntent().getSerializableExtra("GALLERY");
        deleteview = getIntent().getIntExtra("DELETE", 0);
        int gallery_id = gall.getGallery_id();
        // page_title and imgcount must be set before initToolbar runs, because it writes them into
        // the action bar title and subtitle.
        page_title = gall.getTitle();
        imgcount = gall.getImgcount();
        viewPager = findViewById(R.id.viewpager);
        fab= findViewById(R.id.delete_button);
        CommonClass common = new CommonClass(this);
        center_name=common.getSession(ConstValue.CENTRE_NAME);
        authkey=common.getSession(ConstValue.USER_AUTHKEY);
        user_type=common.getSession(ConstValue.USER_TYPE);
        // initialize ActionBar
        initToolbar();
        db= new DatabaseHandler(this);


        // Images come from the local database, so the pager opens without a network connection;
        // only deleting needs one.
        allData = db.getGalImages(gallery_id);
        imagelistadapters= new ImagePagerAdapters();
        viewPager.setAdapter(imagelistadapters);
        viewPager.setCurrentItem(0);
        if (deleteview==1)
        {
            fab.setVisibility(View.VISIBLE);
        }
        else
        {
            fab.setVisibility(View.GONE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allData.isEmpty()) return;
                // The id is read when the button is pressed, before the dialog opens, so swiping
                // while the dialog is shown does not change which image is deleted.
                int imageid=allData.get(viewPager.getCurrentItem()).getImages_id();
                if(JsonUtils.isNetworkAvailable(ActivitySlideImage.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySlideImage.this);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setMessage("Do you want to Delete this Photo?");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The anonymous listener can use imageid because it is effectively
                            // final; the constructor stores it as the id sent to the server.
                            mAuthTasks = new Delete_photo(imageid);
                            mAuthTasks.execute((Void) null);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.show();
                }
                else{
                    Toasty.error(ActivitySlideImage.this,"No Internet.",Toasty.LENGTH_SHORT,true).show();
                }
            }
        });

        Tools.systemBarLolipop(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                // Only the Up arrow is handled here; returning false for other items leaves them
                // to the framework.
                return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (mAuthTasks != null) {
            // cancel(true) interrupts the background request and means onPostExecute will not run
            // against a destroyed activity.
            mAuthTasks.cancel(true);
        }
        super.onDestroy();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(page_title);
        // For example an imgcount of "12" gives the subtitle "12 Photos"; the count is shown as
        // passed in and is not recomputed from allData.
        actionBar.setSubtitle(imgcount+" Photos");
    }


    public class ImagePagerAdapters extends PagerAdapter {

        private LayoutInflater inflater;

        public ImagePagerAdapters() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return allData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a view belongs to a key
            // only when they are the same object.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without attaching so the view can be added explicitly below and then
            // returned as the page key.
            View view = inflater.inflate(R.layout.row_full_image, container, false);
            ImageView imageView = view.findViewById(R.id.imgDisplay);

            GalleryImages image = allData.get(position);
            // The stored image value is appended to the GAL_FILES base; Picasso shows the progress
            // placeholder until the download arrives.
            String url = ConstValue.GAL_FILES + image.getImage();
            Picasso.with(ActivitySlideImage.this)
                    .load(url)
                    .placeholder(R.drawable.progress_animation)
                    .into(imageView);
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

    }

    /**
     * Sends the delete request for one image id. On success it drops the deleted entry from the
     * list and rebuilds the pager.
     */
    public class Delete_photo extends AsyncTask<Void, Void, String> {
        String responseString = null;
        /**
         * Holds the image id passed from the delete button; it is appended to the DELETE_PHOTO URL
         * and matched against allData on success.
         */
        private final Integer gallery_id;

        Delete_photo(final Integer gallery_id) {
            this.gallery_id= gallery_id;

        }

        @Override
        protected String doInBackground(Void... params) {

            try {

                Map<String, Object> params1 = new HashMap<>();
                params1.put("authentication_key", authkey);
                params1.put("user_type", user_type);
                // The session's auth key and user type go as parameters; a null result means no
                // usable response and is reported as "failed".
                jsonObjectDesignPosts = JsonParser.readJsonFromUrl(ConstValue.DELETE_PHOTO + gallery_id, params1);
                if (jsonObjectDesignPosts == null)
                    responseString = "failed";
                else {

                    // Only "success" and "keyerror" are kept; any other status string, a missing
                    // status key or an I/O error becomes "failed".
                    responseString = jsonObjectDesignPosts.getString("status");

                    if (responseString.equals("success")) {
                        responseString = "success";

                    }
                    else if (responseString.equals("keyerror")) {
                        responseString = "keyerror";

                    } else
                        responseString = "failed";

                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                responseString = "failed";
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Any result other than "success", including "keyerror", shows the same error dialog.
            if (result.equals("success")) {

               // Read before the adapter is reattached so the old position is known when choosing
               // the page to show next.
               int current= viewPager.getCurrentItem();
               // Removes the entry whose id was sent in the request.
               for (int i = 0; i < allData.size(); i++) {
                   if (allData.get(i).getImages_id() == gallery_id) { allData.remove(i); break; }
               }
               imagelistadapters.notifyDataSetChanged();
               // Setting the same adapter again discards the existing pages; notifyDataSetChanged
               // alone would leave them, because PagerAdapter's default getItemPosition reports
               // every item as unchanged.
               viewPager.setAdapter(imagelistadapters);
               // Moves one page back: deleting index 3 of 5 shows index 2, while deleting index 0
               // stays on index 0, now the next image or an empty pager.
               if (current>0)
               {
                   viewPager.setCurrentItem(current-1);
               }
               else
               {
                   viewPager.setCurrentItem(0);
               }

                AlertDialogManager manager = new AlertDialogManager();
                manager.showAlertDialog(ActivitySlideImage.this,center_name,"Photo Deleted sucessfully!",true);
            }
            else {
                AlertDialogManager manager = new AlertDialogManager();
                manager.showAlertDialog(ActivitySlideImage.this,center_name,"Something went wrong, Try again!",false);
            }


        }
    }

}
