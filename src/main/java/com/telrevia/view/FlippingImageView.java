/*
 * Spins the image around its vertical center line. startAnimation creates one FlipAnimation the
 * first time and reuses it on later calls. Each run lasts one second, repeats forever at constant
 * speed, and each frame turns a Camera about Y by 360 times the elapsed fraction. The resulting
 * matrix is shifted so the turn pivots on the view's center.
 */
package com.telrevia.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * 加载图标：绕竖直中轴不停翻转
 */
public class FlippingImageView extends ImageView {
	private FlipAnimation mAnimation;

	public FlippingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始翻转
	 */
	public void startAnimation() {
		if (mAnimation == null) {
			mAnimation = new FlipAnimation();
		}
		startAnimation(mAnimation);
	}

	/** 每秒绕Y轴转一圈，无限重复 */
	private static class FlipAnimation extends Animation {
		private Camera mCamera = new Camera();
		private float mCenterX;
		private float mCenterY;

		FlipAnimation() {
			setDuration(1000);
			setRepeatCount(Animation.INFINITE);
			setInterpolator(new LinearInterpolator());
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			mCenterX = width / 2f;
			mCenterY = height / 2f;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			Matrix matrix = t.getMatrix();
			mCamera.save();
			mCamera.rotateY(360 * interpolatedTime);
			mCamera.getMatrix(matrix);
			mCamera.restore();
			// Moving the origin to the center before the rotation and back after it keeps the
			// image turning in place, not around its top-left corner.
			matrix.preTranslate(-mCenterX, -mCenterY);
			matrix.postTranslate(mCenterX, mCenterY);
		}
	}
}
