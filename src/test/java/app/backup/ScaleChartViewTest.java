package app.backup;

import static org.junit.Assert.*;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The building detail's size chart: counts over 50 draw one box, scaled to fit, the same on every draw. */
@RunWith(RobolectricTestRunner.class)
public class ScaleChartViewTest {
    /** Keeps each line as {color, x0, y0, x1, y1} and each label as its text. */
    static class Recorder extends Canvas {
        final List<float[]> lines = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        @Override public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
            lines.add(new float[] {p.getColor(), x0, y0, x1, y1});
        }

        @Override public void drawText(String s, float x, float y, Paint p) {
            texts.add(s + "@" + x + "," + y);
        }
    }

    @Test
    public void largeCountsDrawOneScaledBoxOnEveryDraw() {
        // blue, red, green and the divisor that brings the largest count to 50 steps or fewer
        int[][] cases = {{80, 70, 90, 2}, {60, 100, 200, 4}, {100, 90, 280, 6}, {40, 60, 400, 6}};
        for (int[] c : cases) {
            ScaleChartView view = new ScaleChartView(RuntimeEnvironment.getApplication(), new Integer[] {c[0], c[1], c[2]});
            Recorder first = new Recorder(), second = new Recorder();
            view.onDraw(first);
            view.onDraw(second);
            String at = c[2] + ": ";
            assertEquals(at + first.texts, 3, first.texts.size());
            assertEquals(at, first.texts, second.texts);
            float step = view.startY / 50;
            assertEquals(at, (c[2] / c[3]) * step, length(first, Color.GREEN), 0.01f);
            assertEquals(at, (c[1] / c[3]) * step, length(first, Color.RED), 0.01f);
            assertEquals(at, (c[0] / c[3]) * step / 2 * (float) Math.sqrt(2), length(first, Color.BLUE), 0.01f);
            assertEquals(at, first.lines.size(), second.lines.size());
            for (int i = 0; i < first.lines.size(); i++) assertArrayEquals(at, first.lines.get(i), second.lines.get(i), 0f);
        }
    }

    /** The length of the one line drawn in this color. */
    private static float length(Recorder r, int color) {
        float[] bar = null;
        for (float[] l : r.lines) {
            if ((int) l[0] != color) continue;
            assertNull("a second bar of color " + Integer.toHexString(color), bar);
            bar = l;
        }
        return (float) Math.hypot(bar[3] - bar[1], bar[4] - bar[2]);
    }
}
