package com.ralretia.util;

public class ThreadDumper {
	/*
	 * A way of dumping the threads of the virtual machine, such as ThreadDumper14
	 */
	public interface Thread {
		void dump();
	}
}
