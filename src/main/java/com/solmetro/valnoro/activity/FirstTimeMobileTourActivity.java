/*
 * Runs a first-run tour: swipes on the parent layout move a ViewFlipper between pages, and a row
 * of bullet images marks the page shown. Whether the app is the personal edition picks the layout
 * and the codes sent onward. Phones are locked to portrait while the tour lives and released in
 * onDestroy. The sign-in and register buttons start LaunchActivity with one extra naming the
 * choice, and IndicatePage must run after the views are found and after every page change.
 */
package com.solmetro.valnoro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.base.GoodActivity;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;

public class FirstTimeMobileTourActivity extends GoodActivity implements GDStateListener {
    public static final int FIRST_TIME_TOUR = 12345;
    /**
     * Key of the extra that LaunchActivity receives, holding one of the four negative codes below.
     */
    public static final String FIRST_TIME_SELECTION = "firstTimeSelection";
    /**
     * One code per pairing of sign-in or register with the personal or enterprise edition.
     */
    public static final int FIRST_TIME_TOUR_RESULT_SIGN_PERSONAL = -1;
    public static final int FIRST_TIME_TOUR_RESULT_SIGN_ENTERPRISE = -2;
    public static final int FIRST_TIME_TOUR_RESULT_REGISTER_PERSONAL = -3;
    public static final int FIRST_TIME_TOUR_RESULT_REGISTER_ENTERPRISE = -4;
    private ViewFlipper viewFlipper;
    /**
     * One bullet per tour page. The fifth may be absent from a layout, which is why IndicatePage
     * null-checks it before clearing it.
     */
    private ImageView BulletImage1;
    private ImageView BulletImage2;
    private ImageView BulletImage3;
    private ImageView BulletImage4;
    private ImageView BulletImage5;
    /**
     * X position of the last ACTION_DOWN, compared with the lift position to get the swipe
     * direction.
     */
    private float lastX;
    /**
     * True only on non-tablets, where onCreate locked portrait; it tells onDestroy to undo that
     * lock.
     */
    private boolean isCellolar = false;
    private boolean isPersonal = false;
    private LinearLayout viewFlipperParent;

    @Override
    protected void onDestroy() {
        // Hands orientation back to the system so the lock does not outlive the tour.
        if (isCellolar) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before setContentView, because it picks which tour layout is inflated.
        isPersonal = ValnoroSDKUtils.isPersonalApp(this);

        if (!ValnoroUtils.isTablet(this)) {
            isCellolar = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Set screen orientation to only portrait
        }

        if (isPersonal) {
            setContentView(R.layout.first_time_mobile_tour_personal);
        } else {
            setContentView(R.layout.first_time_mobile_tour_enterprise);
        }
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        BulletImage1 = (ImageView) findViewById(R.id.first_time_tour_image_location_one);
        BulletImage2 = (ImageView) findViewById(R.id.first_time_tour_image_location_two);
        BulletImage3 = (ImageView) findViewById(R.id.first_time_tour_image_location_three);
        BulletImage4 = (ImageView) findViewById(R.id.first_time_tour_image_location_four);
        BulletImage5 = (ImageView) findViewById(R.id.first_time_tour_image_location_five);
        // The action bar may not exist for this theme, hence the null check before hiding it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        View register = findViewById(R.id.register);
        View signin = findViewById(R.id.sign_in);
        // Lights the bullet for the first page before any swipe happens.
        IndicatePage();

        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstTimeMobileTourActivity.this, LaunchActivity.class);
                intent.putExtra(FIRST_TIME_SELECTION, isPersonal ? FIRST_TIME_TOUR_RESULT_SIGN_PERSONAL : FIRST_TIME_TOUR_RESULT_SIGN_ENTERPRISE);
                startActivity(intent);
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstTimeMobileTourActivity.this, LaunchActivity.class);
                intent.putExtra(FIRST_TIME_SELECTION, isPersonal ? FIRST_TIME_TOUR_RESULT_REGISTER_PERSONAL : FIRST_TIME_TOUR_RESULT_REGISTER_ENTERPRISE);
                startActivity(intent);
            }
        });
        
        viewFlipperParent = (LinearLayout) findViewById(R.id.view_flipper_parent); 
        viewFlipperParent.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent touchevent) {
                switch (touchevent.getAction()) {
                    // Returning true claims the gesture, so the layout goes on to receive the
                    // matching UP or CANCEL that finishes the swipe.
                    case MotionEvent.ACTION_DOWN:
                        lastX = touchevent.getX();
                        return true;
                    // A cancelled gesture is judged like a lift, using wherever the finger was
                    // last reported.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        float currentX = touchevent.getX();

                        // handling left to right screen swap.
                        if (lastX < currentX) {

                            // If the first screen is displayed, do nothing.
                            if (viewFlipper.getDisplayedChild() == 0) {
                                // Leaves the switch at once, so the forward check below is skipped
                                // as well.
                                break;
                            }
                            viewFlipper.setInAnimation(FirstTimeMobileTourActivity.this, R.anim.in_from_left);
                            viewFlipper.setOutAnimation(FirstTimeMobileTourActivity.this, R.anim.out_to_right);

                            // Show Previous Screen.
                            viewFlipper.showPrevious();
                            IndicatePage();
                        }

                        // handling right to left move.
                        if (lastX > currentX) {

                            // If the last screen is displayed, do nothing.
                            if (viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 1) {
                                break;
                            }

                            // Animations are set on every swipe, because the same flipper slides
                            // the other way when going back.
                            viewFlipper.setInAnimation(FirstTimeMobileTourActivity.this, R.anim.in_from_right);
                            viewFlipper.setOutAnimation(FirstTimeMobileTourActivity.this, R.anim.out_to_left);

                            // Show the Next Screen.
                            viewFlipper.showNext();
                            IndicatePage();
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Turns every bullet off, then lights the one whose position matches the flipper's child index
     * 0 to 4; an index past 4 leaves all bullets off.
     */
    private void IndicatePage() {
        BulletImage1.setImageResource(R.drawable.bullet_off);
        BulletImage2.setImageResource(R.drawable.bullet_off);
        BulletImage3.setImageResource(R.drawable.bullet_off);
        BulletImage4.setImageResource(R.drawable.bullet_off);
        if (BulletImage5 != null) BulletImage5.setImageResource(R.drawable.bullet_off);

        switch (viewFlipper.getDisplayedChild()) {
            case 0:
                BulletImage1.setImageResource(R.drawable.bullet_on);
                break;
            case 1:
                BulletImage2.setImageResource(R.drawable.bullet_on);
                break;
            case 2:
                BulletImage3.setImageResource(R.drawable.bullet_on);
                break;
            case 3:
                BulletImage4.setImageResource(R.drawable.bullet_on);
                break;
            case 4:
                BulletImage5.setImageResource(R.drawable.bullet_on);
                break;
        }
    }
}
