package jp.co.telvevik.gokaigamaneitaai_free;

import android.content.DialogInterface;

/**
 * ブックマークアイテムメニューの、復帰/削除への処理
 */
final class BookmarkActionListener
	implements DialogInterface.OnClickListener {
	/**
	 * Handles the read/delete menu choice for the stored row index.
	 */
	private BookmarkItemClickListener dialog;
	
	BookmarkActionListener(BookmarkItemClickListener parent) {
		this.dialog = parent;
	}
	
	/**
	 * 選択肢が復帰の場合は選択位置のしおりへ移動し、
	 * 削除の場合はしおりを削除して一覧を更新する。
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		int selectedIndex;
		// 0 and 1 match the item order built in BookmarkItemClickListener.
		switch (i) {
		case 0:
			selectedIndex = dialog.dialog.selectedIndex;
			BookmarkDialog.readBookmark(dialog.dialog, selectedIndex);
			break;
		case 1:
			selectedIndex = dialog.dialog.selectedIndex;
			BookmarkDialog.deleteBookmark(dialog.dialog, selectedIndex);
			break;
		default:
			break;
		}
	}
}
