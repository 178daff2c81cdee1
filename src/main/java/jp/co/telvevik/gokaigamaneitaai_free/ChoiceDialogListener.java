/*
 * Handles a dialog choice: item 0 adds a bookmark through the page, item 1 cancels the dialog, and
 * other values do nothing.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.content.DialogInterface;

final class ChoiceDialogListener implements DialogInterface.OnClickListener {
	private ShowFramePage page;
	
	ChoiceDialogListener(ShowFramePage v) {
		page = v;
	}
	@Override
	public final void onClick(DialogInterface dialog, int value) {
		switch (value) {
		case 0:
			page.addBookmark();
			break;
		case 1:
			dialog.cancel();
			break;
		}
	}
}
