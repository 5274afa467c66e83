package com.dortetia.ponjeslycbse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The steps the exam tests share: the staff Exams hub and its actions. */
abstract class ExamsTestBase extends AppTestBase {
    static final String MEENA = "9000000011", PRAKASH = "9000000012", ADMIN = "9000000021", DIVYAS_PARENT = "9000000002";

    /** Logs in, taps the home's Exams tile and waits for the exams list. */
    protected ActivityExamsMore examsHub(String mobile, Class<? extends Activity> home) {
        ActivityExamsMore hub = tile(login(mobile, home), R.string.menu_exam, ActivityExamsMore.class);
        RecyclerView list = hub.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        return hub;
    }

    /** Taps the exam's row of the hub and returns the dialog of its actions. */
    protected static Dialog examDialog(ActivityExamsMore hub, String exam) {
        row(hub.findViewById(R.id.recyclerView), R.id.title, exam).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps an action of the exam's dialog and returns the screen it opens. */
    protected static <T extends Activity> T action(ActivityExamsMore hub, String exam, int button, Class<T> type) {
        examDialog(hub, exam).findViewById(button).performClick();
        return next(hub, type);
    }

    /** The cells a LegacyTableView shows, row by row (the title row first). */
    protected static List<List<String>> cells(View table) {
        List<List<String>> rows = new ArrayList<>();
        if (table instanceof TableRow) {
            List<String> row = new ArrayList<>();
            for (int i = 0; i < ((TableRow) table).getChildCount(); i++) row.add(((TextView) ((TableRow) table).getChildAt(i)).getText().toString());
            rows.add(row);
        } else if (table instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) table).getChildCount(); i++) rows.addAll(cells(((ViewGroup) table).getChildAt(i)));
        }
        return rows;
    }

    /** Another phone: the app's session and local tables emptied, as its own sign-out on a refused key does. */
    protected static void anotherPhone() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ConstValue.PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        new DatabaseHandler(app).Deletelist();
    }
}
