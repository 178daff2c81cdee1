/*
 * Fills up to six thumbnail slots of the jump screen from worker messages. arg1 is the page that
 * was loaded, and arg2 is the thumbBitmaps slot holding its sheet; all six thumbnails are cropped
 * from that one sheet. A message is dropped when the screen is not resumed or when the page
 * belongs to another group than the one shown.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * ハンドラがメッセージを受け取ってサムネイルを表示
 */
final class JumpThumbnailHandler extends Handler {
	private JumpPage jumpPage;
	
	JumpThumbnailHandler(JumpPage parent) {
		this.jumpPage = parent;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		int page, i;
		
		if (!jumpPage.resumed) {
			Log.d("handler", "thumbnail canceled");
			return;
		}
		page = msg.arg1;
		// 表示中の先頭ページに対応するメッセージの場合のみ6枠分のサムネイルを表示する
		if (jumpPage.firstPageOf(page) == jumpPage.firstPage) {
			for (i = 0; i < 6
					&& (jumpPage.firstPage + i) <= jumpPage.viewerState.total ; i++) {
				ImageView iv = (ImageView)jumpPage.findViewById(jumpPage.thumbViewIds[i]);
				iv.setImageBitmap(jumpPage.reader.cropThumbnail(jumpPage.firstPage + i,
						jumpPage.thumbBitmaps[msg.arg2]));
				// Only the page currently being read is shown opaque; the others are dimmed.
				if ((jumpPage.firstPage + i) == jumpPage.viewerState.page) {
					JumpPage.setThumbOpaque(iv);
				} else {
					JumpPage.setThumbDimmed(iv);
				}
				iv.invalidate();
				iv.setVisibility(View.VISIBLE);
				LinearLayout progress = (LinearLayout)jumpPage.
						findViewById(jumpPage.progressBarIds[i]);
				progress.setVisibility(View.GONE);
			}
		}
	}
}
