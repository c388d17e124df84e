/*
 * Draws a row of small circles for a Gallery, one per adapter item, with the circle at currentItem
 * filled and the rest outlined. setViewPager binds the gallery and asks for a redraw whenever its
 * adapter reports a change; setCurrentItem records the position, redraws and passes the position
 * on to the optional page change listener. Nothing is cached between draws: onDraw reads the count
 * and places every circle from the current width, height and radius.
 */
package com.belvato.homecareservices.esignature.activities.phone;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

/**
 * One dot per item of the bound Gallery's adapter, the current one filled. The count is read
 * from the adapter each time the view is drawn.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private Gallery gallery;
    private int currentItem;
    private ViewPager.OnPageChangeListener listener;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Four density-independent pixels: on a screen of density 2.0 the radius is 8 px and the
        // ring stroke set below is 2 px.
        radius = 4 * density;
        // Other items: a grey ring. The current item: a dark filled dot.
        pagePaint.setStyle(Paint.Style.STROKE);
        pagePaint.setStrokeWidth(density);
        pagePaint.setColor(Color.GRAY);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.DKGRAY);
    }

    @Override
    public void setViewPager(Gallery view) {
        gallery = view;
        // Redraw when the gallery's items change, since the dots are counted in onDraw.
        if (view.getAdapter() != null) {
            view.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    invalidate();
                }
            });
        }
        invalidate();
    }

    @Override
    public void setViewPager(Gallery view, int initialPosition) {
        setViewPager(view);
        // Binding first means the redraw that setCurrentItem requests already sees the gallery.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        currentItem = item;
        invalidate();
        // The listener is told of every position set here, including the initial one that
        // setViewPager(view, initialPosition) passes in.
        if (listener != null) {
            listener.onPageSelected(item);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for one row of dots unless the layout fixes the height.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 4 * radius);
        // The wanted height is the padding plus two diameters, so radius 8 with no padding gives
        // 32 px; resolveSize lets an EXACTLY spec override it and caps it at an AT_MOST bound.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gallery == null || gallery.getAdapter() == null) {
            return;
        }
        int count = gallery.getAdapter().getCount();
        // Dots three radii apart, centred in the view.
        float spacing = 3 * radius;
        // x is the centre of the first circle: for 3 items, radius 8 and width 200, spacing is 24,
        // first to last centre spans 48, x is (200 - 48) / 2 = 76, and the centres fall at 76, 100
        // and 124.
        float x = (getWidth() - (count - 1) * spacing) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // A currentItem outside 0 to count - 1 fills no circle, and a count of 0 draws
            // nothing.
            canvas.drawCircle(x + i * spacing, y, radius, i == currentItem ? fillPaint : pagePaint);
        }
    }
}
