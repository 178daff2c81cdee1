/*
 * Gives the activity a Handler bound to a Looper on this background thread, published through
 * workerHandler. That field stays unset until run reaches it.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.os.Handler;
import android.os.Looper;

final class LooperThread
	extends Thread {
	private SoftKeyGenActivity parent;
	LooperThread(SoftKeyGenActivity activity) {
		super();
		this.parent = activity;
	}
	
	/**
	 * Loopスレッド内でハンドラを生成
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		Looper.prepare();
		parent.workerHandler = new Handler(); 
		Looper.loop();
	}
}
