// Stand-in for Play services' ImageManager: it shows the image at the given address in the view;
// with no address the view keeps what it shows.
package com.google.android.gms.common.images;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public final class ImageManager {
    private ImageManager() {
    }

    public static ImageManager create(Context context) {
        return new ImageManager();
    }

    public void loadImage(ImageView imageView, Uri uri) {
        if (uri != null) imageView.setImageURI(uri);
    }
}
