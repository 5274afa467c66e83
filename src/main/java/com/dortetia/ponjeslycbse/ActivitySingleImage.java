/*
 * Shows one image, given as a string in the "IMAGES" intent extra, full screen inside a ViewPager.
 * onCreate puts the string into allData, and ImagePagerAdapters builds one page per entry, loading
 * it with Picasso behind an animated placeholder. The save button is hidden, and the home button
 * acts as back.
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

public class ActivitySingleImage extends AppCompatActivity {

    private View parent_view;
    private ActionBar actionBar;
    AlertDialogManager alert = new AlertDialogManager();
    private String authkey, user_type, center_name;
    public ImagePagerAdapters imagelistadapters;
    List<String> allData;
    private ViewPager viewPager;
    private FloatingActionButton fab;
    DatabaseHandler db;
    JSONObject jsonObjectDesignPosts;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_image);
        parent_view = findViewById(android.R.id.content);

        // The caller must supply the "IMAGES" extra, because isEmpty is called on the value below.
        final String source_images = getIntent().getStringExtra("IMAGES");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fab = (FloatingActionButton) findViewById(R.id.save_button);

        CommonClass common = new CommonClass(ActivitySingleImage.this);
        center_name = common.getSession(ConstValue.CENTRE_NAME);
        authkey = common.getSession(ConstValue.USER_AUTHKEY);
        user_type = common.getSession(ConstValue.USER_TYPE);
        allData = new ArrayList<>();

        //Toolbar
        initToolbar();
        // An empty string leaves allData empty, so the pager shows no pages.
        if(!source_images.isEmpty()) {
            allData.add(source_images);
        }

        imagelistadapters = new ImagePagerAdapters();
        viewPager.setAdapter(imagelistadapters);
        viewPager.setCurrentItem(0);
        fab.setVisibility(View.GONE);

        Tools.systemBarLolipop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Routes the toolbar home button through the normal back handling.
            onBackPressed();
            return true;
        }

        return false;
    }

    //Toolbar
    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Photos");
    }

    /**
     * Reads allData directly, so the page count always matches that list.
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
            // Each page's key is the page view itself, because instantiateItem returns the
            // inflated layout.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching to the parent, then added by hand so that the same view
            // can be returned as the page key.
            View imageLayout = inflater.inflate(R.layout.row_full_image, view, false);
            ImageView imageView = (ImageView) imageLayout
                    .findViewById(R.id.imgDisplay);

            String image = allData.get(position);
            // Picasso loads the image asynchronously, and the placeholder stays visible until the
            // image arrives.
            Picasso.with(ActivitySingleImage.this)
                    .load(image)
                    .placeholder(R.drawable.progress_animation)
                    .into(imageView);
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        /**
         * Removes the view that instantiateItem returned for this page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
