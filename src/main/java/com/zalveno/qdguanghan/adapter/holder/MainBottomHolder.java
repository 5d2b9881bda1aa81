/*
 * Holds the bottom bar row and refreshes its ads when it is bound and whenever an
 * EVENT_BOTTOM_EDGE event arrives on the default EventBus. The subscription follows the hosting
 * activity. It is registered at construction when the context is an ActivityBase, dropped in
 * onActivityStopped and restored in onActivityResumed.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.qdguanghan.activity.ActivityBase;
import com.zalveno.qdguanghan.ui.BottomLayout;
import com.zalveno.utils.EventEnum;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainBottomHolder extends ViewHolderBase  implements IActivityObserver {
	BottomLayout bottomBar;
	/**
	 * True while registered with EventBus; it guards each register and unregister, since EventBus
	 * rejects registering the same subscriber twice.
	 */
	private boolean subscribed;
	public MainBottomHolder(BottomLayout view) {
		super(view);
		this.bottomBar = view;
		// Full width and wrap-content height inside the RecyclerView.
		this.bottomBar.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
		// With any other context, neither the lifecycle observer nor the subscription is set up,
		// so only bind refreshes the ads.
		if ( this.bottomBar.getContext() instanceof ActivityBase) {
			((ActivityBase)this.bottomBar.getContext()).addActivityObserver(this);
			EventBus.getDefault().register(this);
			subscribed = true;
		}
	}

	@Override
	public void onActivityCreated(Activity activity) {

	}

	@Override
	public void bind(IModel model, int position) {
		bottomBar.updateAds();
	}

 
	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (!subscribed) {
			EventBus.getDefault().register(this);
			subscribed = true;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (subscribed) {
			EventBus.getDefault().unregister(this);
			subscribed = false;
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		
	}
	
	@Subscribe
	public void onEvent(EventEnum event) {
		EventEnum ee = event;
		// All other event values are ignored.
		switch (ee) {
		case EVENT_BOTTOM_EDGE:
			bottomBar.updateAds();
			break;

		default:
			break;
		}
	}
}
