// Stand-in for the LegacyTableView library, which no package registry serves. Written from the app's
// calls: the screens put a title row and the cells in process-wide buffers (static
// insertLegacyTitle/insertLegacyContent), read them back (readLegacyTitle/readLegacyContent), hand
// them to the view and build it. build() lays the cells out as a table, in rows as wide as the
// title, and empties the cell buffer for the next table; the title row stays until the next
// insertLegacyTitle replaces it (some screens put it once and read it on every reload). Cell text
// is read as HTML (titles use <br>).
package com.levitnudi.legacytableview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LegacyTableView extends FrameLayout {

    public static final int CUSTOM = 1;
    public static final int ODD = 1;
    public static final int CENTER = Gravity.CENTER;
    public static final int BOLD = Typeface.BOLD;

    private static final List<String> TITLE = new ArrayList<>();
    private static final List<String> CONTENT = new ArrayList<>();

    public static void insertLegacyTitle(String... titles) {
        synchronized (TITLE) {
            TITLE.clear();
            TITLE.addAll(Arrays.asList(titles));
        }
    }

    public static void insertLegacyContent(String... cells) {
        synchronized (CONTENT) {
            CONTENT.addAll(Arrays.asList(cells));
        }
    }

    public static String[] readLegacyTitle() {
        synchronized (TITLE) {
            return TITLE.toArray(new String[0]);
        }
    }

    public static String[] readLegacyContent() {
        synchronized (CONTENT) {
            return CONTENT.toArray(new String[0]);
        }
    }

    private final TableLayout table;
    private final TextView footer;
    private final ZoomControls zoomControls;
    private final ScaleGestureDetector pinch;
    private String[] title = new String[0];
    private String[] content = new String[0];
    private String footerText;
    private boolean highlightOdd;
    private int footerAlignment = Gravity.START;
    private int footerTextSize = 30;
    private int footerTextColor = Color.BLACK;
    private int titleTextSize = 40;
    private int contentTextSize = 40;
    private int titleAlignment = Gravity.START;
    private int contentAlignment = Gravity.START;
    private int padding = 20;
    private int oddColor = Color.LTGRAY;
    private int headerTop = Color.DKGRAY;
    private int headerBottom = Color.DKGRAY;
    private int borderColor = Color.GRAY;
    private int titleFont = Typeface.NORMAL;
    private int contentTextColor = Color.BLACK;
    private boolean zoomEnabled;
    private float zoom = 1f;

    public LegacyTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        table = new TableLayout(context);
        footer = new TextView(context);
        footer.setVisibility(GONE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(table);
        box.addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        HorizontalScrollView across = new HorizontalScrollView(context);
        across.addView(box);
        ScrollView down = new ScrollView(context);
        down.addView(across);
        addView(down, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        zoomControls = new ZoomControls(context);
        zoomControls.setVisibility(GONE);
        zoomControls.setOnZoomInClickListener(v -> zoomBy(1.25f));
        zoomControls.setOnZoomOutClickListener(v -> zoomBy(0.8f));
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor());
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (zoomEnabled) {
            pinch.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void zoomBy(float factor) {
        zoom = Math.max(0.5f, Math.min(3f, zoom * factor));
        render();
    }

    public void setTitle(String[] title) {
        this.title = title;
    }

    public void setContent(String[] content) {
        this.content = content;
    }

    public void setFooterText(String text) {
        footerText = text;
    }

    // CUSTOM is the only theme the screens use: the colours come from the setters below.
    public void setTheme(int theme) {
    }

    public void setBottomShadowVisible(boolean visible) {
        table.setElevation(visible ? 4 * getResources().getDisplayMetrics().density : 0);
    }

    public void setHighlight(int rows) {
        highlightOdd = rows == ODD;
    }

    public void setFooterTextAlignment(int alignment) {
        footerAlignment = alignment;
    }

    public void setTableFooterTextSize(int px) {
        footerTextSize = px;
    }

    public void setTableFooterTextColor(String color) {
        footerTextColor = color(color);
    }

    public void setTitleTextSize(int px) {
        titleTextSize = px;
    }

    public void setContentTextSize(int px) {
        contentTextSize = px;
    }

    public void setTitleTextAlignment(int alignment) {
        titleAlignment = alignment;
    }

    public void setContentTextAlignment(int alignment) {
        contentAlignment = alignment;
    }

    public void setTablePadding(int px) {
        padding = px;
    }

    public void setBackgroundOddColor(String color) {
        oddColor = color(color);
    }

    public void setHeaderBackgroundLinearGradientTOP(String color) {
        headerTop = color(color);
    }

    public void setHeaderBackgroundLinearGradientBOTTOM(String color) {
        headerBottom = color(color);
    }

    public void setBorderSolidColor(String color) {
        borderColor = color(color);
    }

    public void setTitleFont(int style) {
        titleFont = style;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setShowZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void setContentTextColor(String color) {
        contentTextColor = color(color);
    }

    /** Lays out the title and content given to the view, then empties the shared cell buffer. */
    public void build() {
        render();
        synchronized (CONTENT) {
            CONTENT.clear();
        }
    }

    private void render() {
        table.removeAllViews();
        table.setBackgroundColor(borderColor);
        table.setPadding(1, 1, 1, 1);
        int columns = Math.max(1, title.length);
        if (title.length > 0) {
            TableRow row = new TableRow(getContext());
            for (String cell : title) {
                TextView tv = cell(cell, titleTextSize, Color.WHITE, titleAlignment);
                tv.setTypeface(Typeface.DEFAULT, titleFont);
                tv.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{headerTop, headerBottom}));
                row.addView(tv, cellParams());
            }
            table.addView(row);
        }
        for (int start = 0, r = 0; start < content.length; start += columns, r++) {
            TableRow row = new TableRow(getContext());
            int background = highlightOdd && r % 2 == 0 ? oddColor : Color.WHITE;
            for (int i = start; i < Math.min(start + columns, content.length); i++) {
                TextView tv = cell(content[i], contentTextSize, contentTextColor, contentAlignment);
                tv.setBackgroundColor(background);
                row.addView(tv, cellParams());
            }
            table.addView(row);
        }
        footer.setVisibility(footerText == null ? GONE : VISIBLE);
        footer.setText(footerText);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_PX, footerTextSize * zoom);
        footer.setTextColor(footerTextColor);
        footer.setGravity(footerAlignment);
        footer.setPadding(0, (int) (padding * zoom / 2), 0, 0);
    }

    @SuppressWarnings("deprecation")
    private TextView cell(String text, int px, int color, int alignment) {
        TextView tv = new TextView(getContext());
        tv.setText(text == null ? "" : Html.fromHtml(text));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, px * zoom);
        tv.setTextColor(color);
        tv.setGravity(alignment);
        int p = (int) (padding * zoom / 2);
        tv.setPadding(p, p, p, p);
        return tv;
    }

    private TableRow.LayoutParams cellParams() {
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
        lp.setMargins(1, 1, 1, 1);
        return lp;
    }

    // A colour passed without its '#' ("FF7043") is read as the same colour.
    private static int color(String value) {
        return Color.parseColor(value.startsWith("#") ? value : "#" + value);
    }
}
