/*
 * Closes the read/delete menu from its return button. The bookmark dialog stays open and
 * selectedIndex is left unchanged.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.content.DialogInterface;

final class NeutralButtonListener implements
		DialogInterface.OnClickListener {
	private BookmarkItemClickListener parent;

	NeutralButtonListener(BookmarkItemClickListener parent) {
		this.parent = parent;
	}

	/**
	 * 選択肢ダイアログ(復帰/削除)の戻るボタン処理
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
