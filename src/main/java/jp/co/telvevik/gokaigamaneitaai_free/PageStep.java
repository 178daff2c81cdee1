package jp.co.telvevik.gokaigamaneitaai_free;

/**
 * ページ送り種別
 */
enum PageStep { PAGE_NEXT, PAGE_PREV, PAGE_SAME }
