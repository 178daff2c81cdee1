/*
 * Plain mutable record of one image entry, with package-visible fields.
 */
package jp.co.telvevik.image;

/**
 * 画像エントリの情報(有効フラグ、データ中の位置、長さ)
 */
final class ImageInfo {
	boolean valid;
	/** comicdata中のオフセット */
	int offset;
	/** 画像のバイト長 */
	int size;
}
