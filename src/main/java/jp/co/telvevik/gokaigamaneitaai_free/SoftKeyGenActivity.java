/*
 * Starts a LooperThread on each onCreate; workerHandler stays null until that thread sets it, so
 * nothing should post to it earlier.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * 作業用スレッドのハンドラを持つActivityの基底クラス
 */
public class SoftKeyGenActivity extends Activity {
	/** LooperThreadが自身のLooperに結び付けて設定する */
	Handler workerHandler;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LooperThread(this).start();
	}
}
