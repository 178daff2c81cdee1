/*
 * Dialog click listener that cancels the dialog whichever button or item is clicked, so its cancel
 * handling runs.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.content.DialogInterface;

final class CancelOnClickListener implements DialogInterface.OnClickListener {
	private ShowFramePage page;
	
	CancelOnClickListener(ShowFramePage v) {
		page = v;
	}
	@Override
	public final void onClick(DialogInterface dialog, int value) {
		dialog.cancel();
	}
}
