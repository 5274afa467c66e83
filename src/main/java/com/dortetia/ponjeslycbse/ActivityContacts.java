/*
 * Fills the contact screen from string resources and wires each button to an intent. The two phone
 * buttons open the dialer with their number already entered, and the Facebook and Instagram
 * buttons open their links with ACTION_VIEW. No network call or session data is used.
 */
package com.dortetia.ponjeslycbse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.utils.Tools;

/**
 * The school's contacts, reachable before login: its name, the two phone numbers (tap to dial)
 * and its Facebook and Instagram pages (tap to open), all from the app's own strings.
 */
public class ActivityContacts extends AppCompatActivity {

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        TextView txt_school = findViewById(R.id.txt_school);
        Button phone_button = findViewById(R.id.phone_button);
        Button phone1_button = findViewById(R.id.phone1_button);
        Button fb_button = findViewById(R.id.fb_button);
        Button insta_button = findViewById(R.id.insta_button);

        txt_school.setText(getString(R.string.school_name));
        phone_button.setText(getString(R.string.school_phone));
        phone1_button.setText(getString(R.string.school_phone1));

        phone_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialled number comes from the same resource as the button text, so changing
                // school_phone changes both.
                dial(getString(R.string.school_phone));
            }
        });
        phone1_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial(getString(R.string.school_phone1));
            }
        });
        fb_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.school_fb))));
            }
        });
        insta_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.school_insta))));
            }
        });

        initToolbar();
        Tools.systemBarLolipop(this);
    }

    /**
     * ACTION_DIAL only opens the dialer with tel: plus the number filled in; the user places the
     * call, so no call permission is needed.
     */
    private void dial(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Contact us");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled as Back; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
