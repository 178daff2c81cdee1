/*
 * Holds the parsed raw frames XML resource as one shared instance: a list of page entries (file
 * name, page number, facing flag) and a list of frame positions (page, frame number, rectangle,
 * view mode). loadFrames parses the resource and refills both lists from scratch, and the lookup
 * methods search them linearly. A successful parse also writes the total page count into
 * ReadingState. Lookups index the lists directly, so frames must be loaded before they are used.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.util.Xml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/* フレーム用のXMLファイルを読み込んで、フレームを作成していく */
public final class FrameTable {

    private static FrameTable instance = new FrameTable();

    /**
     * フレーム情報(PagePosition)のリスト。
     */
    public ArrayList frames = new ArrayList();

    /**
     * ページごとの情報(PageEntry)のリスト。
     */
    public ArrayList pages = new ArrayList();

    /**
     * Expected number of frames, read from allFrameNum; it is the validity threshold after parsing
     * and the loop bound in findFrameIndex.
     */
    private int frameCount       = 1;
    private String msg = "";
    private String msgType = "";

    /**
     * Default frame size in base units, replaced by defaultwidth/defaultheight elements and copied
     * into each frame element that follows.
     */
    private int defaultWidth = 480;
    private int defaultHeight = 800;

    private FrameTable() {
    }

    /**
     * フレーム情報を読み込む
     * @param context コンテクスト
     * @return エラーコード
     */
     public static int loadFrames(Context context) {
         // Error codes are 1 for an XML error, 2 for a missing file, 3 for an I/O error and 4 for
         // fewer frames than allFrameNum; 0 means success. Negative results are clamped to 0.
         int ret = instance.parseFrameFile(context);

        if (ret < 0) {
          ret = 0;
        }
        return ret;
    }

     /**
      * 自身のインスタンスを返す。
      * @return FrameTableクラスのインスタンスそのもの
      */
     public static FrameTable getInstance(){
         return instance;
     }

