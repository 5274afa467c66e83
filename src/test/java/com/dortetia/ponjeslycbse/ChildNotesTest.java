/*
 * Walks a parent through a child's notes, videos and video comments. Each test opens the screen
 * from the parent home and, where paging matters, waits for both list pages. It then acts through
 * rows and dialogs and reads the results back from the views. For the download it also reads the
 * saved file, and for a new comment the fake server's stored record.
 */
package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** A parent's child (Divya Rao, class V, the only child of 9000000002): notes, videos and comments. */
public class ChildNotesTest extends AppTestBase {

    @Test
    public void notesArePagedFilteredDownloadedAndShownFullScreen() throws Exception {
        ActivityNotes_new notes = tile(parentHome("9000000002"), R.string.menu_notes, ActivityNotes_new.class);
        RecyclerView list = notes.findViewById(R.id.recyclerView);
        // Both pages are awaited before rows are read, so the list holds every seeded note and not
        // just the first page.
        waitForPage2(notes, () -> notes.cur_page);
        assertEquals("Notes (Divya Rao)", notes.getSupportActionBar().getTitle());
        assertEquals(List.of("Plant diagram", "Lesson 4 summary"), rows(list, R.id.title));
        assertEquals(List.of("Comments:0", "Comments:1"), rows(list, R.id.comments));

        // The text attachment is downloaded into the app's folder and handed to a viewer through the FileProvider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        row(list, R.id.title, "Lesson 4 summary").performClick();
        TextView open = ShadowDialog.getLatestDialog().findViewById(R.id.view_photos);
        assertEquals("Download File & Open", open.getText().toString());
        open.performClick();
        // The viewer intent is the activity the notes screen starts once the download finishes.
        Intent viewer = started(notes);
        // The file is expected in a folder named after the app, under external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), notes.getString(R.string.app_name) + "/lesson4.txt");
        String text = "Attachment lesson4.txt from Green Valley School\n";
        assertEquals(text, Files.readString(saved.toPath()));
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/plain", viewer.getType());
        // The data must equal a URI built here with the same authority and file. This shows the
        // file is shared through the FileProvider and not as a plain file path.
        assertEquals(FileProvider.getUriForFile(notes, "com.dortetia.ponjeslycbse.fileprovider", saved), viewer.getData());

        // The image note's preview opens the picture full screen.
        row(list, R.id.title, "Plant diagram").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image_1).performClick();
        ActivitySingleImage full = next(notes, ActivitySingleImage.class);
        // Checking the width shows that a decoded picture reached the full-screen view, not an
        // empty image.
        assertEquals(96, picture(full.findViewById(R.id.imgDisplay)).getWidth());

