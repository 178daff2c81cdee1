package jp.co.telvevik.gokaigamaneitaai_free;

/**
 * Defaults to page 0, not a facing page.
 */
public final class PageEntry {
	public int pageNumber;
	public boolean facing;
	public String fileName;

	public PageEntry() {
		pageNumber = 0;
		facing = false;
		fileName = "0000.jpg";
	}
}
