package jp.co.telvevik.gokaigamaneitaai_free.scroll;

/*
 * 入力無し
 * 左方向
 * 右方向
 */
public enum ScrollMode
{
	/**
	 * Default when there is no scroll input; ScrollState starts in this mode.
	 */
	SCROLL_NONE,
	SCROLL_LEFT,
	SCROLL_RIGHT
}
