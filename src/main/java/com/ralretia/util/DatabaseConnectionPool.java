package com.ralretia.util;

import java.sql.Connection;

//A pool of database connections, checked out and checked in by their users.
public interface DatabaseConnectionPool
{
	//Sets up the pool. Must be called once prior to any use.
	public void setup (String connectURI, String user, String password, int maxIdle, int minIdle, int maxActive, long maxWait) throws Exception;

	//Shuts down the pool.
	public void shutdown ();

	//Returns the number of busy connections in the pool.
	public int busyConnectionCount ();

	//Returns the number of connections available for check out.
	public int freeConnectionCount ();

	//Returns a connection from the pool, to be returned via checkIn().
	public Connection checkOut ();

	//Returns the connection to the pool.
	public void checkIn (Connection connection);
}
