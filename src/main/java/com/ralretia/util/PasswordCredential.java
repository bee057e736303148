package com.ralretia.util;

import java.security.MessageDigest;
import java.util.Arrays;

public class PasswordCredential extends Credential {

	@Override
	public byte[] getEncodedSecret() {
		return fSecret;
	}

	@Override
	public void setSecret(byte[] secret) {
		setSecret(secret, false);
	}
	
	@Override
	public void setSecret(byte[] secret, boolean isEncoded) {
		// We want to store an encoded copy of the secret
		if(isEncoded) {
			fSecret = new byte[secret.length];
			System.arraycopy(secret, 0, fSecret, 0, secret.length);
		}
		else {
			synchronized(fMessageDigest) {
				// Update the digest
				fSecret = fMessageDigest.digest(secret);
			
				// Leave it in a reset state
				fMessageDigest.reset();
			}
		}
	}
	
	@Override
	public String getType() {
		return TYPE_STRING;
	}
	
	@Override
	public boolean match(Credential otherCredential) {
		// First check the type
		if(!getType().equals(otherCredential.getType()))
			return false;
		
		return Arrays.equals(otherCredential.getEncodedSecret(), getEncodedSecret());
	}
	
	private static MessageDigest fMessageDigest;
	
	private static final String TYPE_STRING = "PSWD";
	
	static {
		try {
			fMessageDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			// In case you don't have the MD5 algorithm as a service ???
		}
	}
}
