/* Stand-in for the Google Maps view: a plain background with the map's markers drawn as icons (or dots); taps go to the map. */
package com.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

class MapView extends View {
    private final DelegatingGoogleMap map;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY;

    MapView(Context context, DelegatingGoogleMap map) {
        super(context);
        this.map = map;
        map.view = this;
        dotPaint.setColor(Color.rgb(0xF5, 0x7C, 0x00));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE5, 0xE3, 0xDF));
        com.google.android.gms.maps.f projection = map.a();
        for (DelegatingMarker marker : map.shown()) {
            Rect bounds = marker.bounds(projection, getContext());
            Bitmap bitmap = marker.bitmap(getContext());
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, bounds, null);
            } else {
                canvas.drawOval(new RectF(bounds), dotPaint);
            }
        }
    }

    /**
     * Handles only taps within the touch slop; drags do nothing, unlike a Google Maps view, which
     * pans and zooms the camera with gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < touchSlop) {
            map.tap((int) event.getX(), (int) event.getY());
        }
        return true;
    }
}
