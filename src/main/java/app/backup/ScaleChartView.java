/*
 * Draws three counts as a box in oblique projection: green rises from an origin, red runs right,
 * and blue runs down-left at 45 degrees at half scale on each axis, with black axes, the count
 * printed by each bar and gray edges that close the box. The constructor stores each count twice,
 * once for the label and once as a step length, and fixes the origin from the display width. Each
 * onDraw resets the steps from the counts, picks a scale tier from the largest count and divides
 * the steps for tiers above 50. It then runs one of four copies of the same drawing sequence and
 * stops. The Paint objects are fields, so their settings carry over from one draw to the next.
 */
package app.backup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.rallevik.builderformcpe.R;

/**
 * Only a (Context, Integer[]) constructor exists, so instances are made in code rather than
 * inflated from layout XML, which needs a (Context, AttributeSet) constructor.
 */
public class ScaleChartView extends View {
    /**
     * Paint for every line. Its color is switched for each bar within one draw. The round join,
     * cap, path effect and anti-aliasing set before the gray edges stay on it afterwards, so from
     * the second draw on the axes and bars are stroked with them too.
     */
    public Paint strokePaint;
    public Paint fillPaint;
    /**
     * Paint for the three number labels; each label sets its size, style and color again just
     * before it is drawn.
     */
    public Paint textPaint;

    /**
     * Layout numbers in pixels, fixed in the constructor. startX and startY are the shared corner
     * of all three bars, and startY is also the length the top count of each tier is drawn at (see
     * the multipliers in onDraw).
     */
    public float workWidth, startX, startY;



    /**
     * Bar lengths in steps. onDraw resets these to the counts and then reassigns them while
     * scaling, so after a draw they hold the last pass's rescaled counts.
     */
    public int blueSteps, redSteps, greenSteps;
    /**
     * Raw counts, used for the labels and to reset the step fields at each draw, so the text keeps
     * the original numbers while the step fields are divided.
     */
    public int blueValue, redValue, greenValue;

    /**
     * Stroke width in pixels, read once from an integer resource; the same width is used for axes,
     * bars and gray edges.
     */
    public int lineWidth;
    /**
     * Label size in pixels. Because it is an int, textSize / 4 and textSize / 2 in the label
     * offsets are integer divisions: 30 gives 7 and 15, not 7.5 and 15.
     */
    public int textSize;

    /**
     * Reads values[0] as blue, values[1] as red and values[2] as green; extra entries are ignored.
     * The array needs at least three entries, or indexing throws ArrayIndexOutOfBoundsException.
     * None of the three may be null, since unboxing a null Integer into an int field throws
     * NullPointerException.
     */
    public ScaleChartView(Context context, Integer[] values) {
        super(context);
        this.strokePaint = new Paint();
        this.fillPaint = new Paint();
        this.textPaint = new Paint();

        // created but never kept
        new CornerPathEffect(10);


        // Steps and values start equal. Only onDraw makes them differ, and it restores the
        // equality at the start of each draw.
        this.blueSteps = values[0];
        this.blueValue = values[0];
        this.redSteps = values[1];
        this.redValue = values[1];
        this.greenSteps = values[2];
        this.greenValue = values[2];


        // getResources() works here because super(context) has already tied the view to the
        // context. Both integers are read once per instance.
        this.lineWidth = getResources().getInteger(R.integer.line_size);
        this.textSize = getResources().getInteger(R.integer.txt_size);



        //getting screen width
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The size comes from the default display, not from the view's own bounds, so the chart
        // keeps the same position and scale however the view is sized in its layout; size.x
        // receives the width in pixels.
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // A third of the display width, scaled by 8/10. The cast makes the division floating
        // point: a 1080 px wide display gives 360 * 8 / 10 = 288.
        this.workWidth = ((float) size.x /3)*8/10;

        // Debug output to standard output, which Android routes to the system log.
        System.out.println("Work_Width " + this.workWidth);

        //starting point
        this.startX = this.workWidth / 3 + 10;
        // With workWidth 288, startX = 96 + 10 = 106 and startY = 288 - 96 = 192. That leaves
        // startY pixels above the origin, which the scaling in onDraw fills: each tier draws its
        // top count startY pixels long, so a green bar of that count ends at y = 0.
        this.startY = this.workWidth - this.workWidth / 3;


        System.out.println("StartX " + this.startX);
        System.out.println("StartY " + this.startY);

    }

    /**
     * Runs on every redraw. The scale is chosen by the largest of the three counts, since each
     * tier needs all three at or under its limit. Up to 25 uses startY / 25 pixels per step and up
     * to 50 uses startY / 50. Above that, startY / 50 is used again with the steps divided by 2,
     * 3, 4, 5 or 6 for the limits 100, 150, 200, 250, and 300 and beyond. Each limit divided by
     * its divisor is 50, so a count at the limit is drawn startY pixels long.
     */
    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Pixels per step along the green (up) and red (right) axes. multiplier_start is half of
        // it and applies to both x and y of the blue axis, so each blue step moves multiplier / 2
        // left and multiplier / 2 down, a 45 degree line.
        float multiplier;
        float multiplier_start;


