// Stand-in for com.github.pengrad:mapscaleview (MapScaleView): a small working replacement with
// only the members the app calls. g(zoom, latitude) sets the scale from the map camera, the way
// the library's update call does; the view draws a bar of round length in metres.
package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class MapScaleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float barPx = 0f;
    private String label = "";

    public MapScaleView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        paint.setTextSize(12f * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Web-Mercator metres per screen pixel at this zoom and latitude, then the longest round bar that fits. */
    public void g(float zoom, double latitude) {
        double metersPerDp = 156543.03392 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, zoom);
        double metersPerPx = metersPerDp / getResources().getDisplayMetrics().density;
        float maxPx = getWidth() > 0 ? getWidth() : 100f * getResources().getDisplayMetrics().density;
        double maxMeters = metersPerPx * maxPx;
        double round = Math.pow(10, Math.floor(Math.log10(Math.max(maxMeters, 1e-3))));
        if (round * 5 <= maxMeters) round *= 5;
        else if (round * 2 <= maxMeters) round *= 2;
        barPx = (float) (round / metersPerPx);
        label = round >= 1000 ? ((long) (round / 1000)) + " km" : ((long) round) + " m";
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - paint.getStrokeWidth();
        canvas.drawLine(0, y, barPx, y, paint);
        canvas.drawText(label, 0, y - paint.getStrokeWidth() * 2, paint);
    }
}
