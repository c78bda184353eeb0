// Stand-in for PictureSelector's picker screen: asks the system for one image (ACTION_GET_CONTENT
// image/*), copies it into the cache, crops/compresses the copy as requested, and hands the result
// to the pending request's listener (onCancel when nothing was chosen or it could not be read).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import com.luck.picture.lib.entity.LocalMedia;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureHostActivity extends Activity {
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        // PictureSelector shows its own album grid; this stub hands the choice to the system
        // picker instead, so only one image can ever come back.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, 1);
        } catch (ActivityNotFoundException e) {
            deliver(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        if (uri == null) {
            deliver(null);
            return;
        }
        final PictureSelectionModel request = PictureSelectionModel.pending;
        new Thread(() -> {
            LocalMedia media;
            try {
                media = process(uri, request);
            } catch (IOException e) {
                media = null;
            }
            final LocalMedia result = media;
            runOnUiThread(() -> deliver(result));
        }).start();
    }

    private LocalMedia process(Uri uri, PictureSelectionModel request) throws IOException {
        String name = "picture_" + System.currentTimeMillis();
        File copy = new File(getCacheDir(), name + ".img");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) throw new IOException("cannot open " + uri);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(copy.getPath());
        if (request == null || !(request.crop || request.compress)) return media;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copy.getPath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(copy.getPath(), options);
        if (bitmap == null) return media;
        // The crop is the centred largest area of the given ratio, taken with no crop screen;
        // PictureSelector opens its uCrop screen so the user can frame the image.
        if (request.crop && request.aspectX > 0 && request.aspectY > 0) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int cw = Math.min(w, h * request.aspectX / request.aspectY), ch = Math.min(h, w * request.aspectY / request.aspectX);
            bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        }
        File out = new File(getCacheDir(), name + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, request.compress ? request.quality : 100, os);
        }
        if (request.crop) media.setCutPath(out.getPath());
        if (request.compress) media.setCompressPath(out.getPath());
        return media;
    }

    private void deliver(LocalMedia media) {
        PictureSelectionModel request = PictureSelectionModel.pending;
        PictureSelectionModel.pending = null;
        if (request != null && request.listener != null) {
            if (media == null) {
                request.listener.onCancel();
            } else {
                List<LocalMedia> result = new ArrayList<>();
                result.add(media);
                request.listener.onResult(result);
            }
        }
        finish();
    }
}
