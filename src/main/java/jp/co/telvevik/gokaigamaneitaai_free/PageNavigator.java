/*
 * Tracks the reading position as a current page and frame, moves it forward and back, and loads
 * page and thumbnail images through a SecureBitmapLoader that reads resources. Frame data comes
 * from the shared FrameTable, which is loaded on demand when empty. Most moves copy the position
 * into the ReadingState singleton through pushState, and loadState reads it back, so other screens
 * can resume at the same place. Frame navigation depends on getPageFrames having set
 * maxFrameInPage for the current page.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;

import jp.co.telvevik.image.ImageSource;
import jp.co.telvevik.image.SecureBitmapLoader;

/**
 * ページ・フレームの移動と画像の読み込みを扱う。
 */
public final class PageNavigator {

    private SecureBitmapLoader imageLoader;
    private Context context;
    private int previousPage;
    private int currentPage;
    private int currentFrame;
    private int previousFrame;
    private ArrayList frameList;
    private FrameTable frames;
    /**
     * Last page number, taken from the second-to-last page entry; page lastPage + 1 can still be
     * reached and loaded.
     */
    private int lastPage;

    private ComicListManager comicList;
    private Rect[] thumbRects;
    /**
     * Highest frame number on the current page. Only getPageFrames sets it, and nextFrame compares
     * against it.
     */
    private int maxFrameInPage;

    /**
     * PageNavigator クラスの constructor。
     */
    PageNavigator(Context context) {
        imageLoader = new SecureBitmapLoader(context);
        imageLoader.openSource(ImageSource.RESOURCE);
        comicList = ComicListManager.getInstance();
        previousPage = 0;
        currentPage = 0;
        currentFrame = 0;
        lastPage = 10;
        maxFrameInPage = 0;
        ReadingState readingState = ReadingState.getInstance();
        // The position is restored only when arriving from these screens; otherwise page and frame
        // start at 0. In both cases lastPage is overwritten below from the table.
        if (readingState.screen == ScreenType.ACT_JUMP ||               // 以下の画面の場合は
            readingState.screen == ScreenType.ACT_JUMP_CANCEL ||        // ReadingStateからの
            readingState.screen == ScreenType.ACT_MENU ||               // 読み出しを行う
            readingState.screen == ScreenType.ACT_BOOKMARK ||
            readingState.screen == ScreenType.ACT_TITLE) {
            loadState();
        }

        frames = FrameTable.getInstance();
        // Frames are loaded only when the table is empty, so constructing again reuses data
        // already parsed.
        if (frames.frames == null || frames.pages == null ||
            frames.frames.size() == 0 || frames.pages.size() == 0) {
            FrameTable.loadFrames(context);
        }

        frameList = frames.frames;
        lastPage = ((PageEntry) frames.pages.get(frames.pages.size() - 2)).pageNumber;

        this.context = context;

        // A thumbnail sheet holds six cells, 120x160 each, ordered right to left on two rows. Each
        // rect's right and bottom stop one pixel short of the cell edge, so width() and height()
        // give 119 and 159. Example: page 8 uses cell (8-1)%6 = 1, x 120..238, on sheet (8-1)/6 =
        // 1.
        thumbRects = new Rect[6];
        thumbRects[0] = new Rect(240, 0, 240 + 120 - 1, 160 - 1);
        thumbRects[1] = new Rect(120, 0, 120 + 120 - 1, 160 - 1);
        thumbRects[2] = new Rect(0, 0, 120 - 1, 160 - 1);
        thumbRects[3] = new Rect(240, 160, 240 + 120 - 1, 320 - 1);
        thumbRects[4] = new Rect(120, 160, 120 + 120 - 1, 320 - 1);
        thumbRects[5] = new Rect(0, 160, 120 - 1, 320 - 1);

        // Publishes the starting position, which may have been restored, with lastPage as the
        // total.
        pushState();
    }

