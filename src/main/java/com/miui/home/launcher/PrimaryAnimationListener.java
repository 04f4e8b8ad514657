/*
 * Relays the start and end of an animation to the owning view's adapter's primary listener when
 * both adapter and listener exist. Repeats are ignored.
 */
package com.miui.home.launcher;

import android.view.animation.Animation;

class PrimaryAnimationListener implements Animation.AnimationListener {
	final ThumbnailPagedView owner;

	PrimaryAnimationListener(ThumbnailPagedView owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animation a) {
		if (owner.adapter != null) {
			Animation.AnimationListener l = owner.adapter.getPrimaryAnimationListener();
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
			Animation.AnimationListener l = owner.adapter.getPrimaryAnimationListener();
			if (l != null) {
				l.onAnimationStart(a);
			}
		}
	}
}
