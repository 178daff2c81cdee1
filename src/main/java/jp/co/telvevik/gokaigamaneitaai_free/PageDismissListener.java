/*
 * Closes a dialog shown over ShowFramePage and clears that page's dialogShown flag, so the page
 * can show a dialog again.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.content.DialogInterface;

final class PageDismissListener
	implements DialogInterface.OnClickListener {
	private ShowFramePage page;
	
	PageDismissListener(ShowFramePage page) {
		this.page = page;
	}

	/**
	 * ダイアログを閉じ、ダイアログ表示中フラグをオフにする
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		page.dialogShown = false;
	}
}
