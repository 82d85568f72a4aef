/*
 * Provides a lazily created singleton that wraps Picasso and loads images into ImageViews as 256
 * by 256 center-cropped squares. init must be called with a Context before either load method,
 * because the Picasso field stays null until then. Short URLs are resolved against the REST
 * service's BASE_URL.
 */
package com.telraria.huntsman.util;

import android.content.Context;
import android.widget.ImageView;

import com.telraria.huntsman.service.rest.HuntsmanRetrofitSpiceService;
import com.squareup.picasso.Picasso;

public class AsyncImageLoader {

    private static AsyncImageLoader INSTANCE;

    private Context mContext;
    private Picasso mPicassoInstance;

    /**
     * Double-checked locking creates the single instance on the first call.
     */
    public static AsyncImageLoader getInstance() {
        if (INSTANCE == null) {
            synchronized (AsyncImageLoader.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AsyncImageLoader();
                }
            }
        }

        return INSTANCE;
    }

    private AsyncImageLoader() {
        // no operations
    }

    /**
     * Calling init again replaces the previously built Picasso instance.
     */
    public void init(Context context) {
        this.mContext = context;
        this.mPicassoInstance = new Picasso.Builder(context).build();
    }



    public void loadSquareImageByShortUrl(ImageView imageView, String shortImageUrl) {
        // Uses BASE_URL without the version segment, so "img/a.png" becomes BASE_URL +
        // "/img/a.png".
        loadSquareImageByFullUrl(imageView, HuntsmanRetrofitSpiceService.BASE_URL + "/" + shortImageUrl);
    }

    public void loadSquareImageByFullUrl(ImageView imageView, String fullImageUrl) {
        // centerCrop after resize scales the image to fill 256 by 256 pixels and trims the
        // overflow, so non-square images lose their edges rather than being letterboxed.
        mPicassoInstance.load(fullImageUrl).resize(256, 256).centerCrop().into(imageView);
    }

}
