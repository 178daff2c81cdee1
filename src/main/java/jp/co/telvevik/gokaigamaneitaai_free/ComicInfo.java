/*
 * Holds one comic's metadata and bookmarks for the comic list; bookmarks stays null until a list
 * is assigned.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import java.util.ArrayList;

public final class ComicInfo {
	int comicId = 1;
	String title = "";
	String creator = "";
	String publisher = "";
	String releaseDate = "";
	int pages = 0;
	int bookmarkNum = 0;
	ArrayList bookmarks = null;

	ComicInfo() {}
}
