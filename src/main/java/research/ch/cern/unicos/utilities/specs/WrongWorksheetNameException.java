package research.ch.cern.unicos.utilities.specs;

/**
 * This exception is thrown when a worksheet name is not valid or already used.
 */
public class WrongWorksheetNameException extends Exception
{
  /**
   * Fixed serial version, so serialized copies stay readable while the class keeps its shape.
   */
  private static final long serialVersionUID = 1593850217732961640L;

  public WrongWorksheetNameException(final String message)
  {
    super(message);
  }
}
