package com.game.sdk.support.floatingview2.utils;

import android.widget.ImageView;

public class FVUtils {

    /**
     * set alpha setImage without effecting image state.
     *
     * @param imageView  the image view
     * @param imageAlpha the alpha value, 0x00~0xff
     * @return set success or not
     */
    public static boolean setImageAlpha(ImageView imageView, int imageAlpha) {
        // Returns false only for a null view; the alpha is passed on unchanged, with no clamping
        // to 0x00~0xff.
        if (imageView == null) {
            return false;
        }
        imageView.setImageAlpha(imageAlpha);
        return true;
    }

}
