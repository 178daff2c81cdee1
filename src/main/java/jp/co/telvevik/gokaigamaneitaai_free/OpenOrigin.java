/*
 * Four origin values: initial, from a page, from a frame, orientation.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

enum OpenOrigin {
	INITIAL,
	FROM_PAGE,
	FROM_FRAME,
	ORIENTATION
}
