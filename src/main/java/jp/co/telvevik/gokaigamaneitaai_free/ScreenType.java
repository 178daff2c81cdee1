/*
 * The screens the app can be on, as stored in ReadingState.screen.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

/**
 *　画面(Activity)種別
 */
enum ScreenType {
	ACT_TITLE,
	ACT_MENU,
	ACT_SHOW,
	ACT_BOOKMARK,
	ACT_JUMP,
	ACT_JUMP_CANCEL
}
