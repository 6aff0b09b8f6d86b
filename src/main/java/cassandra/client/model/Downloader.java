package cassandra.client.model;

import cassandra.client.Cassandra;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Static class for downloading apk files from the Policy Portal.
 *
 */
public class Downloader {

	/**
	 * Downloads the apk file of a given app from the portal.
	 * @param appId Id of the app to download
	 */
	public static void downloadApk(int appId) throws MalformedURLException, IOException {
		// "apps/" is appended directly, so the server URL must end with "/". For id 12 this gives
		// <server>apps/12/package.apk.
		String apkServerPath = Preferences.getInstance().getServerURL() + "apps/" + appId+"/package.apk";
		URL url = new URL(apkServerPath);
		String apkTargetPath = Cassandra.getLocalPath() + "/app" + appId + ".apk";
		Loader.loadFile(url, apkTargetPath);
		
		try {			
			// 644 gives the owner read-write and everyone else read. Runtime.exec does not wait,
			// so the change may not have happened when this returns.
			String command = "chmod 644 " + apkTargetPath;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			throw e;			
		}
	}

	
	/**
	 * Returns the apk file of an app from the files directory and downloads it first if it is missing.
	 * @deprecated
	 */
	@Deprecated
	public static File getAppFile(int appId) throws IOException {
		// Downloads only when the file is absent; an existing file is returned as is.
		File appFile = new File(Cassandra.context.getFilesDir() + "/app" + appId + ".apk");
		if(!appFile.exists()) {
			downloadApk(appId);
		}
		return appFile;
	}
	
}
