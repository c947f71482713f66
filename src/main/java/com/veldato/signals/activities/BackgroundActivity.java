/*
 * Lets the user pick a window background by paging through the images of a ViewFlipper, either
 * with the arrow buttons or with a horizontal fling, and saves the chosen page under the
 * background preference key. Both input paths set the same pair of slide animations before moving:
 * left_in/left_out to go forward and right_in/right_out to go back. The check button stores the
 * choice as "background" plus a one-based page number and closes the screen, and
 * BenchmarkDetailsActivity reads that string back as a drawable name. Screen start and stop are
 * reported to EasyTracker.
 */
package com.veldato.signals.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldato.signals.R;
import com.veldato.signals.statics.PreferencesFields;

public class BackgroundActivity extends Activity {
    Context context;

    GestureDetector detector;

    ViewFlipper mViewFlipper;

    ImageView iv_next;
    ImageView iv_previous;
    ImageView iv_check;

    final int SWIPE_MIN_DISTANCE = 120;
    final int SWIPE_THRESHOLD_VELOCITY = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Must run before setContentView, because Android does not accept a window feature request
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_background);

        detector = new GestureDetector(context, new SwipeGestureDetector());

        mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        // Returning true consumes every touch, including the first down event, so the flipper
        // keeps receiving the rest of the gesture and the detector sees the full event stream it
        // needs to recognise a fling.
        mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);
                return true;
            }
        });

        iv_previous = (ImageView) findViewById(R.id.iv_previous);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        iv_check = (ImageView) findViewById(R.id.iv_check);

        iv_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.right_in));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.right_out));
                mViewFlipper.showPrevious();
            }
        });

        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.left_in));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.left_out));
                mViewFlipper.showNext();
            }
        });

        iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // getDisplayedChild is zero-based, so adding one makes the first page store
                // "background1", the same name BenchmarkDetailsActivity uses when nothing is
                // saved.
                int numImage = mViewFlipper.getDisplayedChild() + 1;
                // commit writes synchronously, so the value is stored before finish closes the
                // screen.
                prefs.putString(PreferencesFields.KEY_BACKGROUND, "background" + numImage).commit();
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Finishes only on a real teardown, not when the activity is being recreated for a
        // configuration change such as a rotation.
        if (!isChangingConfigurations())
            finish();
    }

    /**
     * Turns horizontal flings on the flipper into page changes. A fling counts only if it moves
     * more than SWIPE_MIN_DISTANCE pixels horizontally and its horizontal speed is above
     * SWIPE_THRESHOLD_VELOCITY.
     */
    class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Example: a fling from x=500 to x=300 with velocityX -800 covers 200 > 120 at speed
            // 800 > 200, so the next page slides in. The same fling in reverse shows the previous
            // page.
            try {
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.left_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.left_out));
                    mViewFlipper.showNext();
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.right_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.right_out));
                    mViewFlipper.showPrevious();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when neither direction passes both tests, or after an exception has been
            // printed. Returning false leaves the fling unhandled.
            return false;
        }

    }
}
