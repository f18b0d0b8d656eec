/*
 * Stand-in for Picasso's RequestCreator: hands on to the real one. A Target handed to Picasso is held here until its
 * request ends, since Picasso holds targets weakly.
 */
package com.e.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

public class x {
    private static final Map<ac, Target> running = new HashMap<>();
    private final RequestCreator request;

    x(RequestCreator request) {
        this.request = request;
    }

    public x a(int placeholderResId) {
        request.placeholder(placeholderResId);
        return this;
    }

    public x b(int errorResId) {
        request.error(errorResId);
        return this;
    }

    public x a(int width, int height) {
        request.resize(width, height);
        return this;
    }

    public x b() {
        request.centerCrop();
        return this;
    }

    public void a(ImageView view) {
        request.into(view);
    }

    public void a(final ac target) {
        Target adapter = running.get(target);
        if (adapter == null) {
            adapter = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    running.remove(target);
                    target.a(bitmap, t.d.valueOf(from.name()));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    running.remove(target);
                    target.a(errorDrawable);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    target.b(placeHolderDrawable);
                }
            };
            running.put(target, adapter);
        }
        request.into(adapter);
    }
}