     /**
      * frames.xmlを解析してフレーム・ページ情報を読み込む
      */
     private int parseFrameFile(Context context) {
        // フレーム情報を収集する
         XmlPullParser xpp = Xml.newPullParser();
        String tagName = "";
        // The counters start at -1 so the first page or frame element brings them to index 0;
        // child elements always write to the most recently added entry.
        int pctr = -1;   // page counter
        int fctr = -1;   // frame counter
        // Last page number read; each new frame takes it as its page, so pagenum must come before
        // that page's frame elements.
        int pnum = 0;
        int eventType;
        ReadingState rs;
        InputStreamReader reader = null;
        try {

            // Clearing first means a reload replaces earlier data instead of appending duplicates.
            if(frames.size() != 0)
                frames.clear();
            if(pages.size() != 0)
                pages.clear();

            /* frame情報ファイルのパース処理 */
            reader = new InputStreamReader(context.getResources().openRawResource(R.raw.frames));
            xpp.setInput(reader);
            eventType = xpp.getEventType();

            // フレームファイルのイベント処理
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                	/* タグの名前を取得する */
                    tagName = xpp.getName();

					if("defaultwidth".equals(tagName)) {
						defaultWidth = Integer.parseInt(xpp.nextText());
					} else if("defaultheight".equals(tagName)) {
						defaultHeight = Integer.parseInt(xpp.nextText());
					} else if("page".equals(tagName)) {   /* 1ページの情報取得 */
						pctr++;
						
						/* pagesに1ページのリソースを追加する */
						pages.add(new PageEntry());
						((PageEntry) pages.get(pctr)).fileName = "0000.jpg";
						// The default name is kept unless the first attribute, index 0 only, is
						// named file.
						if (xpp.getAttributeCount() > 0 && xpp.getAttributeName(0).equals("file")) {
							((PageEntry) pages.get(pctr)).fileName = xpp.getAttributeValue(0);
						}
						
					} else if("pagenum".equals(tagName)) {   /* ページ番号を取得する */
						pnum = Integer.parseInt(xpp.nextText());
						((PageEntry) pages.get(pctr)).pageNumber = pnum;
						
					} else if("facing".equals(tagName)) {    /* 見開きフラグの設定 */
					    ((PageEntry) pages.get(pctr)).facing = "true".equals(xpp.nextText());
					    
					} else if("frame".equals(tagName)) {     /* フレームに関するデータをPagePosition型として生成 */
						fctr++;
						frames.add(new PagePosition());
						((PagePosition) frames.get(fctr)).page = pnum;
						((PagePosition) frames.get(fctr)).width = defaultWidth;
						((PagePosition) frames.get(fctr)).height = defaultHeight;
						
					} else if("FrameNum".equals(tagName)) {  /* フレームの番号を取得する */
						((PagePosition) frames.get(fctr)).frame = Integer.parseInt(xpp.nextText());
						
					} else if("posx".equals(tagName)) {      /* Rectのx成分の座標を取得する */
						((PagePosition) frames.get(fctr)).x = Integer.parseInt(xpp.nextText());  // Rectのx
						
					} else if("posy".equals(tagName)) {      /* Rectのy成分 */
						((PagePosition) frames.get(fctr)).y = Integer.parseInt(xpp.nextText());
						
					} else if("width".equals(tagName)) {     /* Rectのwidth要素 */
						((PagePosition) frames.get(fctr)).width = Integer.parseInt(xpp.nextText());
						
					} else if("height".equals(tagName)) {    /* Rectのheight要素 */
						((PagePosition) frames.get(fctr)).height = Integer.parseInt(xpp.nextText());

					} else if("effect".equals(tagName)) {
						String e = xpp.nextText();
						// Any unrecognised effect name falls back to FRAME_SCROLL_NORMAL.
						if ("FRAME_DIRECT".equals(e)) {
							((PagePosition) frames.get(fctr)).mode = ViewMode.FRAME_DIRECT;
						} else if ("FRAME_SCROLL_NORMAL".equals(e)) {
							((PagePosition) frames.get(fctr)).mode = ViewMode.FRAME_SCROLL_NORMAL;
						} else if ("PAGE_DIRECT".equals(e)) {
							((PagePosition) frames.get(fctr)).mode = ViewMode.PAGE_DIRECT;
						} else if ("PAGE_FADESCROLL".equals(e)) {
						    ((PagePosition) frames.get(fctr)).mode = ViewMode.PAGE_FADESCROLL;
                        } else {
							((PagePosition) frames.get(fctr)).mode = ViewMode.FRAME_SCROLL_NORMAL;
						}
					} else if("allFrameNum".equals(tagName)) {
						frameCount = Integer.parseInt(xpp.nextText());
				    }  // タグ解析条件分岐の終了
					
		        }  // 「イベントがスタートタグの場合」の終了
				// The nextText calls above have already moved to the element's end tag, so next()
				// continues after it.
				eventType = xpp.next();  // 次のイベントへ進む
				
		    }  // frames.xml自体の解析処理の終了
            
        } catch (XmlPullParserException e) {
            msg = "xmlPP" + e.getMessage();
            Log.d("frames", String.format("error, %s", msg));
            return 1;
        } catch (FileNotFoundException e) {
            msg = "FNF" + e.getMessage();
            Log.d("frames", String.format("error, %s", msg));
            return 2;
        } catch (IOException e) {
            msg = "IO" + e.getMessage();
            Log.d("frames", String.format("error, %s", msg));
            return 3;
        } finally {
            // The reader is closed on every path, including the error returns; a failure to close
            // is ignored.
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
            }
        }

        int ret;
        // Example: with allFrameNum 40 and 38 parsed frames the result is 4, and ReadingState is
        // left unchanged.
        if (frames.size() < frameCount) {
            ret = 4;
        } else {
            rs = ReadingState.getInstance();
            // The total comes from the second-to-last page entry, so the XML needs at least two
            // page elements.
            rs.total = ((PageEntry) pages.get(pages.size() - 2)).pageNumber;
            ret = 0;
        }
        return ret;
    }

    /* pageとframeを元にframes配列を確認し、これに対応するframesの要素番号を返す。見つからなければ0 */
    public final int findFrameIndex(int page, int frame) {
        int i;
        // Only the first frameCount entries are scanned. A miss returns 0, the same value as a
        // match at index 0.
        for (i = 0; i < frameCount; i++) {
            if (((PagePosition) frames.get(i)).page == page && ((PagePosition) frames.get(i)).frame == frame)
                return i;
        }
        return 0;
    }

    /* 指定した座標に近い位置にあるフレームの番号を探し、返す */
    public final int findNearestFrame(int page, int x, int y) {
        int i = 0;
        double min = Double.MAX_VALUE;
        int d;
        int f = 0;
        PagePosition v;
        Rect      r;

        Log.d("frames", String.format("x y :  %d %d", x, y));
        // Starts at the page's frame 0, or index 0 if there is none, and walks forward while
        // entries belong to the same page. It therefore relies on a page's frames being contiguous
        // in the list with frame 0 first.
        i = findFrameIndex(page, f);
        v = (PagePosition)frames.get(i);
        r = v.toRect();
        // Squared distance to the rectangle centre; comparing squares needs no square root.
        // Example: point (100,100) and centre (130,140) give 900 + 1600 = 2500.
        d = (x - r.centerX()) * (x - r.centerX()) + (y - r.centerY()) * (y - r.centerY());
        f = 0;
        min = d;

        while (v.page == page) {
            r = v.toRect();
            d = (x - r.centerX()) * (x - r.centerX()) + (y - r.centerY()) * (y - r.centerY());
            // The strict comparison keeps the earlier frame on a tie. Because min starts at frame
            // 0's own distance, f stays 0 unless another frame is strictly closer.
            if (min > d) {
                f = v.frame;
                min = d;
            }
            ++i;
            // Stops at the end of the list, so the walk over the last page does not index past it.
            if (i == frames.size()) {
                break;
            } else {
                v = (PagePosition)frames.get(i);
            }
        }
        return f;
    }

    public final String getPageFileName(int page) {
        // Returned when no entry has this page number.
        String fn = "0000.jpg";   // 見つからない場合の既定値
        for (int i = 0; i < pages.size(); i++) {
            if (((PageEntry) pages.get(i)).pageNumber == page) {
                fn = ((PageEntry) pages.get(i)).fileName;
                break;
            }
        }
        return fn;
    }
}
