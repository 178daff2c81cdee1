/*
 * On dismissal, and only if the bookmark dialog reports a jump, the book's saved state is reloaded
 * and then the page is resumed, in that order.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.content.DialogInterface;

final class ReloadOnDismissListener implements DialogInterface.OnDismissListener {
	private ShowFramePage page;
	private BookmarkDialog bookmarkDialog;

	ReloadOnDismissListener(ShowFramePage p, BookmarkDialog c) {
		page = p;
		bookmarkDialog = c;
	}
	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (bookmarkDialog.isJumped()) {
			page.book.loadState();
			page.resumePage();
		}
	}
}
