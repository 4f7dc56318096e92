package hub.api.data;

import java.util.List;

/**
 * A company as the server's /api/company call returns it, read by XStream.
 */
public class CompanyInfo {

	private List<WorkspaceInfo> workspaces;

	public List<WorkspaceInfo> getWorkspaces() {
		return workspaces;
	}
}
