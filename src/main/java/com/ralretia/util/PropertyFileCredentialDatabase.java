/*
 * Keeps user credentials in a properties file mapping each user ID to an encoded secret, loaded
 * fully into memory by the constructor. Lookups build a credential of the configured type, and
 * subclasses can write the map back with updatePropertyFile.
 */
package com.ralretia.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

public class PropertyFileCredentialDatabase implements CredentialDatabase {

	public PropertyFileCredentialDatabase(String fileName,
			String credentialType) throws IOException {
		this.fFileName = fileName;
		this.fCredentialType = credentialType;

		InputStream propertyInputStream = new FileInputStream(this.fFileName);

		fCredentials.load(propertyInputStream);

		propertyInputStream.close();
	}

	public int getCredentialCount() {
		return fCredentials.size();
	}

	public Credential getCredential(String userID) {
		// Stays null when the user ID is not a key in the file.
		Credential credential = null;
		if (fCredentials.containsKey(userID)) {
			credential = Credential.createInstance(this.fCredentialType);
			credential.setID(userID);

			credential.setSecret(Utilities.decodeRawDump((String) fCredentials
					.get(userID)), true);
		}
		return credential;
	}

	protected void updatePropertyFile() {
		try {
			OutputStream saveStream = new FileOutputStream(this.fFileName);

			fCredentials.store(saveStream, null);

			saveStream.close();
		} catch (IOException ex) {
			// Write failures are logged rather than thrown, so callers cannot tell the save
			// failed.
			Log.logError("Error while updating the user DB");
		}
	}
	
	public Enumeration getAllCredentials() {
		return fCredentials.keys();
	}

	private String fFileName;
	private Properties fCredentials = new Properties();
	private String fCredentialType;	
}
