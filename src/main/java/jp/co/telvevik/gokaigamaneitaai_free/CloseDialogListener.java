/*
 * Closes the bookmark dialog from its close button through the dialog's self field. Because jumped
 * is left false, isJumped reports no jump.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.view.View;

final class CloseDialogListener implements
		android.view.View.OnClickListener {
	private BookmarkDialog dialog;
	CloseDialogListener(BookmarkDialog parent) {
		this.dialog = parent;
	}
	
	/**
	 * ブックマークダイアログを閉じる
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		dialog.self.dismiss();
	}
	
}
