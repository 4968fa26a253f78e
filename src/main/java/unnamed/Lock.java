package unnamed;

/**
 * Non-reentrant lock: acquire waits until the flag clears; release clears it and wakes one waiter.
 */
public final class Lock {
	
	private boolean locked = false;
	
	public final synchronized void acquire() {
		while(locked) {
			try {
				wait();
			} catch(Exception ex) {
				//continue
			}
		}
		locked = true;
	}
	
	public final synchronized void release() {
		notify();
		locked = false;
	}

}
