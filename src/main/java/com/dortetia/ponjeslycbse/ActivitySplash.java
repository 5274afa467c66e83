/*
 * Shows a splash layout for two seconds, then routes the user by saved session state. A logged-in
 * user goes to the parent, teacher or admin screen by user type; anyone else goes to mobile-number
 * entry or OTP submission, depending on whether a mobile number is stored. The delay runs on a
 * plain thread that onDestroy interrupts.
 */
package com.dortetia.ponjeslycbse;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;

public class ActivitySplash extends AppCompatActivity {
    CommonClass common;
    AlertDialog dialog;
    Thread background;

    public static final int MY_PERMISSIONS_REQUEST_WRITE_FIELS = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        common= new CommonClass(this);
        // The wait runs on a background thread so the splash layout can draw. go_next is then
        // called from that thread, unless onDestroy has interrupted the wait.
        background = new Thread() {
            public void run() {

                // Any exception, including the InterruptedException raised when onDestroy
                // interrupts the sleep, is swallowed, so an interrupted wait ends without
                // navigating.
                try {
                    // Thread will sleep for 2 seconds
                    sleep(2 * 1000);

                    go_next();

                } catch (Exception e) {

                }

            }
        };

        // start thread
        background.start();
    }


    public void go_next() {
        // A logged-in user whose type is none of the three listed starts nothing and is not
        // finished, so the splash stays on screen.
        if(common.is_user_login()) {
            String user_type =common.getSession(ConstValue.USER_TYPE);
            if(user_type.equals("parent")) {
                Intent i = new Intent(this, ActivityParent.class);
                startActivity(i);
                finish();
            }
            else  if(user_type.equals("teacher")) {
                Intent i = new Intent(this, ActivityTeacher.class);
                startActivity(i);
                finish();
            }
            else if(user_type.equals("admin")) {
                Intent i = new Intent(this, ActivityAdmin.class);
                startActivity(i);
                finish();
            }
        }
        else {
            String mobilenum= common.getSession(ConstValue.MOBILE_NUM);
            // An empty stored mobile number means none has been entered yet; any stored number
            // leads to OTP entry instead.
            if(mobilenum.isEmpty()) {
                Intent i = new Intent(this, ActivityGetMobile.class);
                startActivity(i);
                finish();
            }
            else {
                Intent i = new Intent(this, ActivitySubmitOTP.class);
                startActivity(i);
                finish();
            }
        }

    }


    @Override
    protected void onDestroy() {
        background.interrupt();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }
}
