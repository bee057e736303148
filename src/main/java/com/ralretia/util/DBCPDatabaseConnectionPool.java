package com.ralretia.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

//Abstracts utilities to manage a database connection pool, via Jakarta DBCP.
public class DBCPDatabaseConnectionPool implements DatabaseConnectionPool
{		
	//Returns the singleton instance.
	public static DBCPDatabaseConnectionPool getInstance ()
	{
		return fInstance;
	}

	//Sets up the pool. Must be called once prior to any use.
    public void setup (String connectURI, String user, String password, int maxIdle, int minIdle, int maxActive, long maxWait) throws Exception
    {
    	// Null factory is filled in by the PoolableConnectionFactory below. Exhausted borrows
    	// block up to maxWait ms; connections are tested on borrow and return; -1 turns off the
    	// idle evictor.
    	fConnectionPool = new GenericObjectPool(null, maxActive, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, maxWait, maxIdle, minIdle, true, true, -1L, 3, 1800000L, true);
    	fConnectionFactory = new DriverManagerConnectionFactory(connectURI, user, password);
    	// The constructor also attaches itself to the pool as its factory, so it must run before
    	// any checkout; each test runs "SELECT 1".
    	fPoolableConnectionFactory = new PoolableConnectionFactory(fConnectionFactory, fConnectionPool, null, "SELECT 1", false, true);
    	// Loading this class registers PoolingDriver with DriverManager, which the next lookup
    	// needs.
    	Class.forName("org.apache.commons.dbcp.PoolingDriver");
    	fDriver = (PoolingDriver) DriverManager.getDriver("jdbc:apache:commons:dbcp:");
    	fDriver.registerPool("db", fConnectionPool);
    }
    
    //Shuts down the pool. Must be called once prior to deletion of the connection pool. 
    public void shutdown ()
    {
    	try
    	{
    		fDriver.closePool("db");
    	}
    	catch (SQLException ex)
    	{
    		Log.logDebug(ex);
    	}
    }
		
	//Returns the number of busy connections in the pool.  
	public int busyConnectionCount ()
	{
        return fConnectionPool.getNumActive();
	}
	
	/*
	 * Connections 
	 */

	//Returns a connection from the pool.  
	//The connection must be returned to the pool via checkIn().  
	public Connection checkOut ()
	{
		Connection	conn = null;
		try 
		{
			// The name after the prefix must match the "db" pool registered in setup.
			conn = DriverManager.getConnection("jdbc:apache:commons:dbcp:db");
		} 
		catch (SQLException e) 
		{
			Log.logDebug(e);
			throw new RuntimeException(e.getMessage(), e);
		}
		return conn;		
	}
	
	//Returns the connection to the pool.  
	public void checkIn (Connection connection)
	{
		try
		{
			// Closing a pooled connection returns it to the pool.
			connection.close();
		}
		catch (Exception ex) {}
	}
	
	//Returns the number of connections available for check out.  
	public int freeConnectionCount ()
	{
		return fConnectionPool.getNumIdle();
	}
	
	//The singleton instance.
	private static DBCPDatabaseConnectionPool fInstance = new DBCPDatabaseConnectionPool();

	private ObjectPool fConnectionPool;
	private DriverManagerConnectionFactory fConnectionFactory;
	private PoolableConnectionFactory fPoolableConnectionFactory;
	private PoolingDriver fDriver;
}
