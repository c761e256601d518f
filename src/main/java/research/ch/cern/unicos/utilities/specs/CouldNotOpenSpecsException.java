package research.ch.cern.unicos.utilities.specs;

/**
 * This exception is thrown when a spec file cannot be opened.
 */
public class CouldNotOpenSpecsException extends Exception
{
  /**
   * Fixed serial version, so serialized copies stay readable while the class keeps its shape.
   */
  private static final long serialVersionUID = 4718522091836467301L;

  public CouldNotOpenSpecsException(final String message)
  {
    super(message);
  }
}
