/*
 * Saves a photo in three steps: save checks the storage permission, download fetches the bitmap
 * with Picasso on a background executor, and store writes it as a JPEG. Below API 29 without the
 * permission, save asks the fragment for it, and the caller must pass the fragment's permission
 * result to onRequestPermissionsResult on the returned saver. From API 29 the write goes through
 * MediaStore and no permission is requested. The user always sees a toast for success or failure.
 */
package me.welretor.util;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import me.welretor.abaevents.R;
import me.welretor.api.Api;

/** Downloads a photo into the public Pictures directory, asking for the permission where needed. */
public class PhotoSaver {

    /**
     * Request code that lets onRequestPermissionsResult ignore the results of the fragment's other
     * requests.
     */
    private static final int REQUEST_WRITE = 41;
    private final String url;

    private PhotoSaver(String url) {
        this.url = url;
    }

    public static PhotoSaver save(String url, Fragment fragment) {
        PhotoSaver saver = new PhotoSaver(url);
        Context context = fragment.requireContext();
        if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE);
        } else {
            // Uses the application context, so the background work keeps no reference to the
            // fragment's activity.
            saver.download(context.getApplicationContext());
        }
        return saver;
    }

    public void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_WRITE) {
            return;
        }
        Context context = fragment.requireContext().getApplicationContext();
        // An empty result, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            download(context);
        } else {
            Toast.makeText(context, R.string.photo_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void download(Context context) {
        Api.BACKGROUND.execute(() -> {
            boolean saved = false;
            try {
                // Picasso's get() blocks the calling thread, which is why this runs on the
                // background executor.
                store(context, ImageLoader.get(context).load(url).get());
                saved = true;
            } catch (IOException e) {
                ViewUtils.logError("PhotoSaver", e);
            }
            int message = saved ? R.string.photo_saved : R.string.photo_save_failed;
            // Toasts must be shown on the main thread.
            Api.onMain(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
        });
    }

    private static void store(Context context, Bitmap bitmap) throws IOException {
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        File file = null;
        OutputStream out;
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // insert returns null when the provider refuses the row; that becomes an IOException,
            // so the user sees the failure toast.
            if (uri == null) {
                throw new IOException("MediaStore refused " + name);
            }
            out = context.getContentResolver().openOutputStream(uri);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The directory may already exist; any real failure shows up when FileOutputStream
            // opens the file.
            dir.mkdirs();
            file = new File(dir, name);
            out = new FileOutputStream(file);
        }
        // try-with-resources closes the stream on both paths, including when compress fails.
        try (OutputStream o = out) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, o)) {
                throw new IOException("Could not encode " + name);
            }
        }
        if (file != null) {
            // older galleries only list files the media scanner has seen
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        }
    }
}
