package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.ViewTreeObserver;

import app.menu.ScrimInsetsHelper;

import com.google.android.material.navigation.NavigationView;

/**
 * Keeps the navigation view's top and bottom inset scrims in step with where the view sits on
 * screen.
 */
public class NavigationInsetsListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final NavigationView navigationView;

    public NavigationInsetsListener(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public void onGlobalLayout() {
        navigationView.getLocationOnScreen(navigationView.tmpLocation);
        // A y of 0 means the view's top edge is at the screen's top, under the status bar.
        boolean isAtTop = navigationView.tmpLocation[1] == 0;
        ScrimInsetsHelper presenter = navigationView.presenter;
        // The presenter is updated only when the top state flips, not on every layout pass.
        if (presenter.atTop != isAtTop) {
            presenter.atTop = isAtTop;
            presenter.update();
        }
        navigationView.setDrawTopInsetForeground(isAtTop && navigationView.topInsetScrimEnabled);

        // Draw the bottom inset only when the view fills the activity's content
        // and the navigation bar is not fully transparent.
        Activity activity = null;
        // Unwraps ContextWrapper layers until an Activity is found. Without one, the bottom inset
        // setting is left unchanged.
        for (Context context = navigationView.getContext();
             context instanceof ContextWrapper;
             context = ((ContextWrapper) context).getBaseContext()) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
        }
        if (activity != null) {
            boolean insetActivity =
                    activity.findViewById(android.R.id.content).getHeight() == navigationView.getHeight();
            // An alpha of 0 means the navigation bar is fully transparent.
            boolean coveredNavBar = Color.alpha(activity.getWindow().getNavigationBarColor()) != 0;
            navigationView.setDrawBottomInsetForeground(
                    insetActivity && coveredNavBar && navigationView.bottomInsetScrimEnabled);
        }
    }
};
