/*
 * Relays the start and end of an animation to the owning view's adapter's secondary listener when
 * both adapter and listener exist. Repeats are ignored.
 */
package com.miui.home.launcher;

import android.view.animation.Animation;

class SecondaryAnimationListener implements Animation.AnimationListener {
	final ThumbnailPagedView owner;

	SecondaryAnimationListener(ThumbnailPagedView owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animation a) {
		if (owner.adapter != null) {
			Animation.AnimationListener l = owner.adapter.getSecondaryAnimationListener();
			if (l != null) {
				l.onAnimationEnd(a);
			}
		}
		// Runs after any adapter listener, and even with no adapter, so the owner's completion
		// hook always sees the end.
		owner.onAnimationComplete();
	}

	@Override
	public void onAnimationRepeat(Animation a) {
	}

	@Override
	public void onAnimationStart(Animation a) {
		if (owner.adapter != null) {
			Animation.AnimationListener l = owner.adapter.getSecondaryAnimationListener();
			if (l != null) {
				l.onAnimationStart(a);
			}
		}
	}
}
