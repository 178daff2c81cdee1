package jp.co.telvevik.gokaigamaneitaai_free;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Drawn for real, so that what the frame view shows can be read off its pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameReadingTest extends ReaderTestBase {
	/**
	 * The frame view shows the page's frame: the page's colour in the middle and, where the frame
	 * lies on the page's left or right edge, the next or the previous page beside it.
	 */
	private static void assertShowsFrame(ShowFramePage reader, int page, int frame, int leftPage, int rightPage) {
		assertEquals(ViewKind.FRAME, ReadingState.getInstance().kind);
		assertEquals(page, ReadingState.getInstance().page);
		assertEquals(frame, ReadingState.getInstance().frame);
		assertEquals(View.VISIBLE, reader.frameView.getVisibility());
		View view = reader.findViewById(R.id.ComicImgView);
		// Draws the view offscreen, which is why the class needs native graphics.
		Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		assertEquals(pageColor(page), centre(shown));
		// Two pixels in from each edge, at y 100, sample the neighbour pages.
		assertEquals(pageColor(leftPage), shown.getPixel(2, 100));
		assertEquals(pageColor(rightPage), shown.getPixel(shown.getWidth() - 3, 100));
	}

	@Test
	public void framesFollowOneAnotherAcrossPages() throws Exception {
		ShowFramePage reader = openReader(1);
		FrameTable table = FrameTable.getInstance();

		// The tap lands on the top left of page 1 (x 180, y 385 of its 960 x 1280).
		doubleTap(reader, 60, 150);
		assertEquals(table.findNearestFrame(1, 180, 385), ReadingState.getInstance().frame);
		// Frame 1 lies on the left edge, so the next page shows on the left and its own page on
		// the right.
		assertShowsFrame(reader, 1, 1, 2, 1);

		swipeNext(reader);
		// Frame 2 sits inside page 1, with page 1 on both sides.
		assertShowsFrame(reader, 1, 2, 1, 1);
		// The frame set beside the next page, as the frame view moves on, keeps its own page.
		assertEquals(1, ((PagePosition) table.frames.get(table.findFrameIndex(1, 2))).offsetCopy(960).page);
		swipeNext(reader);
		// Crossing onto page 2: the previous page, page 1, shows on the right.
		assertShowsFrame(reader, 2, 0, 2, 1);
		// The page cache must have moved to page 2 as well.
		assertEquals(pageColor(2), centre(BitmapCache.getInstance().getCurrentBitmap()));

		swipeBack(reader);
		// Going back lands on the last frame of page 1.
		assertShowsFrame(reader, 1, 2, 1, 1);

		// A double tap leaves frame view for page view of the same page.
		doubleTap(reader, 160, 200);
		assertEquals(ViewKind.PAGE, ReadingState.getInstance().kind);
		assertEquals(1, ReadingState.getInstance().page);
		assertEquals(View.VISIBLE, reader.pageImageViews[reader.curSlot].getVisibility());
	}

	@Test
	public void backFromTheFirstFrameReturnsToTheCoverPage() throws Exception {
		ShowFramePage reader = openReader(1);
		doubleTap(reader, 260, 150);
		// Frame 0 lies on the right edge, with the cover, page 0, beside it.
		assertShowsFrame(reader, 1, 0, 1, 0);

		// Going back from the first frame switches to page view on the previous page.
		swipeBack(reader);
		assertEquals(ViewKind.PAGE, ReadingState.getInstance().kind);
		assertEquals(0, ReadingState.getInstance().page);
	}

	@Test
	public void pastTheLastFrameTheContentsEndShows() throws Exception {
		ShowFramePage reader = openReader(8);
		doubleTap(reader, 160, 400);
		assertShowsFrame(reader, 8, 2, 8, 8);

		swipeNext(reader);
		// Past page 8's last frame, the colophon page total + 1 is reached, and the contents end
		// shows page 9's image.
		assertEquals(ReadingState.getInstance().total + 1, ReadingState.getInstance().page);
		assertEquals(View.VISIBLE, reader.contentsEndView.getVisibility());
		ImageView end = (ImageView) reader.findViewById(R.id.ContentsEndImageView);
		assertEquals(pageColor(9), centre(((BitmapDrawable) end.getDrawable()).getBitmap()));
	}
}
