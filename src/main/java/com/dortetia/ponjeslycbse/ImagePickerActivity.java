/*
 * showImagePickerOptions only asks which source to use and reports the answer through
 * PickerOptionListener. onCreate then launches the camera or the gallery for the option it was
 * started with. onActivityResult hands the returned image stream to returnImage, which writes a
 * cache copy and finishes with RESULT_OK. Failures fall back to RESULT_CANCELED. Result files
 * build up in the cache's camera folder until clearCache removes them.
 */
package com.dortetia.ponjeslycbse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery (extra "image_picker_option": 0
 * camera, 1 gallery), copies it into the app's cache (scaled down to "max_width" x "max_height"
 * when "set_bitmap_max_width_height" is true) and returns that file's Uri as the "path" extra
 * with RESULT_OK.
 */
public class ImagePickerActivity extends AppCompatActivity {

    /**
     * The request codes equal the image_picker_option values they serve: 0 for the camera, 1 for
     * the gallery.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 0;
    private static final int REQUEST_GALLERY_IMAGE = 1;

    public interface PickerOptionListener {
        void onTakeCameraSelected();

        void onChooseGallerySelected();
    }

    /**
     * A fixed capture.jpg in the camera cache folder, so each capture overwrites the previous one
     * before returnImage copies it out.
     */
    private File captureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        // Set before the saved-state check so that, after the activity is recreated while the
        // camera is open, onActivityResult still reads the same file.
        captureFile = new File(cacheDir(this), "capture.jpg");
        // A recreated activity is already waiting for a result, so launching the camera or gallery
        // again would open a second one.
        if (savedInstanceState != null) {
            return;
        }
        int option = getIntent().getIntExtra("image_picker_option", -1);
        if (option == 0) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws; the grant flags let the camera app write to that Uri.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", captureFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } else if (option == 1) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_GALLERY_IMAGE);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery, a gallery result with no data, or an IOException all fall
        // through to RESULT_CANCELED.
        try {
            if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
                returnImage(new FileInputStream(captureFile));
                return;
            } else if (requestCode == REQUEST_GALLERY_IMAGE && resultCode == RESULT_OK && data != null) {
                returnImage(getContentResolver().openInputStream(data.getData()));
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Writes the image into a new cache file and finishes with its Uri as "path".
     */
    private void returnImage(InputStream in) throws IOException {
        // The millisecond time gives each result its own file, unlike the reused capture.jpg, so a
        // later capture does not overwrite an earlier result.
        File out = new File(cacheDir(this), "IMG_" + System.currentTimeMillis() + ".jpg");
        OutputStream os = new FileOutputStream(out);
        try {
            if (getIntent().getBooleanExtra("set_bitmap_max_width_height", false)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Example: a 4000x3000 photo with both limits at 1000 gives min(0.25, 0.333) =
                // 0.25 and is scaled to 1000x750. An 800x600 photo gives 1.25, capped to 1, so it
                // keeps its size but is still re-encoded as JPEG at quality 90.
                float scale = Math.min(1f, Math.min(
                        getIntent().getIntExtra("max_width", 1000) / (float) bitmap.getWidth(),
                        getIntent().getIntExtra("max_height", 1000) / (float) bitmap.getHeight()));
                if (scale < 1f) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                            Math.round(bitmap.getHeight() * scale), true);
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } else {
                // Without scaling, the bytes are copied unchanged, whatever format the source had.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
            }
        } finally {
            // Both streams are closed even when decoding or writing throws; the IOException then
            // reaches onActivityResult.
            in.close();
            os.close();
        }
        Intent result = new Intent();
        result.putExtra("path", Uri.fromFile(out));
        setResult(RESULT_OK, result);
        finish();
    }

    private static File cacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "camera");
        dir.mkdirs();
        return dir;
    }

    /**
     * Deletes the images the picker left in the cache.
     */
    public static void clearCache(Context context) {
        File[] files = cacheDir(context).listFiles();
        // listFiles gives null when the folder cannot be listed; otherwise every file is deleted,
        // capture.jpg included.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Asks whether to take a picture or choose one from the gallery.
     */
    public static void showImagePickerOptions(Context context, final PickerOptionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Set Image");
        builder.setItems(new String[]{"Take a picture", "Choose from gallery"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the camera; any other tap goes to the gallery.
                if (which == 0) {
                    listener.onTakeCameraSelected();
                } else {
                    listener.onChooseGallerySelected();
                }
            }
        });
        builder.create().show();
    }
}
