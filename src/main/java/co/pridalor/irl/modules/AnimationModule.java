package co.pridalor.irl.modules;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import co.pridalor.irl.R;
import co.pridalor.irl.interfaces.CodeBlock;

/**
 * Animates a single view. The activity is used only to load animation resources.
 */
public class AnimationModule {

    private Activity mActivity;
    private View mView;

    public AnimationModule(View view, Activity activity) {
        mView = view;
        mActivity = activity;
    }

    public void slideInFromBottom(final CodeBlock completion) {
        Animation slideInFromBottom = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_bottom);
        // The view is made visible before the slide starts, or the slide-in would not be drawn.
        mView.setVisibility(View.VISIBLE);
        mView.startAnimation(slideInFromBottom);
        // The listener is attached after startAnimation. The animation only begins on a later
        // frame, so onAnimationEnd still reaches it.
        slideInFromBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                if (completion != null) {
                    completion.run("");
                }
            }
        });
    }

    public void slideOutToBottom(final CodeBlock completion) {
        Animation slideOutToBottom = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_to_bottom);
        mView.setVisibility(View.INVISIBLE);
        mView.startAnimation(slideOutToBottom);
        slideOutToBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                if (completion != null) {
                    completion.run("");
                }
            }
        });
    }

    /**
     * Uses the view's shared ViewPropertyAnimator, so this listener replaces any earlier one set
     * through animate(). completion also runs after a cancel, because Animator calls
     * onAnimationEnd after onAnimationCancel. The run starts on a later frame, so the trailing
     * setDuration still applies.
     */
    public void fade(float alpha, int duration, final CodeBlock completion) {
        mView.animate().alpha(alpha).setListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animator) {}
            @Override public void onAnimationEnd(Animator animator) {
                if (completion != null) {
                    completion.run("");
                }
            }

            @Override public void onAnimationCancel(Animator animator) {}
            @Override public void onAnimationRepeat(Animator animator) {}
        }).setDuration(duration);

    }

    public void rotate(int startingDegree, int endingDegree, int milleseconds, boolean clockwise) {
        // Pivots at the view's centre (0.5 of its own width and height). Example: 0 to 360 over
        // 1000 ms is one linear turn, and fillAfter keeps the final angle.
        RotateAnimation rotate = new RotateAnimation(
                startingDegree,
                endingDegree,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        rotate.setDuration(milleseconds);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setFillAfter(true);
        rotate.setFillBefore(true);
        rotate.setFillEnabled(true);

        mView.startAnimation(rotate);
    }

    /**
     * Sets the view's layout height on every frame, so the view must already have layout params.
     * The animator is returned so the caller can cancel it.
     */
    public ValueAnimator heightAnimator(int from, int to, int duration) {
        ValueAnimator heightAnimator = ValueAnimator.ofInt(from, to);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = mView.getLayoutParams();
                params.height = value;
                mView.setLayoutParams(params);
            }
        });
        heightAnimator.start();
        heightAnimator.setDuration(duration);
        return heightAnimator;
    }
}
