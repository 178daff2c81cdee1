/*
 * Holds a scroll direction, a counter and an enabled flag; count is 0 and enabled is false until
 * reset or enable runs.
 */
package jp.co.telvevik.gokaigamaneitaai_free.scroll;

public final class ScrollState
{
    public final ScrollMode  getScrollMode(){ return scrollMode; }
    public final void setScrollMode(final ScrollMode mode_){ scrollMode = mode_; }
    /**
     * Sets count to 15 whatever its current value.
     */
    public final void reset(){ count = 15; }
    public final int  getCount(){ return count; }
    public final void enable(){ enabled = true; }
    public final boolean isEnabled(){ return enabled; }

    private ScrollMode  scrollMode = ScrollMode.SCROLL_NONE;
    private int                 count;
    private boolean             enabled;
}
