/*
 * Draws the decorations of a horizontal tab row: a thick indicator under the selected tab, a thin
 * bottom border across the full width, and vertical dividers between neighbouring tabs.
 * selectedPosition and selectionOffset are public and are read on every draw. From them, onDraw
 * slides the indicator toward the next tab in proportion to the offset and blends its colour along
 * the way. Colours come from the arrays of a DefaultTabColorizer, cycled by tab index. The
 * constructor derives the border and divider colours from the theme foreground at reduced alpha.
 */
package app.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.rallevik.builderformcpe.view.SlidingTabLayout;

public class SlidingTabStrip extends LinearLayout {

    /**
     * Thicknesses are in dips and become pixels in the constructor by multiplying by the display
     * density; 2 dips at density 3.0 gives 6 px.
     */
    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 2;
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

    /**
     * Alpha 0x26, which is 38 of 255, dims the theme foreground colour for the bottom border.
     */
    private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;
    /**
     * Fraction of the strip height that each divider spans, centred vertically and clamped to 0..1
     * in onDraw.
     */
    private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;

    private final int bottomBorderColor;
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private final Paint dividerPaint;
    private final float dividerHeight;

    /**
     * Index of the tab the indicator sits under. It must be a valid child index whenever the strip
     * has children, because onDraw reads that child's bounds.
     */
    public int selectedPosition;
    /**
     * Fraction of the way from selectedPosition toward the next tab; only values above 0 move or
     * blend the indicator.
     */
    public float selectionOffset;

    public SlidingTabLayout.TabColorizer tabColorizer;
    private final DefaultTabColorizer defaultTabColorizer;

    public SlidingTabStrip(Context context) {
        super(context, null);
        // A view group skips onDraw by default, so clearing this flag is what lets the indicator,
        // border and dividers be drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        // Resolves the theme foreground colour with references followed, so outValue.data holds
        // the final colour value.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;
		
        final int defaultBackgroundColor = Color.parseColor("#FFFFFF");
        final int defaultSelectedIndicatorColor = Color.parseColor("#44bd32");

        bottomBorderColor = setColorAlpha(themeForegroundColor,
                DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);

        defaultTabColorizer = new DefaultTabColorizer();
        defaultTabColorizer.indicatorColors = new int[]{defaultSelectedIndicatorColor};
        // Dividers use the foreground colour at alpha 0x20, a little fainter than the border's
        // 0x26.
        defaultTabColorizer.dividerColors = new int[]{setColorAlpha(themeForegroundColor,
                (byte) 0x20)};

        bottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);

        selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        selectedIndicatorPaint = new Paint();

        dividerHeight = DEFAULT_DIVIDER_HEIGHT;
        dividerPaint = new Paint();
        // Stroke width 0 draws hairlines, one pixel wide regardless of canvas scaling.
        dividerPaint.setStrokeWidth(0);

        setBackgroundColor(defaultBackgroundColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // Clamps dividerHeight to 0..1 before scaling by the view height; a height of 48 gives
        // (int)(0.5 * 48) = 24 px.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);
        // The colorizer type gives no colours of its own, so only the strip's own kind is read
        final SlidingTabLayout.TabColorizer tabColorizer = this.tabColorizer instanceof DefaultTabColorizer
                ? this.tabColorizer
                : defaultTabColorizer;

        // With no tabs no indicator is drawn, but the bottom border below is still painted.
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            // Colours are read directly from the colorizer's arrays
            final int[] indicatorColors = ((DefaultTabColorizer) tabColorizer).indicatorColors;
            // Colours cycle by tab index: with two colours, tab 3 uses indicatorColors[3 % 2],
            // that is index 1.
            int color = indicatorColors[selectedPosition % indicatorColors.length];

            // Interpolation happens only while the offset is positive and a next tab exists; the
            // last tab has nowhere to slide to.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = indicatorColors[(selectedPosition + 1) % indicatorColors.length];
                if (color != nextColor) {
                    // blendColors weights its first argument by the ratio, so the colour moves
                    // toward nextColor as the offset grows from 0 to 1.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                View nextTitle = getChildAt(selectedPosition + 1);
                // Each edge is a linear mix of the two tabs' edges: offset 0.25, left 0 and next
                // left 100 gives 0.25 * 100 + 0.75 * 0 = 25.
                left = (int) (selectionOffset * nextTitle.getLeft() +
                        (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() +
                        (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            // The indicator fills the bottom selectedIndicatorThickness pixels and is drawn first,
            // so the semi-transparent border is painted over its lowest pixels.
            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, selectedIndicatorPaint);
        }

        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height,
                bottomBorderPaint);

        // Centres the dividers vertically: a height of 48 with a divider of 24 gives a top of 12.
        int separatorTop = (height - dividerHeightPx) / 2;
        // One divider per gap, at the right edge of every tab except the last, so n tabs get n - 1
        // lines.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            final int[] dividerColors = ((DefaultTabColorizer) tabColorizer).dividerColors;
            dividerPaint.setColor(dividerColors[i % dividerColors.length]);
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * Averages each channel by weight and makes the result opaque through Color.rgb; ratio 0.5
     * between red values 200 and 100 gives 150.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Keeps the RGB channels and replaces the alpha. Because alpha is a signed byte, only 0x00 to
     * 0x7F reach Color.argb unchanged, and both callers stay in that range.
     */
    private static int setColorAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Holds only the two colour arrays that onDraw reads by casting. Being private, it can only be
     * created inside this class.
     */
    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] dividerColors;
        private int[] indicatorColors;
    }
}
