// Stand-in for Volley's NetworkImageView (com.android.volley.toolbox.NetworkImageView): the served
// Volley 1.2.1 AAR has no ResponseObserver, so this class replaces the AAR's one. An ImageView that
// loads its picture through the ImageLoader it is given and reports the outcome to an observer.
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * Shows the default image while a URL is loading (or when there is no URL), the loaded bitmap on
 * success and the error image on failure. Without a default image, the current picture stays
 * while loading and an empty URL clears it. Loading waits for the first layout so the request can
 * ask for a bitmap no larger than the view; a view measured 0x0 loads the full-size image.
 */
public class NetworkImageView extends ImageView {

    /**
     * Told when the image for the current URL has been shown, or has failed to load.
     */
    public interface ResponseObserver {
        void onError();

        void onSuccess();
    }

    private String url;
    private ImageLoader imageLoader;
    private int defaultImageResId;
    private int errorImageResId;
    private ResponseObserver responseObserver;
    /**
     * The request of the URL now shown or loading; null when nothing is loading or after the view
     * left its window.
     */
    private ImageLoader.ImageContainer imageContainer;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts loading url (cancelling the load of a previous URL). An empty url shows the default
     * image.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.url = url;
        this.imageLoader = imageLoader;
        if (isLaidOut()) {
            loadImage();
        }
        // Otherwise onLayout starts the load once the view has a size.
    }

    /**
     * Image shown while loading and when there is no URL. Shown at once if no loaded image is on
     * screen.
     */
    public void setDefaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
        if (imageContainer == null || imageContainer.getBitmap() == null) {
            showDefaultImage();
        }
    }

    /**
     * Image shown when the URL cannot be loaded.
     */
    public void setErrorImageResId(int errorImageResId) {
        this.errorImageResId = errorImageResId;
    }

    public void setResponseObserver(ResponseObserver responseObserver) {
        this.responseObserver = responseObserver;
    }

    private void loadImage() {
        if (TextUtils.isEmpty(url)) {
            cancelLoad();
            showDefaultImage();
            return;
        }
        if (imageContainer != null && url.equals(imageContainer.getRequestUrl())) {
            // Already showing or loading this URL.
            return;
        }
        cancelLoad();
        final String requestedUrl = url;
        imageContainer = imageLoader.get(requestedUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (!requestedUrl.equals(url)) {
                    return;
                }
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                    if (responseObserver != null) {
                        responseObserver.onSuccess();
                    }
                } else if (defaultImageResId != 0) {
                    // Not cached: the loader answers at once with no bitmap, then again later.
                    setImageResource(defaultImageResId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!requestedUrl.equals(url)) {
                    return;
                }
                if (errorImageResId != 0) {
                    setImageResource(errorImageResId);
                }
                if (responseObserver != null) {
                    responseObserver.onError();
                }
            }
        }, getWidth(), getHeight(), getScaleType());
    }

    private void showDefaultImage() {
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageBitmap(null);
        }
    }

    private void cancelLoad() {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (imageLoader != null) {
            loadImage();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The request is dropped; the next layout after re-attaching loads the URL again.
        cancelLoad();
        super.onDetachedFromWindow();
    }
}
