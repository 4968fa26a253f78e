package unnamed;

/**
 * Unchecked, so callers need not declare it.
 */
public class AppException2 extends RuntimeException
{
  public AppException2()
  {
    super();
  }

  public AppException2(String msg)
  {
    super(msg);
  }
}
