/*
 * Unchecked exception for application errors, built with or without a message.
 */
package unnamed;

public class AppException extends RuntimeException
{
  public AppException()
  {
    super();
  }

  public AppException(String msg)
  {
    super(msg);
  }
}
