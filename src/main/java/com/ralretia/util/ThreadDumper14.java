package com.ralretia.util;

/**
 * 
ThreadDumper14 lists all thread groups and their threads.
 * 
 */
public class ThreadDumper14 implements ThreadDumper.Thread {

    public void dump() {
	System.out.println("Full Java thread dump");

	// Walk up to the root thread group.
	ThreadGroup gr = Thread.currentThread().getThreadGroup();
	while (gr.getParent() != null) {
	    gr = gr.getParent();
	}

	ThreadGroup[] gs = new ThreadGroup[256];
	gr.enumerate(gs, true);

	for (int i = 0; i < gs.length; ++i) {
	    if (gs[i] == null) {
		continue;
	    }

	    System.out.println("group: " + gs[i].getName());

	    Thread[] ts = new Thread[256];
	    gs[i].enumerate(ts);

	    for (int k = 0; k < ts.length; ++k) {
		if (ts[k] == null) {
		    continue;
		}
		System.out.println(INDENT + ts[k].getName() + " Id=" + ts[k].getId());
		Thread.dumpStack();
	    }
	}
    }

    private static String  INDENT     = "    ";
}
