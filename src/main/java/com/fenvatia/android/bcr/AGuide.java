/*
 * Shows swipeable intro pages in a ViewFlipper and then opens AMain. Touches on the flipper go to
 * a GestureDetector, which calls back onFling to move a page counter and flip pages. Locales zh_CN
 * and zh_TW add a third page with a button; every other locale sets isEn and ends after page 2.
 * gotoAMain stores true through setFirstBoot, and onCreate jumps straight to AMain when
 * isFirstBoot already reports true.
 */
package com.fenvatia.android.bcr;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.config.PreferencesBCR;
import com.telvanex.webview.R;

/**
 * 引导界面
 * 
 */
public class AGuide extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {
    private GestureDetector mGestureDetector;
    private ViewFlipper mFlipper;
    /**
     * Minimum horizontal travel in pixels between the down and up events of a fling.
     */
    private static final int FLING_MIN_DISTANCE = 100;
    /**
     * Minimum horizontal speed in pixels per second for a fling to turn the page.
     */
    private static final int FLING_MIN_VELOCITY = 200;
    /**
     * 1-based index of the page shown, kept in step with the flipper by onFling.
     */
    private int page = 1;
    /**
     * When true, the last page is 2 instead of 3.
     */
    private boolean isEn = false;

    private void gotoAMain() {
        // Stores the flag that later makes onCreate skip the guide, then opens AMain and closes
        // this screen.
        PreferencesBCR.setFirstBoot(AGuide.this.getBaseContext(), true);
        startActivity(new Intent(AGuide.this, AMain.class));
        finish();
    }

    protected Animation inFromLeftAnimation() {
        // Slides in from one parent width to the left over 500 ms, speeding up; used for a
        // backward flip.
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    protected Animation inFromRightAnimation() {
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bcr_guide);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        PreferencesBCR.setRecogDone(this, false);

        // finish in gotoAMain does not return from onCreate, so the setup below still runs while
        // AMain starts.
        if (PreferencesBCR.isFirstBoot(this.getBaseContext())){
            gotoAMain();
        }
        mGestureDetector = new GestureDetector(this);
        mFlipper = (ViewFlipper) findViewById(com.fenvatia.scan.idcard.R.id.details);
        // onDown returns false, so the detector does not claim ACTION_DOWN. Being long-clickable
        // makes the flipper's own handling claim it instead, so the later move and up events still
        // reach onTouch and a fling can be recognized.
        mFlipper.setLongClickable(true);
        mFlipper.setOnTouchListener(this);
        
        LayoutInflater inflater = getLayoutInflater();

        Configuration conf = this.getBaseContext().getResources().getConfiguration();
        // Only these two exact locale strings add the third page; variants such as "zh" or "zh_HK"
        // fall to the English branch.
        if (conf.locale.toString().equals("zh_CN")) {
            View view3 = inflater.inflate(R.layout.bcr_guide_page3, null);
            mFlipper.addView(view3);
            ImageView b3 = (ImageView) view3.findViewById(com.fenvatia.scan.idcard.R.id.load_ietm3);
            b3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gotoAMain();
                }
            });
        } else if (conf.locale.toString().equals("zh_TW")) {
            View view3 = inflater.inflate(R.layout.bcr_guide_page3, null);
            mFlipper.addView(view3);
            ImageView b3 = (ImageView) view3.findViewById(com.fenvatia.scan.idcard.R.id.load_ietm3);
            b3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gotoAMain();
                }
            });
        } else {
            // The English path adds no page and wires the button on the existing second page to
            // leave the guide.
            isEn = true;
            View view2 = findViewById(com.fenvatia.scan.idcard.R.id.guide_item2);
            ImageView e2 = (ImageView) view2.findViewById(com.fenvatia.scan.idcard.R.id.load_ietm2);
            e2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gotoAMain();
                }
            });
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A right-to-left swipe moves forward; both the distance and speed thresholds must be met.
        if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            page++;
            if (isEn) {
                // Swiping past the last page leaves the guide. For example, English on page 2:
                // page becomes 3 > 2, so AMain opens without flipping.
                if (page > 2) {
                    gotoAMain();
                    return false;
                }
            } else {
                if (page > 3) {
                    gotoAMain();
                    return false;
                }
            }
            mFlipper.setInAnimation(inFromRightAnimation());
            mFlipper.setOutAnimation(outToLeftAnimation());
            mFlipper.showNext();
        } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            page--;
            // Clamped at the first page; the flipper is not moved, so it stays on page 1.
            if (page < 1) {
                page = 1;
                return false;
            }
            mFlipper.setInAnimation(inFromLeftAnimation());
            mFlipper.setOutAnimation(outToRightAnimation());
            mFlipper.showPrevious();
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Feeds flipper touches to the detector, which calls onFling.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    protected Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(500);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    protected Animation outToRightAnimation() {
        // Slides the old page out one parent width to the right over 500 ms; pairs with
        // inFromLeftAnimation for a backward flip.
        Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(500);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }
}
