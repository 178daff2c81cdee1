/*
 * Background loop for BitmapCache. While preloading is on, and changed is set and paused is not,
 * it loads the page at the queue head into pageBitmaps at that slot and records the page number.
 * It then posts the page and slot to the cache's handler, all while holding the cache's write
 * lock.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.os.Message;
import android.util.Log;

/**
 * BitmapCacheのビットマップ更新用ワーカ
 *
 */
final class PageRenderWorker implements
		Runnable {
	private BitmapCache bitmaps;
	
	PageRenderWorker(BitmapCache bitmaps) {
		this.bitmaps = bitmaps;
	}
	
	/**
	 * プリロード中はループし、要求があり一時停止中でなければ
	 * ページ画像を読み込んでハンドラへ通知する。
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		int slot;
		
		while (bitmaps.preloading) {
			if ((bitmaps.changed) && (!bitmaps.paused)) {
				slot = bitmaps.loader.peekId();
				if (slot != -1) {
					bitmaps.lock.lockWrite();
					bitmaps.pageBitmaps[slot]
					                   = bitmaps.source.
					                     loadPageImage(bitmaps.loader.peekValue());
					bitmaps.pageNumbers[slot]
					   = bitmaps.loader.peekValue();
					Message message = Message.obtain();
					message.arg1 = bitmaps.loader.peekValue();
					message.arg2 = slot;
					try {
						bitmaps.handler.sendMessage(message);
					} catch (NullPointerException npe) {
						Log.d("null", "handler null!");
					}
					bitmaps.lock.unlockWrite();
				}
				// dequeue runs even when the head is empty, and its result keeps changed set while
				// requests remain.
				bitmaps.changed = bitmaps.loader.dequeue();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}
	
}
