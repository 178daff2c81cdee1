/*
 * Background loop for the jump screen. While the screen is resumed, it takes the head request from
 * thumbLoader, loads that page's thumbnail sheet into thumbBitmaps at the request's slot, and
 * posts the page and slot to updateHandler, polling every 20 ms.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.os.Message;

/**
 * ジャンプ先ページ用サムネイル読み込みワーカ
 */
final class JumpThumbnailWorker implements Runnable {
	private JumpPage jumpPage;
	JumpThumbnailWorker(JumpPage parent) {
		this.jumpPage = parent;
	}
	
	/**
	 * ジャンプ画面表示中は動き続け、キューに要求がある場合はサムネイルを読み込み、
	 * ページと位置をメッセージに乗せてハンドラへ送る。
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		Message msg;
		int page;
		int slot;
		while(jumpPage.resumed) {
			if (jumpPage.loadPending) {
				slot = jumpPage.thumbLoader.peekId();
				if (slot != -1) {
					page = jumpPage.thumbLoader.peekValue();
					// dequeue returns whether another request is waiting, so loadPending clears
					// once the queue is empty.
					jumpPage.loadPending = jumpPage.thumbLoader.dequeue();
					msg = Message.obtain();
					msg.arg1 = page;
					msg.arg2 = slot;
					jumpPage.thumbBitmaps[slot]
					              = jumpPage.reader.loadThumbnailSheet(page);
					try {
						jumpPage.updateHandler.sendMessage(msg);
					} catch(NullPointerException e) {
					}
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}

	}
}
