package jp.co.telvevik.image;

/**
 * 画像データの読み込み元(なし/ファイル/リソース)
 */
public enum ImageSource { NONE, FILE, RESOURCE }
