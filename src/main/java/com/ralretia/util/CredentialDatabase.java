package com.ralretia.util;

import java.util.Enumeration;

//Represents a database of credentials, where a credential associates, for example, a user name and password, or any couple
//of strings.
public interface CredentialDatabase
{
	//Returns the credential associated with the given key if any, else null.
	Credential getCredential (String key);
    
    //Returns the number of stored credentials.
    int getCredentialCount ();
    
    //Return an Enumeration over all the credentials.
    Enumeration getAllCredentials ();

}
