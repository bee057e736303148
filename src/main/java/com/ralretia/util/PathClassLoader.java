package com.ralretia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Class loader that reads classes and resources as plain files below a
 * directory path.
 */

public class PathClassLoader extends ClassLoader {
	private File fPath;
	private AccessControlContext fAccessControl;
	/**
	 * Creates a new ClassLoader object.
	 * @param parent the parent ClassLoader
	 * @param path the path from where to read the classes for this class loader
	 */
	public PathClassLoader(File path, ClassLoader parent) {
		super(parent);
		SecurityManager security = System.getSecurityManager();
		if (security != null) {
			security.checkCreateClassLoader();
		}
		this.fPath = path;

		// keep track of the AccessControlContext in the constructor since
		// this context will be used to define each class by this classloader
		// we need the "createClassLoader" permission
		fAccessControl = AccessController.getContext();
	}

	/**
	 * Creates a new ClassLoader object reading from the given path, using
	 * the default parent class loader.
	 */
	public PathClassLoader(File path) {
		SecurityManager security = System.getSecurityManager();
		if (security != null) {
			security.checkCreateClassLoader();
		}
		this.fPath = path;

		// keep track of the AccessControlContext in the constructor since
		// this context will be used to define each class by this classloader
		// we need the "createClassLoader" permission
		fAccessControl = AccessController.getContext();
	}

	/**
	 * Affects only later lookups; classes already defined stay defined.
	 */
	protected void setPath(File path) {
		this.fPath = path;
	}
	
	public File getPath() {
		return fPath;
	}
	
	/**
	 * Creates a new class.
	 * @param name name of the class
	 * @param bytes an array of bytes containing the data of the class
	 * @return a Class containing the created class
	 */
	public Class defineClass(String name, byte[] bytes) {
		return super.defineClass(name, bytes, 0, bytes.length);
	}

	/**
	 * This class is passed as part of the doPrivileged method in the findClass
	 * method of the specified CustomClassLoader. This action opens up and reads
	 * the .class file if found at the specified path and defines the class,
	 * which is necessary to create a Class.
	 */
	private class ClassDefiner implements PrivilegedExceptionAction {
		private String fName;
		private String fClassName;
		private File fPath;
		private PathClassLoader fClassLoader;

		public ClassDefiner(String name, File path, PathClassLoader classLoader) {
			this.fClassName = name;
			// Maps a binary name to a relative path, e.g. "a.b.C" becomes "a/b/C.class" under
			// fPath.
			this.fName = name.replace('.', '/');
			if (!this.fName.endsWith(".class"))
			this.fName = this.fName.concat(".class");

			this.fPath = path;
			this.fClassLoader = classLoader;
		}

		public Object run() throws ClassNotFoundException {
			FileInputStream classIS = null;
			// Try to load it from our own location
			File classFile = new File(fPath, fName);
			if (classFile.exists()) {
				try {
					classIS = new FileInputStream(classFile);
					byte[] classBytes = new byte[classIS.available()];
					new java.io.DataInputStream(classIS).readFully(classBytes);
					return fClassLoader.defineClass(fClassName, classBytes);
				} catch (IOException e) {
					throw new ClassNotFoundException(fClassName, e);
				} finally {
					if (classIS != null) {
						try {
							classIS.close();
						} catch (IOException ioe) {
							throw new ClassNotFoundException(fClassName, ioe);
						}
					}
				}
			}

			// Reached only when the file does not exist below fPath.
			throw new ClassNotFoundException(fClassName);
		}
	}

	protected Class findClass(String name) throws ClassNotFoundException {
		try {
			ClassDefiner def = new ClassDefiner(name, fPath, this);
			// The read runs with the permissions saved at construction. run() throws only
			// ClassNotFoundException, so the cast below holds.
			return (Class) AccessController.doPrivileged(def, fAccessControl);
		} catch (PrivilegedActionException pae) {
			throw (ClassNotFoundException) pae.getException();
		}
	}

	// override findResource method in ClassLoader, so that getResource method
	// in ClassLoader will delegate this as well.
	public URL findResource(final String name) {
		// Returns null when the file is absent or building the URL throws, so the caller can fall
		// back to the next source.
		return (URL) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					File resourceFile = new File(fPath, name);
					if (resourceFile == null || !resourceFile.exists()) {
						return null;
					}
					return resourceFile.toURL();
				} catch (Exception e) {
					return null;
				}
			}
		}, fAccessControl);
	}
	
	// override findResources method in ClassLoader, so that getResources method
	// in ClassLoader will delegate this as well.
	public Enumeration findResources(final String name) throws IOException {
		return new Enumeration() {
			URL resource = findResource(name);

			public boolean hasMoreElements() {
				return resource != null;
			}

			public Object nextElement() {
				if(!hasMoreElements())
				throw new NoSuchElementException();
				URL result = resource;
				resource = null;
				return result;
			}
		};
	}
}
