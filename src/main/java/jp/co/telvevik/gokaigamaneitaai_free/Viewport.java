/*
 * Converts between a fixed base layout, 480x800 units by default, and the device screen, as one
 * shared instance. setScreenSize derives a uniform scale and centring offsets from the real
 * screen. buildMatrix and computeFrameMatrix use these to build image matrices, and scaleRect
 * shrinks rectangles for thumbnails. setScreenSize must run first, because until then the scale is
 * 1 and the sides and offsets are 0.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

/**
 * 端末画面/ビットマップ間の座標変換を集約するシングルトン。
 */
public final class Viewport {

    private static Viewport instance = new Viewport();

    /** 設定ファイル名 */
    private final String configName = "config.xml";
    private final boolean enabled = true;
    private String dataPath = "/data/data/jp.co.telvevik.gokaigamaneitaai_free";

    /** XMLパーサインスタンス */
    private XmlPullParser parser = Xml.newPullParser();

    private int maxHeight = 2000;
    private int maxWidth = 960;

    private float baseScale = 1f;
    /** 当解析時に用いる単位の横サイズ */
    private int baseWidth = 480;
    /** 当解析時に用いる単位の縦サイズ */
    private int baseHeight = 800;

    /** 基準サイズに対するズーム倍率 */
    private float scale = 1.0f;
    /** 端末の画面の短辺 */
    private int shortSide = 0;
    /** 端末の画面の長辺 */
    private int longSide = 0;

    /** 矩形をサムネイル用に縮小する際の倍率 */
    private float thumbScale = 0.125f;

    private boolean refreshPending = false;

    /** 基準サイズを端末画面の中央に置くためのオフセット */
    private int offsetX;
    private int offsetY;

    private Viewport() {
    }

    /**
     * インスタンスを取得する。
     * @return Viewportクラスのインスタンス
     */
    public static Viewport getInstance(){
        return instance;
    }

    /**
     * orientationに応じて、画面の短辺または長辺のピクセル値を取得する。
     * @param orientation 画面のorientation
     * @return 縦向きなら短辺、それ以外は長辺のピクセル値
     */
    public final int getExtent(int orientation){
        // Screen width across the given orientation: the short side in portrait, the long side
        // otherwise; 0 before setScreenSize.
        int extent;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            extent = shortSide;
        } else {
            extent = longSide;
        }
        return extent;
    }

    /**
     * フレームが画面の左右にはみ出す場合に、表示用の行列を設定する。
     * @return 左にはみ出す場合は1、右にはみ出す場合は-1、それ以外は0
     */
    public final int computeFrameMatrix(Matrix matrix, Rect frame, int  maxscroll) {
        int frameScroll = 0;
        // Both branches scale by baseScale*scale and shift up by the frame's on-screen top. They
        // differ in whether the scaled maxscroll is added to or subtracted from the horizontal
        // shift.
        float scaleFactor = baseScale * scale;
        matrix.reset();
        // Frame left edge in screen pixels after centring; a negative value means the frame starts
        // left of the visible area.
        if ((int)(frame.left * scale) - offsetX < 0) {
            matrix.postScale(scaleFactor, scaleFactor);
            matrix.postTranslate(-(scaleFactor * maxscroll + ((int)(frame.left * scale) - offsetX)), -((int)(frame.top * scale) - offsetY));
            frameScroll = 1;
        } else if ((int)(frame.left * scale) - offsetX + shortSide > scaleFactor * maxscroll){
            matrix.postScale(scaleFactor, scaleFactor);
            matrix.postTranslate(-((int)(frame.left * scale) - offsetX - scaleFactor * maxscroll), -((int)(frame.top * scale) - offsetY));
            frameScroll = -1;
        }
        // When neither case applies, the matrix stays reset to identity and 0 is returned.
        return frameScroll;
    }

    /**
     * 画面サイズから、こちらのインスタンスの各種変数をセットアップする。
     * 主にscale, offsetX, offsetYをセットアップ
     * @param width 実機でのデバイスの画面幅（画素数）
     * @param height 実機でのデバイスの画面高さ（画素数）
     */
    public final void setScreenSize(int width, int height){
        float sizeWRatio;
        float sizeHRatio;
        if (width < height) {
            shortSide = width;
            longSide = height;
        } else {
            shortSide = height;
            longSide = width;
        }
        // Fits the base size inside the screen using the smaller ratio and centres the other axis;
        // the sides are sorted first, so orientation does not matter. Example: 720x1280 gives
        // ratios 1.5 and 1.6, so scale is 1.5, offsetX 0 and offsetY (0.1*800)/2 = 40.
        sizeWRatio = (float)shortSide / baseWidth;
        sizeHRatio = (float)longSide / baseHeight;
        if (sizeWRatio < sizeHRatio) {
            scale = sizeWRatio;
            offsetX = 0;
            offsetY = (int)((sizeHRatio - sizeWRatio) * baseHeight / 2.0f);
        } else {
            scale = sizeHRatio;
            offsetX = (int)((sizeWRatio - sizeHRatio) * baseWidth / 2.0f);
            offsetY = 0;
        }
    }

    /**
     * 矩形の左上が画面の原点に来るように行列を設定する。
     */
    public final void buildMatrix(Matrix matrix, Rect rect){
        matrix.reset();
        // Scales first, then translates so the rect's scaled top-left, corrected by the centring
        // offsets, lands at the origin.
        matrix.postScale(baseScale * scale, baseScale * scale);
        matrix.postTranslate(-((int)(rect.left * scale) - offsetX), -((int)(rect.top * scale) - offsetY));
    }

    /**
     * 矩形領域を、サムネイル用のサイズに縮小する
     * @param rect 変換されて出力される四角の座標。引数が兼用されている。
     */
    public final void scaleRect(Rect rect){
        // Coordinates are truncated toward zero. Example: with thumbScale 0.125 and baseScale 1,
        // rect (80,160,480,800) becomes (10,20,60,100).
        float thumbScaleFactor = thumbScale / baseScale;
        rect.left = (int)(rect.left * thumbScaleFactor);
        rect.top = (int)(rect.top * thumbScaleFactor);
        rect.right = (int)(rect.right * thumbScaleFactor);
        rect.bottom = (int)(rect.bottom * thumbScaleFactor);
    }

    public final float getBaseScale(){
        return baseScale;
    }

    /**
     * The reverse of getExtent: the long side in portrait, the short side otherwise.
     */
    public final int getCrossExtent(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return longSide;
        } else {
            return shortSide;
        }
    }

    public final float getScale(){
        return scale;
    }

    public final void markRefresh() {
        refreshPending = true;
    }
}
