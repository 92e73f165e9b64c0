// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served here): the map view. It draws no
// tiles: a plain background, the circles and marker positions of its BaiduMap and the device
// position, placed by a Web Mercator projection around the map status (centre, zoom). A tap is
// reported to the map's click listener as the point under the finger.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137.0;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean zoomControlsShown = true;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Only records the flag, and nothing drawn here shows zoom controls, whereas the real view
     * shows or hides them.
     */
    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void onResume() {
        invalidate();
    }

    /**
     * Does nothing here; the real view pauses map rendering until onResume.
     */
    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        map.clear();
    }

    /** Map width in pixels of the whole world at the status zoom. */
    private double worldSize() {
        return 256 * Math.pow(2, map.getMapStatus().zoom) * getResources().getDisplayMetrics().density;
    }

    private LatLng center() {
        LatLng target = map.getMapStatus().target;
        if (target == null && map.getLocationData() != null) {
            target = new LatLng(map.getLocationData().latitude, map.getLocationData().longitude);
        }
        return target != null ? target : new LatLng(0, 0);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private float screenX(LatLng point) {
        return (float) ((mercatorX(point.longitude) - mercatorX(center().longitude)) * worldSize() + getWidth() / 2.0);
    }

    private float screenY(LatLng point) {
        return (float) ((mercatorY(point.latitude) - mercatorY(center().latitude)) * worldSize() + getHeight() / 2.0);
    }

    private LatLng pointAt(float x, float y) {
        double mx = mercatorX(center().longitude) + (x - getWidth() / 2.0) / worldSize();
        double my = mercatorY(center().latitude) + (y - getHeight() / 2.0) / worldSize();
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(latitude, mx * 360 - 180);
    }

    private float metresToPixels(double metres, double latitude) {
        return (float) (metres / (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(latitude))) * worldSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xEC, 0xE9, 0xE1));
        if (destroyed) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (OverlayOptions overlay : map.getOverlays()) {
            if (overlay instanceof CircleOptions) {
                CircleOptions circle = (CircleOptions) overlay;
                if (circle.center == null) {
                    continue;
                }
                float r = metresToPixels(circle.radius, circle.center.latitude);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.fillColor);
                canvas.drawCircle(screenX(circle.center), screenY(circle.center), r, paint);
                if (circle.stroke != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(circle.stroke.strokeWidth);
                    paint.setColor(circle.stroke.color);
                    canvas.drawCircle(screenX(circle.center), screenY(circle.center), r, paint);
                }
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (OverlayOptions overlay : map.getOverlays()) {
            // Each marker becomes the same fixed-size dot whatever its icon, which the real map
            // draws instead.
            if (overlay instanceof MarkerOptions && ((MarkerOptions) overlay).position != null) {
                LatLng p = ((MarkerOptions) overlay).position;
                paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
                canvas.drawCircle(screenX(p), screenY(p), 7 * density, paint);
            }
        }
        MyLocationData data = map.getLocationData();
        // The direction and the MyLocationConfiguration are ignored; the real location layer can
        // show a heading arrow and a custom marker.
        if (map.isMyLocationEnabled() && data != null) {
            LatLng p = new LatLng(data.latitude, data.longitude);
            paint.setColor(0x331E88E5);
            canvas.drawCircle(screenX(p), screenY(p), metresToPixels(data.accuracy, data.latitude), paint);
            paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            canvas.drawCircle(screenX(p), screenY(p), 5 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Every finger lift counts as a tap, even after a drag, since this view neither pans nor
        // pinch-zooms as the real one does.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            map.click(pointAt(event.getX(), event.getY()));
        }
        return true;
    }
}
