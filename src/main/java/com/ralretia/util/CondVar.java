package com.ralretia.util;

/**
 * Simple condition variable: aquire blocks until release is called.
 */
public class CondVar {

	private boolean fWaiting = true;

	public CondVar() {
	}

	public synchronized void aquire() throws InterruptedException {
		// The flag is reset first, so an earlier release does not count.
		fWaiting = true;
		while (fWaiting) {
			wait();
		}
	}

	public synchronized void release() {
		fWaiting = false;
		notifyAll();
	}
}
