// Stand-in for PictureSelector 2.x's PictureSelector: starts a pick from an Activity.
package com.luck.picture.lib;

import android.app.Activity;

public final class PictureSelector {
    private final Activity mActivity;

    private PictureSelector(Activity activity) { mActivity = activity; }

    public static PictureSelector create(Activity activity) { return new PictureSelector(activity); }

    public PictureSelectionModel openGallery(int mimeType) { return new PictureSelectionModel(mActivity); }
}
