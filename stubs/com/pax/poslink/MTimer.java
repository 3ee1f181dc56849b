// Stand-in for MTimer of PAX's POSLink library (com.pax.poslink; no registry serves it): a tick
// counter for the Process* classes' time-outs. One tick is 100 ms (they compare ticks with
// timeOut / 100). It counts from its first use until purgeAndCancel, and again after the next use.
package com.pax.poslink;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

class MTimer {

	private static final long TICK_MS = 100;

	private final AtomicInteger tick = new AtomicInteger();
	private Timer timer = null;

	public int getTick() {
		start();
		return tick.get();
	}

	public void setTick(int tick) {
		start();
		this.tick.set(tick);
	}

	/** Stops the counting. */
	public synchronized void purgeAndCancel() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	private synchronized void start() {
		if (timer == null) {
			timer = new Timer("POSLink-MTimer", true);
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					tick.incrementAndGet();
				}
			}, TICK_MS, TICK_MS);
		}
	}
}
