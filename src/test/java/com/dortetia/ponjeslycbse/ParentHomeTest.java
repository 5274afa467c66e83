/*
 * Checks the parent home screen: the header, one or two child cards, the marquee, the tiles the
 * permissions allow, the child chooser and the call and social links. home() blanks the stored
 * USER_ID before logging in, so a test can switch from one parent to another within a single run.
 * Pictures are compared by pixel colour, which the NATIVE graphics mode makes possible. One test
 * also restarts the home after a changed child count and follows the update prompt to the store
 * link.
 */
package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortetia.ponjeslycbse.models.Student;
import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * NATIVE mode renders real pixels, so getPixel returns the drawn colours the photo checks rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParentHomeTest extends AppTestBase {

    /** Taps a ripple button (its ripple hands the tap to the view it wraps). */
    private static void tap(View ripple) {
        ((ViewGroup) ripple).getChildAt(0).performClick();
    }

    /** Logs in and waits for the home's refresh to finish (its welcome toast). */
    private ActivityParent home(String mobile, String name) {
        // Logged out as the app does when the key has expired, so the start asks for a number again.
        new CommonClass(RuntimeEnvironment.getApplication()).setSession(ConstValue.USER_ID, "");
        // After the blanked USER_ID, login has to enter the mobile number again.
        ActivityParent home = login(mobile, ActivityParent.class);
        // The welcome toast carries the parent's name, so this wait also checks which parent is
        // signed in.
        waitFor(() -> ("Welcome " + name).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        return home;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The centre colour of the picture an image view shows once Picasso has loaded it. */
    private static int centre(ImageView v) {
        // Waits until the view holds a BitmapDrawable exactly 100 pixels wide, the size this test
        // expects of the loaded picture.
        waitFor(() -> v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 100);
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        // For a 100 by 100 bitmap this samples the pixel at (50, 50).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16) and skips alpha. Each must
     * differ by under 12, which allows for JPEG and scaling; e.g. 0x1020F0 against 0x1428E8
     * differs by 8, 8 and 4 and passes.
     */
    private static void near(int want, int got) {
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(Integer.toHexString(want) + " vs " + Integer.toHexString(got), Math.abs(((want >> shift) & 0xff) - ((got >> shift) & 0xff)) < 12);
    }

    @Test
    public void homeShowsHeaderChildrenMarqueeAndTheAllowedTiles() throws Exception {
        put(record("students", "student_id", 2), "gps_device_id", 0);     // Arjun walks to school
        ActivityParent home = home("9000000001", "Ravi Kumar");
        assertEquals("Parent: Ravi Kumar", text(home, R.id.stu_parent));
        assertEquals("Phone: 9000000001", text(home, R.id.stu_phone));
        assertEquals("Email: ravi@example.com", text(home, R.id.stu_email));
        // Two children switch the header to the profile_2 layout and hide the one-child layout.
        assertEquals(View.VISIBLE, home.findViewById(R.id.profile_2).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.profile_1).getVisibility());
        assertEquals("Anu Kumar, Arjun Kumar", text(home, R.id.stu_name2));
        assertEquals("Class: V - A, XI - Science", text(home, R.id.stu_class));
        // Anu's photo is the one the stand-in serves; Arjun has none and gets the boy picture.
        Bitmap photo = BitmapFactory.decodeByteArray(server.file("uploads/student_image/1.jpg"), 0, server.file("uploads/student_image/1.jpg").length);
        near(photo.getPixel(48, 48), centre(home.findViewById(R.id.profile_img2)));
        // The child without a photo is compared with the centre of the bundled boy drawable.
        Bitmap boy = ((BitmapDrawable) home.getDrawable(R.drawable.boy)).getBitmap();
        near(boy.getPixel(boy.getWidth() / 2, boy.getHeight() / 2), centre(home.findViewById(R.id.profile_img22)));
        // The marquee shows the newest circular and opens the notice board.
        assertEquals("Fee reminder: Please pay the second term fee before the 10th.", text(home, R.id.marque_scrolling_text).trim());
        // Every app permission is on in the seed, Ravi may view teachers and Anu rides bus 1.
        assertEquals(Arrays.asList("Noticeboard", "Homework", "Attendance", "Notes", "Videos", "Exams", "Top Students",
                "Fees", "Events", "Timetable", "Gallery", "Activities", "Teachers", "Bus Tracking", "Feedback", "Social", "Contact Us"), tiles(home));
        // Lakshmi may not view teachers: no Teachers tile; one child, the girl picture.
        ActivityParent other = home("9000000002", "Lakshmi Rao");
        // The check is by the tile's title string, since only the absence of Teachers is asserted.
        assertFalse(tiles(other).contains(other.getString(R.string.menu_teacher)));
        // One child shows the profile_1 layout.
        assertEquals(View.VISIBLE, other.findViewById(R.id.profile_1).getVisibility());
        assertEquals("Divya Rao", text(other, R.id.stu_name));
    }

    @Test
    public void aChangedChildCountRestartsTheHomeAndANewerAppVersionAsksToUpdate() {
        ActivityParent home = home("9000000001", "Ravi Kumar");
        // As stored when the school had one child on record, and an older app installed.
        new CommonClass(home).setSessionint(ConstValue.TOTAL_CHILD, 1);
        // Sets the installed version code to 24, which this test expects to bring up the update
        // prompt.
        shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionCode = 24;
        ActivityParent stale = Robolectric.buildActivity(ActivityParent.class).setup().get();
        // The stale count of 1 first lays out the one-child header.
        assertEquals(View.VISIBLE, stale.findViewById(R.id.profile_1).getVisibility());
        // Finding two children, the home starts a new copy of itself and finishes this one.
        ActivityParent fresh = next(stale, ActivityParent.class);
        assertTrue(stale.isFinishing());
        // The new copy has stored the current count of 2.
        assertEquals(2, new CommonClass(fresh).getSessionint(ConstValue.TOTAL_CHILD));
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.profile_2).getVisibility());
        assertEquals("Anu Kumar, Arjun Kumar", text(fresh, R.id.stu_name2));
        // The prompt is an appcompat AlertDialog, so it is found through ShadowDialog, not
        // ShadowAlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        androidx.appcompat.app.AlertDialog update = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(fresh.getString(R.string.storeupdatenow), ((TextView) update.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = started(fresh);
        // Update opens the store page for this package through a market URL.
        assertEquals("market://details?id=com.dortetia.ponjeslycbse", store.getDataString());
    }

    @Test
    public void withTwoChildrenATileAsksWhichChild() {
        ActivityParent home = home("9000000001", "Ravi Kumar");
        tap(home, R.string.menu_timetable);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals("Anu Kumar", ((TextView) chooser.findViewById(R.id.stu_name1)).getText().toString());
        assertEquals("XI - Science", ((TextView) chooser.findViewById(R.id.stu_class2)).getText().toString());
        // With two children, the third choice is hidden.
        assertEquals(View.GONE, chooser.findViewById(R.id.child3).getVisibility());
        // Picking the second child opens the tile's screen for that child and closes the chooser.
        tap(chooser.findViewById(R.id.child2));
        Intent open = started(home);
        assertEquals(ActivityTimetable.class.getName(), open.getComponent().getClassName());
        assertEquals("Arjun Kumar", ((Student) open.getSerializableExtra("STUDENT")).getName());
        // The child is passed as a serialized Student with its id, plus "parent" as the fromuser
        // extra.
        assertEquals(2, ((Student) open.getSerializableExtra("STUDENT")).getStudent_id());
        assertEquals("parent", open.getStringExtra("fromuser"));
        assertFalse(chooser.isShowing());
    }

    @Test
    public void callTheSchoolAndTheSocialLinks() {
        ActivityParent home = home("9000000001", "Ravi Kumar");
        // Arjun is in XI: the senior classes' number.
        AlertDialog call = alertAfter(() -> tap(home, R.string.menu_contact));
        assertEquals("Do you want to Call the School?", shadowOf(call).getMessage().toString());
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = started(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the number as a tel URI and is only dialled in, not called.
        assertEquals("tel:" + home.getString(R.string.school_phone1), dial.getDataString());
        tap(home, R.string.menu_social);
        // The social dialog's first button opens the Facebook link and its second the Instagram
        // link.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button1));
        assertEquals(home.getString(R.string.school_fb), started(home).getDataString());
        tap(home, R.string.menu_social);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button2));
        assertEquals(home.getString(R.string.school_insta), started(home).getDataString());
        // Divya is in V: the school's main number.
        ActivityParent other = home("9000000002", "Lakshmi Rao");
        alertAfter(() -> tap(other, R.string.menu_contact)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // For a child in V, the dial intent uses school_phone instead of school_phone1.
        assertEquals("tel:" + other.getString(R.string.school_phone), started(other).getDataString());
    }
}
