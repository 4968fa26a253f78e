/*
 * Wraps a time value; differenceFrom returns the argument's time minus this one's.
 */
package unnamed;

public final class ElapsedTime {

    public long time;

    public ElapsedTime(long time) {
        super();
        this.time = time;
    }

    public long differenceFrom(Object earlier) {
        return ((ElapsedTime) earlier).time - time;
    }

}
