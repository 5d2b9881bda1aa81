/*
 * Lets components attach life-cycle observers to the activity hosting them.
 */
package com.zalveno.appbase.activity;

/**
 * An activity that forwards its life cycle to registered observers.
 */
public interface IActivityHost {
	void addActivityObserver(IActivityObserver observer);
}