        // The subject filter lists the class's subjects and keeps only the chosen one's notes.
        shadowOf(notes).clickMenuItem(R.id.action_filter);
        // The filter dialog's spinner is awaited, not read at once, since it may not be there yet.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.spinner1) != null);
        Dialog pick = ShadowDialog.getLatestDialog();
        Spinner subjects = pick.findViewById(R.id.spinner1);
        // Index 3 of the four entries is Science, the entry selected just below.
        assertEquals(4, subjects.getCount());
        assertEquals("Science", subjects.getItemAtPosition(3));
        subjects.setSelection(3);
        pick.findViewById(R.id.ok_txt).performClick();
        // The filtered list reloads asynchronously, so the test polls until only the single
        // Science note remains.
        waitFor(() -> rows(list, R.id.title).equals(List.of("Plant diagram")));
    }

    @Test
    public void aFilteredSubjectWithTwoPagesListsAllItsNotes() {
        // Sneha Thomas (X - A, first child of 9000000005): six Maths notes, five to a page.
        ActivityParent home = parentHome("9000000005");
        // This parent has more than one child, so the tile first shows a chooser dialog, and its
        // first entry picks the child.
        tap(home, R.string.menu_notes);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.child1)).getChildAt(0).performClick();
        ActivityNotes_new notes = next(home, ActivityNotes_new.class);
        RecyclerView list = notes.findViewById(R.id.recyclerView);
        waitForPage2(notes, () -> notes.cur_page);
        // Six notes at five to a page: page one gives five and page two the sixth.
        assertEquals(6, rows(list, R.id.title).size());

        shadowOf(notes).clickMenuItem(R.id.action_filter);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.spinner1) != null);
        Dialog pick = ShadowDialog.getLatestDialog();
        ((Spinner) pick.findViewById(R.id.spinner1)).setSelection(2);
        // Spinner position 2 is the subject whose id the wait below expects as 8.
        pick.findViewById(R.id.ok_txt).performClick();
        // Scrolled to its end, the filtered list asks for its page 2.
        waitFor(() -> notes.subject_id == 8 && list.isShown() && rows(list, R.id.title).size() == 6);
        // Six filtered rows appear only if the filtered list also fetched its second page. One
        // page would stop at five.
        assertEquals(List.of("Formulas", "Algebra 5", "Algebra 4", "Algebra 3", "Algebra 2", "Algebra 1"), rows(list, R.id.title));
    }

    @Test
    public void videosArePagedAndOneIsPlayed() {
        ActivityVideos videos = tile(parentHome("9000000002"), R.string.menu_videos, ActivityVideos.class);
        RecyclerView list = videos.findViewById(R.id.recyclerView);
        waitForPage2(videos, () -> videos.cur_page);
        // Both videos are present only after the second page request has completed.
        assertEquals(List.of("Fractions made easy", "How plants grow"), rows(list, R.id.text));
        assertEquals(List.of("Subject: Maths", "Subject: Science"), rows(list, R.id.textViewsub));

        row(list, R.id.text, "Fractions made easy").performClick();
        // The video's action dialog confirms with ok_txt, which starts the player screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_txt).performClick();
        ActivityYoutube player = next(videos, ActivityYoutube.class);
        // The player's web view must load the embed address built from the seeded video's id.
        assertEquals("https://www.youtube.com/embed/abcdEFGhijk", shadowOf((WebView) player.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void commentsOnAVideoAreListedAndANewOneIsKept() {
        ActivityVideos videos = tile(parentHome("9000000002"), R.string.menu_videos, ActivityVideos.class);
        RecyclerView list = videos.findViewById(R.id.recyclerView);
        // Only a row click is needed here, so the test waits for the two rows to show rather than
        // for page 2.
        waitFor(() -> list.getChildCount() == 2);
        row(list, R.id.text, "How plants grow").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_comments).performClick();
        ActivityComments comments = next(videos, ActivityComments.class);
        RecyclerView shown = comments.findViewById(R.id.recyclerView);
        waitFor(() -> shown.getChildCount() == 1);
        assertEquals(List.of("Meena Iyer"), rows(shown, R.id.name));
        assertEquals(List.of("Watch it twice before class."), rows(shown, R.id.message));

        ((EditText) comments.findViewById(R.id.edit_text_comment_add)).setText("We planted beans at home.");
        comments.findViewById(R.id.image_button_comment_add).performClick();
        // Adding a comment asks for confirmation, and the positive button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new row is added only after the send completes, so the count is polled.
        waitFor(() -> shown.getChildCount() == 2);
        assertEquals("Comment Added...", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Meena Iyer", "Divya Rao"), rows(shown, R.id.name));
        // Divya has no photo: the row added on the screen says so (the HAVEIMAGE extra).
        assertEquals(0, comments.arrayOfComments.get(1).getHave_image());
        // The fake server must hold a comment matching every listed field, so a change in what the
        // screen sends fails here.
        assertNotNull(record("comments", "post_id", 1, "post_type", 0, "user_type", 1, "user_id", 3, "message", "We planted beans at home."));

        // A fresh activity built from the same intent reads the comments again. This proves the
        // new comment was kept, not just appended to the first screen's list.
        ActivityComments again = Robolectric.buildActivity(ActivityComments.class, comments.getIntent()).setup().get();
        RecyclerView reread = again.findViewById(R.id.recyclerView);
        waitFor(() -> reread.getChildCount() == 2);
        assertEquals(List.of("Watch it twice before class.", "We planted beans at home."), rows(reread, R.id.message));
    }

    /** Waits until the list has asked for its second page (scrolled to its end) and that page has come. */
    private static void waitForPage2(Activity screen, java.util.function.IntSupplier page) {
        // A page 2 request alone is not enough. The bottom loading view turning GONE marks that
        // the page has arrived.
        waitFor(() -> page.getAsInt() == 2 && screen.findViewById(R.id.bottom_loading).getVisibility() == View.GONE);
    }
}
