/*
 * Checks the bundled book data directly, without the reader screen. The frame table must load, and
 * every page from cover to colophon must decode at 960 by 1280 in a colour no other page shares.
 * Thumbnail sheets must load only from resources, and only by known names.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.telvevik.image.ImageSource;
import jp.co.telvevik.image.SecureBitmapLoader;

@RunWith(RobolectricTestRunner.class)
public class ComicDataTest extends ReaderTestBase {
	@Test
	public void theFrameTableReadsTheBook() {
		assertEquals(0, FrameTable.loadFrames(RuntimeEnvironment.getApplication()));
		assertEquals(8, ReadingState.getInstance().total);
		// Ten pages: the eight of the book plus cover page 0 and the page after the last.
		assertEquals(10, FrameTable.getInstance().pages.size());
	}

	@Test
	public void everyPageDecodesInAColourOfItsOwn() {
		PageNavigator book = new PageNavigator(RuntimeEnvironment.getApplication());
		HashSet colours = new HashSet();
		for (int page = 0; page <= ReadingState.getInstance().total + 1; page++) {
			Bitmap image = book.loadPageImage(page);
			assertEquals(960, image.getWidth());
			assertEquals(1280, image.getHeight());
			// HashSet.add returns false for a colour already seen, so two pages alike fail here.
			assertTrue(colours.add(centre(image)));
		}
		// Page total + 2 lies past the last page and decodes to null.
		assertNull(book.loadPageImage(ReadingState.getInstance().total + 2));
	}

	@Test
	public void theThumbnailSheetsDecodeAndUnknownNamesDoNot() {
		Context context = RuntimeEnvironment.getApplication();
		SecureBitmapLoader loader = new SecureBitmapLoader(context);
		assertTrue(loader.openSource(ImageSource.RESOURCE));
		for (String sheet : new String[] {"thumbnail_000.jpg", "thumbnail_001.jpg"}) {
			Bitmap image = loader.loadBitmap(sheet);
			assertEquals(360, image.getWidth());
			assertEquals(320, image.getHeight());
		}
		assertNull(loader.loadBitmap("thumbnail_002.jpg"));

		// Images come only from the resources.
		assertFalse(loader.openSource(ImageSource.FILE));
		assertNull(loader.loadBitmap("thumbnail_000.jpg"));
	}
}
