/*
 * Keeps three page bitmaps in a ring of slots (previous, current, next) and up to three bookmark
 * thumbnail frames, shared through one singleton. A page turn rotates the slot indices, recycles
 * the bitmap leaving the ring and queues the newly needed page with the SlotQueue loader.
 * setSource drops everything and queues the current, previous and next pages. Reads take the
 * reader lock and slot or frame changes take the writer lock. The changed flag is set after each
 * turn or source change.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;

import jp.co.telvevik.lock.ReaderWriterLock;

public final class BitmapCache
{
    private static BitmapCache instance = new BitmapCache();

    public static BitmapCache getInstance()
    {
        return instance;
    }

    private BitmapCache()
    {
        // Field initializers run before this body, so both bitmap arrays already exist here; slots
        // start as 0 previous, 1 current, 2 next.
        for (int i = 0; i < 3; i++) {
            frameBitmaps[i] = null;
        }
        pageNumbers = new int[3];
        source = null;
        prevSlot = 0;
        curSlot = 1;
        nextSlot = 2;
        loader = SlotQueue.getInstance();
        lock = new ReaderWriterLock();
    }

    /**
     * Created in a field initializer, so it receives this before the constructor body runs; each
     * startPreload starts a new thread on this same runnable.
     */
    private Runnable preloadTask = new PageRenderWorker(this);

    boolean changed;

    private int prevSlot;
    private int curSlot;
    private int nextSlot;

    Bitmap pageBitmaps[] = new Bitmap[3];
    private Bitmap frameBitmaps[] = new Bitmap[3];

    boolean preloading;
    boolean paused;

    Handler handler;

    PageNavigator source;
    SlotQueue loader;
    ReaderWriterLock lock;

    int pageNumbers[];

    public final Bitmap getCurrentBitmap()
    {
        Bitmap bm = null;

        lock.lockRead();

        bm = pageBitmaps[curSlot];

        lock.unlockRead();

        return bm;
    }

    public final Bitmap getPrevBitmap()
    {
        Bitmap bm = null;

        lock.lockRead();

        bm = pageBitmaps[prevSlot];

        lock.unlockRead();

        return bm;
    }

    public final Bitmap getNextBitmap()
    {
        Bitmap bm = null;

        lock.lockRead();

        bm = pageBitmaps[nextSlot];

        lock.unlockRead();

        return bm;
    }

    /**
     * index must be 0 to 2: unlike getFrameBitmap there is no range check, so other values throw
     * ArrayIndexOutOfBoundsException.
     */
    public final Bitmap getPageBitmap(int index)
    {
        Bitmap bm = null;

        lock.lockRead();

        bm = pageBitmaps[index];

        lock.unlockRead();

        return bm;
    }

    public final Bitmap getFrameBitmap(int index)
    {
        Bitmap bm = null;

        if (index >= 0 && index < 3) {
            lock.lockRead();

            bm = frameBitmaps[index];

            lock.unlockRead();
        }

        return bm;
    }

    public final void nextPage(Handler handler)
    {
        lock.lockWrite();

        this.handler = handler;

        // Example: prev 0, cur 1, next 2 become prev 1, cur 2, next 0; slot 0 held the old
        // previous page, which is recycled and emptied for the new next page.
        int index = nextSlot;

        prevSlot = curSlot;
        curSlot = nextSlot;
        nextSlot = (index + 1) % 3;

        Bitmap bm = pageBitmaps[nextSlot];
        pageBitmaps[nextSlot] = null;

        if (bm != null)
            bm.recycle();

        // The lock is released before queueing. The page number comes from source at this moment,
        // one past what it reports as current.
        lock.unlockWrite();

        loader.push(source.getCurrentPage() + 1, nextSlot);

        changed = true;
    }

    public final void previousPage(Handler handler)
    {
        lock.lockWrite();

        this.handler = handler;

        int index = prevSlot;

        nextSlot = curSlot;
        curSlot = prevSlot;
        // Example: prev 0, cur 1, next 2 become prev 2, cur 0, next 1; adding 2 mod 3 steps back
        // one slot, reusing the slot of the old next page.
        prevSlot = (index + 2) % 3;

        Bitmap bm = pageBitmaps[prevSlot];
        pageBitmaps[prevSlot] = null;

        if (bm != null)
            bm.recycle();

        lock.unlockWrite();

        loader.push(source.getCurrentPage() - 1, prevSlot);

        changed = true;
    }

    public final void setSource(PageNavigator src, Handler handler)
    {
        paused = false;

        // Queued requests and page bitmaps are dropped first; frames are left as they are.
        releaseAll();

        this.handler = handler;

        source = src;

        pageNumbers[0] = pageNumbers[1] = pageNumbers[2] = -1;

        int index = source.getCurrentPage();

        // The current page is queued ahead of its neighbours. Each slot's pageNumbers entry reads
        // -1 until it is written.
        loader.push(index, curSlot);
        loader.push(index - 1, prevSlot);
        loader.push(index + 1, nextSlot);

        changed = true;
    }

    /**
     * Loads at most three frames, oldest first, because loadFrame inserts at index 0 and shifts
     * the rest down. The frames cached before are dropped, not recycled: rows of the bookmark
     * list may still show them.
     */
    public final void restoreFrames(PageNavigator src, ArrayList bookmarks, int num)
    {
        // source is set first because loadFrame reads thumbnails from it. Example: num 5 caps n at
        // 3, loading bookmarks 2, 1, 0 so that bookmark 0 ends in frame 0; bookmarks must hold at
        // least n entries.
        source = src;

        lock.lockWrite();

        for (int i = 0; i < 3; i++)
            frameBitmaps[i] = null;

        lock.unlockWrite();

        int n = num > 3 ? 3 : num;

        for (int i = n - 1; i >= 0; i--) {
            BookmarkEntry entry = (BookmarkEntry) bookmarks.get(i);
            loadFrame(entry.page);
        }
    }

    public final void loadFrame(int pageNo)
    {
        lock.lockWrite();

        // Example: frames A, B, C, then loading D recycles C and leaves D, A, B.
        if (frameBitmaps[2] != null)
            frameBitmaps[2].recycle();

        for (int i = 2; i > 0; i--)
            frameBitmaps[i] = frameBitmaps[i - 1];

        frameBitmaps[0] = source.loadThumbnail(pageNo);

        lock.unlockWrite();
    }

    public final void removeFrame(int index)
    {
        lock.lockWrite();

        if (index >= 0 && index < 3) {
            if (frameBitmaps[index] != null)
                frameBitmaps[index].recycle();

            // Example: removing index 0 from A, B, C recycles A and leaves B, C, empty.
            for (int i = index; i < 2; i++)
                frameBitmaps[i] = frameBitmaps[i + 1];

            frameBitmaps[2] = null;
        }

        lock.unlockWrite();
    }

    /**
     * Only the page ring is released; the frames stay.
     */
    public final void releaseAll()
    {
        loader.clear();

        handler = null;

        lock.lockWrite();

        for (int i = 0; i < 3; i++) {
            Bitmap bm = pageBitmaps[i];
            pageBitmaps[i] = null;

            if (bm != null)
                bm.recycle();
        }

        lock.unlockWrite();

        System.gc();
    }

    public final void startPreload()
    {
        preloading = true;

        new Thread(preloadTask).start();
    }

    public final void stopPreload()
    {
        preloading = false;
    }

    public final void pause()
    {
        paused = true;
    }

    public final void resume()
    {
        paused = false;
    }

    public final int getCurrentPageNumber()
    {
        // Read without the lock; -1 after setSource until this slot's entry is written.
        return pageNumbers[curSlot];
    }
}
