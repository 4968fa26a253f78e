/*
 * Pairs a long value with a maxValue field preset to 0x7ffffff.
 */
package unnamed;

public class LongRange 
{
    public long value;
    public long maxValue = 0x7ffffffL;
}
