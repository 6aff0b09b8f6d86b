/*
 * Installs an app package downloaded from the configured server, asking the user first when
 * analysis results are negative. execute either installs directly or shows a yes/cancel dialog
 * whose yes button leads to the same install method. install downloads on a background thread,
 * hands the file to the package manager and posts a failure toast back to the UI thread. The
 * instrumented flag picks which package variant is fetched and where it is stored.
 * DecompressManifest is a separate helper that flattens a compressed binary XML byte array into an
 * XML string.
 */
package cassandra.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cassandra.client.model.AnalysisStatus;
import cassandra.client.model.App;
import cassandra.client.model.ApplicableTools;
import cassandra.client.model.ErrorCode;
import cassandra.client.model.Loader;
import cassandra.client.model.PackageManagement;
import cassandra.client.model.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class InstallCommand {

	private final App app;
	private final PackageManagement pkgm;
	private final Activity activity;
	/**
	 * Chooses instrumented.apk over package.apk in the server URL and is passed on when computing
	 * the local storage path.
	 */
	private final boolean instrumented;

	public InstallCommand(App app,
			Activity activity,
			boolean instrumented) {
		this.app = app;
		// Built per command from the activity; the worker thread in install uses it to install the
		// downloaded file.
		this.pkgm = new PackageManagement(activity);
		this.activity = activity;
		this.instrumented = instrumented;
	}

	public void execute() {
		final Activity activity = this.activity;
		final App app = this.app;
		final AnalysisStatus status = app.getVerificationStatus();

		Preferences.getInstance().expertMode();

		if (!app.getApplicableTools().contains(ApplicableTools.RSCP_ANALYZER)
				|| app.getCertificationResultSummary().isPositive()
				) {
			/*
			 * either we are missing rscp analyser, or we have withstood the
			 * analysis so it should be safe to install. "At least we have no
			 * error"
			 */
			install();
		} else {
			// analysis result is negative, ask before installing
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// The warning text is followed by the string form of the status's validity; the dialog
			// cannot be cancelled, so the user must pick one of the two buttons.
			builder.setMessage(activity.getString(R.string.warning_continue_installing) + " "
							+ status.isValid().toString())
					.setCancelable(false);
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							install();
						}}
					);
			// Cancel does nothing, so the app stays uninstalled.
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}}
					);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Appends apps/<id>/instrumented.apk or apps/<id>/package.apk to the server URL from
	 * preferences, e.g. id 7 and not instrumented gives <server>apps/7/package.apk; the server
	 * string is joined as-is, so it must end with its own slash.
	 */
	private static URL getServerUrl(int appId, boolean instrumented) throws MalformedURLException {
		String path;
		
		if(instrumented)
			path = Preferences.getInstance().getServerURL() + "apps/" + appId + "/instrumented.apk";
		else
			path = Preferences.getInstance().getServerURL() + "apps/" + appId + "/package.apk";
		
		return new URL(path);
	}

	/**
	 * Copies an asset into the private files directory on first use and returns that file; later
	 * calls find it existing and skip the copy.
	 */
	private File getFileFromAssets(String fileName) throws IOException {
		File file = new File(Cassandra.getLocalPath() + "/" + fileName);
		
		if(!file.exists()) {
			InputStream fileStream = Cassandra.context.getAssets().open(
					fileName);
			FileOutputStream fos = Cassandra.context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			
			int len;
			// Copies in 1024-byte chunks until read returns -1, writing only the len bytes
			// actually read.
			byte[] buf = new byte[1024];
			
			while ((len = fileStream.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fileStream.close();
			fos.close();
		}
		
		return file;
	}

	/**
	 * Network and file work run on a new thread so they stay off the UI thread; all user feedback
	 * is posted back through runOnUiThread.
	 */
	private void install() {
		final Activity activity = this.activity;
		final App app = this.app;
		final AnalysisStatus status = app.getVerificationStatus();

		Runnable installApp = new Runnable() {
			@Override
			public void run() {
				File apk = null;
				try {
					URL url = getServerUrl(app.getId(),
							instrumented);
					String path = App.getLocalAppPath(app.getId(),
							instrumented);

					// The returned file is the one handed to the package manager below.
					apk = Loader.loadFile(url, path);
				} catch (IOException e) {
					status.setError(ErrorCode.NO_SUCH_APP_ON_SERVER);
					status.setStatus(AnalysisStatus.PolicyStatus.OTHER_ERROR);
					activity.runOnUiThread(showToastInstallFailed);
					return;
				}
				// A false result only shows the toast; unlike a download failure, it leaves the
				// status unchanged.
				boolean installed = pkgm.installApk(apk.getAbsolutePath());
				if (!installed) {
					activity.runOnUiThread(showToastInstallFailed);
				}
			}
		};
		new Thread(installApp).start();
	}

	/**
	 * Shows a Toast, so it is only ever run through runOnUiThread, never directly on the worker
	 * thread.
	 */
	private Runnable showToastInstallFailed = new Runnable() {
		public void run() {
			Activity activity = InstallCommand.this.activity;
			Context c = activity.getBaseContext();
			System.out.println("Failed to install");
			Toast.makeText(
					c,
					c.getString(R.string.error_install_failed),
					Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Turns compressed binary XML bytes into one line of XML text, with no whitespace between
	 * tags.
	 */
	static class DecompressManifest {

	    public static int endDocTag = 0x00100101;
	    public static int startTag = 0x00100102;
	    public static int endTag = 0x00100103;
	    public static String spaces = "                                             ";

	    /**
	     * Locates the string tables from the header words, finds the first start tag and then
	     * walks tags in order until an end-document or unknown marker; for example 10 strings put
	     * the string table at 0x24 + 10*4 = 0x4C.
	     */
	    public String decompressXML(byte[] xml) {

	        // Compressed XML file/bytes starts with 24x bytes of data,
	        // 9 32 bit words in little endian order (LSB first):
	        //   0th word is 03 00 08 00
	        //   3rd word SEEMS TO BE:  Offset at then of StringTable
	        //   4th word is: Number of strings in string table
	        // WARNING: Sometime I indiscriminently display or refer to word in 
	        //   little endian storage format, or in integer format (ie MSB first).
	        int numbStrings = LEW(xml, 4*4);

	        // StringIndexTable starts at offset 24x, an array of 32 bit LE offsets
	        // of the length/string data in the StringTable.
	        int sitOff = 0x24;  // Offset of start of StringIndexTable

	        // StringTable, each string is represented with a 16 bit little endian 
	        // character count, followed by that number of 16 bit (LE) (Unicode) chars.
	        int stOff = sitOff + numbStrings*4;  // StringTable follows StrIndexTable

	        // XMLTags, The XML tag tree starts after some unknown content after the
	        // StringTable.  There is some unknown data after the StringTable, scan
	        // forward from this point to the flag for the start of an XML start tag.
	        int xmlTagOff = LEW(xml, 3*4);  // Start from the offset in the 3rd word.
	        // Scan forward until we find the bytes: 0x02011000(x00100102 in normal int)
	        for (int ii=xmlTagOff; ii<xml.length-4; ii+=4) {
	            // The scan moves in 4-byte steps and stops 4 bytes before the end; if no start tag
	            // is found, xmlTagOff keeps the value read from word 3.
	            if (LEW(xml, ii) == startTag) { 
	                xmlTagOff = ii;  break;
	            }
	        } // end of hack, scanning for start of first start tag

	        // XML tags and attributes:
	        // Every XML start and end tag consists of 6 32 bit words:
	        //   0th word: 02011000 for startTag and 03011000 for endTag 
	        //   1st word: a flag?, like 38000000
	        //   2nd word: Line of where this tag appeared in the original source file
	        //   3rd word: FFFFFFFF ??
	        //   4th word: StringIndex of NameSpace name, or FFFFFFFF for default NS
	        //   5th word: StringIndex of Element Name
	        //   6th word (startTag only): flags?, like 00253424
	        //   7th word (startTag only): Number of attributes that follow this tag
	        // Offset to the StringTable is found at 0x0c.
	        // Tree of tags starts at 0x24.
	        // Tags and attributes are a tree hierarchy.

	        int off = xmlTagOff;
	        int indent = 0;
	        StringBuilder finalXML = new StringBuilder();
	        
	        // Each pass reads the shared header words first, and only the branch for the matched
	        // marker advances off.
	        while (off < xml.length) {
	            int tag0 = LEW(xml, off);
	            int lineNo = LEW(xml, off+2*4);
	            int nameNsSi = LEW(xml, off+4*4);
	            int nameSi = LEW(xml, off+5*4);

	            if (tag0 == startTag) { // XML START TAG
	                // TODO detect "reserved" tags!
	                int tag6 = LEW(xml, off+6*4);  // flags?
	                int numbAttrs = LEW(xml, off+7*4);  // Number of attrs for this tag
	                // With 2 attributes the next tag starts 9*4 + 2*5*4 = 76 bytes after this one.
	                off += 9*4;  // Skip over 6+3 words of startTag data

	                String name = compXmlString(xml, sitOff, stOff, nameSi);

	                StringBuffer sb = new StringBuffer();
	                for (int ii=0; ii<numbAttrs; ii++) {
	                    int attrNameNsSi = LEW(xml, off);  // AttrName Namespace Str Ind, or FFFFFFFF
	                    int attrNameSi = LEW(xml, off+1*4);  // AttrName String Index
	                    int attrValueSi = LEW(xml, off+2*4); // AttrValue Str Ind, or FFFFFFFF
	                    int attrFlags = LEW(xml, off+3*4);   
	                    int attrResId = LEW(xml, off+4*4);   // AttrValue ResourceId or dup AttrValue StrInd
	                    off += 5*4;  // Skip over the 5 words of an attribute

	                    String attrName = compXmlString(xml, sitOff, stOff, attrNameSi);
	                    // A value index of -1 (all bits set) means no string value, so the
	                    // resource id word is printed in hex instead.
	                    String attrValue = attrValueSi!=-1 
	                        ? compXmlString(xml, sitOff, stOff, attrValueSi)
	                        : "resourceID 0x"+Integer.toHexString(attrResId);
	                    sb.append(" "+attrName+"=\""+attrValue+"\"");
	                }
	                // Attributes keep their file order, each written as a leading space plus
	                // name="value", e.g. <tag a="b">.
	                finalXML.append("<"+name+sb+">");
	                indent++;

	            } else if (tag0 == endTag) { // XML END TAG
	                indent--;
	                off += 6*4;  // Skip over 6 words of endTag data
	                String name = compXmlString(xml, sitOff, stOff, nameSi);
	                finalXML.append("</"+name+">");

	            } else if (tag0 == endDocTag) {  // END OF XML DOC TAG
	                // Parsing stops at the end-document marker and returns what has been built so
	                // far.
	                break;

	            } else {
	                // An unrecognised word also stops the walk, so any tags after it are dropped
	                // from the output.
	                break;
	            }
	        } // end of while loop scanning tags and attributes of XML tree

	        return finalXML.toString();
	    } // end of decompressXML
	    
	    /**
	     * A negative index such as 0xFFFFFFFF gives null; otherwise the index table entry at
	     * sitOff + strInd*4 is an offset from stOff, e.g. index 2 reads the word at sitOff + 8.
	     */
	    public String compXmlString(byte[] xml, int sitOff, int stOff, int strInd) {
	        if (strInd < 0) return null;
	        int strOff = stOff + LEW(xml, sitOff+strInd*4);
	        return compXmlStringAt(xml, strOff);
	    }

	    public void prtIndent(int indent, String str) {
	    }

	    public String compXmlStringAt(byte[] arr, int strOff) {
	        // The length is a 16-bit little-endian character count, e.g. bytes 05 00 give 5.
	        int strLen = arr[strOff+1]<<8&0xff00 | arr[strOff]&0xff;
	        byte[] chars = new byte[strLen];
	        for (int ii=0; ii<strLen; ii++) {
	            // Each character takes 2 bytes, and only the first (low) byte of each is copied.
	            chars[ii] = arr[strOff+2+ii*2];
	        }
	        return new String(chars);  // Hack, just use 8 bit chars
	    } // end of compXmlStringAt

	    // Read a 32 bit little endian word
	    public int LEW(byte[] arr, int off) {
	        // The byte at off is least significant and each byte is masked to drop sign extension,
	        // e.g. bytes 02 01 10 00 give 0x00100102.
	        return arr[off+3]<<24&0xff000000 | arr[off+2]<<16&0xff0000
	             | arr[off+1]<<8&0xff00 | arr[off]&0xFF;
	    }
	} // end of class DecompressManifest
}
