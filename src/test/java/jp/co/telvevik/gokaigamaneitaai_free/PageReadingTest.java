/*
 * Opens ShowFramePage on a given page and turns pages with swipes, taps and flings. Each check
 * reads the page number from ReadingState and the image in the current slot. Every page has its
 * own colour, so the centre pixel tells which page's bitmap is on screen. openReader sets
 * ReadingState.page before the activity is built, and idle waits for the loaders so the neighbour
 * bitmaps are in BitmapCache.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PageReadingTest extends ReaderTestBase {
	/** The current slot shows the page's own image, at the screen's left edge. */
	private static void assertShowsPage(ShowFramePage reader, int page) {
		assertEquals(page, ReadingState.getInstance().page);
		// Only the view in the current slot, curSlot, is checked; the other slots hold the pages
		// on either side.
		ImageView view = reader.pageImageViews[reader.curSlot];
		assertEquals(View.VISIBLE, view.getVisibility());
		// A left edge of 0 means the slide has settled.
		assertEquals(0, view.getLeft());
		assertEquals(pageColor(page), centre(((BitmapDrawable) view.getDrawable()).getBitmap()));
	}

	@Test
	public void swipesTurnToTheNextPageAndBack() throws Exception {
		ShowFramePage reader = openReader(1);
		BitmapCache cache = BitmapCache.getInstance();
		assertShowsPage(reader, 1);
		// Opened at page 1, the cache holds page 0 as the previous bitmap and page 2 as the next.
		assertEquals(pageColor(0), centre(cache.getPrevBitmap()));
		assertEquals(pageColor(2), centre(cache.getNextBitmap()));

		swipeNext(reader);
		assertShowsPage(reader, 2);
		// After the turn, the next bitmap has moved on to page 3.
		assertEquals(pageColor(3), centre(cache.getNextBitmap()));

		swipeBack(reader);
		assertShowsPage(reader, 1);
	}

	@Test
	public void aTapTurnsToTheNextPage() throws Exception {
		ShowFramePage reader = openReader(1);
		tap(reader, 160, 200);
		assertShowsPage(reader, 2);
	}

	@Test
	public void aFlingMostlyUpOrDownIsNoSwipe() throws Exception {
		ShowFramePage reader = openReader(1);
		MotionEvent start = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 300, 0);
		MotionEvent end = MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 200, 100, 0);
		// The fling moves 40 px across and 200 px up, with velocities of 1000 across and -5000 up,
		// so the vertical part wins and the page stays at 1.
		reader.onFling(start, end, 1000, -5000);
		idle();
		assertShowsPage(reader, 1);
	}

	@Test
	public void theCoverHasNoPageBeforeIt() throws Exception {
		ShowFramePage reader = openReader(0);
		// Page 0 has nothing before it, so a back swipe leaves the reader on page 0.
		swipeBack(reader);
		assertShowsPage(reader, 0);
	}

	@Test
	public void inLandscapeATapScrollsDownAndRotatingKeepsThePage() throws Exception {
		ReadingState.getInstance().page = 3;
		ActivityController<ShowFramePage> controller = Robolectric.buildActivity(ShowFramePage.class).setup();
		ShowFramePage reader = controller.get();
		idle();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		idle();
		assertShowsPage(reader, 3);

		tap(reader, 200, 150);
		assertShowsPage(reader, 3);
		// In landscape, a tap scrolls the page down instead of turning it, and scrollState.curY
		// matches the view's scrollY.
		assertTrue(reader.scrollState.curY > 0);
		assertEquals(reader.scrollState.curY, reader.pageImageViews[reader.curSlot].getScrollY());

		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		idle();
		assertShowsPage(reader, 3);
		// Back in portrait, page 3 is kept and its scroll is back to 0.
		assertEquals(0, reader.pageImageViews[reader.curSlot].getScrollY());
	}
}
