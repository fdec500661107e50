/*
 * Runs a two-slide walkthrough for selecting the com.mojang folder in the system folder picker and
 * allowing access. Both Done and Skip close it.
 */
package com.rallevik.builderformcpe;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;

public class GuideActivity extends AppIntro {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Slides appear in the order they are added; each takes a title, a description, an image
        // and a background color.
        addSlide(AppIntroFragment.newInstance("Step 1", "Select folder \"com.mojang\" in folder games then press \"USE THIS FOLDER\"", R.drawable.tutorial_1, getResources().getColor(android.R.color.holo_green_light)));
        addSlide(AppIntroFragment.newInstance("Step 2", "Select \"ALLOW\" to grant permission", R.drawable.tutorial_2, getResources().getColor(android.R.color.holo_green_light)));

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // The library's own handling runs first, then finish returns to whichever screen started
        // the guide.
        super.onDonePressed(currentFragment);
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }


}
