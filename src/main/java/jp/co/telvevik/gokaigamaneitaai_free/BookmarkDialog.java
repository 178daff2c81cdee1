/*
 * Shows the saved bookmarks in a list and lets the user jump to one or delete it. The constructor
 * inflates the layout and makes sure the shared ComicListManager is initialised. It then wires
 * item taps to BookmarkItemClickListener and the close button to CloseDialogListener. readBookmark
 * copies the chosen bookmark into the shared ReadingState, saves, sets jumped and dismisses.
 * deleteBookmark removes the bookmark, saves, and rebuilds the adapter so that list positions keep
 * matching bookmark indices.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * しおり選択ダイアログ
 */
public final class BookmarkDialog extends Dialog {

	BookmarkAdapter adapter = null;
	BookmarkDialog self = this; // ボタンのコールバックからこのダイアログを閉じるのに用いる
	Context context;
	
	/**
	 * This is the row last tapped. BookmarkItemClickListener sets it, and the read and delete
	 * actions read it.
	 */
	int selectedIndex;
	/**
	 * Set to true only in readBookmark, so closing with the button or by deleting the last
	 * bookmark leaves it false.
	 */
	boolean jumped;
	ListView bookmarkList;
	ComicListManager bookmarks;
	ReadingState state;
	private BitmapCache thumbnails;
	
	public BookmarkDialog(Context context) {
		super(context);
		this.context = context;
		this.jumped = false;
		thumbnails = BitmapCache.getInstance();
		// Android requires window features to be requested before setContentView; requesting one
		// afterwards throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup linearLayout = (ViewGroup) super.findViewById(R.id.layout_root);
		View dialogView =  inflater.inflate(R.layout.selectbookmark_dialog, linearLayout);
		super.setContentView(dialogView);
		bookmarkList = (ListView)dialogView.findViewById(R.id.bookmarklistview);	
		bookmarks = ComicListManager.getInstance();
		if ((bookmarks.getComics() == null) || bookmarks.getComics().size() == 0) {
			bookmarks.init(context);
		}
		state = ReadingState.getInstance();
		bookmarkList.setOnItemClickListener(
				new BookmarkItemClickListener(this));
		ArrayList bookmarks = this.bookmarks.getBookmarks();
		this.adapter = new BookmarkAdapter(this.context, bookmarks);
		bookmarkList.setAdapter(this.adapter);
		Button b = (Button)dialogView.findViewById(R.id.button1);
		b.setOnClickListener(new CloseDialogListener(this));
	}

	/**
	 * 選択位置のしおりを読み途中データに反映し、ダイアログを閉じる
	 */
	static void readBookmark(BookmarkDialog dialog, int index) {
		// Re-initialises the shared manager when it has no comics. The check reads
		// dialog.bookmarks, which the constructor set to that same singleton.
		if (dialog.bookmarks == null
				|| dialog.bookmarks.getComics().size() == 0) {
			ComicListManager.getInstance().init(dialog.context);
		}
		BookmarkEntry bookmark = dialog.bookmarks.getBookmark(index);
		dialog.state.frame = bookmark.frame;
		dialog.state.page = bookmark.page;
		dialog.state.kind = bookmark.kind;
		dialog.state.screen = ScreenType.ACT_BOOKMARK;
		// Offset 0 opens the restored page at its top instead of an earlier scroll position.
		dialog.state.offset = 0;
		dialog.bookmarks.save();
		dialog.jumped = true;
		dialog.dismiss();
	}

	/**
	 * 選択位置のしおりを削除し、一覧を更新する
	 */
	static void deleteBookmark(BookmarkDialog dialog, int index) {
		if (dialog.bookmarks.getComics() == null
				|| dialog.bookmarks.getComics().size() == 0) {
			dialog.bookmarks.init(dialog.context);
		}
		dialog.bookmarks.removeBookmark(index);
		dialog.bookmarks.save();
		// ブックマークがなくなってしまったらダイアログを閉じる
		if (dialog.bookmarks.getBookmarkNum() <= 0) {
			dialog.dismiss();
		}
		// The list is re-read and a new adapter set even after dismissal, so row positions match
		// the shortened list for the next tap.
		Context context = dialog.context;
		ArrayList bookmarks = dialog.bookmarks.getBookmarks();
		dialog.adapter = new BookmarkAdapter(context, bookmarks);
		dialog.bookmarkList.setAdapter(dialog.adapter);
		dialog.adapter.notifyDataSetChanged();
		System.gc();
	}

	public final boolean isJumped() {
		return jumped;
	}
}
