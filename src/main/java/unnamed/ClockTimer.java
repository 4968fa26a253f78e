package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

/**
 * Sends a "CLOCK_PROCESSOR" event to the midlet every interval milliseconds on its own thread.
 */
public final class ClockTimer implements Runnable {
    private int processorId;
    private ScrollmizPlayerMidlet midlet;
    private KeyValueTable properties;
    private Thread thread;
    private boolean running = true;
    public int interval = 1000;

    public ClockTimer() {
        this.thread = new Thread(this);
    }

    public final void start(int processorId, ScrollmizPlayerMidlet midlet, KeyValueTable properties, int interval) {
        this.processorId = processorId;
        this.midlet = midlet;
        this.interval = interval;
        // The properties argument is not used; a fresh table is built for every start.
        this.properties = new KeyValueTable();
        this.properties.put("PROCESSOR_NAME", "CLOCK_PROCESSOR");
        // A Thread can only be started once, so calling start a second time throws
        // IllegalThreadStateException.
        this.thread.start();
    }

    public final void stop() {
        this.running = false;
    }

    public final void resume() {
        this.running = true;
    }

    public final void run() {
        while (true) {
            try {
                // tick runs only while running is true: start and resume turn ticking on, stop
                // turns it off.
                if (this.running) {
                    this.tick();
                }
                Thread.sleep(this.interval);
            } catch (Exception e) {
                // An interrupted sleep or a failing tick sets running to false, which stops further
                // ticks.
                this.running = false;
            }
        }
    }

    private void tick() {
        this.midlet.processEvent(this.processorId, this.properties);
    }
}
