/*
 * Robolectric tests of the launch path from splash to catalogue and of the sliding tab strip's
 * drawing. The first test launches through host Start on a fresh phone folder, checks the order of
 * the activities reached, then checks the catalogue fragment in MainActivity's content frame. The
 * second test draws a two-tab strip and passes as long as onDraw throws nothing.
 */
package com.rallevik.builderformcpe;

import android.graphics.Canvas;
import android.widget.GridView;
import android.widget.TextView;

import app.fragments.AllBuildingsFragment;
import app.tabs.SlidingTabStrip;

import com.rallevik.builderformcpe.view.SlidingTabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Phone;
import host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void launcherReachesCatalogueWithShopOnTop() throws Exception {
        Phone.install(folder.newFolder("phone"));
        Start start = new Start().launch();

        // Splash first, then main, then the shop opened on top; splash is finishing once it hands
        // over.
        assertEquals(3, start.reached.size());
        assertTrue(start.reached.get(0).get() instanceof SplashActivity);
        assertTrue(start.reached.get(0).get().isFinishing());
        assertTrue(start.reached.get(1).get() instanceof MainActivity);
        assertTrue(start.reached.get(2).get() instanceof ActivityShop);

        MainActivity main = start.get(MainActivity.class);
        AllBuildingsFragment catalogue = (AllBuildingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The catalogue has seven pages, and the first grid found holds three buildings.
        assertEquals(7, catalogue.viewPager.getAdapter().getCount());
        GridView grid = catalogue.viewPager.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void tabStripDrawsWithAColorizerOfTheCaller() {
        SlidingTabStrip strip = new SlidingTabStrip(RuntimeEnvironment.getApplication());
        strip.addView(new TextView(RuntimeEnvironment.getApplication()));
        strip.addView(new TextView(RuntimeEnvironment.getApplication()));
        // An anonymous colorizer that keeps only the interface's default methods.
        strip.tabColorizer = new SlidingTabLayout.TabColorizer() {};
        strip.onDraw(new Canvas());
    }
}
