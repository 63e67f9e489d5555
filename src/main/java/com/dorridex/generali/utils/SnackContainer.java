/*
 * Shows queued snack views at the bottom of the screen, sliding each one up and fading it in. A
 * snack is hidden after the delay in its state, or when the user drags it down near the screen
 * bottom. Hiding always runs hideAnimation. When that animation ends, all child views are removed,
 * and the container either shows the snack at the head of snackQueue or becomes GONE. Detaching
 * from the window cancels both animations and the pending hide and clears the queue.
 */
package com.dorridex.generali.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Queue;

class SnackContainer extends FrameLayout {
	private AnimationSet showAnimation;
	private AnimationSet hideAnimation;
	private Queue<SnackView> snackQueue=new LinkedList<SnackView>();
	private float lastY;


	public SnackContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimations();
	}


	/**
	 * The visibility check keeps a delayed hide from animating a container that is already GONE.
	 */
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			if (getVisibility() == VISIBLE) {
				startAnimation(hideAnimation);
			}
		}
	};

	/**
	 * Shows the given snack with the regular show animation.
	 */
	private void showSnack(SnackView snackView) {
		showSnack(snackView, false);
	}

	/**
	 * Shows the given snack. When {@code animate} is true the show animation runs with zero
	 * duration, so the snack appears without animating.
	 */
	private void showSnack(final SnackView snackView, boolean animate) {
		setVisibility(View.VISIBLE);
		// The snack's view is added to this container, and the whole container is animated in.
		addView(snackView.container);

		snackView.titleView.setText(snackView.state.text);

		if (snackView.state.secondaryText != null) {
			snackView.actionView.setVisibility(View.VISIBLE);
			snackView.actionView.setText(snackView.state.secondaryText);
			// The state's count is used as a drawable resource placed left of the action text.
			snackView.actionView.setCompoundDrawablesWithIntrinsicBounds(snackView.state.count, 0, 0, 0);
		}
		else {
			snackView.actionView.setVisibility(View.GONE);
		}
		snackView.actionView.setTextColor(snackView.state.colors);

		// The show duration is set on each call because one AnimationSet is shared by every snack.
		showAnimation.setDuration(animate ? 0 : 300);
		startAnimation(showAnimation);

		// A positive flags value is the auto-hide delay in milliseconds; with 0 or less the snack
		// stays until it is dragged away.
		if (snackView.state.flags > 0) {
			postDelayed(hideRunnable, snackView.state.flags);
		}
		snackView.container.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, android.view.MotionEvent event) {
				float y = event.getY();

				if(event.getAction()== MotionEvent.ACTION_MOVE){

					int coords[] = new int[2];
					snackView.container.getLocationInWindow(coords);
					// Only downward movement moves the snack, by four times the finger's step; a 5
					// px move shifts it 20 px.
					if (y > lastY) {
						float difference = y - lastY;
						snackView.container.offsetTopAndBottom(Math.round(difference * 4));
						
						// Once the snack's top in the window comes within 100 px of the screen
						// bottom, the pending timed hide is cancelled so it cannot fire again, the
						// snack is hidden, and every queued snack is dropped.
						if((getResources().getDisplayMetrics().heightPixels-coords[1]-100)<=0){
							removeCallbacks(hideRunnable);
							startAnimation(hideAnimation);
							if(!snackQueue.isEmpty()){
								snackQueue.clear();
							}
						}
					}
				}

				// lastY is stored on every event, so each move compares only with the previous
				// event. Returning true keeps receiving the gesture.
				lastY = y;
				return true;
			}
		});

	}

	/**
	 * Initializes show and hide animations.
	 */
	private void initAnimations() {
		// Both sets are built with false, so each child animation keeps its own interpolator. Show
		// moves from one own height below to its place while alpha goes 0 to 1; hide does the
		// reverse over 300 ms.
		showAnimation = new AnimationSet(false);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		showAnimation.addAnimation(translateAnimation);
		showAnimation.addAnimation(alphaAnimation);

		hideAnimation = new AnimationSet(false);
		translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		alphaAnimation = new AlphaAnimation(1f, 0f);
		hideAnimation.addAnimation(translateAnimation);
		hideAnimation.addAnimation(alphaAnimation);
		hideAnimation.setDuration(300);

		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removing every child clears the finished snack before the next one is added.
				removeAllViews();
				if (!snackQueue.isEmpty()) {
					snackQueue.isEmpty();
				}

				//If Queue is empty then hide the view else show Next Snackbar
				if (!isQueueEmpty()) {
					showSnack(snackQueue.peek());
				}
				else {
					setVisibility(GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	public boolean isQueueEmpty() {
		return snackQueue.isEmpty();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		showAnimation.cancel();
		hideAnimation.cancel();
		removeCallbacks(hideRunnable);
		snackQueue.clear();
	}

	/**
	 * Views and state for one snack, read by showSnack.
	 */
	private static class SnackView {
		View container;
		TextView titleView;
		TextView actionView;
		SavedState state;
	}


}
