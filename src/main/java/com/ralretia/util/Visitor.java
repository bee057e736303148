/*
 * Declares three callbacks, each taking a context object and returning a boolean.
 */
package com.ralretia.util;

public interface Visitor
{
	public boolean prepare(Object context);
	
	public boolean visit(Object object, Object context);
	
	public boolean release(Object context);
}
