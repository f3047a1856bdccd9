package com.zennovan.animation.proxy;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Simulates {@link android.view.ViewPropertyAnimator} functionality by
 * handling alpha, scale, rotation and translation through the view's
 * animation transformation.
 * <p>
 * Use {@link #getInstance(View)} to get a ViewPropertyAnimator proxy for any
 * view.
 */
public final class ViewPropertyAnimator extends Animation {


	/**
	 * True when the platform's version is pre-Honeycomb (API level below 11).
	 */
	public static final boolean isPreHoneycomb =
			Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB;

	/**
	 * Stores associations between views and proxies; weak references prevent
	 * it from retaining views.
	 */
	private static final WeakHashMap<View,ViewPropertyAnimator> proxies =
			new WeakHashMap<View,ViewPropertyAnimator>();

	/**
	 * Camera used to apply 3D transformations.
	 */
	private final Camera camera = new Camera();

	private float translationX;
	private float translationY;

	private float rotationX;
	private float rotationY;
	private float rotationZ;

	private float scaleX = 1;
	private float scaleY = 1;

	private float alpha = 1;

	private final RectF viewBounds = new RectF();
	private final RectF tempBounds = new RectF();
	private final Matrix matrix = new Matrix();
	private boolean hasPivot;
	private float pivotX;
	private float pivotY;

	private final WeakReference<View> viewRef;

	/**
	 * <p>
	 * Gets the instance of this class that will manipulate the given view. If
	 * the animation returned by {@link View#getAnimation()} is no longer the
	 * stored proxy, the proxy will be recreated.
	 * </p>
	 *
	 * <p>
	 * When an instance for the given view does not exist, one will be created
	 * and attached to the view.
	 * </p>
	 *
	 * @param view The view to be animated.
	 * @return The animation proxy for the view.
	 */
	public static ViewPropertyAnimator getInstance(final View view) {
		ViewPropertyAnimator proxy = proxies.get(view);

		// A proxy is reused only while it is still the view's current animation. If anything
		// replaced or cleared that animation, the proxy is replaced by a new one that starts from
		// defaults (scale 1, alpha 1, no rotation or translation), and earlier values are lost.
		if ((proxy == null) || (proxy != view.getAnimation())) {
			proxy = new ViewPropertyAnimator(view);
			proxies.put(view, proxy);
		}

		return proxy;
	}

	/**
	 * Creates an animation proxy.
	 *
	 * @param view View to manipulate using this proxy.
	 */
	private ViewPropertyAnimator(final View view) {
		// Zero duration with fill-after keeps the transformation applied after the animation ends,
		// so each setter takes effect on the next draw without an animation running.
		setDuration(0L);
		setFillAfter(true);

		view.setAnimation(this);
		// The view is held weakly because the map's value must not strongly reach its own
		// WeakHashMap key, or the entry and the view could never be collected.
		viewRef = new WeakReference<View>(view);
	}

	public void setAlpha(final float alpha) {
		// Alpha does not move the view's bounds, so only the view itself is invalidated, not its
		// parent.
		if (this.alpha != alpha) {
			this.alpha = alpha;

			final View view = viewRef.get();

			if (view != null) {
				view.invalidate();
			}
		}
	}

	public void setRotation(final float rotation) {
		if (rotationZ != rotation) {
			// Bounds are captured before the value changes so that invalidateParent can repaint
			// the union of the old and new extent. Swapping these two steps would leave the old
			// area stale on screen.
			saveBounds();
			rotationZ = rotation;
			invalidateParent();
		}
	}

	public void setScaleX(final float scaleX) {
		if (this.scaleX != scaleX) {
			saveBounds();
			this.scaleX = scaleX;
			invalidateParent();
		}
	}

	public void setScaleY(final float scaleY) {
		if (this.scaleY != scaleY) {
			saveBounds();
			this.scaleY = scaleY;
			invalidateParent();
		}
	}

	public void setTranslationX(final float translationX) {
		if (this.translationX != translationX) {
			saveBounds();
			this.translationX = translationX;
			invalidateParent();
		}
	}

	public void setTranslationY(final float translationY) {
		if (this.translationY != translationY) {
			saveBounds();
			this.translationY = translationY;
			invalidateParent();
		}
	}

	/**
	 * Stores the current view bounds.
	 */
	private void saveBounds() {
		final View view = viewRef.get();
		if (view != null) {
			computeBounds(viewBounds, view);
		}
	}

	/**
	 * Invalidates the region of the view's parent covering both the bounds the
	 * view used to occupy and the bounds it now occupies.
	 */
	private void invalidateParent() {
		final View view = viewRef.get();
		if ((view != null) && (view.getParent() != null)) {
			// Uses tempBounds because viewBounds still holds the pre-change bounds needed for the
			// union.
			final RectF invalidationRegion = tempBounds;
			computeBounds(invalidationRegion, view);

			// The union is rounded outward (floor for left and top, ceil for right and bottom) so
			// pixels that are only partly covered are repainted too.
			invalidationRegion.union(viewBounds);

			((View)view.getParent()).invalidate(
					(int)Math.floor(invalidationRegion.left),
					(int)Math.floor(invalidationRegion.top),
					(int)Math.ceil(invalidationRegion.right),
					(int)Math.ceil(invalidationRegion.bottom)
					);
		}
	}

	/**
	 * Computes the view's current bounds in its parent, taking into account
	 * rotation, scaling and translation.
	 *
	 * @param bounds Output parameter for the bounds.
	 * @param view View whose extent must be calculated.
	 */
	private void computeBounds(final RectF bounds, final View view) {
		// Starts from the untransformed rect in view-local coordinates, for example 0,0 to 100,50
		// for a 100x50 view.
		bounds.set(0, 0, view.getWidth(), view.getHeight());

		final Matrix matrix = this.matrix;
		matrix.reset();

		transformMatrix(matrix, view);

		matrix.mapRect(bounds);

		// Moves the mapped rect from view-local coordinates into the parent's coordinate space,
		// which is what the parent's invalidate expects.
		bounds.offset(view.getLeft(), view.getTop());

		// Keeps left <= right and top <= bottom so that union and invalidate receive an ordered
		// rect.
		if (bounds.right < bounds.left) {
			final float tmp = bounds.right;
			bounds.right = bounds.left;
			bounds.left = tmp;
		}

		if (bounds.bottom < bounds.top) {
			final float tmp = bounds.top;
			bounds.top = bounds.bottom;
			bounds.bottom = tmp;
		}
	}

	/**
	 * Computes a matrix representing the effect of this transformation.
	 *
	 * @param matrix Input/output matrix.
	 * @param view View whose size is used to calculate the pivot points.
	 */
	private void transformMatrix(final Matrix matrix, final View view) {
		final float viewWidth = view.getWidth();
		final float viewHeight = view.getHeight();
		final boolean hasPivot = this.hasPivot;
		final float pivotX;
		if (hasPivot) {
			pivotX = this.pivotX;
		} else {
			// When no pivot is set, the pivot is the view's centre, for example 50,25 for a 100x50
			// view.
			pivotX = viewWidth / 2f;
		}
		final float pivotY;
		if (hasPivot) {
			pivotY = this.pivotY;
		} else {
			pivotY = viewHeight / 2f;
		}

		final float rotationX = this.rotationX;
		final float rotationY = this.rotationY;
		final float rotationZ = this.rotationZ;

		if ((rotationX != 0) || (rotationY != 0) || (rotationZ != 0)) {
			final Camera camera = this.camera;
			camera.save();

			camera.rotateX(rotationX);
			camera.rotateY(rotationY);
			camera.rotateZ(-rotationZ);

			camera.getMatrix(matrix);
			camera.restore();

			// Camera rotates about the origin. Shifting by minus the pivot beforehand and back
			// afterwards moves the centre of rotation onto the pivot.
			matrix.preTranslate(-pivotX, -pivotY);
			matrix.postTranslate(pivotX, pivotY);
		}

		final float scaleX = this.scaleX;
		final float scaleY = this.scaleY;
		if ((scaleX != 1) || (scaleY != 1)) {
			// The scale applies about the origin. The translation below equals -pivot*(scale-1),
			// which keeps the pivot fixed: width 100, pivotX 50 and scaleX 2 give a shift of -50,
			// so x=50 maps to 100-50=50.
			matrix.postScale(scaleX, scaleY);
			matrix.postTranslate(
					-(pivotX / viewWidth) * ((viewWidth * scaleX) - viewWidth),
					-(pivotY / viewHeight) * ((viewHeight * scaleY) - viewHeight));
		}

		// Translation is applied last, so it is neither scaled nor rotated.
		matrix.postTranslate(translationX, translationY);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see Animation#applyTransformation(float, android.view.animation.Transformation)
	 */
	@Override
	protected void applyTransformation(final float interpolatedTime, final Transformation t) {
		// This runs at draw time. If the view has already been collected, t is left as it was
		// passed in.
		final View view = viewRef.get();

		if (view != null) {
			t.setAlpha(alpha);
			transformMatrix(t.getMatrix(), view);
		}
	}
}
