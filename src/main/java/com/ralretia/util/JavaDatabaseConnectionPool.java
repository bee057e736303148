/*
 * Pools JDBC connections opened through DriverManager with the URI and credentials given to setup,
 * which must run first. Free connections sit in a list and checked-out ones in a map. checkOut
 * opens one more connection while the pool is below its maximum, and otherwise waits on AVAILABLE
 * until checkIn returns one. While fCheckClosed is set, a connection that is closed or fails a
 * SELECT 1 ping is replaced before it is handed out.
 */
package com.ralretia.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class JavaDatabaseConnectionPool implements DatabaseConnectionPool {
	
	private final static boolean DEBUG = false;
	
	/**
	 * Lock and condition shared by checkOut and checkIn. Waiting threads block on it until checkIn
	 * calls notifyAll.
	 */
	protected Object AVAILABLE = new Object();
	
	protected ArrayList fFreeConnections = new ArrayList();
	protected HashMap fBusyConnections = new HashMap();
	
	/**
	 * Counts every connection opened, whether free or busy. canGrow compares this count with
	 * fMaxSize.
	 */
	protected int fTotalAllocated = 0;
	protected int fGrowSize;
	protected int fMaxSize;
	
	protected String fUserName;
	protected String fPassword;
	protected String fRequestFormat;
	protected boolean fCheckClosed = true;
	private long fMaxWait;
	private String fURI;
	
    /**
     * Opens minIdle connections at once, capped by maxActive. Later growth in checkOut adds one
     * connection at a time.
     */
    public void setup(String connectURI, String user, String password, int maxIdle, int minIdle, int maxActive, long maxWait) {
		fMaxSize = maxActive;
		fGrowSize = 1;
		fMaxWait = maxWait;
		fURI = connectURI;
		fUserName = user;
		fPassword = password;

		growCapacity(minIdle);
	}
	
	public int freeConnectionCount() {
		return fFreeConnections.size();
	}
	
	public int busyConnectionCount() {
		return fBusyConnections.size();
	}
	
	public boolean canGrow() {
		return fTotalAllocated < fMaxSize;
	}
	
	/**
	 * Stops early once the cap is reached. A failed open is logged and rethrown as a
	 * RuntimeException carrying only the message, and connections already opened stay in the free
	 * list.
	 */
	public void growCapacity(int amount) {
		try {
			for (int i = 0; i < amount && canGrow(); i++) {
				Connection connection = DriverManager.getConnection( fURI,fUserName,fPassword);
				synchronized(this) {
					fFreeConnections.add(connection);
					fTotalAllocated++;
				}
			}
		} catch (SQLException ex) {
			Log.logDebug(ex);
			throw new RuntimeException(ex.getMessage());
		}
	}
	
	public Connection checkOut() {
		Connection connection = null;
		long start = System.currentTimeMillis();
		synchronized(AVAILABLE) {
			do {
				if (fFreeConnections.size() == 0) {
					if (!canGrow()) {
						// pool is full: wait for a check-in, then look again, at most maxWait in all when it is above 0
						long left = fMaxWait - (System.currentTimeMillis() - start);
						if (fMaxWait > 0 && left <= 0)
							throw new RuntimeException("No available connection: waited " + fMaxWait + " ms");
						try {
							// A zero timeout, used when fMaxWait is 0 or less, waits without
							// limit. For example, with maxWait 500 and 200 ms spent, the wait
							// lasts at most 300 ms, then the loop recomputes left.
							AVAILABLE.wait(fMaxWait > 0 ? left : 0);
							continue;
						} catch(InterruptedException ex) {
							Log.logError("No available connection: "+ex.getMessage());
							Thread.currentThread().interrupt();
							throw new RuntimeException("No available connection: interrupted");
						}
					} else {
						growCapacity(fGrowSize);
					}
				}
				// Taking from the end reuses the most recently checked-in connection first.
				connection = (Connection)fFreeConnections.remove(fFreeConnections.size()-1);
				try {
					if (fCheckClosed && connection.isClosed()) {
						// A replacement takes over the same slot, so fTotalAllocated does not
						// change.
						connection = DriverManager.getConnection( fURI,fUserName,fPassword);
					} else if(fCheckClosed && !ping(connection)) {
						connection.close();
						connection = DriverManager.getConnection( fURI,fUserName,fPassword);
					}
					if (connection != null) {
						fBusyConnections.put(connection,connection);
					}
				} catch (SQLException ex) {
					// the pooled connection is gone and none took its place
					connection = null;
					// Freeing the slot lets canGrow allow a new open on the next pass of the loop.
					fTotalAllocated--;
				}	
			} while (connection == null);
		}
		return connection;
	}
	
	public void checkIn(Connection connection) {
		synchronized(AVAILABLE) {
			fBusyConnections.remove(connection);
			fFreeConnections.add(connection);
			AVAILABLE.notifyAll();
		}
	}
	
	/**
	 * Only free connections are closed. Busy ones are dropped from the map without closing, and
	 * both collections end empty.
	 */
	public void shutdown() {
		if (fBusyConnections.size() != 0) {
			Log.logError("SQL connection pool won't be shutdowned properly. Some busy connections remain.");
		}
	    
		for (int i = 0; i<fFreeConnections.size(); i++) {
			try {
				Connection connection = (Connection)fFreeConnections.get(i);
				connection.close();
			} catch (SQLException ex) {
				Log.logError("An error occured while closing an SQL connection");
			}
		}

		fBusyConnections.clear();
		fFreeConnections.clear();
	}

    /**
     * Returns false on any exception after logging a warning. The result set and statement are
     * closed either way, and any error while closing them is ignored.
     */
    public boolean ping(Connection conn) {
        Statement stmt = null;
        ResultSet rs = null;
        
        try {
            stmt = conn.createStatement();
           
            rs = stmt.executeQuery("SELECT 1");
            
            return true;
        } catch (Exception e) {
            Log.logWarning("Lost connection with database");
            return false;
        } finally {
            if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlEx) {
				}
            }
            
            if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException sqlEx) {
				}
            }                        
        }    

    }

}