    /**
     * 該当ページにおける最大のFrameを算出する。
     * @param page 該当するページ
     * @return 当の画面に存在する最大のフレーム
     */
    private int findMaxFrame(int page) {
        // Returns 0 when the list is empty or the page has no frames.
        int max = 0;
        int i = 0;
        if (frameList != null && frameList.size() != 0) {
            while (i < frameList.size()) {
                if (((PagePosition) frameList.get(i)).page == page && max < ((PagePosition) frameList.get(i)).frame)
                    max = ((PagePosition) frameList.get(i)).frame;
                i++;
            }
        }
        return max;
    }

    /**
     * 自分のインスタンスの状態を外部から読み書き可能な
     * シングルトンReadingStateクラス内に記録する
     */
    private void pushState() {
        ReadingState rs = ReadingState.getInstance();
        rs.page = currentPage;
        rs.frame = currentFrame;
        rs.position = previousPage;
        rs.total = lastPage;
    }

    /**
     * 指定されたページの画像をファイル名に基づいて読み込む
     * @param page ページ番号
     * @return 読み込んだ画像。範囲外の場合はnull
     */
    public final Bitmap loadPageImage(int page) {
        Bitmap image = null;
        // Pages 0 through lastPage + 1 are accepted; any other page gives null without loading.
        if (page >= 0 && page <= lastPage + 1) {
            String filename;
            if (frames.pages == null || frames.pages.size() == 0) {
                FrameTable.loadFrames(context);
            }
            // A page number not in the table gets the default file name.
            filename = frames.getPageFileName(page);
            image = imageLoader.loadBitmap(filename);
        }
        return image;
    }

    /**
     * サムネイル一覧画像から該当ページのサムネイルを切り抜く。
     * @param page　ページ番号
     * @param sheet サムネイル一覧の画像
     * @return 切り抜いた画像。失敗時はnull
     */
    public final Bitmap cropThumbnail(int page, Bitmap sheet) {
        Bitmap image = null;
        try {
            // Requires page >= 1, because Java's % keeps the sign and page 0 would give index -1.
            // A NullPointerException while cropping produces null instead of propagating.
            Rect rect = thumbRects[(page - 1) % 6];
            image = Bitmap.createBitmap(sheet, rect.left, rect.top, rect.width(), rect.height());
        } catch (NullPointerException e) {
        }
        return image;
    }

    /**
     * 次のページへ移動する。
     * @return 最終ページから先へ移動した場合はfalse、それ以外はtrue
     */
    public final boolean nextPage() {
        // The page always advances and the frame resets to 0. The return value only reports
        // whether the page was already lastPage, so a move from lastPage reaches lastPage + 1.
        previousPage = currentPage;
        boolean has_next = true;
        if (currentPage == lastPage) {
            currentPage += 1;
            currentFrame = 0;
            has_next = false;
            pushState();
        } else {
            currentPage += 1;
            currentFrame = 0;
            pushState();
        }
        return has_next;
    }

    public final boolean nextPageUnbounded() {
        previousPage = currentPage;
        boolean has_next = true;
        // Stops at lastPage + 1. Unlike nextPage it keeps the current frame, and when refused it
        // publishes nothing, though previousPage is still updated.
        if (currentPage == (lastPage + 1)) {
            has_next = false;
        } else {
            currentPage += 1;
            pushState();
        }
        return has_next;
    }

    public final Bitmap loadThumbnail(int page) {
        // The sheet index is (page-1)/6 padded to three digits. Example: page 13 loads
        // thumbnail_002.jpg.
        String thumbFile = String.format("thumbnail_%03d%s", (page - 1) / 6, ".jpg");
        Bitmap ret;
        Rect rect = thumbRects[(page - 1) % 6];
        try {
            // A NullPointerException while loading or cropping produces null.
            ret = Bitmap.createBitmap(imageLoader.loadBitmap(thumbFile), rect.left, rect.top, rect.width(), rect.height());
        } catch (NullPointerException e) {
            ret = null;
        }
        return ret;
    }

    public final Bitmap loadThumbnailSheet(int page) {
        String thumbFile = String.format("thumbnail_%03d%s", (page - 1) / 6, ".jpg");
        return imageLoader.loadBitmap(thumbFile);
    }

