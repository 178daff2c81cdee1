/*
 * Runs the viewer's repeat step for each message received, but only while the viewer's foreground
 * flag is set; messages arriving otherwise have no effect.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.os.Handler;
import android.os.Message;

/**
 * 繰り返し処理に関するハンドラ。
 */
final class RepeatTickHandler extends Handler
{
    /** このクラスを利用するComicViewerTopのインスタンス */
    private ComicViewerTop viewer;

    /**
     * RepeatTickHandlerのコンストラクタ
     * @param viewer このクラスを利用するComicViewerTopクラス
     */
    RepeatTickHandler(ComicViewerTop viewer){
        this.viewer = viewer;
    }

    /**
     * ComicViewerTopが前景にある時の処理
     * @param msg ハンドラに渡されるMessage
     */
    public void handleMessage(Message msg)
    {
	    if (viewer.foreground) {
		    viewer.doRepeat();
	    }
	}
}
