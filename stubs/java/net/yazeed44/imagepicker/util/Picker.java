/*
 * startActivity adds a headless PickFragment to the builder's activity, which must be a
 * FragmentActivity or the cast fails. The fragment opens the system chooser in onCreate.
 * onActivityResult collects the returned Uris, turns each into a local path and keeps at most
 * limit of them. It then removes itself and calls the listener exactly once. A Uri whose copy
 * fails is dropped with only a stack trace, so a pick where every copy failed is reported as
 * onCancel.
 */
package net.yazeed44.imagepicker.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.yazeed44.imagepicker.model.ImageEntry;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Stand-in for the multi-image picker library, which is not served. It hands on to the system
 * picker (ACTION_GET_CONTENT) and gives the listener the picked images as local files, or
 * onCancel() when nothing was picked. The system picker shows its own screens, so the theme and
 * the back-button option have nothing to style.
 */
public class Picker {

    public enum PickMode { SINGLE_IMAGE, MULTIPLE_IMAGES }

    public interface PickListener {
        void onPickedSuccessfully(ArrayList<ImageEntry> images);

        void onCancel();
    }

    private final Builder builder;

    private Picker(Builder builder) {
        this.builder = builder;
    }

    public void startActivity() {
        PickFragment fragment = new PickFragment();
        fragment.picker = this;
        ((FragmentActivity) builder.activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "picker").commitNow();
    }

    public static class Builder {
        private final Activity activity;
        private final PickListener listener;
        private int limit = Integer.MAX_VALUE;
        private boolean videosEnabled = true;
        private PickMode pickMode = PickMode.SINGLE_IMAGE;

        public Builder(Activity activity, PickListener listener, int themeResId) {
            this.activity = activity;
            this.listener = listener;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setVideosEnabled(boolean videosEnabled) {
            this.videosEnabled = videosEnabled;
            return this;
        }

        public Builder setBackBtnInMainActivity(boolean backBtnInMainActivity) {
            return this;
        }

        public Builder setPickMode(PickMode pickMode) {
            this.pickMode = pickMode;
            return this;
        }

        public Picker build() {
            return new Picker(this);
        }
    }

    /** Headless fragment that receives the system picker's result. */
    public static class PickFragment extends Fragment {
        Picker picker;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType(picker.builder.videosEnabled ? "*/*" : "image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, picker.builder.pickMode == PickMode.MULTIPLE_IMAGES);
            startActivityForResult(intent, 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            ArrayList<Uri> uris = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        uris.add(data.getClipData().getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            ArrayList<ImageEntry> images = new ArrayList<>();
            for (Uri uri : uris) {
                if (images.size() == picker.builder.limit) break;
                try {
                    images.add(new ImageEntry(localPath(requireContext(), uri)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commit();
            if (images.isEmpty()) picker.builder.listener.onCancel();
            else picker.builder.listener.onPickedSuccessfully(images);
        }

        /** A picked file stays where it is; other content is copied into the cache under its name. */
        private static String localPath(Context context, Uri uri) throws IOException {
            if ("file".equals(uri.getScheme())) return uri.getPath();
            String name = uri.getLastPathSegment();
            Cursor cursor = context.getContentResolver()
                    .query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) name = cursor.getString(0);
                cursor.close();
            }
            File file = new File(context.getCacheDir(), System.nanoTime() + "-" + new File(name).getName());
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                FileUtils.copyInputStreamToFile(in, file);
            }
            return file.getPath();
        }
    }
}