    public final boolean prevPage() {
        previousPage = currentPage;
        boolean has_prev = true;
        // Always steps back. From page 1 it reaches page 0 and returns false with the frame
        // unchanged; otherwise it lands on the highest frame of the new page.
        if (currentPage == 1) {
            currentPage -= 1;
            has_prev = false;
            pushState();
        } else {
            currentPage -= 1;
            currentFrame = findMaxFrame(currentPage);
            pushState();
        }
        return has_prev;
    }

    /*
     * 前のページへ移動する(0ページより前には移動しない)
     * @return 移動できればtrue
     */
    public final boolean prevPageLimited() {
        previousPage = currentPage;
        boolean ret = true;
        // Refuses to go below page 0. previousPage is overwritten even when the move is refused,
        // and the frame is never changed.
        if (currentPage == 0) {
            ret = false;
        } else {
            currentPage--;
            pushState();
        }
        return ret;
    }

    /**
     * 現在のページのフレーム一覧を返す。
     * @return 現在のページのフレーム一覧。フレーム情報がない場合はnull
     */
    public final ArrayList getPageFrames() {
        // Collects frames in list order. maxFrameInPage ends as the frame number of the last
        // matching entry, so it is the page's maximum only when frames are listed in ascending
        // order. With no frame data the result is null, not an empty list; a page without frames
        // gives an empty list and leaves maxFrameInPage unchanged.
        ArrayList resultList = new ArrayList();
        if (frameList != null && frameList.size() != 0) {
            for (int i = 0; i < frameList.size(); i++) {
                if (((PagePosition) frameList.get(i)).page == currentPage) {
                    resultList.add(frameList.get(i));
                    maxFrameInPage = ((PagePosition) frameList.get(i)).frame;
                }
            }
        } else {
            resultList = null;
        }
        return resultList;
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    public final boolean nextFrame() {
        previousFrame = currentFrame;
        boolean has_next = true;
        // On the last frame it returns false and, before lastPage, resets the frame to 0 without
        // changing the page or pushing state to ReadingState.
        if (currentFrame >= maxFrameInPage) {
            // this is the last frame in this page
            has_next = false;
            if (currentPage < lastPage) {
                currentFrame = 0;
            }
        } else {  // We are on some other frame other than the last frame of THIS page. Goto next frame!
            currentFrame = currentFrame + 1;
            pushState();
        }
        return has_next;
    }

    public final boolean prevFrame() {
        previousFrame = currentFrame;
        boolean has_prev = true;
        if (currentFrame == 0) {  // this is the FIRST frame of this page
            has_prev = false;
            // At frame 0 it sets the previous page's highest frame without changing the page or
            // pushing state; on page 1 or lower it stays at 0.
            if (currentPage > 1) {
                // not the FIRST page? goto max frame available at previous page
                currentFrame = findMaxFrame(currentPage - 1);
            } else {  // we are at the FIRST frame of FIRST page, so don't do anything
                currentFrame = 0;
            }
        } else {  // we're in the middle of  some page! go to previous frame
            currentFrame = currentFrame - 1;
            pushState();
        }
        return has_prev;
    }

    public final PagePosition getCurrentFrame() {
        int i = 0;
        // When no entry matches, a fresh PagePosition is returned, so the result is never null.
        PagePosition r = new PagePosition();
        if (frameList == null || frameList.size() == 0) {
            FrameTable.loadFrames(context);
            frameList = frames.frames;
        }
        while (i < frameList.size()) {
            if (((PagePosition) frameList.get(i)).page == currentPage && ((PagePosition) frameList.get(i)).frame == currentFrame) {
                r = (PagePosition) frameList.get(i);
                break;
            }
            i += 1;
        }
        return r;
    }

    /**
     * Copies position, previous page and total back from ReadingState, field for field the reverse
     * of pushState.
     */
    public final void loadState() {
        ReadingState rs = ReadingState.getInstance();
        currentPage = rs.page;
        currentFrame = rs.frame;
        previousPage = rs.position;
        lastPage = rs.total;
    }
}
