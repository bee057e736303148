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

	// enumerate fills only as many slots as exist and silently drops the rest. Unused slots stay
	// null, hence the null checks below.
	ThreadGroup[] gs = new ThreadGroup[256];
	gr.enumerate(gs, true);

	// the root group first (i = -1), then each group below it
	for (int i = -1; i < gs.length; ++i) {
	    ThreadGroup g = i < 0 ? gr : gs[i];
	    if (g == null) {
		continue;
	    }

	    System.out.println("group: " + g.getName());

	    Thread[] ts = new Thread[256];
	    // False lists only g's own threads; each subgroup gets its own pass, since the groups were
	    // gathered recursively.
	    g.enumerate(ts, false);

	    for (int k = 0; k < ts.length; ++k) {
		if (ts[k] == null) {
		    continue;
		}
		System.out.println(INDENT + ts[k].getName() + " Id=" + ts[k].getId());
		for (StackTraceElement frame : ts[k].getStackTrace()) {
		    System.out.println(INDENT + INDENT + "at " + frame);
		}
	    }
	}
    }

    private static String  INDENT     = "    ";
}
