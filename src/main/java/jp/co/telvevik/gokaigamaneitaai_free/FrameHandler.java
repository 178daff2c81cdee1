/*
 * Restarts the viewer's timer for each message received while the viewer's foreground flag is set;
 * otherwise the message is dropped and nothing is restarted.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.os.Handler;
import android.os.Message;

/**
 * ComicViewerTopクラス用のハンドラ
 */
final class FrameHandler extends Handler
{
    /** ComicViewerTopクラスの変数を格納した変数 */
	private ComicViewerTop viewer;

    /**
     * FrameHandlerクラスのコンストラクタ
     * @param viewer ComicViewerTopクラスのインスタンス
     */
    FrameHandler(ComicViewerTop viewer) {
	    this.viewer = viewer;
	}

    /**
     * ComicViewerTopが前景にある時の処理
     * @param msg 結果のメッセージ
     */
    public void handleMessage(Message msg)
	{
	    if (viewer.foreground) {
		viewer.startTimer();
	    }
	}
}
