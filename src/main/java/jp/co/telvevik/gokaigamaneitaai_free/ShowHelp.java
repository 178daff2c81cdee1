/*
 * Shows the help layout only; it keeps no state and handles no input.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.app.Activity;
import android.os.Bundle;

/**
 * ヘルプ画面
 */
public class ShowHelp extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_help);
	}
}
