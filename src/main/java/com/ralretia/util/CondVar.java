package com.ralretia.util;

/**
 * Simple condition variable: aquire blocks until release is called.
 */
public class CondVar {

	private boolean t = true;

	public CondVar() {
	}

	public synchronized void aquire() throws InterruptedException {
		t = true;
		while (t) {
			wait();
		}
	}

	public synchronized void release() {
		t = false;
		notifyAll();
	}
}
