/*
 * Handles the pick from the per-bookmark menu: item 0 restores the bookmark at the dialog's
 * selectedIndex, and item 1 deletes it. Both go through the dialog held by the owning
 * BookmarkItemClickListener.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.content.DialogInterface;

/**
 * ブックマークアイテムメニューの、復帰/削除への処理
 */
final class BookmarkActionListener
	implements DialogInterface.OnClickListener {
	private BookmarkItemClickListener parent;
	
	BookmarkActionListener(BookmarkItemClickListener parent) {
		this.parent = parent;
	}
	
	/**
	 * 選択肢が復帰の場合は選択位置のしおりへ移動し、
	 * 削除の場合はしおりを削除して一覧を更新する。
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		switch (which) {
		// 0 and 1 follow the order of the read and delete labels in the items array built by
		// BookmarkItemClickListener.
		case 0:
			BookmarkDialog.readBookmark(parent.dialog, parent.dialog.selectedIndex);
			break;
		case 1:
			BookmarkDialog.deleteBookmark(parent.dialog, parent.dialog.selectedIndex);
			break;
		default:
			break;
		}
	}
}
