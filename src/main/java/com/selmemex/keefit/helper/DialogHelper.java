/*
 * Thin wrappers around Android dialogs, with null checks so that callers can close a dialog that
 * was never created.
 */
package com.selmemex.keefit.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/** Dialog helpers; each accepts null. */
public class DialogHelper {

	/** A progress dialog with the message; the caller configures and shows it. */
	public static ProgressDialog showProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}

	public static void cancelDialog(Dialog dialog) {
		if (dialog != null) {
			// cancel() closes the dialog and also fires its cancel listener, if one is set.
			dialog.cancel();
		}
	}

	/** Hides the dialog so that it can be shown again. */
	public static void hideDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.hide();
		}
	}
}
