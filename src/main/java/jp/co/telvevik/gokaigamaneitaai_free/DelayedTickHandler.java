/*
 * Forwards each message it receives to the viewer's delayed-tick step, but only while the viewer's
 * foreground flag is set; otherwise the message is dropped.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.os.Handler;
import android.os.Message;

/**
 * ComicViewerTopクラスの遅延処理を担うハンドラ
 */
final class DelayedTickHandler extends Handler
{
    private ComicViewerTop viewer;

    /**
     * DelayedTickHandlerのコンストラクタ
     * @param viewer このクラスを利用するComicViewerTopクラス
     */
    DelayedTickHandler(ComicViewerTop viewer){
        this.viewer = viewer;
    }

    /**
     *　ComicViewerTopが前景にある時の処理
     */
    public void handleMessage(Message msg)
    {
	    if (viewer.foreground) {
		viewer.doDelayedTick();
	    }
	}
}
