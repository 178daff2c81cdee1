/*
 * Loads the comic list from comiclist.xml in the app's files directory into ComicInfo and
 * BookmarkEntry objects, and save writes it back in the same element layout. When the file is
 * missing, fails to parse or yields no comics, the bundled raw comiclist resource is copied over
 * it and parsing is retried once, guarded by retryCount. Every bookmark call acts on the comic
 * whose id is 1 and mirrors each insert or removal into the BitmapCache frames, so frame i shows
 * bookmark i. init must run first, since it sets filePath.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class ComicListManager {
	private static ComicListManager instance = new ComicListManager();
	
	public static ComicListManager getInstance() {
		return instance;
	}
	
	private ComicListManager() {
		comics = new ArrayList();
		baseDir = "";
		retryCount = 0;
		parser = Xml.newPullParser();
		bitmapCache = BitmapCache.getInstance();
	}
	
	private ArrayList comics;
	private String filePath;
	private String errorMessage;
	private String baseDir;
	/**
	 * 0 unless a reset-and-reparse is under way; being above 0 stops a second copy of the default
	 * file.
	 */
	private int retryCount;
	/**
	 * curComic and bm hold the comic and the bookmark being built during parsing, carried across
	 * loop iterations.
	 */
	private ComicInfo curComic;
	private BookmarkEntry bm;
	private XmlPullParser parser;
	private BitmapCache bitmapCache;
	
	public final boolean init(Context context) {
		Log.d("XML", "init XML");
		baseDir = context.getFilesDir().getAbsolutePath();
		filePath = baseDir + "/" + "comiclist.xml";
		return parseFile(context);
	}
	
	private boolean parseFile(Context context) {
		File file = new File(filePath);
		if (!file.exists()) {
			copyDefaultFile(context);
		}
		FileReader fr = null;
		try {
			fr = new FileReader(file);
			parser.setInput(fr);
			
			int eventType = parser.getEventType();
				
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				// Text and document events have no name and are skipped.
				if (name == null) {
					parser.next();
					eventType = parser.getEventType();
					continue;
				} else if (name.equals("comic")) {
					onComicTag(eventType);
				} else if (name.equals("comic_id")) {
					if (eventType == XmlPullParser.START_TAG)
						curComic.comicId = Integer.parseInt(parser.nextText());
				} else if (name.equals("title")) {
					if (eventType == XmlPullParser.START_TAG)
						curComic.title = parser.nextText();
				} else if (name.equals("creator")) {
					if (eventType == XmlPullParser.START_TAG)
						curComic.creator = parser.nextText();
				} else if (name.equals("publisher")) {
					if (eventType == XmlPullParser.START_TAG)
						curComic.publisher = parser.nextText();
				} else if (name.equals("releasedate")) {
					if (eventType == XmlPullParser.START_TAG)
						curComic.releaseDate = parser.nextText();
				} else if (name.equals("bookmark_num")) {
					// bookmark_num creates the list that bookmark end tags append to, so within a
					// comic it must come before any bookmark element.
					if (eventType == XmlPullParser.START_TAG) {
						curComic.bookmarkNum = Integer.parseInt(parser.nextText());
						if (curComic.bookmarks == null) {
							curComic.bookmarks = new ArrayList();
						}
					}
				} else if (name.equals("pages")) {
					if (eventType == XmlPullParser.START_TAG)
						curComic.pages = Integer.parseInt(parser.nextText());
				} else if (name.equals("bookmark")) {
					if (eventType == XmlPullParser.START_TAG) {
						bm = new BookmarkEntry();
					} else if (eventType == XmlPullParser.END_TAG) {
						// At most three bookmarks are kept per comic; any later ones are dropped
						// and the count is pinned at 3.
						if (curComic.bookmarks.size() == 3)
							curComic.bookmarkNum = 3;
						else
							curComic.bookmarks.add(bm);
					}
				} else if (name.equals("index")) {
					if (eventType == XmlPullParser.START_TAG)
						bm.number = Integer.parseInt(parser.nextText());
				} else if (name.equals("date")) {
					if (eventType == XmlPullParser.START_TAG)
						bm.date = parser.nextText();
				} else if (name.equals("page")) {
					if (eventType == XmlPullParser.START_TAG)
						bm.page = Integer.parseInt(parser.nextText());
				} else if (name.equals("frame")) {
					if (eventType == XmlPullParser.START_TAG)
						bm.frame = Integer.parseInt(parser.nextText());
				} else if (name.equals("readingBy")) {
					// The text must match a ViewKind constant name exactly.
					if (eventType == XmlPullParser.START_TAG)
						bm.kind = ViewKind.valueOf(parser.nextText());
				}
				// nextText reads an element's text and leaves the parser on its end tag, so this
				// next() steps past that tag and simple elements never reach an END_TAG branch.
				parser.next();
				eventType = parser.getEventType();
			}
		} catch (XmlPullParserException e) {
			errorMessage = "[CLIST_ERROR:XP]" + e.getMessage();
			Log.d("XML", errorMessage);
			// One retry replaces the file with the default. Comics read before the error stay in
			// the list, and onComicTag's id check keeps the reparse from adding them twice.
			if (retryCount <= 0) {
				copyDefaultFile(context);
				retryCount++;
				if (!parseFile(context)) {
					return false;
				}
				retryCount = 0;
				return true;
			}
			return false;
		} catch (FileNotFoundException e) {
			errorMessage = "[CLIST_ERROR:FN]" + e.getMessage();
			Log.d("XML", errorMessage);
			return false;
		} catch (IOException e) {
			errorMessage = "[CLIST_ERROR:IO]" + e.getMessage();
			Log.d("XML", errorMessage);
			return false;
		} finally {
			try {
				fr.close();
			} catch (IOException e) {
				errorMessage = "[CLIST_ERROR:CLOSE_IO]" + e.getMessage();
				Log.d("XML", errorMessage);
			} catch (NullPointerException e) {
			}
		}
		// A file that parses but holds no comics also gets one retry with the default file.
		if (comics.size() <= 0) {
			if (retryCount <= 0) {
				copyDefaultFile(context);
				retryCount++;
				if (parseFile(context)) {
					retryCount = 0;
					return true;
				}
			}
			return false;
		}
		return true;
	}
	
	/**
	 * A start tag begins a fresh ComicInfo; at the end tag it is added unless a comic with the
	 * same id is already listed, so the first comic with a given id is the one kept.
	 */
	private void onComicTag(int event) {
		
		if (event == XmlPullParser.START_TAG) {
			curComic = new ComicInfo();
		} else if (event == XmlPullParser.END_TAG) {
			for (int i = 0;i < comics.size(); i++) {
				if ((((ComicInfo)comics.get(i)).comicId == curComic.comicId)) {
					return;
				}
			}
			comics.add(curComic);
		}
	}
	
	/**
	 * Elements are written in the order parseFile expects, with bookmark_num ahead of the bookmark
	 * elements; each comic needs a non-null bookmarks list, which any comic parsed with a
	 * bookmark_num tag has.
	 */
	public final boolean save() {
		XmlSerializer serializer = Xml.newSerializer();
		try {
			FileOutputStream os = new FileOutputStream(filePath);
			// The encoding is UTF-8 and the XML declaration is marked standalone.
			serializer.setOutput(os, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "comiclist");
			for (int i = 0;i < comics.size(); i++) {
				serializer.startTag("", "comic");
				serializer.startTag("", "comic_id");
				serializer.text(Integer.toString(((ComicInfo) comics.get(i)).comicId));
				serializer.endTag("", "comic_id");
				serializer.startTag("", "title");
				serializer.text(((ComicInfo) comics.get(i)).title);
				serializer.endTag("", "title");
				serializer.startTag("", "creator");
				serializer.text(((ComicInfo) comics.get(i)).creator);
				serializer.endTag("", "creator");
				serializer.startTag("", "publisher");
				serializer.text(((ComicInfo) comics.get(i)).publisher);
				serializer.endTag("", "publisher");
				serializer.startTag("", "releasedate");
				serializer.text(((ComicInfo) comics.get(i)).releaseDate);
				serializer.endTag("", "releasedate");
				serializer.startTag("", "bookmark_num");
				serializer.text(Integer.toString(((ComicInfo) comics.get(i)).bookmarkNum));
				serializer.endTag("", "bookmark_num");
				serializer.startTag("", "pages");
				serializer.text(Integer.toString(((ComicInfo) comics.get(i)).pages));
				serializer.endTag("", "pages");
				for (int j = 0;j < ((ComicInfo) comics.get(i)).bookmarks.size(); j++) {
					serializer.startTag("", "bookmark");
					serializer.startTag("", "index");
					serializer.text(Integer.toString(((BookmarkEntry) ((ComicInfo) comics.get(i)).bookmarks.get(j)).number));
					serializer.endTag("", "index");
					serializer.startTag("", "date");
					serializer.text(((BookmarkEntry) ((ComicInfo) comics.get(i)).bookmarks.get(j)).date);
					serializer.endTag("", "date");
					serializer.startTag("", "page");
					serializer.text(Integer.toString(((BookmarkEntry) ((ComicInfo) comics.get(i)).bookmarks.get(j)).page));
					serializer.endTag("", "page");
					serializer.startTag("", "frame");
					serializer.text(Integer.toString(((BookmarkEntry) ((ComicInfo) comics.get(i)).bookmarks.get(j)).frame));
					serializer.endTag("", "frame");
					serializer.startTag("", "readingBy");
					serializer.text(((BookmarkEntry) ((ComicInfo) comics.get(i)).bookmarks.get(j)).kind.toString());
					serializer.endTag("", "readingBy");
					serializer.endTag("", "bookmark");
				}
				
				serializer.endTag("", "comic");
			}
			serializer.endTag("", "comiclist");
			serializer.endDocument();
			os.close();
		} catch (FileNotFoundException e) {
			Log.d("comiclist", "FileNotFound" + e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.d("comiclist", "IllegalArgument" + e.getMessage());
		} catch (IllegalStateException e) {
			Log.d("comiclist", "IllegalStateException" + e.getMessage());
		} catch (IOException e) {
			Log.d("comiclist", "IOException" + e.getMessage());
		}
		return true;
	}
	
	/**
	 * Returns comic 1's own list object, so later changes show through it, or null when no comic
	 * has id 1.
	 */
	public final ArrayList getBookmarks() {
		for (int i = 0;i < comics.size();i++) {
			if (((ComicInfo)comics.get(i)).comicId == 1) {
				return ((ComicInfo)comics.get(i)).bookmarks;
			}
		}
		return null;
	}
	
	public final ArrayList getComics() {
		return comics;
	}
	
	/**
	 * Frames and bookmarks both take the new entry at index 0, which keeps their indices in step.
	 */
	public final void addBookmark(BookmarkEntry entry) {
		for (int i = 0;i < comics.size();i++) {
			if (((ComicInfo)comics.get(i)).comicId == 1) {
				ComicInfo cinfo = (ComicInfo)comics.get(i);
				if (cinfo.bookmarks == null) {
					cinfo.bookmarks = new ArrayList();
					cinfo.bookmarkNum = 0;
				} else if (cinfo.bookmarks.size() >= 3) {
					// With exactly three bookmarks the loop runs once, for j = 2, dropping the
					// last entry and its frame before the insert.
					for (int j = cinfo.bookmarks.size() - 1;j == 2;j--) {
						removeBookmark(j);
					}
				}
				cinfo.bookmarks.add(0,entry);
				bitmapCache.loadFrame(entry.page);
				cinfo.bookmarkNum = cinfo.bookmarks.size();
				
			}
		}
	}
	
	/**
	 * Frame and bookmark are removed at the same index so the two stay aligned; an index outside
	 * the list changes nothing.
	 */
	public final void removeBookmark(int index) {
		for (int i = 0;i < comics.size();i++) {
			if (((ComicInfo)comics.get(i)).comicId == 1) {
				for (int j = 0;j < ((ComicInfo)comics.get(i)).bookmarks.size(); j++) {
					if (j == index) {
						bitmapCache.removeFrame(j);
						((ComicInfo)comics.get(i)).bookmarks.remove(j);
						((ComicInfo)comics.get(i)).bookmarkNum = ((ComicInfo)comics.get(i)).bookmarks.size();
					}
				}
			}
		}
	}
	
	/**
	 * Returns null for an index outside the list or when no comic has id 1.
	 */
	public final BookmarkEntry getBookmark(int index) {
		for (int i = 0;i < comics.size();i++) {
			if (((ComicInfo)comics.get(i)).comicId == 1) {
				if (index < 0 || index >= ((ComicInfo)comics.get(i)).bookmarks.size())
					return null;
				return (BookmarkEntry)((ComicInfo)comics.get(i)).bookmarks.get(index);
			}
		}
		return null;
	}
	
	/**
	 * Returns the stored count rather than the list size, or 0 when comic 1 is absent.
	 */
	public final int getBookmarkNum() {
		Log.d("bookmark", String.format("comiclist size %d",comics.size()));
		for (int i = 0;i < comics.size();i++) {
			if (((ComicInfo)comics.get(i)).comicId == 1) {
				return ((ComicInfo)comics.get(i)).bookmarkNum;
			}
		}
		return 0;
	}
	
	/**
	 * If the file already exists it is deleted and created again; the raw comiclist resource is
	 * then copied in 512-byte chunks, and false is returned if any step throws.
	 */
	private boolean copyDefaultFile(Context context) {
		File file = new File(filePath);
		
		try {
			if (!file.createNewFile()) {
				file.delete();
				
				if (!file.createNewFile())
					return false;
			}


			byte[] buffer = new byte[512];
			
			InputStream is = context.getResources().openRawResource(R.raw.comiclist);
			FileOutputStream fos = new FileOutputStream(file);
			
			int read;
			while (-1 != (read = is.read(buffer))) {
				fos.write(buffer, 0, read);
			}
			
			is.close();
			fos.close();
		} catch(IOException e) {
			Log.d("XML", e.getMessage());
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
}
