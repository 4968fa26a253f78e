package unnamed;

/**
 * Adaptive model over 256 byte symbols plus EOF at index 256. Every count starts at 1, so no
 * symbol ever has zero probability.
 */
public final class FrequencyModel implements Model {

    private int[] counts;
    private final ByteSet none = new ByteSet();

    public final boolean needsEscape(int symbol) { return false; }
    public final void getRange(int symbol, int[] range) { getRange(symbol, range, none); }
    public final int decode(int count) { return findSymbol(count, none); }
    public final int total() { return getTotal(none); }
    
    public FrequencyModel() {
    	counts = new int[257];
        for(int i = 0;i < 257;i++) {
            counts[i] = 1;
        }
    }
    
    /**
     * obtain the cumulative frequencies for a symbol. The cumulative frequencies are stored
     * into cumulativeCounts where:
     *
     * array[0] = cumulative Frequency(0)
     * array[1] = cumulative Frequency(symbol)
     * array[2] = cumulative Frequency(symbol + 1)
     *
     * @param symbol the symbol.
     * @param cumulativeCounts receives the cumulative frequency counts.
     * @param excludedSymbols the set of Symbols to exclude from the frequency count.
     */
    public final void getRange(int symbol, int[] cumulativeCounts, ByteSet excludedSymbols) {
        int index = symbol;
        // -1 stands for EOF and is mapped to slot 256.
        if(symbol == -1) index = 256;

        // Count frequencies from symbol 0 to symbol - 1.
        int cumulativeFreq = 0;
        for(int i = 0;i < index;i++) {
            if(!excludedSymbols.containsIndex(i)) cumulativeFreq += this.counts[i];
        }
        cumulativeCounts[0] = cumulativeFreq;
        
        // Include at least the symbol frequency and the EOF symbol's frequency. 
        cumulativeFreq = cumulativeFreq + this.counts[index];
        cumulativeCounts[1] = cumulativeFreq;
       
        // Include remaining symbol frequencies, except the EOF frequency.
        for(int i = index + 1;i < this.counts.length - 1;i++) {
            if(!excludedSymbols.containsIndex(i)) cumulativeFreq += this.counts[i];
        }
        
        // Factor in the EOF Frequency.
        if(index != 256) cumulativeFreq += this.counts[256];
        
        cumulativeCounts[2] = cumulativeFreq;
        
        incrementCount(index);
    }

    /**
     * convert a count into a Symbol.
     *
     * @param count the count.
     * @param excludedSymbols the Symbols to exclude from the frequency count.
     * @return the symbol represented by count, or EOF if none.
     */
    public final int findSymbol(int count, ByteSet excludedSymbols) {
        int symbol = 0;
        int cumulativeFreq = 0;

        // Skip leading excluded symbols; the EOF symbol 256 is never skipped.
        while(symbol != 256 && excludedSymbols.containsIndex(symbol)) {
            symbol++;
        }

        // Find correct symbol.
        for(;;) {
            cumulativeFreq += this.counts[symbol];
            // Returns the first symbol whose cumulative count goes above count; count must be less
            // than getTotal.
            if(cumulativeFreq > count) break;
            symbol++;
            // Skip Symbol if it has been excluded.
            while(symbol != 256 && excludedSymbols.containsIndex(symbol)) {
                symbol++;
            }
        } 
        if(symbol == 256) {
            return -1;
        }
        return symbol;
    }

    /**
     * @param excludedSymbols the Symbols to exclude from the frequency count.
     * @return the total frequency count for all Symbols.
     */
    public final int getTotal(ByteSet excludedSymbols) {
        int total = 0;
        for(int i = 0;i < this.counts.length;i++) {
            if(i != 256) {// EOF
                if(!excludedSymbols.containsIndex(i)) total = total + this.counts[i];
            } else {
                total = total + this.counts[i]; // EOF always included
            }
        }
        return total;
    }

    /**
     * Increment the frequency count for a symbol.
     *
     * @param symbol the symbol.
     */
    private void incrementCount(int symbol) {
        // Counts stay at or below 8192; when one goes past that, every count is halved.
        if(++this.counts[symbol] > 8192) halveCounts();
    }

    /**
     * Halve all the current frequency counts.
     *
     */
    private void halveCounts() {
        for(int i = 0;i < this.counts.length;i++) {
            // ensure there is no zero count
            this.counts[i] = (this.counts[i] + 1) / 2;
        }
    }
}
