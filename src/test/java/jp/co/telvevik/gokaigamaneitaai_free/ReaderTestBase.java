package jp.co.telvevik.gokaigamaneitaai_free;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import jp.co.telvevik.image.ImageSource;
import jp.co.telvevik.image.SecureBitmapLoader;

/**
 * What the reader's tests share: the app's singletons back as at a fresh start, the main looper
 * run while the background workers load, and a user's touches.
 */
abstract class ReaderTestBase {
	@Before
	public void freshStart() throws InterruptedException {
		// An earlier test's preload worker ends, and its bookmarks are forgotten.
		BitmapCache.getInstance().stopPreload();
		// Gives the stopped worker time to end before the shared state is cleared.
		Thread.sleep(100);
		ComicListManager.getInstance().getComics().clear();
		ReadingState.getInstance().reset();
	}

	/** Starts the reader on a page, the way the title screen leaves ReadingState. */
	static ShowFramePage openReader(int page) throws InterruptedException {
		ReadingState.getInstance().page = page;
		ShowFramePage reader = Robolectric.buildActivity(ShowFramePage.class).setup().get();
		idle();
		return reader;
	}

	/** Lets the background loaders finish their queue and the main looper run, a few times over. */
	static void idle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			// peekId() gives -1 once the queue is empty. Each round waits up to 500 × 10 ms = 5 s
			// for that, then runs the looper for 100 ms. There are 10 rounds because loads and the
			// steps they post can queue more work.
			for (int wait = 0; wait < 500 && SlotQueue.getInstance().peekId() != -1; wait++) {
				Thread.sleep(10);
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	static void swipe(Activity activity, float fromX, float toX) throws InterruptedException {
		long time = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		// Down, move to the midpoint and up, 20 ms apart: a 200 px horizontal drag at y 200.
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, toX, 200, 0));
		idle();
	}

	/** A swipe to the right turns to the next page: the book reads from right to left. */
	static void swipeNext(Activity activity) throws InterruptedException {
		// 60 to 260 is a drag of +200 px.
		swipe(activity, 60, 260);
	}

	static void swipeBack(Activity activity) throws InterruptedException {
		swipe(activity, 260, 60);
	}

	static void tap(Activity activity, float x, float y) throws InterruptedException {
		touch(activity, x, y);
		idle();
	}

	static void doubleTap(Activity activity, float x, float y) throws InterruptedException {
		touch(activity, x, y);
		// The touches are 100 ms apart, inside Android's default double-tap timeout of 300 ms.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		touch(activity, x, y);
		idle();
	}

	private static void touch(Activity activity, float x, float y) {
		long time = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// 30 ms from down to up is well short of Android's default long-press timeout of 500 ms.
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Each colour costs a full page decode, so it is kept per page number.
	 */
	private static final HashMap pageColors = new HashMap();

	/** The colour in the middle of a page as the comic's data holds it: each page has its own. */
	static int pageColor(int page) {
		if (!pageColors.containsKey(page)) {
			SecureBitmapLoader loader = new SecureBitmapLoader(RuntimeEnvironment.getApplication());
			loader.openSource(ImageSource.RESOURCE);
			// The colour is read back through the app's own loader, not from the packer's formula,
			// because JPEG can shift a colour slightly.
			pageColors.put(page, centre(loader.loadBitmap(FrameTable.getInstance().getPageFileName(page))));
		}
		return (Integer) pageColors.get(page);
	}

	static int centre(Bitmap bitmap) {
		// For a 960x1280 page this reads the pixel at (480, 640).
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
