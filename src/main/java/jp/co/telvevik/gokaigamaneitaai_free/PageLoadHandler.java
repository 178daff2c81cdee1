/*
 * Takes messages saying a page image is ready and places the loaded bitmap into the matching slot.
 * While the page is scrolling or being touched, delivery is postponed 300 ms at a time. In page
 * mode the page number is matched against the current, previous and next slots in turn. In frame
 * mode only page total + 1 is accepted, and it always goes into slot 0.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 画像読み込み要求を処理するハンドラクラス
 */
final class PageLoadHandler extends Handler {
    private ShowFramePage page;

    /**
     * このクラスのコンストラクタ
     * @param page ShowFramePageクラスの変数
     */
    PageLoadHandler(ShowFramePage page) {
        this.page = page;
    }

    /**
     * メッセージのページ番号に対応するスロットへ画像を設定する。
     * スクロール中またはタッチ中は、少し後に再送する。
     * @param msg arg1にページ番号、arg2に画像を読み込んだスロットを持つメッセージ
     */
    public void handleMessage(Message msg) {
        if (page.scrolling || page.touching) {

            // for message retention
            page.loadHandler.sendMessageDelayed(Message.obtain(msg), 300);

        } else {
            if (page.viewerState.kind == ViewKind.PAGE) {
                if (msg.arg1 == page.pageNumbers[page.curSlot]) {

                    page.setPageBitmap(page.curSlot, page.pageLoader.getPageBitmap(msg.arg2), msg.arg1);
                    // Only the current slot is made visible; the neighbouring slots just hide
                    // their loading indicator.
                    page.pageImageViews[page.curSlot].setVisibility(View.VISIBLE);
                    page.loadingViews[page.curSlot].setVisibility(View.INVISIBLE);

                } else if (msg.arg1 == page.pageNumbers[page.prevSlot]) {

                    page.setPageBitmap(page.prevSlot, page.pageLoader.getPageBitmap(msg.arg2), msg.arg1);
                    page.loadingViews[page.prevSlot].setVisibility(View.INVISIBLE);

                } else if (msg.arg1 == page.pageNumbers[page.nextSlot]) {

                    page.setPageBitmap(page.nextSlot, page.pageLoader.getPageBitmap(msg.arg2), msg.arg1);
                    page.loadingViews[page.nextSlot].setVisibility(View.INVISIBLE);

                }
            }
            if (page.viewerState.kind == ViewKind.FRAME &&
                    msg.arg1 == page.viewerState.total + 1) {
                page.setPageBitmap(0, page.pageLoader.getPageBitmap(msg.arg2), msg.arg1);
            }
        }
    }
}
