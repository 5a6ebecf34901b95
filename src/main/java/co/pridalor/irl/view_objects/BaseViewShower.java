/*
 * An abstract base for showing a layout as a modal layer over an activity's content view. The
 * expected order is init to store the activity, callback, animations and layout id, then show to
 * inflate the layout and wire its required overlay view to dismiss, then addLayoutToRoot to fade
 * the overlay in and attach the layout. dismiss fades the overlay out and either starts the exit
 * animation on view or calls removeThisView, which detaches the layout and notifies the callback.
 */
package co.pridalor.irl.view_objects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.interfaces.BaseViewShowerInterface;
import co.pridalor.irl.modules.AnimationModule;

public abstract class BaseViewShower {

	public BaseActivity activity = null;
	protected BaseViewShowerInterface modalShowerProtocol = null;
	protected ViewGroup root = null;
	protected View layout = null;
	/**
	 * This is never assigned in this class, so it must be set before addLayoutToRoot runs with an
	 * enter animation or dismiss runs with an exit animation.
	 */
	protected View view = null;
	protected int layoutId;
	protected Animation enterAnimation = null;
	public Animation exitAnimation = null;

	public void init(BaseActivity activity,
			BaseViewShowerInterface modalShowerProtocol,
			Animation enterAnimation,
			Animation exitAnimation, final int layoutId) {
		this.activity = activity;
		this.modalShowerProtocol = modalShowerProtocol;
		this.enterAnimation = enterAnimation;
		this.exitAnimation = exitAnimation;
		this.layoutId = layoutId;
	}

	protected void show() {
		LayoutInflater inflater = this.activity.getLayoutInflater();
		this.root = (ViewGroup)this.activity.findViewById(android.R.id.content);
		// With attachToRoot false, the root only supplies layout parameters. The layout is added
		// to it later by addLayoutToRoot.
		this.layout = inflater.inflate(layoutId, this.root, false);
		final View overlay = this.layout.findViewById(R.id.overlay);
		if (overlay != null) {
			overlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
		} else {
			// Every layout shown this way must contain a view with the id overlay, because a tap
			// on it is the dismissal path.
			throw new RuntimeException("Must include an Overlay in the layout-> <include layout=\"@layout/component_overlay\"/>");
		}
	}

	protected void animateOverlay(final float alpha) {
		final View overlay = this.layout.findViewById(R.id.overlay);
		if (overlay != null) {
			// The fade to the given alpha runs over a duration of 400 once the overlay's queued
			// work allows. Alpha 0.5 dims the screen on show, and 0.0 clears it on dismiss.
			overlay.post(new Runnable() {
				@Override
				public void run() {
					AnimationModule overlayAni = new AnimationModule(
							overlay, activity);
					overlayAni.fade(alpha, 400,
							null);
				}
			});
		}
	}

	protected void addLayoutToRoot() {
		this.animateOverlay(0.5f);
		// Pan mode shifts the window when the keyboard opens instead of resizing the content under
		// the layer.
		this.activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		DeviceHelper.hideKeyboard(this.activity);
		if (this.enterAnimation != null) {
			this.root.addView(this.layout);
			this.view.startAnimation(this.enterAnimation);
		} else {
			this.root.addView(this.layout);
		}
	}

	public void dismiss() {
		DeviceHelper.hideKeyboard(activity);
		this.animateOverlay(0.0f);
		// On this path dismiss does not call removeThisView, so the layout stays attached until
		// something else removes it.
		if (exitAnimation != null) {
			this.getLayout().post(new Runnable() {
				public void run() {
					view.startAnimation(exitAnimation);
				}
			});
		} else {
			this.removeThisView();
		}
	}

	protected void removeThisView() {
		// The layout is hidden before removal, and the callback is told only after the view has
		// left the root.
		this.getLayout().setVisibility(View.GONE);
		this.getRoot().removeView(this.getLayout());
		if (this.modalShowerProtocol != null) {
			this.modalShowerProtocol.dismiss(this);
		}
	}

	public View getLayout() {
		return layout;
	}

	public ViewGroup getRoot() {
		return root;
	}
}
