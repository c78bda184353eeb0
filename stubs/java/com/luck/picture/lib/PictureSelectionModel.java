// Stand-in for PictureSelector 2.x's PictureSelectionModel: the pick options; forResult opens the
// system image picker through PictureHostActivity. Cropping is a centre crop to the aspect ratio
// (when one is given); compression re-encodes as JPEG at compressQuality.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

public class PictureSelectionModel {
    /** The request PictureHostActivity serves; one pick runs at a time. */
    static PictureSelectionModel pending;
    private final Activity mActivity;
    boolean crop, compress;
    int quality = 90, aspectX, aspectY;
    OnResultCallbackListener<LocalMedia> listener;

    PictureSelectionModel(Activity activity) { mActivity = activity; }

    public PictureSelectionModel selectionMode(int mode) { return this; }

    public PictureSelectionModel loadImageEngine(ImageEngine engine) { return this; }

    public PictureSelectionModel enableCrop(boolean enable) { crop = enable; return this; }

    public PictureSelectionModel showCropGrid(boolean show) { return this; }

    public PictureSelectionModel rotateEnabled(boolean enable) { return this; }

    public PictureSelectionModel compress(boolean enable) { compress = enable; return this; }

    public PictureSelectionModel compressQuality(int quality) { this.quality = quality; return this; }

    public PictureSelectionModel withAspectRatio(int x, int y) { aspectX = x; aspectY = y; return this; }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        this.listener = listener;
        pending = this;
        mActivity.startActivity(new Intent(mActivity, PictureHostActivity.class));
    }
}
