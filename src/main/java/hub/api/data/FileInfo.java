package hub.api.data;

/**
 * A file's id (for /api/doc), name and size in bytes.
 */
public class FileInfo {

	private long id;
	private String fileName;
	private long size;

	public long getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public long getSize() {
		return size;
	}
}
