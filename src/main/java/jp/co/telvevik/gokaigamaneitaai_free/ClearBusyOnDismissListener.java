/*
 * Sets the page's dialogShown flag back to false whenever the dialog is dismissed, by any route.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.content.DialogInterface;

final class ClearBusyOnDismissListener implements DialogInterface.OnDismissListener {
	private ShowFramePage page;
	
	ClearBusyOnDismissListener(ShowFramePage v) {
		page = v;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		page.dialogShown = false;
	}
}
