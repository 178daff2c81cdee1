/*
 * Closes the viewer activity when any button of the attached dialog is clicked; neither the dialog
 * nor the button index is examined.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.content.DialogInterface;

/**
 * Dialogのclick時に処理するクラス宣言
 */
final class ExitDialogListener implements DialogInterface.OnClickListener
{
    /** ComicViewerTopクラスの変数を格納した変数 */
	private ComicViewerTop viewer;

    /**
     * ExitDialogListenerクラスのコンストラクタ
     * @param viewer ComicViewerTopクラスの変数
     */
    ExitDialogListener(ComicViewerTop viewer) {
	    this.viewer = viewer;
	}

    /**
     * ComicViewerTopを終了する処理
     */
    public void onClick (DialogInterface dialog, int which) {
	    viewer.finish();
	}
}
