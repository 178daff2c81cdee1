/*
 * Listens to an animation and, when it ends, sets the viewer's title image alpha to 0 so the image
 * stays fully transparent afterwards; start and repeat events do nothing.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.view.animation.Animation;

/**
 * アニメーションの状態遷移を処理するリスナクラス
 */
final class FadeAnimationListener implements Animation.AnimationListener {

    /** ComicViewerTopクラスの変数を格納した変数 */
	private ComicViewerTop viewer;

    /**
     * FadeAnimationListenerクラスのコンストラクタ
     * @param viewer ComicViewerTopクラスの変数
     */
    FadeAnimationListener(ComicViewerTop viewer) {
	    this.viewer = viewer;
	}

    public void onAnimationRepeat(Animation animation){
	}

    public void onAnimationStart(Animation animation){
	}

    /**
     * アニメーション終了後の処理
     */
    public void onAnimationEnd(Animation animation){
	    viewer.titleImage.setAlpha(0);
	}
}
