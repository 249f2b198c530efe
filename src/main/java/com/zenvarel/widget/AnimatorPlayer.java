/*
 * Acts as the end listener of every animator it plays, counting ends until the whole set has
 * finished before starting the round again.
 */
package com.zenvarel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Starts a set of animators together and starts them all again once every one has ended, until stop.
 */
public class AnimatorPlayer extends AnimatorListenerAdapter {
    private final Animator[] animators;
    private boolean interrupted = false;
    private int ended = 0;

    public AnimatorPlayer(Animator[] animators) {
        this.animators = animators;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (++ended >= animators.length && !interrupted) {
            play();
        }
    }

    public void play() {
        ended = 0;
        for (Animator animator : animators) {
            // Removing first keeps one registration per animator across rounds.
            animator.removeListener(this);
            animator.addListener(this);
            animator.start();
        }
    }

    public void stop() {
        // Set before cancelling, because a cancelled animator still reports its end and would
        // otherwise restart the loop.
        interrupted = true;
        for (Animator animator : animators) {
            animator.cancel();
        }
    }
}
