package research.ch.cern.unicos.utilities;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.specs.CouldNotOpenSpecsException;

/**
 * Factory that creates the correct spec file from an input file. It has a cache of each spec file already created to
 * prevent reading from file more than once if not necessary.
 * 
 */
public class SpecFactory
{
  // The cache for XML Spec files
  private static SpecCache xmlSpecCache;

  // The cache for XLSX spec files
  private static SpecCache xlsxSpecCache;

  /**
   * Creates a spec from an input file.
   * 
   * @param inputFile the input file
   * @return the spec file object
   * @throws CouldNotOpenSpecsException to signal that the spec file cannot be operated
   */
  public static ISpecFile getSpec(final String inputFile) throws CouldNotOpenSpecsException
  {
    // A name without a dot gives an empty extension, which falls through to the unknown-extension
    // error.
    final String extension = FilenameUtils.getExtension(inputFile);
    return getSpec(inputFile, extension);
  }

  /**
   * Creates a spec from an input file with a provided extension.
   * 
   * @param inputFile the input file
   * @param extension the input file extension
   * @return the spec file object
   * @throws CouldNotOpenSpecsException to signal that the spec file cannot be operated
   */
  public static ISpecFile getSpec(final String inputFile, final String extension)
      throws CouldNotOpenSpecsException
  {
    // Separators are converted to the system form before the path is used for opening and for the
    // cache comparison.
    final String sanitizedInputFile = FilenameUtils.separatorsToSystem(inputFile);

    // The match ignores case, so "specs.Xml" is treated as XML.
    switch (extension.toUpperCase())
    {
      case "XML":
        // Each format caches a single file. Requesting another file, or the same file after its
        // modification time changes, reads it again and replaces the cache.
        if (!isCached(sanitizedInputFile, xmlSpecCache))
        {
          xmlSpecCache = new SpecCache(new XMLInstancesFacade(sanitizedInputFile));
          return xmlSpecCache.specs;
        }

        return xmlSpecCache.specs;

      case "XLSX":
        if (!isCached(sanitizedInputFile, xlsxSpecCache))
        {
          xlsxSpecCache = new SpecCache(new XSSFInstancesFacade(sanitizedInputFile));
          return xlsxSpecCache.specs;
        }

        return xlsxSpecCache.specs;

      default:
        throw new CouldNotOpenSpecsException("The spec file extension is unknown: " + extension);
    }
  }

  /**
   * Checks if the spec file is cached already.
   * 
   * @param inputFilePath the input file path
   * @param specCache spec cache
   * @return {@literal true} if it is cached, {@literal false} otherwise
   */
  private static boolean isCached(final String inputFilePath, final SpecCache specCache)
  {
    // A hit needs the file to still exist, its absolute path to equal the cached getSpecsPath, and
    // an unchanged modification time.
    final File inputFile = new File(inputFilePath);

    // Check if caching already.
    if (specCache != null && inputFile.exists()
        && inputFile.getAbsolutePath().equals(specCache.filePath)
        && inputFile.lastModified() == specCache.lastModified)
    {
      return true;
    }

    return false;
  }

  /**
   * Class that holds the cached spec information
   */
  private static class SpecCache
  {
    String filePath;
    long lastModified;
    ISpecFile specs;

    SpecCache(final ISpecFile specs)
    {
      this.specs = specs;
      this.filePath = specs.getSpecsPath();
      // The time is taken after loading. File.lastModified gives 0 for a missing file.
      this.lastModified = new File(specs.getSpecsPath()).lastModified();
    }
  }

  /**
   * 
   * Return the spec file from a jar file
   * 
   * @param resource the resource from where we want to read the spec file
   * @param inputFile the input file
   * @return the spec file
   * @throws CouldNotOpenSpecsException to signal that the spec file cannot be operated
   */
  public static ISpecFile getSpec(final UabResource resource, final String inputFile) throws CouldNotOpenSpecsException
  {
    final String extension = FilenameUtils.getExtension(inputFile);
    return getSpec(resource, inputFile, extension);
  }
  
  /**
   * 
   * Return the spec file from a jar file
   * 
   * @param resource the resource from where we want to read the spec file
   * @param inputFile the input file
   * @param extension the extension of the spec file
   * @return the spec file
   * @throws CouldNotOpenSpecsException to signal that the spec file cannot be operated
   */
  public static ISpecFile getSpec(final UabResource resource, final String inputFile, final String extension) throws CouldNotOpenSpecsException
  {
    // These overloads never use the cache; every call reads the spec again.
    switch (extension.toUpperCase())
    {
      case "XML":
          return new XMLInstancesFacade(resource, inputFile);
      case "XLSX":
          return new XSSFInstancesFacade(resource, inputFile);
      default:
          throw new CouldNotOpenSpecsException("The spec file extension is unknown: " + extension);
    }  
  }
}
