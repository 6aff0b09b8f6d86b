/*
 * Fetches a URL's whole response body into memory through load. The public methods then hand the
 * bytes on as UTF-8 text, as a file or as a decoded bitmap.
 */
package cassandra.client.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads from the portal. Every call blocks, so it is made off the UI thread; a portal that
 * can't be reached or answers an error status gives an IOException.
 */
public class Loader {

	public static String loadString(URL url) throws IOException {
		// Decodes as UTF-8 whatever charset the server declares.
		return new String(load(url), "UTF-8");
	}

	/**
	 * Writes the answer to the file at the absolute path, replacing it.
	 */
	public static File loadFile(URL url, String path) throws IOException {
		byte[] data = load(url);
		File file = new File(path);
		// FileOutputStream truncates an existing file. The finally block closes it even when the
		// write fails, and in that case the file may hold only part of the data.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return file;
	}

	public static Bitmap loadBitmap(URL url) throws IOException {
		byte[] data = load(url);
		// BitmapFactory returns null for bytes it cannot decode as an image, so a non-image body
		// gives null rather than an exception.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private static byte[] load(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			// Statuses of 400 and above fail before any body is read; getResponseCode is what
			// sends the request.
			if (connection.getResponseCode() >= 400)
				throw new IOException(url + " answered " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies in 8192-byte chunks until read returns -1 at the end of the stream.
			for (int n = in.read(buffer); n != -1; n = in.read(buffer))
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			// Disconnecting in finally releases the connection on both success and failure.
			connection.disconnect();
		}
	}
}
