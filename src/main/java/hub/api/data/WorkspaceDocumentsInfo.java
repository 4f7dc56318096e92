package hub.api.data;

/**
 * A workspace's files and top folders as the server's /api/workspace call returns them: its
 * name, files and folders are those of a root folder.
 */
public class WorkspaceDocumentsInfo extends FolderInfo {
}
