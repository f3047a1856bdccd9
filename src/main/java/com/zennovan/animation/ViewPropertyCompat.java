/*
 * Sets alpha, rotation, scale and translation on a view by one of two routes, chosen by
 * ViewPropertyAnimator.isPreHoneycomb. Below API 11 each value goes to the view's
 * ViewPropertyAnimator proxy, which applies it as an animation transformation. Otherwise
 * HoneycombViewProperties calls the view's own property setters. Each public setter returns right
 * after the proxy call, so only one route runs per call.
 */
package com.zennovan.animation;

import android.view.View;

import com.zennovan.animation.proxy.ViewPropertyAnimator;

public final class ViewPropertyCompat {
	public static void setAlpha(View view, float alpha) {
		// getInstance builds a new proxy when the view's current animation is not the stored one.
		// Values set earlier through a replaced proxy then start again from its defaults: alpha 1,
		// scale 1, no rotation and no translation.
		if(ViewPropertyAnimator.isPreHoneycomb) {
			ViewPropertyAnimator.getInstance(view).setAlpha(alpha);
			return;
		}
		HoneycombViewProperties.setAlpha(view, alpha);
	}

	public static void setRotation(View view, float rotation) {
		if (ViewPropertyAnimator.isPreHoneycomb) {
			ViewPropertyAnimator.getInstance(view).setRotation(rotation);
			return;
		}
		HoneycombViewProperties.setRotation(view, rotation);
	}

	public static void setScaleX(View view, float scaleX) {
		if (ViewPropertyAnimator.isPreHoneycomb) {
			ViewPropertyAnimator.getInstance(view).setScaleX(scaleX);
			return;
		}
		HoneycombViewProperties.setScaleX(view, scaleX);
	}

	public static void setScaleY(View view, float scaleY) {
		if (ViewPropertyAnimator.isPreHoneycomb) {
			ViewPropertyAnimator.getInstance(view).setScaleY(scaleY);
			return;
		}
		HoneycombViewProperties.setScaleY(view, scaleY);
	}

	public static void setTranslationX(View view, float translationX) {
		if (ViewPropertyAnimator.isPreHoneycomb) {
			ViewPropertyAnimator.getInstance(view).setTranslationX(translationX);
			return;
		}
		HoneycombViewProperties.setTranslationX(view, translationX);
	}

	public static void setTranslationY(View view, float translationY) {
		if (ViewPropertyAnimator.isPreHoneycomb) {
			ViewPropertyAnimator.getInstance(view).setTranslationY(translationY);
			return;
		}
		HoneycombViewProperties.setTranslationY(view, translationY);
	}

	/**
	 * Calls the View setters that exist from API 11 on. The public methods reach it only when
	 * isPreHoneycomb is false.
	 */
	private static final class HoneycombViewProperties {

		static void setAlpha(View view, float alpha) {
			view.setAlpha(alpha);
		}

		static void setRotation(View view, float rotation) {
			view.setRotation(rotation);
		}

		static void setScaleX(View view, float scaleX) {
			view.setScaleX(scaleX);
		}

		static void setScaleY(View view, float scaleY) {
			view.setScaleY(scaleY);
		}

		static void setTranslationX(View view, float translationX) {
			view.setTranslationX(translationX);
		}

		static void setTranslationY(View view, float translationY) {
			view.setTranslationY(translationY);
		}
	}
}
