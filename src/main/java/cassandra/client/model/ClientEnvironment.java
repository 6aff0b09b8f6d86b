package cassandra.client.model;

import android.content.Context;

import cassandra.client.Cassandra;

import enviroment.Environment;

import flowanalysis.exception.InvalidPolicyException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClientEnvironment extends Environment {

	
	public ClientEnvironment(File applicationFile, PolicyChoiceProvider policy) throws InvalidPolicyException {
		super(applicationFile);
		// The policy is built from the app's dex and a template that is copied out of the assets
		// on first use.
		setPolicy(policy.createPolicy(getDexFile(), getFile("policytemplate.json")));
	}

	/**
	 * Copies the given file from the assets into the app's local storage, unless it already exists there.
	 */
	private File getFileFromAssets(String fileName) throws IOException {
		File file = new File(Cassandra.getLocalPath() + "/" + fileName);
		// An existing copy is never refreshed. New copies are written in 1024-byte chunks.
		if(!file.exists()) {
			InputStream fileStream = Cassandra.context.getAssets().open(fileName);
			FileOutputStream fos = Cassandra.context.openFileOutput(fileName, Context.MODE_PRIVATE);
			byte[] buf = new byte[1024];
			int len = 0;
			try {
				while((len=fileStream.read(buf))!=-1){
					fos.write(buf, 0, len);
				}
			} finally {
				fileStream.close();
				fos.close();
				// A copy that stopped short is removed, so the next call copies again.
				if (len != -1) {
					file.delete();
				}
			}
		}
		return file;
	}
	
	@Override
	public File getModuleFile(String moduleName, String fileName) {
		// try to copy from assets
		try {
			// A failed copy is ignored, so the returned File may not exist.
			getFileFromAssets(getModulePath(moduleName) + "/" + fileName);
		} catch (IOException e) {
			// ignore
		}
		return new File(getModulePath(moduleName) + "/" + fileName);
	}

	@Override
	protected String getModulePath(String moduleName) {
		return null;
	}

	@Override
	public File getFile(String fileName) {
		try {
			// A missing asset becomes an unchecked RuntimeException carrying the IOException as
			// cause.
			return getFileFromAssets(fileName);
		} catch (IOException e) {
			throw new RuntimeException("File " + fileName + " missing in assets folder.", e);
		}
	}

}
