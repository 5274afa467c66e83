/*
 * Robolectric tests that drive the teacher home's notes and videos screens against the test
 * server. The notes helper walks the notes tile, class picker and subject choice, then waits until
 * paging has settled. The newNote and upload helpers fill in and submit the add-note screen, and
 * each upload test reads the stored record and file back from the server before reopening the
 * list. The attachment test runs in two passes: the first download saves the file under the School
 * folder, and the second tap finds it already on the device.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

/** Notes and videos from the teacher home: a class's notes with an attachment, adding notes, a class's videos. */
public class StaffNotesTest extends AppTestBase {
    /**
     * Login number of the teacher account used by every test here; the seeded data gives this
     * teacher class X - A with Maths and class V - A with videos.
     */
    private static final String MEENA = "9000000011";

    /**
     * Granting these before each test keeps the download, file picker and camera paths from
     * stopping at a permission request.
     */
    @Before
    public void grantStorageAndCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ConstValue.ALL_REQUIRED_PERMISSION);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    /** Notes tile, a class and a subject; waits until every page of notes is in. */
    private static ActivityNotes_T_new notes(Activity home, String classLabel, String subject) {
        ActivitySelectClass picker = tile(home, R.string.menu_notes, ActivitySelectClass.class);
        chooseSubject(pickClass(picker, classLabel), subject);
        ActivityNotes_T_new notes = next(picker, ActivityNotes_T_new.class);
        // The first wait covers the first page. Idling the main looper then runs any callbacks
        // that were posted, which may start loading another page, so the second wait makes sure
        // that load has finished too before the rows are read.
        waitFor(() -> notes.findViewById(R.id.loading_layout).getVisibility() == View.GONE
                && notes.findViewById(R.id.bottom_loading).getVisibility() != View.VISIBLE);
        ShadowLooper.idleMainLooper();
        waitFor(() -> notes.findViewById(R.id.bottom_loading).getVisibility() != View.VISIBLE);
        return notes;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup as the View overload, for the detail dialogs, whose views do not belong to the
     * activity's layout.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Taps the add button of the notes list and types a title and a description on the new screen. */
    private static ActivityNewNotes newNote(ActivityNotes_T_new notes, String title) {
        notes.findViewById(R.id.add_button).performClick();
        ActivityNewNotes add = next(notes, ActivityNewNotes.class);
        // The subtitle shows that the subject chosen on the picker is passed on to the add screen.
        assertEquals("Maths", add.getSupportActionBar().getSubtitle().toString());
        ((EditText) add.findViewById(R.id.title)).setText(title);
        ((EditText) add.findViewById(R.id.message)).setText("Read it before the test.");
        return add;
    }

    /** Uploads the note, checks the answer and closes the screen with OK. */
    private static void upload(ActivityNewNotes add) {
        // The upload must open an alert dialog. Pressing OK and then idling the looper lets the
        // dialog's handler run, and that handler is what finishes the add screen.
        AlertDialog done = alertAfter(() -> add.findViewById(R.id.button1).performClick());
        assertEquals("Updated Successfully", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(add.isFinishing());
    }

    @Test
    public void notesOfAClassArePagedAndAnAttachmentIsDownloadedAndOpened() throws Exception {
        ActivityNotes_T_new notes = notes(login(MEENA, ActivityTeacher.class), "X - A", "Maths");
        assertEquals("Notes (Maths)", notes.getSupportActionBar().getTitle().toString());
        RecyclerView list = notes.findViewById(R.id.recyclerView);
        // five notes a page: the sixth comes with page 2
        assertEquals(List.of("Formulas", "Algebra 5", "Algebra 4", "Algebra 3", "Algebra 2", "Algebra 1"), rows(list, R.id.title));
        // Row 1 is a note without an attachment, so its size line shows the placeholder text
        // instead of a size.
        assertEquals("No File Uploaded", text(row(list, 1), R.id.file_size));

        row(list, 0).performClick();
        // Tapping a row opens a detail dialog whose button text depends on whether the attachment
        // is already on the device.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Maths: Formulas", text(dialog, R.id.txt_title));
        assertEquals("Download File & Open", text(dialog, R.id.view_photos));
        dialog.findViewById(R.id.view_photos).performClick();
        // The file is opened only after the download completes, so a view intent with the text
        // type means the download finished before this point.
        Intent view = started(notes);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("Notes Saved Succesfully in School Folder", ShadowToast.getTextOfLatestToast());
        File saved = new File(Environment.getExternalStorageDirectory(), "School/formulas.txt");
        // The saved content must match the server's attachment byte for byte, which shows the
        // download wrote the whole file.
        assertEquals("Attachment formulas.txt from Green Valley School\n", Files.readString(saved.toPath()));
        // The file is shared through the app's FileProvider, so the viewer gets a content URI and
        // not a file path.
        assertEquals("content://com.dortetia.ponjeslycbse.fileprovider/external_files/School/formulas.txt", view.getData().toString());

        row(list, 0).performClick();   // once on the device, the file opens without a new download
        assertEquals("Open File", text(ShadowDialog.getLatestDialog(), R.id.view_photos));
    }

    @Test
    public void noteWithAnImageFromTheGalleryIsUploadedAndListed() throws Exception {
        ActivityTeacher home = login(MEENA, ActivityTeacher.class);
        ActivityNewNotes add = newNote(notes(home, "X - A", "Maths"), "Graph paper");
        // a file over 10 MB is picked first; the photo picked after it is what gets uploaded
        add.findViewById(R.id.selectfile).performClick();
        File scan = new File(RuntimeEnvironment.getApplication().getFilesDir(), "scan.pdf");
        // 11 << 20 is 11 × 1,048,576 = 11,534,336 bytes, which is just over 11 MB.
        try (RandomAccessFile f = new RandomAccessFile(scan, "rw")) { f.setLength(11 << 20); }
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(scan)));
        // The size line appears when the picked file is too large; this oversized file is not what
        // the later upload sends.
        assertEquals(View.VISIBLE, add.findViewById(R.id.txtfilesize).getVisibility());
        add.findViewById(R.id.selectimg).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);   // Choose from gallery
        ShadowActivity.IntentForResult toPicker = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), toPicker.intent.getComponent().getClassName());
        // The picker is built from the intent the add screen sent, so it reads the same extras as
        // it would on a device.
        ImagePickerActivity picker = org.robolectric.Robolectric.buildActivity(ImagePickerActivity.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult toGallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, toGallery.intent.getAction());

        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "graph.jpg");
        Bitmap green = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) { green.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        // The gallery result is a JPEG written just above, so the picker has a real image to
        // decode.
        shadowOf(picker).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is passed back to the add screen by hand, as the system would do
        // between the two activities.
        shadowOf(add).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(View.VISIBLE, add.findViewById(R.id.imageView_pic).getVisibility());
        add.findViewById(R.id.selectfile).performClick();   // and a file picker left without a file
        // A cancelled picker must not clear the photo that was already chosen.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        upload(add);

        JSONObject note = record("notes", "title", "Graph paper");
        assertEquals("Read it before the test.", note.getString("description"));
        // Class X - A and Maths map to ids 3 and 8 in the seeded data.
        assertEquals(3, note.getInt("class_id"));
        assertEquals(8, note.getInt("subject_id"));
        // Decoding the stored bytes as a 64-pixel-wide bitmap shows that the photo was uploaded
        // with its width unchanged, and not the oversized file.
        byte[] stored = server.file(note.getString("file_link"));
        Bitmap got = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(64, got.getWidth());
        // Opening the screen again loads the list afresh, so the new note sits at the top.
        RecyclerView list = notes(home, "X - A", "Maths").findViewById(R.id.recyclerView);
        assertEquals("Graph paper", text(row(list, 0), R.id.title));
        assertEquals("File Name:" + note.getString("file_name"), text(row(list, 0), R.id.file_name));
    }

    @Test
    public void noteWithAPickedFileIsUploadedAndListed() throws Exception {
        ActivityTeacher home = login(MEENA, ActivityTeacher.class);
        ActivityNewNotes add = newNote(notes(home, "X - A", "Maths"), "Revision sheet");
        add.findViewById(R.id.selectfile).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File sheet = new File(RuntimeEnvironment.getApplication().getFilesDir(), "revision.pdf");
        Files.write(sheet.toPath(), new byte[3000]);
        shadowOf(add).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sheet)));
        // 3000 bytes show as 2 KB because 3000 / 1024 = 2.93 is rounded down.
        assertEquals("FileName: revision.pdf\nFilesize: 2 KB", ((TextView) add.findViewById(R.id.txtfilename)).getText().toString());
        upload(add);

        JSONObject note = record("notes", "title", "Revision sheet");
        assertEquals("revision.pdf", note.getString("file_name"));
        assertEquals(3000, server.file(note.getString("file_link")).length);
        RecyclerView list = notes(home, "X - A", "Maths").findViewById(R.id.recyclerView);
        assertEquals("Revision sheet", text(row(list, 0), R.id.title));
        assertEquals("File Size:2 KB", text(row(list, 0), R.id.file_size));
    }

    @Test
    public void noteWithAShortTitleIsRefused() {
        ActivityNewNotes add = newNote(notes(login(MEENA, ActivityTeacher.class), "X - A", "Maths"), "Gr");
        add.findViewById(R.id.button1).performClick();
        assertEquals("Please enter the Title!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // The notes table still holds its 9 seeded records, so the refused note was never sent.
        assertEquals(9, server.data().optJSONArray("notes").length());
    }

    @Test
    public void videosOfAClassForStaff() {
        ActivitySelectClass2stu picker = tile(login(MEENA, ActivityTeacher.class), R.string.menu_videos, ActivitySelectClass2stu.class);
        row(picker.findViewById(R.id.recyclerView), R.id.name, "V - A").performClick();
        ActivityVideos videos = next(picker, ActivityVideos.class);
        // The class picker finishes itself once a class has been chosen.
        assertTrue(picker.isFinishing());
        RecyclerView list = videos.findViewById(R.id.recyclerView);
        // Both rows must be bound and no further page still loading before the titles are read.
        waitFor(() -> list.getChildCount() == 2 && videos.findViewById(R.id.bottom_loading).getVisibility() != View.VISIBLE);
        assertEquals(List.of("Fractions made easy", "How plants grow"), rows(list, R.id.text));

        row(list, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A short film on plant growth.", text(dialog, R.id.txt_description));
        // Confirming the dialog starts the player with the video's id as an extra.
        dialog.findViewById(R.id.ok_txt).performClick();
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(ActivityYoutube.class.getName(), play.getComponent().getClassName());
        assertEquals("dQw4w9WgXcQ", play.getStringExtra("VIDEOID"));
    }
}
