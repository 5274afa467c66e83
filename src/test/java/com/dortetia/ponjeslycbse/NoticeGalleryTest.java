/*
 * Drives the admin's notice board and photo gallery screens under Robolectric. Each flow runs from
 * a home tile through a form, its confirm dialog and its answer dialog, then checks what the
 * server object recorded. Every test logs in afresh through gallery() or tile(), so the only setup
 * they share is the permissions granted before each one. pickPhoto plays the gallery app's part by
 * answering the screen's pick intent with a newly written JPEG. The width of the uploaded file
 * then shows that the picture reached the server undamaged. Lists are read only after waitFor sees
 * rows, and reload re-queries a screen after each change.
 */
package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dortetia.ponjeslycbse.utils.ConstValue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** Notices and gallery management from the admin home. */
public class NoticeGalleryTest extends AppTestBase {
    /**
     * Mobile number the admin logs in with, used by gallery() and the notice board test alike.
     */
    private static final String ADMIN = "9000000021";

    /**
     * Runs before every test, so each screen starts with storage and camera already granted rather
     * than raising a permission request mid-flow.
     */
    @Before
    public void grantStorageAndCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ConstValue.ALL_REQUIRED_PERMISSION);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * lacks it; both fail the test at the lookup.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Dialog twin of the View overload, for dialogs whose content is looked up through the dialog
     * itself.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Sets the field's text in one step instead of typing keys, which is enough for screens that
     * read the field on save.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the button and waits for the answer dialog; checks its message and closes it with OK. */
    private static void answer(Runnable tap, String message) {
        // alertAfter runs the tap and hands back the AlertDialog it raised, here the dialog
        // carrying the server's reply.
        AlertDialog done = alertAfter(tap);
        assertEquals(message, shadowOf(done).getMessage().toString());
        // After OK, the main looper is idled so work posted by the OK handler, such as finishing
        // the screen, has run before the caller checks isFinishing.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Confirms whichever alert is newest, the "Are you sure" prompt; passed as the tap to answer,
     * so the reply dialog that follows is the one captured.
     */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the screen's photo button and returns, as the gallery app would, a new 80 x 60 photo. */
    private static void pickPhoto(Activity screen, int color) throws IOException {
        // The screen must answer the tap by starting an ACTION_PICK for a result; the next line
        // fails the test otherwise.
        screen.findViewById(R.id.selectimg).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // nanoTime in the name gives each picked photo its own file, even when one test picks
        // twice.
        File photo = new File(screen.getFilesDir(), "photo" + System.nanoTime() + ".jpg");
        // The 80 pixel width is the value width() later expects back from the server copy.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The stream is closed by try-with-resources before the result is delivered, so the screen
        // never reads a half-written file.
        try (FileOutputStream out = new FileOutputStream(photo)) { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        // Replies to the very intent the screen started, with RESULT_OK and the file's URI, as a
        // picker app would.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /**
     * decodeByteArray returns null for bytes it cannot decode, so a missing or broken upload fails
     * here with a NullPointerException.
     */
    private static int width(byte[] image) {
        return BitmapFactory.decodeByteArray(image, 0, image.length).getWidth();
    }

    /**
     * Logs in as the admin, opens the Gallery tile and returns only once the album grid has
     * settled.
     */
    private ActivityGallery gallery() {
        ActivityGallery gallery = tile(login(ADMIN, ActivityAdmin.class), R.string.menu_gallery, ActivityGallery.class);
        waitForAlbums(gallery);
        return gallery;
    }

    private static void waitForAlbums(ActivityGallery gallery) {
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        // All three must hold: rows present, the full-screen loader gone and the bottom loader not
        // showing, so the grid is not caught mid-page.
        waitFor(() -> grid.getChildCount() > 0 && gallery.findViewById(R.id.loading_layout).getVisibility() == View.GONE
                && gallery.findViewById(R.id.bottom_loading).getVisibility() != View.VISIBLE);
    }

    /** Taps an album (its ripple layout hands taps to its content) and returns the album dialog. */
    private static Dialog album(ActivityGallery gallery, String title) {
        ((ViewGroup) row(gallery.findViewById(R.id.recyclerView), R.id.title, title).findViewById(R.id.lyt_parent)).getChildAt(0).performClick();
        // The album tap opens a dialog, and the newest dialog is taken to be that one.
        return ShadowDialog.getLatestDialog();
    }

    private static void reload(Activity screen) {
        // Reloads through the options menu, as a user would, instead of recreating the activity.
        shadowOf(screen).clickMenuItem(R.id.action_reload);
    }

    @Test
    public void noticesWithAndWithoutAPhotoShowOnTheBoard() throws Exception {
        // Notice board reached from the admin home; the add button used below is shown to the
        // admin.
        ActivityNoticeboard board = tile(login(ADMIN, ActivityAdmin.class), R.string.menu_notice, ActivityNoticeboard.class);
        RecyclerView list = board.findViewById(R.id.recyclerView);
        // Waits for the existing notices so the later order check is made against a loaded list.
        waitFor(() -> list.getChildCount() > 0);

        board.findViewById(R.id.add_button).performClick();
        ActivityNewNotification plain = next(board, ActivityNewNotification.class);
        type(plain, R.id.title, "Holiday");
        type(plain, R.id.message, "School stays closed on Monday.");
        plain.findViewById(R.id.button1).performClick();
        // Saving without a photo shows this toast and then a confirm prompt, checked on the next
        // line.
        assertEquals("No Photo added!", ShadowToast.getTextOfLatestToast());
        assertEquals("Are you sure to Add Circular without Photo?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(NoticeGalleryTest::yes, "Circular Added Successfully");
        // The OK on the answer dialog closes the form.
        assertTrue(plain.isFinishing());

        board.findViewById(R.id.add_button).performClick();
        ActivityNewNotification pictured = next(board, ActivityNewNotification.class);
        type(pictured, R.id.title, "Science exhibition");
        type(pictured, R.id.message, "Photos of the winning models.");
        pickPhoto(pictured, Color.BLUE);
        // The preview only becomes visible once the picked photo has been received.
        assertEquals(View.VISIBLE, pictured.findViewById(R.id.imageView_pic).getVisibility());
        pictured.findViewById(R.id.button1).performClick();
        assertEquals("Are you sure to Add Circular?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(NoticeGalleryTest::yes, "Circular Added Successfully");

        JSONObject withPhoto = record("notices", "notice_title", "Science exhibition");
        // The server stores show_on_app as the string "1", so it is compared as text.
        assertEquals("1", withPhoto.getString("show_on_app"));
        // The record's image field holds the stored file name, which locates the upload under the
        // noticeboard folder.
        assertEquals(80, width(server.file("uploads/frontend/noticeboard/" + withPhoto.getString("image"))));
        // A notice saved without a photo keeps an empty image name rather than lacking the field.
        assertEquals("", record("notices", "notice_title", "Holiday").getString("image"));

        reload(board);
        // Waits for both the board's frame and its rows, so rows are not read from the list before
        // the reload.
        waitFor(() -> board.findViewById(R.id.frame_layout).getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        // Newest first: the picture notice, added second, is at the top; subList ignores the older
        // notices below.
        assertEquals(List.of("Science exhibition", "Holiday"), rows(list, R.id.title).subList(0, 2));
        // Tapping a row opens a dialog headed with that notice's title.
        row(list, 0).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Science exhibition", text(shown, R.id.txt_title));
    }

    @Test
    public void anAlbumIsCreatedAndGetsAnUploadedPhoto() throws Exception {
        ActivityGallery gallery = gallery();
        gallery.findViewById(R.id.add_button).performClick();
        ActivityNewGallery create = next(gallery, ActivityNewGallery.class);
        type(create, R.id.title, "Annual Day");
        type(create, R.id.message, "Dances and plays of the annual day.");
        // The reply text for a new album is "Updated Successfully", not a created message.
        answer(() -> create.findViewById(R.id.button1).performClick(), "Updated Successfully");
        assertTrue(create.isFinishing());
        JSONObject made = record("gallery", "title", "Annual Day");
        assertEquals("Dances and plays of the annual day.", made.getString("description"));
        assertEquals("1", made.getString("show_on_app"));

        reload(gallery);
        waitForAlbums(gallery);
        View row = row(gallery.findViewById(R.id.recyclerView), R.id.title, "Annual Day");
        // A new album shows "0 Photos" until an upload is made.
        assertEquals("0 Photos", text(row, R.id.imgcount));
        album(gallery, "Annual Day").findViewById(R.id.add_photo).performClick();
        ActivityNewGalleryImage add = next(gallery, ActivityNewGalleryImage.class);
        pickPhoto(add, Color.MAGENTA);
        answer(() -> add.findViewById(R.id.button1).performClick(), "Photo uploaded Successfully");
        assertTrue(add.isFinishing());

        // The photo record is found by the new album's gallery_id, tying the upload to that album.
        JSONObject photo = record("gallery_images", "gallery_id", made.getInt("gallery_id"));
        assertEquals(80, width(server.file("uploads/frontend/gallery_images/" + photo.getString("image"))));
        reload(gallery);
        waitForAlbums(gallery);
        // After a reload the count text reads "1 Photos", so the count follows the server's
        // records.
        assertEquals("1 Photos", text(row(gallery.findViewById(R.id.recyclerView), R.id.title, "Annual Day"), R.id.imgcount));
    }

    @Test
    public void aPhotoIsDeletedAndThenTheEmptyAlbum() throws Exception {
        ActivityGallery gallery = gallery();
        album(gallery, "Science Fair").findViewById(R.id.delete_photo).performClick();
        ActivitySlideImage photos = next(gallery, ActivitySlideImage.class);
        // This album holds a single photo, so the pager starts with one page.
        assertEquals(1, ((ViewPager) photos.findViewById(R.id.viewpager)).getAdapter().getCount());
        photos.findViewById(R.id.delete_button).performClick();
        assertEquals("Do you want to Delete this Photo?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(NoticeGalleryTest::yes, "Photo Deleted sucessfully!");
        // The pager drops the deleted page at once, leaving zero pages.
        assertEquals(0, ((ViewPager) photos.findViewById(R.id.viewpager)).getAdapter().getCount());
        // Tapping delete on an empty pager must not fail; the test has no assertion of its own
        // here.
        photos.findViewById(R.id.delete_button).performClick();             // nothing left to delete
        // Both the database row and the stored file of the deleted photo are gone.
        assertNull(record("gallery_images", "image", "fair1.jpg"));
        assertNull(server.file("uploads/frontend/gallery_images/fair1.jpg"));

        reload(gallery);
        waitForAlbums(gallery);
        // Now empty, the album offers a confirm naming itself instead of the "Delete the Photos
        // first!" refusal.
        album(gallery, "Science Fair").findViewById(R.id.delete_album).performClick();
        assertEquals("Do you want to Delete this Album? - Science Fair", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        // Deleting an album restarts the gallery as a new activity and finishes the old one.
        ActivityGallery again = next(gallery, ActivityGallery.class);
        assertEquals("Album Deleted sucessfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(gallery.isFinishing());
        assertNull(record("gallery", "title", "Science Fair"));
        waitForAlbums(again);
        assertFalse(rows(again.findViewById(R.id.recyclerView), R.id.title).contains("Science Fair"));
    }

    @Test
    public void incompleteAlbumAlbumWithPhotosAndUploadWithoutPhotoAreRefused() throws Exception {
        ActivityGallery gallery = gallery();
        gallery.findViewById(R.id.add_button).performClick();
        ActivityNewGallery create = next(gallery, ActivityNewGallery.class);
        type(create, R.id.title, "Trip");
        // Title without a description is refused with a toast and the form stays open.
        create.findViewById(R.id.button1).performClick();
        assertEquals("Please enter all Details!", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        // An album that still has photos is refused, so its delete prompt is a refusal rather than
        // a confirm.
        album(gallery, "Sports Day").findViewById(R.id.delete_album).performClick();
        assertEquals("Delete the Photos first!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        album(gallery, "Sports Day").findViewById(R.id.add_photo).performClick();
        ActivityNewGalleryImage add = next(gallery, ActivityNewGalleryImage.class);
        // Uploading before a photo is picked is refused with a toast, and the screen stays open.
        add.findViewById(R.id.button1).performClick();
        assertEquals("Please select a Photo!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // Still three rows each in gallery and gallery_images, so none of the refused actions
        // wrote to the server.
        assertEquals(3, server.data().getJSONArray("gallery").length());
        assertEquals(3, server.data().getJSONArray("gallery_images").length());
    }
}
