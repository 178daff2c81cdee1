/*
 * onCreate shows the title and starts a licence check, whose result comes back through
 * LicenseCallback. startTimer queues a message TITLE_TIME later. doDelayedTick starts a 500 ms
 * fade of the title and posts to repeatHandler. doRepeat keeps re-posting every REPEAT_TIME until
 * the fade has ended, then resets ReadingState, opens ShowFramePage and finishes. foreground
 * tracks whether the activity sits between onResume and onPause.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.vending.licensing.LicenseChecker;

/**
 * タイトル画面。ライセンスを確認し、許可されればタイトルを消して読み始める。
 */
public class ComicViewerTop extends Activity {
	/** タイトルを表示しておく時間(ミリ秒) */
	private static final long TITLE_TIME = 1500;
	/** フェードアウトの終了を確かめる間隔(ミリ秒) */
	private static final long REPEAT_TIME = 100;

	boolean foreground;
	ImageView titleImage;
	String userId;
	Handler loadHandler = new FrameHandler(this);
	Handler licenseHandler = new DialogHandler(this);
	private Handler delayHandler = new DelayedTickHandler(this);
	private Handler repeatHandler = new RepeatTickHandler(this);
	private Animation fadeAnimation;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title);
		titleImage = (ImageView)findViewById(R.id.TitleImage);
		
		new LicenseChecker(this).checkAccess(new LicenseCallback(this));
	}

	protected void onResume() {
		super.onResume();
		foreground = true;
	}

	protected void onPause() {
		super.onPause();
		foreground = false;
	}

	//タイトルの表示時間を計り始める
	final void startTimer() {
		delayHandler.sendEmptyMessageDelayed(0, TITLE_TIME);
	}

	//タイトルをフェードアウトさせる
	final void doDelayedTick() {
		fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeAnimation.setDuration(500);
		fadeAnimation.setAnimationListener(new FadeAnimationListener(this));
		titleImage.startAnimation(fadeAnimation);
		repeatHandler.sendEmptyMessageDelayed(0, REPEAT_TIME);
	}

	//フェードアウトが終われば読み始める
	final void doRepeat() {
		// Relies on doDelayedTick having created fadeAnimation first.
		if (!fadeAnimation.hasEnded()) {
			repeatHandler.sendEmptyMessageDelayed(0, REPEAT_TIME);
			return;
		}
		
		// ReadingState is shared, so it is reset before startActivity and the reader starts from
		// the reset state.
		ReadingState.getInstance().reset();
		Intent intent = new Intent(this, ShowFramePage.class);
		startActivity(intent);
		// finish takes the title off the back stack, so Back from the reader does not return here.
		finish();
	}

	/**
	 * Every dialog id yields the same licence-failure dialog; it cannot be cancelled, so it closes
	 * only through its OK button, handled by ExitDialogListener.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.mes_license_title);
		dialog.setMessage(R.string.mes_license_failed);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.mes_ok, new ExitDialogListener(this));
		return dialog.create();
	}
}
