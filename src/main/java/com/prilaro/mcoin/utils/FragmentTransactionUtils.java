/*
 * Helpers that place a fragment into a container view through the support FragmentManager. The
 * slide variants replace the container's content and can remove the current fragment first. The
 * fade variants add the new fragment on top of whatever the container already holds.
 */
package com.prilaro.mcoin.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class FragmentTransactionUtils {

	public static void slideToHierarchy(FragmentActivity activity, int targetLayout, Fragment targetFragment, boolean shouldAddToBackStack,
			boolean shouldRemovePrevious) {

		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

		// The removal is its own transaction and is never put on the back stack; the replace in ft
		// also removes the fragments in the container.
		if (shouldRemovePrevious) {
			Fragment previousFragment = activity.getSupportFragmentManager().findFragmentById(targetLayout);
			if (previousFragment != null) {
				activity.getSupportFragmentManager()
						.beginTransaction()
						.remove(previousFragment)
						.commit();
			}
		}
		if (shouldAddToBackStack) {
			ft.addToBackStack(null);
		}
		// Committed after the removal, so it runs second even though ft was begun first.
		ft.replace(targetLayout, targetFragment).commit();
	}

	/**
	 * Defaults to adding to the back stack and removing the previous fragment.
	 */
	public static void slideToHierarchy(FragmentActivity activity, int targetLayout, Fragment targetFragment) {
		slideToHierarchy(activity, targetLayout, targetFragment, true, true);
	}

	public static void fadeToHierarchy(FragmentActivity activity, int targetLayout, Fragment targetFragment, boolean shouldAddToBackStack) {

		// add leaves any fragment already in targetLayout in place beneath the new one.
		FragmentTransaction ft = activity
				.getSupportFragmentManager()
				.beginTransaction()
				.add(targetLayout, targetFragment);
		if (shouldAddToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();

	}

	/**
	 * Defaults to not adding to the back stack.
	 */
	public static void fadeToHierarchy(FragmentActivity activity, int targetLayout, Fragment targetFragment) {
		fadeToHierarchy(activity, targetLayout, targetFragment, false);
	}

}
