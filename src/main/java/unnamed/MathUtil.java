/*
 * Small static helpers: a sleep that ignores interruption and an integer quotient search.
 */
package unnamed;

public final class MathUtil {

  public static void sleep(final long duration) {
    try {
      Thread.sleep(duration);
    } catch (Exception ignored) {
    }
  }

  /**
   * Counts down from a to the first multiple of b, so 17 and 5 give 15/5 = 3, the same as a/b for
   * positive values.
   */
  public static int exactQuotient(final int a, final int b) {
    int i;
    if (b > a) {
      return 0;
    } else if (b == a) {
      return 1;
    } else {
      for (i = a; i >= b; i--) {
        final int quotient = i / b;
        if (quotient * b == i) {
          return quotient;
        }
      }
    }
    return 0;
  }

}
