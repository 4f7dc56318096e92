package hub.api.data;

/**
 * One workspace in a CompanyInfo.
 */
public class WorkspaceInfo {

	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
