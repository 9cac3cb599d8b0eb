package com.fenvatia.android.bcr;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvanex.webview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start of the card reader: launches its launcher AGuide, prints what the screen shows, then taps
 * the intro page's image and prints the main screen it opens. Run: mvn -q test -Dtest=BcrStart
 */
@RunWith(RobolectricTestRunner.class)
public class BcrStart {

    @Test
    public void start() {
        BcrScreensTest.resetStore();
        Activity guide = Robolectric.buildActivity(AGuide.class).setup().get();
        System.out.println("AGuide shows: intro pages " + ((ViewGroup) guide.findViewById(R.id.details)).getChildCount());
        guide.findViewById(R.id.load_ietm2).performClick();
        Class<?> next = BcrScreensTest.classOf(shadowOf(guide).getNextStartedActivity());
        System.out.println("tap on the last page opens " + next.getSimpleName());
        Activity main = Robolectric.buildActivity(AMain.class).setup().get();
        System.out.println("AMain shows: " + texts(main.getWindow().getDecorView()));
    }

    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return "[" + ((TextView) v).getText() + "] ";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
