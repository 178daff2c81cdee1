package jp.co.telvevik.gokaigamaneitaai_free;

/**
 * Defaults to page 0, not yet visited.
 */
public final class PageEntry {
	public int pageNumber;
	public boolean visited;
	public String fileName;

	public PageEntry() {
		pageNumber = 0;
		visited = false;
		fileName = "0000.jpg";
	}
}
