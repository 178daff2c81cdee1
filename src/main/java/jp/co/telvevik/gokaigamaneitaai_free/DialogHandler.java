/*
 * Shows dialog 0 on the viewer whenever a message arrives, unless the activity is already
 * finishing; the message content is ignored.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.os.Handler;
import android.os.Message;

/**
 * ダイアログ操作に関する処理をまとめたハンドラ
 */
final class DialogHandler extends Handler
{

    /** ダイアログを表示するComicViewerTopのインスタンス */
	private ComicViewerTop viewer;

    /**
     * DialogHandlerクラスのコンストラクタ
     * @param viewer ComicViewerTopクラスのインスタンス
     */
    DialogHandler(ComicViewerTop viewer) {
	    this.viewer = viewer;
	}

	public void handleMessage(Message msg)
	{
	    if (!viewer.isFinishing()) {
		viewer.showDialog(0);
	    }
	}
}
