package jp.co.telvevik.gokaigamaneitaai_free;

/**
 * コミックの読み方(ページ/コマ単位)
 */
enum ViewKind { PAGE, FRAME }
