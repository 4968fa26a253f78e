/*
 * Wraps a long as a hash key: keys are equal when their values match, and the hash folds the bits
 * above 24 into the low 24.
 */
package unnamed;

public final class
LongKey {
    private long	value;
	
    public final boolean
    equals( Object key ) {
		boolean		result = false;
		if ( key instanceof LongKey ) {
	    	if ( this.value == ((LongKey) key).value ) {
				result = true;
			}
		}
		return result;
	}

    public final int
    hashCode() {
		return (int)(this.value >>> 24 ^ (this.value & 0x00ffffff));
    }	
}
