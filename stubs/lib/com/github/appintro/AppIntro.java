// Stands in for AppIntro's activity (com.github.appintro, AppIntro 6, not served): an AppCompat
// activity that pages through the slides added with addSlide, with a Skip button calling
// onSkipPressed and a Next button that becomes Done on the last slide and calls onDonePressed.
package com.github.appintro;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private FragmentPagerAdapter adapter;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the pager and a Skip/Next bar are built, so the page indicator that AppIntro shows
        // by default is missing from this stub.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNextButton();
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        Button skipButton = new Button(this);
        // The labels are fixed English text, while AppIntro takes them from its own string
        // resources.
        skipButton.setText("Skip");
        skipButton.setOnClickListener(v -> onSkipPressed(currentSlide()));
        bar.addView(skipButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        nextButton = new Button(this);
        nextButton.setOnClickListener(v -> {
            if (pager.getCurrentItem() < slides.size() - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                onDonePressed(currentSlide());
            }
        });
        bar.addView(nextButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar);
        setContentView(root);
        updateNextButton();
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        adapter.notifyDataSetChanged();
        updateNextButton();
    }

    protected void onSkipPressed(Fragment currentFragment) {
    }

    protected void onDonePressed(Fragment currentFragment) {
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
    }

    private void updateNextButton() {
        nextButton.setText(pager.getCurrentItem() < slides.size() - 1 ? "Next" : "Done");
    }
}