        strokePaint.setColor(getResources().getColor(R.color.bg_main));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.colorPrimary));

        // each draw scales from the counts, not from the steps the last draw left
        this.blueSteps = this.blueValue;
        this.redSteps = this.redValue;
        this.greenSteps = this.greenValue;

        // green step count before any scaling below
        int originalGreenSteps = this.greenSteps;

        // Largest count at most 25. Example: green 10, red 10, blue 26 fails here and lands in the
        // 50 tier, so all three bars use the smaller scale. A negative count passes every limit
        // check, so it never pushes the chart into a higher tier, and its bar is drawn in the
        // opposite direction.
        if (this.greenSteps <= 25 && this.redSteps <= 25 && this.blueSteps <= 25) {



            // With startY 192 this is 7.68 px per step, and a green count of 25 gives 192 px,
            // ending at y = 0.
            multiplier = this.startY / 25;

        } else if (this.greenSteps <= 50 && this.redSteps <= 50 && this.blueSteps <= 50) {

            // With startY 192 this is 3.84 px per step. A count of 50 again gives 192 px, and a
            // count of 26 gives 99.84 px.
            multiplier = this.startY / 50;

        } else {

            // Scale for the passes that handle counts from 51 to 300; the pass for counts over 300
            // uses multiplier instead.
            float scaledMultiplier;
            float scaledMultiplier_start;

            // red and blue step counts as read while checking the 100 limit (0 if not read)
            int redSteps100 = 0;
            int blueSteps100 = 0;

            // Short-circuit evaluation: if green is over 100, neither red nor blue is read and both
            // stay 0. The halved pass further down is reached only when all three are read.
            if (this.greenSteps <= 100
                    && (redSteps100 = this.redSteps) <= 100
                    && (blueSteps100 = this.blueSteps) <= 100) {

                // only the halved pass further down draws; it returns before the closing pass
                multiplier = 0;

            } else {

                // Largest count from 101 to 150, since the 100 check above has failed. Dividing by
                // 3 turns the limit 150 into 50 steps. Integer division drops remainders, so 149
                // becomes 49 and 101 becomes 33.
                if (this.greenSteps <= 150 && this.redSteps <= 150 && this.blueSteps <= 150) {

                    // Same scale as the 50 tier, so 50 divided steps again reach startY pixels.
                    scaledMultiplier = this.startY / 50;
                    scaledMultiplier_start = scaledMultiplier / 2;


                    // Example: green 120, red 90, blue 150 become 40, 30 and 50 steps; the labels
                    // still print 120, 90 and 150 from the value fields.
                    this.greenSteps = this.greenSteps / 3;
                    this.redSteps = this.redSteps / 3;
                    this.blueSteps = this.blueSteps / 3;

                    // The closing pass is not reached from here, as the pass below returns, so
                    // this multiplier is not drawn with. The same holds for the other zero
                    // assignments below.
                    multiplier = 0;

                } else if (this.greenSteps <= 200 && this.redSteps <= 200 && this.blueSteps <= 200) {

                    scaledMultiplier = this.startY / 50;
                    scaledMultiplier_start = scaledMultiplier / 2;


                    // Largest count from 151 to 200: a quarter, so 200 gives 50 steps and 151
                    // gives 37.
                    this.greenSteps = this.greenSteps / 4;
                    this.redSteps = this.redSteps / 4;
                    this.blueSteps = this.blueSteps / 4;

                    multiplier = 0;

                } else if (this.greenSteps <= 250 && this.redSteps <= 250 && this.blueSteps <= 250) {

                    scaledMultiplier = this.startY / 50;
                    scaledMultiplier_start = scaledMultiplier / 2;


                    // Largest count from 201 to 250: a fifth, so 250 gives 50 steps and 203 gives
                    // 40.
                    this.greenSteps = this.greenSteps / 5;
                    this.redSteps = this.redSteps / 5;
                    this.blueSteps = this.blueSteps / 5;

                    multiplier = 0;

                } else {

                    // red and blue step counts as read while checking the 300 limit (0 if not read)
                    int redSteps300 = 0;
                    int blueSteps300 = 0;

                    // Same short-circuit as the 100 check. Green over 300 leaves redSteps300 and
                    // blueSteps300 at 0, but then the else branch draws and returns.
                    if (this.greenSteps <= 300
                            && (redSteps300 = this.redSteps) <= 300
                            && (blueSteps300 = this.blueSteps) <= 300) {

                        multiplier = 0;

                    } else {

                        // For counts over 300 this is the only pass drawn: it returns before the
                        // passes below.
                        multiplier = this.startY / 50;
                        // Same scale as the lower tiers: 3.84 px per green or red step and 1.92
                        // per blue step when startY is 192.
                        multiplier_start = multiplier / 2;


                        // Over 300 the divisor stays 6 with no upper limit, so the steps pass 50
                        // and the bars grow longer than startY pixels: red 330 gives 55 steps,
                        // 211.2 px. originalGreenSteps still equals greenSteps here, because this
                        // path has divided nothing.
                        this.greenSteps = originalGreenSteps / 6;
                        // Red and blue are read from the fields, which still hold the counts since
                        // no earlier division ran on this path. Example: green 120, red 330, blue
                        // 60 become 20, 55 and 10.
                        this.redSteps = this.redSteps / 6;
                        this.blueSteps = this.blueSteps / 6;

                        //black lines
                        strokePaint.setColor(Color.BLACK);
                        // Each color sets its width again before drawing, because strokePaint is
                        // shared by every line.
                        strokePaint.setStrokeWidth(lineWidth);

                        // Black green axis: the bar length plus 5 more steps, drawn first so the
                        // green bar covers its lower part. Green 20 steps at 3.84 px rises 76.8 +
                        // 19.2 = 96 px above startY.
                        canvas.drawLine(this.startX,
                                this.startY,
                                this.startX,
                                this.startY - ((this.greenSteps * multiplier) + (multiplier * 5)),
                                strokePaint);
                        // Black red axis, 5 steps past the red bar end: red 55 steps reaches 60 *
                        // 3.84 = 230.4 px right of startX.
                        canvas.drawLine(this.startX,
                                this.startY,
                                this.startX + (this.redSteps * multiplier) + (multiplier * 5),
                                this.startY,
                                strokePaint);
                        // Black blue axis, 5 half-scale steps past the blue bar on both x and y:
                        // blue 10 steps gives 15 * 1.92 = 28.8 px left and 28.8 px down.
                        canvas.drawLine(this.startX,
                                this.startY,
                                this.startX - ((multiplier_start * this.blueSteps) + (multiplier_start * 5)),
                                this.startY + (multiplier_start * this.blueSteps) + (multiplier_start * 5),
                                strokePaint
                        );

                        //green
                        strokePaint.setColor(Color.GREEN);
                        strokePaint.setStrokeWidth(lineWidth);

                        // Green bar straight up. Canvas y grows downward, so a longer bar has a
                        // smaller end y: 20 steps end 76.8 px above startY.
                        canvas.drawLine(this.startX, this.startY,
                                this.startX,
                                this.startY - (this.greenSteps * multiplier),
                                strokePaint);

                        //draw green value
                        String greenValueStr = Integer.toString(this.greenValue);

                        textPaint.setTextSize(this.textSize);
                        float[] widths = new float[greenValueStr.length()];
                        textPaint.getTextWidths(greenValueStr, widths);
                        textPaint.setStyle(Paint.Style.FILL);
                        textPaint.setColor(Color.GREEN);
                        // height is the text size just set, as a float; a quarter of it shifts the
                        // green baseline below the bar's midpoint.
                        float height = textPaint.getTextSize();


                        // The y expression reduces to startY - greenBar / 2 + height / 4: the
                        // bar's midpoint, moved down a quarter of the text size, since drawText
                        // puts the baseline at y. x is right of the red bar end by textSize / 4.
                        // With a 76.8 px bar and size 40, y = 192 - 38.4 + 10 = 163.6.
                        canvas.drawText(greenValueStr,
                                this.startX + (this.redSteps * multiplier) + (this.textSize / 4),
                                ((this.startY - (this.startY - (this.greenSteps * multiplier))) / 2)
                                        + this.startY
                                        - (this.greenSteps * multiplier) + ( 1 * (height /4)),
                                textPaint);


                        //red
                        strokePaint.setColor(Color.RED);
                        strokePaint.setStrokeWidth(lineWidth);

                        // Red bar along y = startY: 55 steps at 3.84 px end at x = 106 + 211.2 =
                        // 317.2.
                        canvas.drawLine(this.startX, this.startY,
                                this.startX + (this.redSteps * multiplier),
                                this.startY,
                                strokePaint);

                        //draw red value
                        String redValueStr = Integer.toString(this.redValue);

                        textPaint.setTextSize(this.textSize);
                        // Width of the red label at the current size, halved below to centre the
                        // text.
                        float width = textPaint.measureText(redValueStr);

                        float[] widthsRed = new float[redValueStr.length()];
                        textPaint.getTextWidths(redValueStr, widthsRed);
                        textPaint.setStyle(Paint.Style.FILL);
                        textPaint.setColor(Color.RED);

                        // The x expression reduces to startX - blueOffset + redBar / 2 - width /
                        // 2. That centres the label under the middle of the front bottom edge,
                        // which runs from the blue bar end to the red-blue corner. y is one
                        // textSize below that edge. With blueOffset 19.2, redBar 211.2 and width
                        // 60: 106 - 19.2 + 105.6 - 30 = 162.4.
                        canvas.drawText(redValueStr,
                                (this.startX
                                        + (this.redSteps * multiplier)
                                        - (multiplier_start * this.blueSteps)
                                        - (this.startX - (multiplier_start * this.blueSteps))
                                ) / 2
                                        + (this.startX - (multiplier_start * this.blueSteps)) - width / 2,
                                this.startY + (multiplier_start * this.blueSteps) + this.textSize,
                                textPaint);

                        //blue
                        strokePaint.setColor(Color.BLUE);
                        strokePaint.setStrokeWidth(lineWidth);

                        // Blue bar: equal offsets left and down, both at half scale, so 10 steps
                        // end at (106 - 19.2, 192 + 19.2) = (86.8, 211.2).
                        canvas.drawLine(this.startX, this.startY,
                                this.startX - (multiplier_start * this.blueSteps),
                                this.startY + (multiplier_start * this.blueSteps),
                                strokePaint);

                        //draw blue value
                        String blueValueStr = Integer.toString(this.blueValue);

                        textPaint.setTextSize(this.textSize);
                        textPaint.measureText(blueValueStr);

                        float[] widthsBlue = new float[blueValueStr.length()];
                        textPaint.getTextWidths(blueValueStr, widthsBlue);
                        textPaint.setStyle(Paint.Style.FILL);
                        textPaint.setColor(Color.BLUE);
                        height = textPaint.getTextSize();


                        // x reduces to startX - blueOffset / 2 + redBar + textSize / 2 and y to
                        // startY + blueOffset / 2 + height / 2. That places the label beside the
                        // midpoint of the edge from the red bar end to the red-blue corner, half a
                        // text size to the right. With redBar 211.2, blueOffset 19.2 and size 40,
                        // the label sits at (327.6, 221.6).
                        canvas.drawText(blueValueStr,
                                (this.startX - (multiplier_start * this.blueSteps) + (multiplier_start * this.blueSteps) / 2)
                                        + (this.redSteps * multiplier) + (this.textSize / 2),
                                (this.startY + (multiplier_start * this.blueSteps) / 2) + height / 2,
                                textPaint);


                        //shadows
                        strokePaint.setColor(Color.GRAY);
                        // The gray lines complete the box whose other three edges are the coloured
                        // bars: three vertical, three horizontal and three diagonal edges, each
                        // found by adding two or three bar offsets to the origin. They are drawn
                        // last, so they lie over the labels wherever they cross.
                        strokePaint.setStrokeWidth(lineWidth);
                        strokePaint.setStyle(Paint.Style.STROKE);
                        strokePaint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
                        strokePaint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
                        strokePaint.setPathEffect(new CornerPathEffect(10));    // set the path effect when they join.
                        // Anti-aliasing mostly smooths the diagonal edges; like the settings
                        // above, it stays on strokePaint for the next draw.
                        strokePaint.setAntiAlias(true);

                        //to the green value (vertical)
                        canvas.drawLine(this.startX - (this.blueSteps * multiplier_start),
                                this.startY + (multiplier_start * this.blueSteps),
                                this.startX - (this.blueSteps * multiplier_start),
                                this.startY - (this.greenSteps * multiplier) + (multiplier_start * this.blueSteps),
                                strokePaint);
                        //to the corner (vertical)
                        canvas.drawLine(this.startX + (this.redSteps * multiplier),
                                this.startY,
                                this.startX + (this.redSteps * multiplier),
                                this.startY - (this.greenSteps * multiplier),
                                strokePaint);
                        // vertical line intersection
                        canvas.drawLine(this.startX + (this.redSteps * multiplier) - (this.blueSteps * multiplier_start),
                                this.startY + (this.blueSteps * multiplier_start),
                                this.startX + (this.redSteps * multiplier) - (this.blueSteps * multiplier_start),
                                this.startY - (this.greenSteps * multiplier) + (this.blueSteps * multiplier_start),
                                strokePaint);


                        //to the green value (horizontal)
                        canvas.drawLine(this.startX,
                                this.startY- (this.greenSteps * multiplier) ,
                                this.startX + (this.redSteps * multiplier),
                                this.startY - (this.greenSteps * multiplier),
                                strokePaint);

                        // horizontal line intersection
                        canvas.drawLine(this.startX - (this.blueSteps * multiplier_start),
                                this.startY - (this.greenSteps * multiplier) + (this.blueSteps * multiplier_start),
                                this.startX + (this.redSteps * multiplier) - (this.blueSteps * multiplier_start),
                                this.startY - (this.greenSteps * multiplier) + (this.blueSteps * multiplier_start),
                                strokePaint);

                        //to the corner (horizontal)
                        canvas.drawLine(this.startX - (this.blueSteps * multiplier_start),
                                this.startY + (this.blueSteps * multiplier_start),
                                this.startX + (this.redSteps * multiplier) - (this.blueSteps * multiplier_start),
                                this.startY + (this.blueSteps * multiplier_start),
                                strokePaint);

                        //joining diagonal lines
                        canvas.drawLine(this.startX,
                                this.startY - (this.greenSteps * multiplier),
                                this.startX - (this.blueSteps * multiplier_start),
                                this.startY + (this.blueSteps * multiplier_start) - (this.greenSteps * multiplier),
                                strokePaint
                        );

                        // Top diagonal from the red-green corner to the far top corner, where all
                        // three offsets meet: (startX + redBar - blueOffset, startY - greenBar +
                        // blueOffset).
                        canvas.drawLine(this.startX + (this.redSteps * multiplier),
                                this.startY - (this.greenSteps * multiplier),
                                this.startX - (this.blueSteps * multiplier_start) + (this.redSteps * multiplier),
                                this.startY + (this.blueSteps * multiplier_start) - (this.greenSteps * multiplier),
                                strokePaint
                        );

                        // Bottom diagonal from the red bar end to the red-blue corner, the last
                        // edge of the box.
                        canvas.drawLine(this.startX + (this.redSteps * multiplier),
                                this.startY,
                                this.startX - (this.blueSteps * multiplier_start) + (this.redSteps * multiplier),
                                this.startY + (this.blueSteps * multiplier_start),
                                strokePaint
                        );
                        // Without this return, control would fall through to the divide-by-6 block
                        // and the shared pass below, and the chart would be drawn a second time.
                        return;
                    }

                    // Reached when some count is above 250 and none above 300. It draws from the
                    // counts captured in the 300 check, each divided by 6. Example: green 280, red
                    // 260, blue 240 gives 46, 43, 40.
                    scaledMultiplier = this.startY / 50;


                    // originalGreenSteps and greenSteps both still hold the green count here,
                    // since this path has divided nothing yet.
                    this.greenSteps = originalGreenSteps / 6;
                    // redSteps300 and blueSteps300 equal the red and blue counts here, because
                    // this line is reached only when the 300 check read both and passed.
                    this.redSteps = redSteps300 / 6;
                    this.blueSteps = blueSteps300 / 6;

                    scaledMultiplier_start = scaledMultiplier / 2;
                }


                //black lines
                strokePaint.setColor(Color.BLACK);
                // Drawn for every case with a count above 100 and none above 300, using the step
                // fields as the tier above left them.
                strokePaint.setStrokeWidth(lineWidth);

                // Black green axis, 5 steps past the bar: green 40 steps (a count of 120) rises
                // (40 + 5) * 3.84 = 172.8 px.
                canvas.drawLine(this.startX,
                        this.startY,
                        this.startX,
                        this.startY - ((this.greenSteps * scaledMultiplier) + (scaledMultiplier * 5)),
                        strokePaint);
                // Black red axis: red 30 steps (a count of 90) gives 35 * 3.84 = 134.4 px to the
                // right.
                canvas.drawLine(this.startX,
                        this.startY,
                        this.startX + (this.redSteps * scaledMultiplier) + (scaledMultiplier * 5),
                        this.startY,
                        strokePaint);
                // Black blue axis: blue 50 steps (a count of 150) gives 55 * 1.92 = 105.6 px left
                // and down.
                canvas.drawLine(this.startX,
                        this.startY,
                        this.startX - ((scaledMultiplier_start * this.blueSteps) + (scaledMultiplier_start * 5)),
                        this.startY + (scaledMultiplier_start * this.blueSteps) + (scaledMultiplier_start * 5),
                        strokePaint
                );

                //green
                strokePaint.setColor(Color.GREEN);
                strokePaint.setStrokeWidth(lineWidth);

                // Green bar: 40 steps at 3.84 px is 153.6 px, ending at y = 38.4 when startY is
                // 192.
                canvas.drawLine(this.startX, this.startY,
                        this.startX,
                        this.startY - (this.greenSteps * scaledMultiplier),
                        strokePaint);

                //draw green value
                String greenValueStr = Integer.toString(this.greenValue);

                textPaint.setTextSize(this.textSize);
                float[] widths = new float[greenValueStr.length()];
                textPaint.getTextWidths(greenValueStr, widths);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(Color.GREEN);
                float height = textPaint.getTextSize();


                // Same placement as in the other passes, with scaledMultiplier. A 153.6 px bar
                // gives a baseline at 192 - 76.8 + height / 4, and red 30 steps puts x at startX +
                // 115.2 + textSize / 4.
                canvas.drawText(greenValueStr,
                        this.startX + (this.redSteps * scaledMultiplier) + (this.textSize / 4),
                        ((this.startY - (this.startY - (this.greenSteps * scaledMultiplier))) / 2)
                                + this.startY
                                - (this.greenSteps * scaledMultiplier) + ( 1 * (height /4)),
                        textPaint);


                //red
                strokePaint.setColor(Color.RED);
                strokePaint.setStrokeWidth(lineWidth);

                // Red bar: 30 steps, 115.2 px, ending at x = 221.2.
                canvas.drawLine(this.startX, this.startY,
                        this.startX + (this.redSteps * scaledMultiplier),
                        this.startY,
                        strokePaint);

                //draw red value
                String redValueStr = Integer.toString(this.redValue);

                textPaint.setTextSize(this.textSize);
                float width = textPaint.measureText(redValueStr);

                float[] widthsRed = new float[redValueStr.length()];
                textPaint.getTextWidths(redValueStr, widthsRed);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(Color.RED);

                // Centred under the front bottom edge. With blueOffset 50 * 1.92 = 96 that edge
                // lies at y = 288, so the baseline is 288 + textSize.
                canvas.drawText(redValueStr,
                        (this.startX
                                + (this.redSteps * scaledMultiplier)
                                - (scaledMultiplier_start * this.blueSteps)
                                - (this.startX - (scaledMultiplier_start * this.blueSteps))
                        ) / 2
                                + (this.startX - (scaledMultiplier_start * this.blueSteps)) - width / 2,
                        this.startY + (scaledMultiplier_start * this.blueSteps) + this.textSize,
                        textPaint);

                //blue
                strokePaint.setColor(Color.BLUE);
                strokePaint.setStrokeWidth(lineWidth);

                // Blue bar: 50 steps at 1.92 px end at (106 - 96, 192 + 96) = (10, 288).
                canvas.drawLine(this.startX, this.startY,
                        this.startX - (scaledMultiplier_start * this.blueSteps),
                        this.startY + (scaledMultiplier_start * this.blueSteps),
                        strokePaint);

                //draw blue value
                String blueValueStr = Integer.toString(this.blueValue);

                textPaint.setTextSize(this.textSize);
                textPaint.measureText(blueValueStr);

                float[] widthsBlue = new float[blueValueStr.length()];
                textPaint.getTextWidths(blueValueStr, widthsBlue);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(Color.BLUE);
                height = textPaint.getTextSize();


                // Beside the midpoint of the right-hand diagonal edge: x = 106 - 48 + 115.2 +
                // textSize / 2 = 173.2 + textSize / 2, y = 192 + 48 + height / 2.
                canvas.drawText(blueValueStr,
                        (this.startX - (scaledMultiplier_start * this.blueSteps) + (scaledMultiplier_start * this.blueSteps) / 2)
                                + (this.redSteps * scaledMultiplier) + (this.textSize / 2),
                        (this.startY + (scaledMultiplier_start * this.blueSteps) / 2) + height / 2,
                        textPaint);


                //shadows
                strokePaint.setColor(Color.GRAY);
                strokePaint.setStrokeWidth(lineWidth);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
                strokePaint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
                strokePaint.setPathEffect(new CornerPathEffect(10));    // set the path effect when they join.
                strokePaint.setAntiAlias(true);

                //to the green value (vertical)
                canvas.drawLine(this.startX - (this.blueSteps * scaledMultiplier_start),
                        this.startY + (scaledMultiplier_start * this.blueSteps),
                        this.startX - (this.blueSteps * scaledMultiplier_start),
                        this.startY - (this.greenSteps * scaledMultiplier) + (scaledMultiplier_start * this.blueSteps),
                        strokePaint);
                //to the corner (vertical)
                canvas.drawLine(this.startX + (this.redSteps * scaledMultiplier),
                        this.startY,
                        this.startX + (this.redSteps * scaledMultiplier),
                        this.startY - (this.greenSteps * scaledMultiplier),
                        strokePaint);
                // vertical line intersection
                canvas.drawLine(this.startX + (this.redSteps * scaledMultiplier) - (this.blueSteps * scaledMultiplier_start),
                        this.startY + (this.blueSteps * scaledMultiplier_start),
                        this.startX + (this.redSteps * scaledMultiplier) - (this.blueSteps * scaledMultiplier_start),
                        this.startY - (this.greenSteps * scaledMultiplier) + (this.blueSteps * scaledMultiplier_start),
                        strokePaint);


                //to the green value (horizontal)
                canvas.drawLine(this.startX,
                        this.startY- (this.greenSteps * scaledMultiplier) ,
                        this.startX + (this.redSteps * scaledMultiplier),
                        this.startY - (this.greenSteps * scaledMultiplier),
                        strokePaint);

                // horizontal line intersection
                canvas.drawLine(this.startX - (this.blueSteps * scaledMultiplier_start),
                        this.startY - (this.greenSteps * scaledMultiplier) + (this.blueSteps * scaledMultiplier_start),
                        this.startX + (this.redSteps * scaledMultiplier) - (this.blueSteps * scaledMultiplier_start),
                        this.startY - (this.greenSteps * scaledMultiplier) + (this.blueSteps * scaledMultiplier_start),
                        strokePaint);

                //to the corner (horizontal)
                canvas.drawLine(this.startX - (this.blueSteps * scaledMultiplier_start),
                        this.startY + (this.blueSteps * scaledMultiplier_start),
                        this.startX + (this.redSteps * scaledMultiplier) - (this.blueSteps * scaledMultiplier_start),
                        this.startY + (this.blueSteps * scaledMultiplier_start),
                        strokePaint);

                //joining diagonal lines
                canvas.drawLine(this.startX,
                        this.startY - (this.greenSteps * scaledMultiplier),
                        this.startX - (this.blueSteps * scaledMultiplier_start),
                        this.startY + (this.blueSteps * scaledMultiplier_start) - (this.greenSteps * scaledMultiplier),
                        strokePaint
                );

                // Diagonal from the top of the red bar's vertical edge back to the far top corner.
                // With counts 120, 90, 150 that corner is at (106 + 115.2 - 96, 192 - 153.6 + 96)
                // = (125.2, 134.4).
                canvas.drawLine(this.startX + (this.redSteps * scaledMultiplier),
                        this.startY - (this.greenSteps * scaledMultiplier),
                        this.startX - (this.blueSteps * scaledMultiplier_start) + (this.redSteps * scaledMultiplier),
                        this.startY + (this.blueSteps * scaledMultiplier_start) - (this.greenSteps * scaledMultiplier),
                        strokePaint
                );

                // Bottom diagonal from the red bar end (221.2, 192) to the red-blue corner (125.2,
                // 288).
                canvas.drawLine(this.startX + (this.redSteps * scaledMultiplier),
                        this.startY,
                        this.startX - (this.blueSteps * scaledMultiplier_start) + (this.redSteps * scaledMultiplier),
                        this.startY + (this.blueSteps * scaledMultiplier_start),
                        strokePaint
                );
                // Ends the draw for counts from 101 to 300, so the halved pass after this block
                // does not also run.
                return;
            }

            // Reached when some count is above 50 and none above 100. It draws from the counts
            // captured in the 100 check, halved. Example: green 90, red 70, blue 80 gives 45, 35,
            // 40, so with startY 192 the green bar is 45 * 3.84 = 172.8 px.
            scaledMultiplier = this.startY / 50;


            // Green is halved from the saved count.
            this.greenSteps = originalGreenSteps / 2;
            // redSteps100 and blueSteps100 hold the red and blue counts here. This line is reached
            // only when the 100 check passed, and passing requires both to have been read.
            this.redSteps = redSteps100 / 2;
            this.blueSteps = blueSteps100 / 2;

            scaledMultiplier_start = scaledMultiplier / 2;


            //black lines
            strokePaint.setColor(Color.BLACK);
            strokePaint.setStrokeWidth(lineWidth);

            // Black green axis: green 45 steps gives (45 + 5) * 3.84 = 192 px, ending at y = 0
            // when startY is 192.
            canvas.drawLine(this.startX,
                    this.startY,
                    this.startX,
                    this.startY - ((this.greenSteps * scaledMultiplier) + (scaledMultiplier * 5)),
                    strokePaint);
            // Black red axis: red 35 steps gives 40 * 3.84 = 153.6 px right of startX.
            canvas.drawLine(this.startX,
                    this.startY,
                    this.startX + (this.redSteps * scaledMultiplier) + (scaledMultiplier * 5),
                    this.startY,
                    strokePaint);
            // Black blue axis: blue 40 steps gives 45 * 1.92 = 86.4 px left and down.
            canvas.drawLine(this.startX,
                    this.startY,
                    this.startX - ((scaledMultiplier_start * this.blueSteps) + (scaledMultiplier_start * 5)),
                    this.startY + (scaledMultiplier_start * this.blueSteps) + (scaledMultiplier_start * 5),
                    strokePaint
            );

            //green
            strokePaint.setColor(Color.GREEN);
            strokePaint.setStrokeWidth(lineWidth);

            // Green bar: 172.8 px for 45 steps, ending at y = 19.2.
            canvas.drawLine(this.startX, this.startY,
                    this.startX,
                    this.startY - (this.greenSteps * scaledMultiplier),
                    strokePaint);

            //draw green value
            String greenValueStr = Integer.toString(this.greenValue);

            textPaint.setTextSize(this.textSize);
            float[] widths = new float[greenValueStr.length()];
            textPaint.getTextWidths(greenValueStr, widths);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.GREEN);
            float height = textPaint.getTextSize();


            // Green label at the bar's middle height, baseline 192 - 86.4 + height / 4, and just
            // right of the red bar end at 106 + 134.4 + textSize / 4.
            canvas.drawText(greenValueStr,
                    this.startX + (this.redSteps * scaledMultiplier) + (this.textSize / 4),
                    ((this.startY - (this.startY - (this.greenSteps * scaledMultiplier))) / 2)
                            + this.startY
                            - (this.greenSteps * scaledMultiplier) + ( 1 * (height /4)),
                    textPaint);


            //red
            strokePaint.setColor(Color.RED);
            strokePaint.setStrokeWidth(lineWidth);

            // Red bar: 35 steps, 134.4 px, ending at x = 240.4.
            canvas.drawLine(this.startX, this.startY,
                    this.startX + (this.redSteps * scaledMultiplier),
                    this.startY,
                    strokePaint);

            //draw red value
            String redValueStr = Integer.toString(this.redValue);

            textPaint.setTextSize(this.textSize);
            float width = textPaint.measureText(redValueStr);

            float[] widthsRed = new float[redValueStr.length()];
            textPaint.getTextWidths(redValueStr, widthsRed);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.RED);

            // With blueOffset 40 * 1.92 = 76.8, the label centres on x = 106 - 76.8 + 67.2 = 96.4,
            // and its baseline sits at 192 + 76.8 + textSize.
            canvas.drawText(redValueStr,
                    (this.startX
                            + (this.redSteps * scaledMultiplier)
                            - (scaledMultiplier_start * this.blueSteps)
                            - (this.startX - (scaledMultiplier_start * this.blueSteps))
                    ) / 2
                            + (this.startX - (scaledMultiplier_start * this.blueSteps)) - width / 2,
                    this.startY + (scaledMultiplier_start * this.blueSteps) + this.textSize,
                    textPaint);

            //blue
            strokePaint.setColor(Color.BLUE);
            strokePaint.setStrokeWidth(lineWidth);

            // Blue bar: 40 steps end at (29.2, 268.8).
            canvas.drawLine(this.startX, this.startY,
                    this.startX - (scaledMultiplier_start * this.blueSteps),
                    this.startY + (scaledMultiplier_start * this.blueSteps),
                    strokePaint);

            //draw blue value
            String blueValueStr = Integer.toString(this.blueValue);

            textPaint.setTextSize(this.textSize);
            textPaint.measureText(blueValueStr);

            float[] widthsBlue = new float[blueValueStr.length()];
            textPaint.getTextWidths(blueValueStr, widthsBlue);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.BLUE);
            height = textPaint.getTextSize();


            // x = 106 - 38.4 + 134.4 + textSize / 2 = 202 + textSize / 2, and y = 192 + 38.4 +
            // height / 2.
            canvas.drawText(blueValueStr,
                    (this.startX - (scaledMultiplier_start * this.blueSteps) + (scaledMultiplier_start * this.blueSteps) / 2)
                            + (this.redSteps * scaledMultiplier) + (this.textSize / 2),
                    (this.startY + (scaledMultiplier_start * this.blueSteps) / 2) + height / 2,
                    textPaint);


            //shadows
            strokePaint.setColor(Color.GRAY);
            strokePaint.setStrokeWidth(lineWidth);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
            strokePaint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
            strokePaint.setPathEffect(new CornerPathEffect(10));    // set the path effect when they join.
            strokePaint.setAntiAlias(true);

            //to the green value (vertical)
            canvas.drawLine(this.startX - (this.blueSteps * scaledMultiplier_start),
                    this.startY + (scaledMultiplier_start * this.blueSteps),
                    this.startX - (this.blueSteps * scaledMultiplier_start),
                    this.startY - (this.greenSteps * scaledMultiplier) + (scaledMultiplier_start * this.blueSteps),
                    strokePaint);
            //to the corner (vertical)
            canvas.drawLine(this.startX + (this.redSteps * scaledMultiplier),
                    this.startY,
                    this.startX + (this.redSteps * scaledMultiplier),
                    this.startY - (this.greenSteps * scaledMultiplier),
                    strokePaint);
            // vertical line intersection
            canvas.drawLine(this.startX + (this.redSteps * scaledMultiplier) - (this.blueSteps * scaledMultiplier_start),
                    this.startY + (this.blueSteps * scaledMultiplier_start),
                    this.startX + (this.redSteps * scaledMultiplier) - (this.blueSteps * scaledMultiplier_start),
                    this.startY - (this.greenSteps * scaledMultiplier) + (this.blueSteps * scaledMultiplier_start),
                    strokePaint);


            //to the green value (horizontal)
            canvas.drawLine(this.startX,
                    this.startY- (this.greenSteps * scaledMultiplier) ,
                    this.startX + (this.redSteps * scaledMultiplier),
                    this.startY - (this.greenSteps * scaledMultiplier),
                    strokePaint);

            // horizontal line intersection
            canvas.drawLine(this.startX - (this.blueSteps * scaledMultiplier_start),
                    this.startY - (this.greenSteps * scaledMultiplier) + (this.blueSteps * scaledMultiplier_start),
                    this.startX + (this.redSteps * scaledMultiplier) - (this.blueSteps * scaledMultiplier_start),
                    this.startY - (this.greenSteps * scaledMultiplier) + (this.blueSteps * scaledMultiplier_start),
                    strokePaint);

            //to the corner (horizontal)
            canvas.drawLine(this.startX - (this.blueSteps * scaledMultiplier_start),
                    this.startY + (this.blueSteps * scaledMultiplier_start),
                    this.startX + (this.redSteps * scaledMultiplier) - (this.blueSteps * scaledMultiplier_start),
                    this.startY + (this.blueSteps * scaledMultiplier_start),
                    strokePaint);

            //joining diagonal lines
            canvas.drawLine(this.startX,
                    this.startY - (this.greenSteps * scaledMultiplier),
                    this.startX - (this.blueSteps * scaledMultiplier_start),
                    this.startY + (this.blueSteps * scaledMultiplier_start) - (this.greenSteps * scaledMultiplier),
                    strokePaint
            );

            // Top diagonal from the red-green corner (240.4, 19.2) to the far top corner (163.6,
            // 96).
            canvas.drawLine(this.startX + (this.redSteps * scaledMultiplier),
                    this.startY - (this.greenSteps * scaledMultiplier),
                    this.startX - (this.blueSteps * scaledMultiplier_start) + (this.redSteps * scaledMultiplier),
                    this.startY + (this.blueSteps * scaledMultiplier_start) - (this.greenSteps * scaledMultiplier),
                    strokePaint
            );

            // Bottom diagonal from (240.4, 192) to the red-blue corner (163.6, 268.8).
            canvas.drawLine(this.startX + (this.redSteps * scaledMultiplier),
                    this.startY,
                    this.startX - (this.blueSteps * scaledMultiplier_start) + (this.redSteps * scaledMultiplier),
                    this.startY + (this.blueSteps * scaledMultiplier_start),
                    strokePaint
            );
            // Ends the draw for counts from 51 to 100; the pass below is only for the 25 and 50
            // tiers.
            return;
        }

        // Only the 25 and 50 tiers reach this pass; every higher tier returns above. Example: 7.68
        // px per step gives 3.84, and a blue count of 20 moves 76.8 px left and 76.8 px down.
        multiplier_start = multiplier / 2;


        //black lines
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(lineWidth);

        // Black green axis, with the 25-tier example green 20: (20 + 5) * 7.68 = 192 px, reaching
        // y = 0. In the 50 tier the extra 5 steps add 19.2 px instead of 38.4.
        canvas.drawLine(this.startX,
                this.startY,
                this.startX,
                this.startY - ((this.greenSteps * multiplier) + (multiplier * 5)),
                strokePaint);
        // Black red axis: red 10 steps gives 15 * 7.68 = 115.2 px.
        canvas.drawLine(this.startX,
                this.startY,
                this.startX + (this.redSteps * multiplier) + (multiplier * 5),
                this.startY,
                strokePaint);
        // Black blue axis: blue 20 gives 25 * 3.84 = 96 px left and down, ending at (10, 288).
        canvas.drawLine(this.startX,
                this.startY,
                this.startX - ((multiplier_start * this.blueSteps) + (multiplier_start * 5)),
                this.startY + (multiplier_start * this.blueSteps) + (multiplier_start * 5),
                strokePaint
        );

        //green
        strokePaint.setColor(Color.GREEN);
        strokePaint.setStrokeWidth(lineWidth);

        // Green bar: 20 * 7.68 = 153.6 px, ending at y = 38.4.
        canvas.drawLine(this.startX, this.startY,
                this.startX,
                this.startY - (this.greenSteps * multiplier),
                strokePaint);

        //draw green value
        String greenValueStr = Integer.toString(this.greenValue);

        textPaint.setTextSize(this.textSize);
        float[] widths = new float[greenValueStr.length()];
        textPaint.getTextWidths(greenValueStr, widths);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.GREEN);
        float height = textPaint.getTextSize();


        // Baseline at 192 - 76.8 + height / 4; with textSize 40 that is 125.2, at x = 106 + 76.8 +
        // 10 = 192.8.
        canvas.drawText(greenValueStr,
                this.startX + (this.redSteps * multiplier) + (this.textSize / 4),
                ((this.startY - (this.startY - (this.greenSteps * multiplier))) / 2)
                        + this.startY
                        - (this.greenSteps * multiplier) + ( 1 * (height /4)),
                textPaint);


        //red
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeWidth(lineWidth);

        // Red bar: 10 * 7.68 = 76.8 px, ending at x = 182.8.
        canvas.drawLine(this.startX, this.startY,
                this.startX + (this.redSteps * multiplier),
                this.startY,
                strokePaint);

        //draw red value
        String redValueStr = Integer.toString(this.redValue);

        textPaint.setTextSize(this.textSize);
        // Label width at the current text size; its half is subtracted below so the text is
        // centred.
        float width = textPaint.measureText(redValueStr);

        float[] widthsRed = new float[redValueStr.length()];
        textPaint.getTextWidths(redValueStr, widthsRed);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.RED);

        // With blueOffset 76.8 and redBar 76.8 the centre is 106 - 76.8 + 38.4 = 67.6, so the text
        // starts at 67.6 - width / 2; the baseline is 192 + 76.8 + textSize.
        canvas.drawText(redValueStr,
                (this.startX
                        + (this.redSteps * multiplier)
                        - (multiplier_start * this.blueSteps)
                        - (this.startX - (multiplier_start * this.blueSteps))
                ) / 2
                        + (this.startX - (multiplier_start * this.blueSteps)) - width / 2,
                this.startY + (multiplier_start * this.blueSteps) + this.textSize,
                textPaint);

        //blue
        strokePaint.setColor(Color.BLUE);
        strokePaint.setStrokeWidth(lineWidth);

        // Blue bar: 20 steps at 3.84 px end at (29.2, 268.8).
        canvas.drawLine(this.startX, this.startY,
                this.startX - (multiplier_start * this.blueSteps),
                this.startY + (multiplier_start * this.blueSteps),
                strokePaint);

        //draw blue value
        String blueValueStr = Integer.toString(this.blueValue);

        textPaint.setTextSize(this.textSize);
        textPaint.measureText(blueValueStr);

        float[] widthsBlue = new float[blueValueStr.length()];
        textPaint.getTextWidths(blueValueStr, widthsBlue);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLUE);
        height = textPaint.getTextSize();


        // x = 106 - 38.4 + 76.8 + textSize / 2 and y = 192 + 38.4 + height / 2; with textSize 40
        // the label sits at (164.4, 250.4).
        canvas.drawText(blueValueStr,
                (this.startX - (multiplier_start * this.blueSteps) + (multiplier_start * this.blueSteps) / 2)
                        + (this.redSteps * multiplier) + (this.textSize / 2),
                (this.startY + (multiplier_start * this.blueSteps) / 2) + height / 2,
                textPaint);


        //shadows
        strokePaint.setColor(Color.GRAY);
        // Every pass draws the same nine gray edges in the same order, so a change to the box
        // shape has to be made in all four copies.
        strokePaint.setStrokeWidth(lineWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
        strokePaint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
        strokePaint.setPathEffect(new CornerPathEffect(10));    // set the path effect when they join.
        strokePaint.setAntiAlias(true);

        //to the green value (vertical)
        canvas.drawLine(this.startX - (this.blueSteps * multiplier_start),
                this.startY + (multiplier_start * this.blueSteps),
                this.startX - (this.blueSteps * multiplier_start),
                this.startY - (this.greenSteps * multiplier) + (multiplier_start * this.blueSteps),
                strokePaint);
        //to the corner (vertical)
        canvas.drawLine(this.startX + (this.redSteps * multiplier),
                this.startY,
                this.startX + (this.redSteps * multiplier),
                this.startY - (this.greenSteps * multiplier),
                strokePaint);
        // vertical line intersection
        canvas.drawLine(this.startX + (this.redSteps * multiplier) - (this.blueSteps * multiplier_start),
                this.startY + (this.blueSteps * multiplier_start),
                this.startX + (this.redSteps * multiplier) - (this.blueSteps * multiplier_start),
                this.startY - (this.greenSteps * multiplier) + (this.blueSteps * multiplier_start),
                strokePaint);


        //to the green value (horizontal)
        canvas.drawLine(this.startX,
                this.startY- (this.greenSteps * multiplier) ,
                this.startX + (this.redSteps * multiplier),
                this.startY - (this.greenSteps * multiplier),
                strokePaint);

        // horizontal line intersection
        canvas.drawLine(this.startX - (this.blueSteps * multiplier_start),
                this.startY - (this.greenSteps * multiplier) + (this.blueSteps * multiplier_start),
                this.startX + (this.redSteps * multiplier) - (this.blueSteps * multiplier_start),
                this.startY - (this.greenSteps * multiplier) + (this.blueSteps * multiplier_start),
                strokePaint);

        //to the corner (horizontal)
        canvas.drawLine(this.startX - (this.blueSteps * multiplier_start),
                this.startY + (this.blueSteps * multiplier_start),
                this.startX + (this.redSteps * multiplier) - (this.blueSteps * multiplier_start),
                this.startY + (this.blueSteps * multiplier_start),
                strokePaint);

        //joining diagonal lines
        canvas.drawLine(this.startX,
                this.startY - (this.greenSteps * multiplier),
                this.startX - (this.blueSteps * multiplier_start),
                this.startY + (this.blueSteps * multiplier_start) - (this.greenSteps * multiplier),
                strokePaint
        );

        // Top diagonal from the red-green corner (182.8, 38.4) to the far top corner (106, 115.2).
        canvas.drawLine(this.startX + (this.redSteps * multiplier),
                this.startY - (this.greenSteps * multiplier),
                this.startX - (this.blueSteps * multiplier_start) + (this.redSteps * multiplier),
                this.startY + (this.blueSteps * multiplier_start) - (this.greenSteps * multiplier),
                strokePaint
        );

        // Last edge, from the red bar end (182.8, 192) to the red-blue corner (106, 268.8); this
        // pass needs no return, as nothing follows it.
        canvas.drawLine(this.startX + (this.redSteps * multiplier),
                this.startY,
                this.startX - (this.blueSteps * multiplier_start) + (this.redSteps * multiplier),
                this.startY + (this.blueSteps * multiplier_start),
                strokePaint
        );
    }


}
