package hub.api.data;

import java.util.List;

/**
 * A folder with its files and subfolders, to any depth.
 */
public class FolderInfo {

	private String name;
	private List<FileInfo> files;
	private List<FolderInfo> folders;

	public String getName() {
		return name;
	}

	public List<FileInfo> getFiles() {
		return files;
	}

	public List<FolderInfo> getFolders() {
		return folders;
	}
}
