/*
 * Runs a backup from the command line with a given key and target directory, on the calling
 * thread.
 */
package hub.client.backuptool;

public class BackupTool {
	
	public static void main(String[] args){
		
		if(args.length != 2){
			System.out.println("Usage: BackupTool apiKey targetDir");
			return;
		}
		
		String apiKey = args[0];
		String target = args[1];
			
		Downloader d = new Downloader(new ICallback(){
			@Override
			public void done() {
				Log.info("Finished");
			}
			
		});
		// go() works on the shared instance
		Downloader.setInstance(d);
		d.setApiKey(apiKey);
		d.setRouteFolder(target);
		
		// Console mode is needed because no panel registers a text area or progress bar here.
		Log.setMode(Log.Mode.console);
		
		d.run();
		
	}	

}
