package research.ch.cern.unicos.utilities.specs;

/**
 * This exception is thrown when a worksheet is not found in the spec file.
 */
public class WorksheetNotFoundException extends Exception
{
  /**
   * Fixed serial version, so serialized copies stay readable while the class keeps its shape.
   */
  private static final long serialVersionUID = 7390364102858251063L;

  public WorksheetNotFoundException(final String message)
  {
    super(message);
  }
}
