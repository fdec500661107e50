package com.rallevik.builderformcpe.view;

/**
 * Holds the colorizer type that SlidingTabStrip draws with.
 */
public class SlidingTabLayout {

    /**
     * Gives the strip its indicator and divider colours.
     */
    public interface TabColorizer {
    }
}
