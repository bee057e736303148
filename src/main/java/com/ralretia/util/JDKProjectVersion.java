/*
 * Reads the version and build number from the manifest of the jar holding a class. If the manifest
 * cannot be read, getManifest returns an empty one, so version becomes "1.0" and the build number
 * is empty.
 */
package com.ralretia.util;

import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class JDKProjectVersion extends AbstractProjectVersion {

    public JDKProjectVersion(Manifest m) {
        super();
        this.version = extractVersion(m);
        this.buildNumber = extractBuildNumber(m);   
    }

    private String extractVersion(Manifest manifest) {
    	Attributes attr = manifest.getMainAttributes();
    	String version = attr.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
    	return (version != null ? version : "1.0");
    }

    private String extractBuildNumber(Manifest manifest) {
		String build = "";
    	Attributes attr = manifest.getMainAttributes();
    	if (attr.getValue("Implementation-Build") != null) {
    		build = attr.getValue("Implementation-Build");
    		// A 40-character value with no dash is cut to its first 6 characters. Any other value
    		// is kept as is.
    		if (!build.contains("-") && (build.length() == 40)) {
    			build = build.substring(0, Math.min(build.length(),6));
    		}
    	}
    	return build;
    }
    
    private static Manifest getManifest(Class<?> klass) {

    	Manifest manifest = new Manifest();
        try {
            String className = klass.getSimpleName();
            String pathToManifest = "";
            String classFileName = className+".class";
            URL classFilePath = klass.getResource(classFileName);
            if (classFilePath != null) {
            	String pathToThisClass = classFilePath.toString();
            	int mark = pathToThisClass.indexOf("!");
            	// For a URL like "jar:...!/pkg/Name.class" this keeps everything up to and
            	// including "!", so the manifest is read from the jar root. With no "!", mark is
            	// -1 and the prefix is empty, so the URL has no protocol and the empty manifest is
            	// returned.
            	pathToManifest = pathToThisClass.substring(0, mark + 1);
            }
            pathToManifest += "/META-INF/MANIFEST.MF";

            try (java.io.InputStream in = new URL(pathToManifest).openStream()) {
                manifest = new Manifest(in);
            }
        } catch (Exception e) {
             // do nothing
        }
        return manifest;
    }
    
	public static ProjectVersion newVersion(Class<?> klass) {
		return new JDKProjectVersion(getManifest(klass));	
	}

}
