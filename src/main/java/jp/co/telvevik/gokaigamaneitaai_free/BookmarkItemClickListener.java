/*
 * When a bookmark row is tapped, opens a menu with read and delete entries and a return button.
 * The row position is stored in the dialog's selectedIndex first, because BookmarkActionListener
 * takes the index from there and not from its own arguments.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

final class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
	final BookmarkDialog dialog;
	
	BookmarkItemClickListener(BookmarkDialog parent) {
		this.dialog = parent;
	}
	
	/**
	 *  ブックマークの選択肢ダイアログを作成する
	 */
	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		dialog.selectedIndex = position;
		Resources res = dialog.context.getResources();
		// The order matters: BookmarkActionListener treats index 0 as read and index 1 as delete.
		final CharSequence[] items = {
				res.getString(R.string.mes_bookmarkread),
				res.getString(R.string.mes_bookmarkdelete), };
		AlertDialog.Builder bookmarkDlg =
				new AlertDialog.Builder(dialog.context);
		bookmarkDlg.setTitle(res.getString(R.string.mes_bookmarseldlgtitle));
		bookmarkDlg.setIcon(R.drawable.ic_dialog_menu_generic);
		bookmarkDlg.setItems(items, new BookmarkActionListener(this));
		bookmarkDlg.setNeutralButton(R.string.mes_return,
				new NeutralButtonListener(this));
		AlertDialog menu = bookmarkDlg.create();
		menu.show();
	}
	
}
