/*
 * Runs the app once from its launcher against the backend that Host.setUp provides, and shows what
 * the user would see. The launcher activity is shown first. Then the app gets up to five seconds
 * to ask for its next activity, and three more seconds to settle. For each of the two screens,
 * show prints the activity's class, its visible fragments and every non-empty text on screen.
 * Last, the window is drawn into a PNG. Host.tearDown runs only at the end of the normal path.
 */
package com.telraria.huntsman;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start under Robolectric, its host here (see README): opens the launcher activity,
 * follows the app to its next screen, prints what shows and saves a screenshot to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.setUp();
        System.out.println("Server: " + System.getProperty("huntsman.server"));
        Activity activity = Host.launch();
        show(activity);
        activity = Host.startNext(5000);
        // lets the screen's first requests and animations finish
        Host.waitFor(() -> false, 3000);
        show(activity);
        // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode above lets
        // the draw call paint real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(activity.getWindow().getDecorView().getWidth(),
                activity.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder has to exist
        // already, or the stream cannot be opened.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
        Host.tearDown();
    }

    /**
     * Only fragments whose isVisible is true are listed, so fragments that are added but hidden or
     * detached stay out of the output.
     */
    private static void show(Activity activity) {
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    System.out.println("Fragment: " + fragment.getClass().getSimpleName());
                }
            }
        }
        printTexts(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first in child order, printing a TextView, or any subclass such as
     * a button, only when it is shown and its text is not empty.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
