/*
 * Drives the scroll animation: each message advances the scroller one step. While the page is
 * still scrolling, it lays out the pages and posts itself again after the scroller's frame time,
 * until a stop is requested or scrolling ends.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.os.Handler;
import android.os.Message;

/**
 * スクロール系のアニメーション表示を処理するハンドラ
 */
final class ScrollAnimHandler extends Handler{

    private ShowFramePage page;

    /**
     * このクラスのコンストラクタ
     * @param page ShowFramePageクラスの変数
     */
    ScrollAnimHandler(ShowFramePage page) {
        this.page = page;
    }

    /**
     * メッセージ処理を行う。
     * スクロール中は自分自身に遅延メッセージを送り、アニメーションを続ける。
     * @param msg 再帰呼び出しを行うためのメッセージ
     */
    public void handleMessage(Message msg) {
        page.scrollState.step();
        Message next = Message.obtain();
        next.arg1 = msg.arg1 + 10;

        if (page.scrolling) {
            page.layoutPages();

            if (page.scrollState.stopRequested) {
                page.scrollState.stopRequested = false;
                page.stopScrolling();
            } else {
                page.scrollHandler.sendMessageDelayed(next, page.scrollState.frameTime);
            }
        } else {
            // When scrolling has ended, the offset is put on the target for one final layout, then
            // both are zeroed so the next scroll starts from rest.
            page.scrollState.stopRequested = false;
            page.scrollState.currentOffset = page.scrollState.targetPos;
            page.layoutPages();

            page.scrollState.currentOffset = 0;
            page.scrollState.targetPos = 0;
            page.updatePageVisibility();
        }
    }
}
