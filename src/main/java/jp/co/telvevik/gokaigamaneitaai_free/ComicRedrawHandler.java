/*
 * Redraws the comic view about every 10 ms while its animating flag is set, by posting a new
 * message to the view's animHandler after each redraw. The loop ends at the first message handled
 * while animating is false.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.os.Handler;
import android.os.Message;

/** アニメーション中、再描画を繰り返すハンドラ */
final class ComicRedrawHandler extends Handler {
	private ComicImageView comicView;
	ComicRedrawHandler (ComicImageView parent) {
		super();
		this.comicView = parent;
	}
	@Override
	public final void handleMessage(Message msg) {
		if (comicView.animating) {
			comicView.redraw();
			comicView.animHandler.sendMessageDelayed(obtainMessage(), 10L);//再描画 インターバル10ミリ秒
		}
	}
}
