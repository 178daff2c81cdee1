/*
 * Plain holder for one bookmark: the page, frame, date text, number and reading kind.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

/**
 * しおりのデータクラス
 */
public final class BookmarkEntry {
	int frame;
	int page;
	String date;
	int number;
	ViewKind kind;
}
