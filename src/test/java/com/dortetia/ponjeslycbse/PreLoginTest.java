/*
 * Checks the screens reachable from the mobile number screen before anyone logs in. Each test
 * builds a fresh number screen, clicks one of its buttons and follows the started activity. The
 * about-us test compares the web view content with the seed file's school text, both online and
 * after an offline reload. The contacts test checks the dial and link intents built from string
 * resources. The demo login test walks empty, wrong and correct credentials through to a parent
 * session stored by CommonClass.
 */
package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dortetia.ponjeslycbse.utils.CommonClass;
import com.dortetia.ponjeslycbse.utils.ConstValue;
import com.dortetia.ponjeslycbse.utils.DatabaseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The links of the number screen that work before login: about us, contacts, and the user-name login. */
public class PreLoginTest extends AppTestBase {
    /**
     * The application context serves string resources, the connectivity service and a CommonClass
     * for reading the session.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static ActivityGetMobile numberScreen() {
        // setup() takes the activity through create, start and resume, so its click listeners are
        // in place.
        return Robolectric.buildActivity(ActivityGetMobile.class).setup().get();
    }

    private static <T extends Activity> T open(ActivityGetMobile from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        return next(from, type);
    }

    private static int visibility(Activity a, int id) { return a.findViewById(id).getVisibility(); }

    @Test
    public void aboutUsShowsTheSchoolsTextAndOfflineTheReloadPanel() throws Exception {
        // The expected text is read straight from the seed file under stubs/school-server, so the
        // test follows whatever that file holds.
        String about = new JSONObject(Files.readString(Paths.get("stubs/school-server/seed.json"))).getJSONObject("school").getString("about");
        ActivityGetMobile number = numberScreen();
        ActivityAboutus online = open(number, R.id.about_button, ActivityAboutus.class);
        waitFor(() -> visibility(online, R.id.lyt_found) == View.VISIBLE);
        // getLastLoadDataWithBaseURL gives the data last passed to loadDataWithBaseURL, which is
        // the raw about text.
        assertEquals(about, shadowOf((WebView) online.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the reload tap.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The same number screen opens a second about-us instance, this time with no active
        // network.
        ActivityAboutus offline = open(number, R.id.about_button, ActivityAboutus.class);
        assertEquals("No Internet.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(offline, R.id.reload_layout));
        // The content layout stays hidden while offline. Only the reload panel shows.
        assertEquals(View.GONE, visibility(offline, R.id.lyt_found));

        // back online, a tap on the reload panel fetches the text
        shadowOf(cm).setActiveNetworkInfo(network);
        offline.findViewById(R.id.reload_layout).performClick();
        waitFor(() -> visibility(offline, R.id.lyt_found) == View.VISIBLE);
        // A successful reload hides the panel again and shows the content.
        assertEquals(View.GONE, visibility(offline, R.id.reload_layout));
        assertEquals(about, shadowOf((WebView) offline.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void contactsShowTheSchoolAndDialIt() {
        ActivityContacts contacts = open(numberScreen(), R.id.contact_button, ActivityContacts.class);
        assertEquals(app.getString(R.string.school_name), ((TextView) contacts.findViewById(R.id.txt_school)).getText().toString());

        contacts.findViewById(R.id.phone1_button).performClick();
        Intent dial = shadowOf(contacts).getNextStartedActivity();
        // ACTION_DIAL only fills in the dialer with the number. It does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + app.getString(R.string.school_phone1), dial.getData().toString());

        contacts.findViewById(R.id.insta_button).performClick();
        Intent page = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The Instagram link resource is used unchanged as the view intent's URI.
        assertEquals(app.getString(R.string.school_insta), page.getData().toString());
    }

    @Test
    public void theDemoLoginTakesAUserNameAndPassword() {
        ActivityLoginDemo demo = open(numberScreen(), R.id.demo_button, ActivityLoginDemo.class);
        EditText user = demo.findViewById(R.id.username), password = demo.findViewById(R.id.password);
        // Both fields are empty at this point, so the click is refused before any request is made.
        demo.findViewById(R.id.login_button).performClick();
        assertEquals("Please enter User Name and Password", ShadowToast.getTextOfLatestToast());

        user.setText("lakshmi");
        password.setText("wrong");
        // A wrong password produces an alert dialog from the server's answer, not a toast.
        android.app.AlertDialog refused = alertAfter(() -> demo.findViewById(R.id.login_button).performClick());
        assertEquals("Invalid User Name or Password!", shadowOf(refused).getMessage().toString());

        password.setText("divya2014");
        demo.findViewById(R.id.login_button).performClick();
        ActivityParent home = next(demo, ActivityParent.class);
        // The welcome toast appears only after the asynchronous login finishes, so it is waited
        // for before the session is read.
        waitFor(() -> ShadowToast.showedToast("Welcome Lakshmi Rao"));
        CommonClass session = new CommonClass(app);
        assertEquals("parent", session.getSession(ConstValue.USER_TYPE));
        // The session stores the user type as text and the user id as the string "2".
        assertEquals("2", session.getSession(ConstValue.USER_ID));
        assertTrue(ShadowToast.showedToast("1 Children Found."));
        // The child's details are saved in the local database, where getStudentdetails(1) returns
        // Divya Rao.
        assertEquals("Divya Rao", new DatabaseHandler(app).getStudentdetails(1).getName());
        assertEquals("Divya Rao", ((TextView) home.findViewById(R.id.stu_name)).getText().toString());
    }
}
