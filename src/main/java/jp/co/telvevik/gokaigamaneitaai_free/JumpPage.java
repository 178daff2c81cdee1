/*
 * onResume creates a PageNavigator, shows the six-page sheet that holds ReadingState's current
 * page, and starts a JumpThumbnailWorker thread. showSheet pushes each sheet's first page onto the
 * shared SlotQueue for loading. Tapping a cell stores that page, frame 0 and offset 0 in
 * ReadingState with screen ACT_JUMP, then finishes; Back sets ACT_JUMP_CANCEL instead.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

/**
 * ジャンプ画面。6ページずつサムネイルを表示し、選んだページから読む。
 */
public class JumpPage extends Activity implements View.OnClickListener {
	boolean resumed;
	/** 読み込み要求がキューにある間はtrue */
	boolean loadPending;
	/** 表示中の6ページの先頭ページ */
	int firstPage;
	ReadingState viewerState;
	final int[] thumbViewIds = {R.id.JumpThumb1, R.id.JumpThumb2, R.id.JumpThumb3,
			R.id.JumpThumb4, R.id.JumpThumb5, R.id.JumpThumb6};
	final int[] progressBarIds = {R.id.JumpProgress1, R.id.JumpProgress2, R.id.JumpProgress3,
			R.id.JumpProgress4, R.id.JumpProgress5, R.id.JumpProgress6};
	PageNavigator reader;
	Bitmap[] thumbBitmaps = new Bitmap[1];
	SlotQueue thumbLoader;
	Handler updateHandler = new JumpThumbnailHandler(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jump_page);
		
		viewerState = ReadingState.getInstance();
		thumbLoader = SlotQueue.getInstance();
		
		for (int i = 0; i < 6; i++) {
			findViewById(thumbViewIds[i]).setOnClickListener(this);
		}
		findViewById(R.id.JumpPrev).setOnClickListener(this);
		findViewById(R.id.JumpNext).setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();
		
		reader = new PageNavigator(getApplicationContext());
		resumed = true;
		showSheet(firstPageOf(viewerState.page));
		new Thread(new JumpThumbnailWorker(this)).start();
	}

	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	/**
	 * ページが含まれるサムネイル一覧の先頭ページを返す
	 */
	final int firstPageOf(int page) {
		// Integer division truncates: page 8 gives 7/6*6+1 = 7, page 6 gives 1, and page 0 also
		// gives 1 because -1/6 is 0 in Java.
		return (page - 1) / 6 * 6 + 1;
	}

	static void setThumbOpaque(ImageView view) {
		view.setAlpha(255);
	}

	static void setThumbDimmed(ImageView view) {
		view.setAlpha(96);
	}

	//先頭ページからの6ページを読み込み中にして、サムネイル一覧の読み込みを要求する
	private void showSheet(int page) {
		firstPage = page;
		
		for (int i = 0; i < 6; i++) {
			boolean exists = (firstPage + i) <= viewerState.total;
			// Cells within the book stay INVISIBLE and keep their place while the thumbnail loads;
			// cells past total are GONE, so with total 8 and first page 7 only two cells show.
			findViewById(thumbViewIds[i]).setVisibility(exists ? View.INVISIBLE : View.GONE);
			findViewById(progressBarIds[i]).setVisibility(exists ? View.VISIBLE : View.GONE);
		}
		
		thumbLoader.push(firstPage, 0);
		loadPending = true;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.JumpPrev) {
			// firstPage is always 1 plus a multiple of 6, so only a sheet starting above 6 has an
			// earlier sheet.
			if (firstPage > 6) {
				showSheet(firstPage - 6);
			}
			return;
		}
		
		if (v.getId() == R.id.JumpNext) {
			if (firstPage + 6 <= viewerState.total) {
				showSheet(firstPage + 6);
			}
			return;
		}
		
		for (int i = 0; i < 6; i++) {
			if (v.getId() == thumbViewIds[i]) {
				viewerState.page = firstPage + i;
				viewerState.frame = 0;
				viewerState.offset = 0;
				viewerState.screen = ScreenType.ACT_JUMP;
				finish();
			}
		}
	}

	//選ばずに戻る時は、元の位置から読む
	public void onBackPressed() {
		viewerState.screen = ScreenType.ACT_JUMP_CANCEL;
		super.onBackPressed();
	}
}
