package research.ch.cern.unicos.updates.registry;

/**
 * A resources package, known by the path of its jar file.
 */
public class UabResource
{
  /**
   * Kept as given, not made absolute. A relative path resolves against the working directory when
   * the jar is opened.
   */
  private final String resourceFile;

  public UabResource(final String resourceFile)
  {
    this.resourceFile = resourceFile;
  }

  /**
   * Returns the path of the resources package jar file.
   * 
   * @return the jar file path
   */
  public String getResourceFile()
  {
    return resourceFile;
  }
}
