/*
 * Launches SplashScreen, waits until it starts LandingActivity, and then follows each started
 * intent into a new activity. It prints a report and saves a PNG picture of each screen it
 * reaches. The first screen is the agency chooser; if that chooser has a group row, the run taps
 * it, reports the map page as loaded and shows the tour, then shows the map again after backing
 * out of the tour. show collects the title, map URL, both drawer lists, the top fragment, the
 * group names and the text of any showing dialog, then draws the window to a file under target.
 * follow, groupList, entries and describe do the waiting and the walking of views behind it.
 */
package com.syronix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README: mvn -B test -Dtest=StartApp), not part of the plain test run: does the host's part,
 * launching SplashScreen as Android launches the MAIN/LAUNCHER activity against the servers' stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("== SplashScreen shown; waiting for its hand-off");
        // Waits until the splash has queued an activity start; startedActivity then takes that
        // intent and follow builds the screen from it.
        waitFor("the splash's hand-off", () -> shadowOf(splash).peekNextStartedActivity() != null);
        LandingActivity landing = follow(startedActivity(LandingActivity.class));
        show(landing, "start-choose.png");
        RecyclerView groups = groupList(landing);
        // The group tap is made only when the top fragment shows a non-empty list; otherwise the
        // run ends after the first picture.
        if (groups != null && groups.getChildCount() > 0) {
            System.out.println("== The rider taps the first group");
            groups.getChildAt(0).findViewById(R.id.layAgency).performClick();
            landing = follow(startedActivity(LandingActivity.class));
            System.out.println("== The map page has loaded (the host's WebView reports it)");
            // Calling the client's onPageFinished with the activity's own final URL is what lets
            // the screen react as it would after the page loaded.
            shadowOf(landing.webView).getWebViewClient().onPageFinished(landing.webView, landing.finalUrl);
            idleFor(100);
            show(landing, "start-tour.png");
            View skip = landing.findViewById(R.id.btnSkip);
            // The skip button exists only while the tour is showing, and the back press is what
            // dismisses it.
            if (skip != null) {
                System.out.println("== The rider skips the tour");
                landing.onBackPressed();
                idleFor(100);
            }
            show(landing, "start-map.png");
        }
    }

    private static LandingActivity follow(Intent intent) {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
        // Waits 4 s of wall-clock time so background replies can arrive, and then idles 3 s of
        // looper time so the main-thread work they posted runs before the screen is read.
        long settle = System.currentTimeMillis() + 4000;
        waitFor("the network to settle", () -> System.currentTimeMillis() > settle);
        idleFor(3000);
        return landing;
    }

    private static void show(LandingActivity landing, String picture) throws Exception {
        System.out.println("== " + landing.getClass().getSimpleName());
        System.out.println("Title: " + landing.app_title.getText());
        System.out.println("Map WebView: " + landing.finalUrl);
        System.out.println("Side menu: " + entries(landing.mDrawerList, R.id.tvTitle) + " links: " + entries(landing.mDrawerList2, R.id.tvContent));
        Fragment fragment = landing.getFragmentManager().findFragmentById(R.id.framLay);
        // A fragment found in framLay but no longer added is reported as none.
        boolean shown = fragment != null && fragment.isAdded();
        System.out.println("Fragment: " + (shown ? fragment.getClass().getSimpleName() : "none") + ", action bar " + (landing.getActionBar().isShowing() ? "shown" : "hidden"));
        RecyclerView groups = groupList(landing);
        if (groups != null) {
            for (int i = 0; i < groups.getChildCount(); i++) {
                System.out.println("  group: " + ((TextView) groups.getChildAt(i).findViewById(R.id.tv_round_group_name)).getText());
            }
        }
        Dialog dialog = latestDialog();
        System.out.println("Dialog: " + (dialog != null && dialog.isShowing() ? describe(dialog.getWindow().getDecorView()) : "none"));
        View root = landing.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap rejects a zero width or
        // height, so the window must have been laid out first. The class's native graphics mode is
        // what makes the draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path puts the picture under target of the working directory and replaces
        // any file with the same name.
        try (FileOutputStream out = new FileOutputStream("target/" + picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/" + picture);
    }

    // the group list of the fragment shown on top (the agency screen may be opened twice at the first start)
    private static RecyclerView groupList(LandingActivity landing) {
        // Returns null when framLay holds no fragment or the fragment has no view yet; it is also
        // null when that view has no rv_enterprise_list.
        Fragment fragment = landing.getFragmentManager().findFragmentById(R.id.framLay);
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.rv_enterprise_list);
    }

    private static String entries(ListView list, int textId) {
        StringBuilder text = new StringBuilder();
        // Rows are built from the adapter rather than taken from the list's children, so entries
        // that are off screen are included too; a missing adapter gives "[]". Rows with texts A
        // and B give "[A, B]".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            text.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(textId)).getText());
        }
        return "[" + text + "]";
    }

    private static String describe(View view) {
        // Buttons are TextViews, so their labels are included; an empty text adds nothing at all,
        // not even the trailing space.
        if (view instanceof TextView) {
            return ((TextView) view).getText().length() == 0 ? "" : "'" + ((TextView) view).getText() + "' ";
        }
        StringBuilder text = new StringBuilder();
        // Children are visited depth first in order, so texts appear in layout order. A title "Hi"
        // followed by a button "OK" gives "'Hi' 'OK' ", and a view that is neither a TextView nor
        // a group gives "".
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(describe(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
