/*
 * Shows the file of a single Notes record as a full-screen image in a ViewPager. The record
 * arrives as a serializable intent extra; its title names the toolbar, and its file link, if not
 * empty, becomes the only entry in allData. ImagePagerAdapters builds one page per entry and loads
 * the image from the server's domain with Picasso. The save button is hidden.
 */
package com.dortetia.ponjeslycbse;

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

import com.dortetia.ponjeslycbse.models.Notes;
import com.dortetia.ponjeslycbse.utils.AlertDialogManager;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;
import com.dortetia.ponjeslycbse.utils.Tools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds session values and the list of image links that back the pager adapter.
 */
public class ActivityNotesImage extends AppCompatActivity {
    private View parent_view;
    private String authkey, user_type,page_title;
    private FloatingActionButton fab;
    private ViewPager viewPager;
    public ImagePagerAdapters imagelistadapters;
    List<String> allData;
    private ActionBar actionBar;
    DatabaseHandler db;
    private Notes gall;
    AlertDialogManager alert = new AlertDialogManager();
    private String center_name;
    JSONObject jsonObjectDesignPosts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_image);
        parent_view=findViewById(android.R.id.content);
        // The launching intent must carry a Notes object under "IMAGES", because its title and
        // file link are read below without a null check.
        gall = (Notes) getIntent().getSerializableExtra("IMAGES");
        page_title=gall.getTitle();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fab=(FloatingActionButton)findViewById(R.id.save_button);
        CommonClass cc=new CommonClass(ActivityNotesImage.this);
        center_name = cc.getSession(ConstValue.CENTRE_NAME);
        authkey=cc.getSession(ConstValue.USER_AUTHKEY);
        user_type = cc.getSession(ConstValue.USER_TYPE);
        allData = new ArrayList<String>();
        initToolbar();
        // At most one link is added. An empty link leaves allData empty, so the pager shows no
        // pages.
        if (!gall.getFile_link().isEmpty())
            allData.add(gall.getFile_link());
        // The adapter is created after allData is filled, and getCount reads the list size from
        // this list.
        imagelistadapters = new ImagePagerAdapters();
        viewPager.setAdapter(imagelistadapters);
        viewPager.setCurrentItem(0);
        // The save button is hidden on every launch, so this screen only displays the image.
        fab.setVisibility(View.GONE);
        Tools.systemBarLolipop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so it behaves the same as the system
                // back key.
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(page_title);
        actionBar.setSubtitle("Photos");
    }

    /**
     * Pages are not recycled: each page inflates its own view, and destroyItem removes that view
     * from the container.
     */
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
            // instantiateItem returns the inflated view itself as the page key, so matching a page
            // is a plain equality check on the view.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.row_full_image, container, false);

            final ImageView image = (ImageView) view.findViewById(R.id.imgDisplay);

            final String filelink=allData.get(position);
            // Stored links are relative to the server. For example, a link "uploads/a.jpg" is
            // loaded from ConstValue.domainname + "/uploads/a.jpg".
            final String fullpath=ConstValue.domainname+"/"+filelink;
            Picasso.with(ActivityNotesImage.this).load(fullpath)
                    .placeholder(R.drawable.progress_animation)
                    .into(image);

            // The page view is added to the container here and removed again in destroyItem.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
