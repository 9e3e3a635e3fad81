package com.quavodor.application.widgets.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * Draws a blurred copy of a view into an ImageView:
 * Blurry.with(context).radius(25).sampling(5).color(overlay).async().capture(view).into(imageView).
 * The view is drawn at 1/sampling of its size, box-blurred with the radius (in pixels of the
 * reduced copy), covered with the overlay colour and shown stretched to the ImageView. With
 * async() the blurring runs on a background thread; capturing the view and setting the result
 * always happen on the main thread.
 */
public class Blurry {

    private static final int DEFAULT_RADIUS = 25;
    private static final int DEFAULT_SAMPLING = 1;

    public static Composer with(Context context) {
        return new Composer(context);
    }

    public static class Composer {

        private final Context context;
        private int radius = DEFAULT_RADIUS;
        private int sampling = DEFAULT_SAMPLING;
        private int color = Color.TRANSPARENT;
        private boolean async;

        private Composer(Context context) {
            this.context = context;
        }

        public Composer radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Composer sampling(int sampling) {
            this.sampling = sampling;
            return this;
        }

        /**
         * Colour drawn over the blurred picture, usually translucent to darken or tint it.
         */
        public Composer color(int color) {
            this.color = color;
            return this;
        }

        public Composer async() {
            this.async = true;
            return this;
        }

        public ImageComposer capture(View view) {
            return new ImageComposer(this, view);
        }
    }

    public static class ImageComposer {

        private final Composer composer;
        private final View capturedView;

        private ImageComposer(Composer composer, View capturedView) {
            this.composer = composer;
            this.capturedView = capturedView;
        }

        /**
         * Does nothing while the captured view has no size yet.
         */
        public void into(final ImageView target) {
            final Bitmap captured = capture(capturedView, Math.max(1, composer.sampling));
            if (captured == null) {
                return;
            }
            if (!composer.async) {
                setResult(target, blur(captured));
                return;
            }
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap blurred = blur(captured);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setResult(target, blurred);
                        }
                    });
                }
            }, "Blurry").start();
        }

        private Bitmap blur(Bitmap bitmap) {
            boxBlur(bitmap, composer.radius);
            if (Color.alpha(composer.color) != 0) {
                new Canvas(bitmap).drawColor(composer.color);
            }
            return bitmap;
        }

        private void setResult(ImageView target, Bitmap bitmap) {
            target.setScaleType(ImageView.ScaleType.FIT_XY);
            target.setImageDrawable(new BitmapDrawable(composer.context.getResources(), bitmap));
        }
    }

    /**
     * Draws the view into a bitmap 1/sampling of its size.
     */
    private static Bitmap capture(View view, int sampling) {
        int width = view.getWidth() / sampling;
        int height = view.getHeight() / sampling;
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / sampling, 1f / sampling);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Box blur in place: each pixel becomes the average of the (2 * radius + 1) pixels around it,
     * first along rows, then along columns. Edges repeat the border pixel.
     */
    private static void boxBlur(Bitmap bitmap, int radius) {
        if (radius < 1) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[width * height];
        blurPass(pixels, buffer, width, height, radius, true);
        blurPass(buffer, pixels, width, height, radius, false);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static void blurPass(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int pixel = in[index(line, clamp(i, length), width, horizontal)];
                a += Color.alpha(pixel);
                r += Color.red(pixel);
                g += Color.green(pixel);
                b += Color.blue(pixel);
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = Color.argb(a / window, r / window, g / window, b / window);
                int outgoing = in[index(line, clamp(i - radius, length), width, horizontal)];
                int incoming = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += Color.alpha(incoming) - Color.alpha(outgoing);
                r += Color.red(incoming) - Color.red(outgoing);
                g += Color.green(incoming) - Color.green(outgoing);
                b += Color.blue(incoming) - Color.blue(outgoing);
            }
        }
    }

    private static int index(int line, int position, int width, boolean horizontal) {
        return horizontal ? line * width + position : position * width + line;
    }

    private static int clamp(int position, int length) {
        return position < 0 ? 0 : (position >= length ? length - 1 : position);
    }
}
