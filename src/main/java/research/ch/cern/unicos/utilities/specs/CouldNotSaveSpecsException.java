package research.ch.cern.unicos.utilities.specs;

/**
 * This exception is thrown when a spec file cannot be saved.
 */
public class CouldNotSaveSpecsException extends Exception
{
  /**
   * Fixed serial version, so serialized copies stay readable while the class keeps its shape.
   */
  private static final long serialVersionUID = -2265017340093915482L;

  public CouldNotSaveSpecsException(final String message)
  {
    super(message);
  }
}
