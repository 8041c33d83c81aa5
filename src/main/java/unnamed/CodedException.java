package unnamed;

/**
 * A class which extends Exception by adding an integer code.
 */
public class CodedException extends Exception
{
  public CodedException(int code, String message)
  {
    super(message);
    this.code = code;
  }
  public final int code;
  /**
   * Returns only the message, without the class name.
   */
  public String toString() { return getMessage(); }
}
