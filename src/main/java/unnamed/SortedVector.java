/*
 * Sorts its ElapsedTime elements by differenceFrom and applies every swap to a second vector too,
 * so values stay paired with their times by index. With order 1 neighbours are swapped when the
 * difference is negative, with any other order when it is positive. values must be at least as
 * long as this vector, and the same values vector is returned, reordered in place.
 */
package unnamed;

import java.util.Vector;

public final class SortedVector extends Vector
{
    // Bubble sort of the times; the given vector is reordered alongside.
    public final Vector sortParallel(int order, Vector values)
    {
        // The outer loop only counts passes: size() - 1 passes, each over every neighbouring pair,
        // which is enough for a bubble sort; three elements get two passes. Empty or one-element
        // vectors get no pass and values comes back unchanged.
        for (int i = 1; i < size(); i++)
            if (order == 1)
            {
                for (int j = 0; j < size() - 1; j++)
                    if (((ElapsedTime)elementAt(j)).differenceFrom((ElapsedTime)elementAt(j + 1)) < 0L)
                    {
                        ElapsedTime first = (ElapsedTime)elementAt(j);
                        ElapsedTime second = (ElapsedTime)elementAt(j + 1);
                        Object firstValue = values.elementAt(j);
                        Object secondValue = values.elementAt(j + 1);
                        setElementAt(second, j);
                        setElementAt(first, j + 1);
                        values.setElementAt(secondValue, j);
                        values.setElementAt(firstValue, j + 1);
                    }
            }
            else
                for (int k = 0; k < size() - 1; k++)
                    if (((ElapsedTime)elementAt(k)).differenceFrom((ElapsedTime)elementAt(k + 1)) > 0L)
                    {
                        ElapsedTime first = (ElapsedTime)elementAt(k);
                        ElapsedTime second = (ElapsedTime)elementAt(k + 1);
                        Object firstValue = values.elementAt(k);
                        Object secondValue = values.elementAt(k + 1);
                        setElementAt(second, k);
                        setElementAt(first, k + 1);
                        values.setElementAt(secondValue, k);
                        values.setElementAt(firstValue, k + 1);
                    }
        return values;
    }
}
