/*
 * Reduces VIDEOID to a bare id, loads the embed page for that id in a JavaScript-enabled WebView,
 * and destroys the WebView when the screen closes.
 */
package com.dortetia.ponjeslycbse;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortetia.ponjeslycbse.utils.Tools;

/**
 * Plays the video handed over by ActivityVideos as VIDEOID (the server's youtube_link, a bare id
 * or a full link) in a WebView showing its YouTube embed page.
 */
public class ActivityYoutube extends AppCompatActivity {

    private ActionBar actionBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        // Example: ...watch?v=abc&t=10 keeps the text after "v=" and cuts at "&", giving abc.
        // youtu.be/abc?t=5 keeps the text after the last "/" and cuts at "?", also giving abc. A
        // bare abc passes through unchanged.
        String videoid = getIntent().getStringExtra("VIDEOID");
        // A full link ("...watch?v=ID&..." or "youtu.be/ID?...") is cut down to its id.
        if (videoid.contains("v=")) {
            videoid = videoid.substring(videoid.indexOf("v=") + 2);
            if (videoid.contains("&")) {
                videoid = videoid.substring(0, videoid.indexOf("&"));
            }
        } else if (videoid.contains("/")) {
            videoid = videoid.substring(videoid.lastIndexOf("/") + 1);
            if (videoid.contains("?")) {
                videoid = videoid.substring(0, videoid.indexOf("?"));
            }
        }

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // The embed player runs on JavaScript, and the gesture switch lets it start media without
        // a tap in the page.
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps links that are followed inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://www.youtube.com/embed/" + videoid);

        initToolbar();
        Tools.systemBarLolipop(this);
    }

    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.menu_videos));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView before super releases the page and its player when the screen
        // closes.
        webView.destroy();
        super.onDestroy();
    }
}
