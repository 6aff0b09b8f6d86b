/*
 * Wraps a host Activity's PackageManager and system intents to install an APK file, ask the user
 * to remove a package, and check whether a package is installed or has an instrumentation whose
 * name ends in "DROIDFORCE". Install and remove go to system screens through
 * startActivityForResult, so their outcome reaches the host activity's onActivityResult under the
 * request codes 127 and 128.
 */
package cassandra.client.model;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.IOException;

/**
 * This class helps apps to install and uninstall other apps, by wrapping calls
 * to PackageManager or to Intents
 */
public class PackageManagement {
	/**
	 * Request codes that let onActivityResult tell install results from removal results.
	 */
	private static final int INSTALL = 127;
	private static final int REMOVE = 128;
	private PackageManager pm;
	private Activity activity;
	private PackageInfo pkginfo;

	public PackageManagement(Activity activity) {
		this.activity = activity;
		this.pm = activity.getPackageManager();
	}

	public boolean installApk(String path) {
		// Returns null when the file cannot be parsed as a package archive, and then installApk
		// returns false without starting anything.
		pkginfo = pm.getPackageArchiveInfo(path, 0);
		if (pkginfo != null) {
			try {
				// Makes the file readable by other processes, such as the system installer that
				// opens it through the file URI below.
				String command = "chmod 644 " + path;
				Runtime runtime = Runtime.getRuntime();
				runtime.exec(command);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			// Prepare installation intent
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + path),
					"application/vnd.android.package-archive");
			// Start installation
			activity.startActivityForResult(intent, INSTALL);
			// True only means the install screen was started, not that installation succeeded.
			return true;
		} else {
			return false;
		}

	}

	public void removeApp(String path) {
		// The argument is used as a package name, the scheme-specific part of a "package:" URI.
		Uri uri = Uri.fromParts("package", path, null);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		activity.startActivityForResult(intent, REMOVE);
	}

	public boolean isAppInstalled(String packageName) {
		boolean installed = false;
		try {
			// The result is ignored; only whether NameNotFoundException is thrown decides the
			// answer.
			pm.getPackageInfo(packageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			// Nothing to do, app not installed...
		}
		return installed;
	}

	public boolean isAppInstrumented(String packageName) {
		boolean result = false;
		PackageInfo info = null;
		try {
			// GET_INSTRUMENTATION fills info.instrumentation, which is null when the package
			// declares none.
			info = pm.getPackageInfo(packageName, PackageManager.GET_INSTRUMENTATION);
		} catch (PackageManager.NameNotFoundException e) {
			return result;
		}
		if (info.instrumentation != null) {
			for (InstrumentationInfo ii : info.instrumentation) {
				// Case-sensitive suffix match on the instrumentation class name.
				if (ii.name.endsWith("DROIDFORCE")) {
					result = true;
					break;
				}
			}
		}
		return result;
	}


}
