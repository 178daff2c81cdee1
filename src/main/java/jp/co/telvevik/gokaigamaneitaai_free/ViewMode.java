/*
 * Display modes a PagePosition can carry; offsetCopy sets this to null in every copy.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

/**
 * 読み方(なし/コマ直/コマスクロール/ページ直/ページフェイドスクロール)
 */
enum ViewMode { NONE, FRAME_DIRECT, FRAME_SCROLL_NORMAL, PAGE_DIRECT,
	PAGE_FADESCROLL };
