/*
 * Backs up each workspace of a company account to local directories over an HTTP API. run() calls
 * go(), which checks that a key and target folder are set and then walks company, workspaces and
 * folders, mirroring the tree as directories and streaming each file to disk with progress
 * reported through Log. The key and folder start from user preferences, and each setter writes
 * back to them. One HTTP client serves the XML requests. A failed workspace request or file
 * download is logged and skipped, so the rest of the backup continues.
 */
package hub.client.backuptool;

import com.thoughtworks.xstream.XStream;

import hub.api.data.CompanyInfo;
import hub.api.data.FileInfo;
import hub.api.data.FolderInfo;
import hub.api.data.WorkspaceDocumentsInfo;
import hub.api.data.WorkspaceInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.prefs.Preferences;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Downloader implements Runnable {
	private String apiKey;
	private String routeFolder;
	private static Downloader instance;
	private ICallback callback;
	
	DefaultHttpClient httpClient = new DefaultHttpClient();
	
	Preferences prefs = Preferences.userNodeForPackage(Downloader.class);
	
	final String APIKEY = "apikey";
	final String DIR = "dir";
	
	/**
	 * Base address for every API call; the workroom.server system property overrides the built-in
	 * default, and setServer can change it later.
	 */
	private String server = System.getProperty("workroom.server", "https://admin.workroom.example"); // default value
	
	public Downloader(ICallback callback){
		this.callback = callback;
		// Either value is null when the preferences hold none, which doChecks then reports.
		apiKey = prefs.get(APIKEY, null);
		routeFolder = prefs.get(DIR, null);
	}
	
	public static Downloader getInstance(){
		return instance;
	}
	
	@Override
	public void run() {
		go();
		// done() is called even when the checks or the company request fail, because go() only
		// logs in those cases.
		callback.done();
	}
		
	public static void go(){

		// Checks and downloads with whichever Downloader is registered through setInstance, not
		// necessarily the one whose run() called it.
		if(getInstance().doChecks()){
			getInstance().getCompany();
		}
		
		Log.info("Finished.");		
	}

	private boolean doChecks(){
		
		// Both checks treat null and empty alike; a failure logs a prompt and ends the run before
		// any request is made.
		if(apiKey == null || apiKey.length() == 0){
			Log.info("Please enter the backup key. You can find this under 'Admin area'->'Account'");
			return false;
		}
		if(routeFolder == null || routeFolder.length() == 0){
			Log.info("Please select a directory to store the backup files");
			return false;
		}
		
		return true;
		
	}
	
	private void getCompany(){
		
		CompanyInfo info = null;

		Log.info("Connecting to Workroom to get Workspace information..");
		
		try {
			info = (CompanyInfo)getFromServer(getServer() + "/api/company/" + getApiKey());
		} catch (Exception e) {
			Log.info("Problem connecting to Workroom");
			e.printStackTrace();
			return;
		}
		
		if(info != null){
			for(WorkspaceInfo w : info.getWorkspaces()){
				getWorkspace(w);	
			}
		}
	}
	
	/**
	 * Keeps only letters, digits, '-', '_', '.' and spaces, e.g. "Q3/Plans: v2" becomes "Q3Plans
	 * v2", and empties a name of dots alone, such as "..", so it stays in its parent. Different
	 * names can therefore map to the same directory.
	 */
	private String clean(String value){
		return value.replaceAll("[^A-Za-z0-9\\-\\_\\. ]", "").replaceAll("^\\.+$", "");
	}

	/**
	 * Applies the same character filter as clean() but leaves dot-only names alone and cuts the
	 * result to 249 characters; null comes back unchanged. For example, "Report (final).pdf"
	 * becomes "Report final.pdf".
	 */
	private String cleanTitle(String title){
		if(title != null){			
			title = title.replaceAll("[^A-Za-z0-9\\-\\_\\. ]", "");
			if(title.length() > 249){
				title = title.substring(0, 249);
			}
		}
		return title;
	}

	
	
	
	private void getWorkspace(WorkspaceInfo winfo){

		WorkspaceDocumentsInfo info = null;

		Log.info("Retrieving workspace information for: " + winfo.getName());
		
		try {
			info = (WorkspaceDocumentsInfo)getFromServer(getServer() + "/api/workspace/" + winfo.getId() + "/" + getApiKey());
		} catch (Exception e) {
			Log.info("Problem connecting to Workroom");
			e.printStackTrace();
			return;
		}

		if(info != null){
		
			// mkdir makes one level only, so the route folder itself must already exist; files at
			// workspace level are fetched before the folder tree.
			File dir = new File(getRouteFolder() + "/" + clean(info.getName()));
			if(!dir.exists()){
				dir.mkdir();
				Log.info("Creating workspace directory: " + dir.getAbsolutePath());
			}
		
			for(FileInfo finfo : info.getFiles()){
				getFile(finfo, dir);
			}	
			
			for(FolderInfo folder : info.getFolders()){
				getFilesAndFolders(folder, dir);
			}
		}
	}
	
	/**
	 * Recurses depth-first: each folder gets its directory, then its own files, then its
	 * subfolders inside it.
	 */
	private void getFilesAndFolders(FolderInfo folder, File dir){
		
		File folderDir = new File(dir.getAbsolutePath() + "/" + clean(folder.getName()));
		if(!folderDir.exists()){
			folderDir.mkdir();
			Log.info("Creating folder: " + folderDir.getAbsolutePath());
			
		}
		
		for(FileInfo finfo : folder.getFiles()){
			getFile(finfo, folderDir);
		}	

		for(FolderInfo subfolder : folder.getFolders()){
			getFilesAndFolders(subfolder, folderDir);
		}

		
		
	}
	
    /**
     * Sends a GET that asks for XML and turns the body into an object with XStream; callers cast
     * it to the type they expect. A status other than 200 raises a RuntimeException, which the
     * callers' catch blocks log like a network error.
     */
    protected Object getFromServer(String url) throws IllegalStateException, IOException{
    	
		HttpGet getRequest = new HttpGet(url);
		getRequest.addHeader("accept", "application/xml");
 
		HttpResponse response = httpClient.execute(getRequest);
 
		try {
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new RuntimeException("Failed : HTTP error code : " + response.getStatusLine().getStatusCode());
			}
			
			XStream xstream = createXStream();

			return xstream.fromXML(response.getEntity().getContent());
		} finally {
			// Consumed after parsing, and after a refusal or a parse failure too, so the shared
			// client's connection can be reused for the next request.
			EntityUtils.consume(response.getEntity());
		}
    }
    
    /**
     * After default security is set up, the wildcard adds hub.api.data and all its subpackages to
     * the permitted types, so the API's data classes can be read from the XML.
     */
    private static XStream createXStream(){
    	XStream xstream = new XStream();
    	XStream.setupDefaultSecurity(xstream);
    	xstream.allowTypesByWildcard(new String[] { "hub.api.data.**" });
    	return xstream;
    }
    
    /**
     * Standalone check: fetches company info once from the workroom.server address, then shuts
     * down its own client.
     */
    public static void main(String[] args){

    	try {
 
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(
		   System.getProperty("workroom.server", "https://admin.workroom.example") + "/api/company/API_KEY_PLACEHOLDER");
		getRequest.addHeader("accept", "application/xml");
 
		HttpResponse response = httpClient.execute(getRequest);
 
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new RuntimeException("Failed : HTTP error code : "
			   + response.getStatusLine().getStatusCode());
		}
 
		XStream xstream = createXStream();

		CompanyInfo info = (CompanyInfo) xstream.fromXML(response.getEntity().getContent());
 
		httpClient.getConnectionManager().shutdown();
 
	  } catch (ClientProtocolException e) {
 
		e.printStackTrace();
 
	  } catch (IOException e) {
 
		e.printStackTrace();
 
	  }
	
    }
    
    
	private void getFile(FileInfo finfo, File dir){
		
		// Integer division rounds down, so a 1,500-byte file is logged as 1 Kb.
		int sizeKb = (int) (finfo.getSize()/1024);
		String sizeStr = sizeKb + " Kb";
		Log.info("Downloading file: " + finfo.getFileName() + " (size:" + sizeStr + ")");
		Log.resetProgress();
		
		BufferedInputStream in = null;
		FileOutputStream fout = null;
		float fileSize = finfo.getSize();
		float progressCount = 0;
		int bufferCount = 10240;
		try {
			
			 
			in = new BufferedInputStream(new URL(getServer() + "/api/doc/" + finfo.getId() + "/" + getApiKey()).openStream());
			fout = new FileOutputStream(dir.getAbsolutePath() + "/" + cleanTitle(finfo.getFileName()));
			
			 byte data[] = new byte[bufferCount];
			 int count;
			 float perc = 0;
			 while ((count = in.read(data,0,bufferCount)) != -1){
			     fout.write(data, 0, count);
			     progressCount += count;
			     // Clamps at 100 once the bytes read reach the stated size, which also covers a
			     // size of 0 without dividing by it. For example, a 25,600-byte file read in full
			     // 10,240-byte chunks reports 40, 80, then 100.
			     if(progressCount >= fileSize){
			    	 Log.setProgressPercentage(100);
			     }else{
			    	 perc = (progressCount/fileSize)*100;
				     Log.setProgressPercentage((int) perc);
			     }
			 }

		} catch (IOException e){
			// The file is logged and skipped, and the walk moves on to the next file.
			Log.info("Error: There was a network problem downloading file " + finfo.getFileName());
			e.printStackTrace();
		} catch (Exception e){
			Log.info("Unexpected Error: There was a problem downloading file " + finfo.getFileName());
			e.printStackTrace();
		} finally {
			// The streams are closed separately so that a failure closing one doesn't skip the
			// other.
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
			if(fout!= null){
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
		}
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
		// Also stored in user preferences, so the next Downloader constructed starts with it.
		prefs.put(APIKEY, apiKey);
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setRouteFolder(String routeFolder) {
		this.routeFolder = routeFolder;
		prefs.put(DIR, routeFolder);
	}

	public String getRouteFolder() {
		return routeFolder;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getServer() {
		return server;
	}

	public static void setInstance(Downloader instance) {
		Downloader.instance = instance;
	}
	
	
	
}
