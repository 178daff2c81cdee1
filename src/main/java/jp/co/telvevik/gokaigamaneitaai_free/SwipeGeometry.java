/*
 * Classifies a drag vector (x, y) as a left or right swipe: it must be at least 40 units long and
 * point within a fixed angle of that horizontal direction.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

public final class SwipeGeometry
{
    // no instance for this class
    private SwipeGeometry()
    {
    }

    /*
     * Swipe Gesture related constants
     */
    private static float minDistanceSq = 40 * 40;

    private static float cosLimit = 0.7f;

    public static boolean isSwipeLeft(float x, float y)
    {
        return isSwipe(x, y, -1.0f);
    }

    public static boolean isSwipeRight(float x, float y)
    {
        return isSwipe(x, y, 1.0f);
    }

    private static boolean isSwipe(float x, float y, float cos)
    {
        float distanceSq = x * x + y * y;
        float l = x * cos;

        if (distanceSq < minDistanceSq)
            return false;

        // The sign of l picks the direction, and comparing squares avoids roots: l² > d²·0.7 means
        // cos²θ > 0.7, within about 33° of horizontal. Example: (50, 30) gives 2500 > 2380, a
        // right swipe.
        if (l > 0.0f && l * l > distanceSq * cosLimit * (cos * cos))
            return true;

        return false;
    }
}
