package research.ch.cern.unicos.resources.exceptions;

/**
 * This exception is thrown when the configuration of a resources package cannot be read.
 */
public class ResourcesPackageConfigException extends Exception
{
  private static final long serialVersionUID = -6011733207524587930L;

  /**
   * Carries a message only, with no cause.
   */
  public ResourcesPackageConfigException(final String message)
  {
    super(message);
  }
}
