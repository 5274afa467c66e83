package com.dortetia.ponjeslycbse;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The parent's side of the gallery: the albums, an album's photos, and a photo full screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest extends AppTestBase {

    @Test
    public void albumsAndTheirPhotos() {
        ActivityGallery gallery = tile(parentHome("9000000001"), R.string.menu_gallery, ActivityGallery.class);
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getChildCount() == 3 && gallery.findViewById(R.id.bottom_loading).getVisibility() != View.VISIBLE);
        // Newest first; the next page is asked for and is empty, so the albums stay as they are.
        assertEquals(List.of("New Album", "Science Fair", "Sports Day"), rows(grid, R.id.title));
        assertEquals(3, grid.getAdapter().getItemCount());
        View sports = grid.getChildAt(2);
        assertEquals("2 Photos", text(sports.findViewById(R.id.imgcount)));
        assertEquals(LocalDate.now().minusDays(20).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(sports.findViewById(R.id.times)));
        // The album's cover is its first photo, served by the stand-in.
        ImageView cover = sports.findViewById(R.id.image);
        loaded(() -> width(cover.getDrawable()) == 96);
        // A parent may only look: the album dialog offers no add or delete.
        assertEquals(View.GONE, gallery.findViewById(R.id.add_button).getVisibility());

        // The row is a ripple layout, which hands taps to its content.
        ((ViewGroup) sports.findViewById(R.id.lyt_parent)).getChildAt(0).performClick();
        Dialog album = ShadowDialog.getLatestDialog();
        assertEquals("Races and games on sports day.", text(album.findViewById(R.id.txt_description)));
        assertEquals(View.GONE, album.findViewById(R.id.bt_add).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.bt_delete_album).getVisibility());
        album.findViewById(R.id.ok_txt).performClick();

        ActivitySlideImage photos = next(gallery, ActivitySlideImage.class);
        assertEquals("Sports Day", photos.getSupportActionBar().getTitle().toString());
        assertEquals("2 Photos", photos.getSupportActionBar().getSubtitle().toString());
        ViewPager pager = photos.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, photos.findViewById(R.id.delete_button).getVisibility());
        loaded(() -> shownWidth(pager) == 96);
    }

    @Test
    public void aPhotoFullScreen() {
        // A parent reaches a single photo from the school's activities.
        ActivityActivities activities = tile(parentHome("9000000001"), R.string.menu_activities, ActivityActivities.class);
        ListView list = activities.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, 1);

        ActivitySingleImage photo = next(activities, ActivitySingleImage.class);
        assertEquals("Photos", photo.getSupportActionBar().getTitle().toString());
        ViewPager pager = photo.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        loaded(() -> shownWidth(pager) == 96);
    }

    /** Waits for Picasso's pictures: it hands them over in batches 200 ms apart, so the clock moves on meanwhile. */
    private static void loaded(BooleanSupplier shown) {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return shown.getAsBoolean();
        });
    }

    /** The widest picture on the pager's pages (the pages load their photos one by one). */
    private static int shownWidth(ViewPager pager) {
        int w = 0;
        for (int i = 0; i < pager.getChildCount(); i++) w = Math.max(w, width(((ImageView) pager.getChildAt(i).findViewById(R.id.imgDisplay)).getDrawable()));
        return w;
    }

    /** The width of a picture (the stand-in's photos are 96 wide, the placeholder 48). */
    private static int width(Drawable d) {
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
