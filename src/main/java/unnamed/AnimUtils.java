package unnamed;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

/** Animates a position from one point to another; the update listener reads the current Pos. */
public class AnimUtils {

    public static class Pos {
        public float x;
        public float y;

        public Pos(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private static final TypeEvaluator<Pos> POS_EVALUATOR = new TypeEvaluator<Pos>() {
        @Override
        public Pos evaluate(float f, Pos a, Pos b) {
            return new Pos(a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f);
        }
    };

    /** Runs for durationMs (0 = jump to the end at once) and returns the started animator. */
    public static ValueAnimator animate(long durationMs, ValueAnimator.AnimatorUpdateListener updateListener,
                                        Animator.AnimatorListener listener, Pos from, Pos to) {
        ValueAnimator va = ValueAnimator.ofObject(POS_EVALUATOR, from, to);
        va.setDuration(durationMs);
        if (updateListener != null) va.addUpdateListener(updateListener);
        if (listener != null) va.addListener(listener);
        va.start();
        return va;
    }
}
