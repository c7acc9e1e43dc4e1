/*
 * Adds, shows, hides and removes fragments of the main screen, and sends every transaction through
 * commit so that it is applied before the method returns. Calling hideAllFragment and then
 * showFragment or addFragment leaves exactly one fragment visible.
 */
package com.selmemex.keefit.helper;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.selmemex.orange.keefit_remix.R;

/**
 * Fragment changes in activity_main's container. Each change is executed at once, so the next
 * findFragmentByTag sees it.
 */
public class FragmentHelper {

	private static void commit(FragmentManager fMgr, FragmentTransaction transaction) {
		transaction.commit();
		fMgr.executePendingTransactions();
	}

	public static void addFragment(FragmentManager fMgr, Fragment fragment, String tag) {
		commit(fMgr, fMgr.beginTransaction().add(R.id.layout_main_content, fragment, tag));
	}

	public static void showFragment(FragmentManager fMgr, Fragment fragment) {
		commit(fMgr, fMgr.beginTransaction().show(fragment));
	}

	public static void removeFragment(FragmentManager fMgr, Fragment fragment) {
		if (fragment != null) {
			commit(fMgr, fMgr.beginTransaction().remove(fragment));
		}
	}

	/** Hides every fragment added. */
	public static void hideAllFragment(FragmentManager fMgr) {
		FragmentTransaction transaction = fMgr.beginTransaction();
		// getFragments() lists only the fragments currently added, so fragments that were removed
		// are not touched.
		for (Fragment fragment : fMgr.getFragments()) {
			transaction.hide(fragment);
		}
		commit(fMgr, transaction);
	}
}
