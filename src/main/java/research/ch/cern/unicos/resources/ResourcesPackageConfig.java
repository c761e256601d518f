package research.ch.cern.unicos.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import research.ch.cern.unicos.resources.exceptions.ResourcesPackageConfigException;
import research.ch.cern.unicos.resourcespackage.DeviceType;
import research.ch.cern.unicos.updates.registry.UabResource;

/**
 * The configuration of a resources package, read from its jar.
 */
@XmlRootElement(name = "ResourcesPackage")
@XmlAccessorType(XmlAccessType.FIELD)
public class ResourcesPackageConfig
{
  /**
   * Path of the entry inside the jar. Jar entry names use forward slashes on every platform.
   */
  private static final String CONFIG_ENTRY = "Resources/ResourcesPackageConfig.xml";

  /**
   * One entry per DeviceType element under the ResourcesPackage root.
   */
  @XmlElement(name = "DeviceType")
  protected List<DeviceType> deviceTypes = new ArrayList<>();

  /**
   * Reads the configuration of a resources package.
   * 
   * @param resource the resources package
   * @return the configuration
   * @throws ResourcesPackageConfigException if the jar, its configuration entry or its content is wrong
   */
  public static ResourcesPackageConfig getInstance(final UabResource resource) throws ResourcesPackageConfigException
  {
    // The jar stays open until the configuration is fully unmarshalled, and it is closed on every
    // path.
    try (final JarFile jar = new JarFile(resource.getResourceFile()))
    {
      final JarEntry entry = jar.getJarEntry(CONFIG_ENTRY);
      // getJarEntry returns null for a missing entry, so that case gets its own message.
      if (entry == null)
      {
        throw new ResourcesPackageConfigException("The resources package has no " + CONFIG_ENTRY);
      }

      try (final InputStream is = jar.getInputStream(entry))
      {
        // A new JAXB context is built on each call.
        return (ResourcesPackageConfig) JAXBContext.newInstance(ResourcesPackageConfig.class).createUnmarshaller()
            .unmarshal(is);
      }
    }
    catch (final IOException | JAXBException e)
    {
      // Read and XML failures become the same exception with the cause's text. The cause object
      // itself is not passed on.
      throw new ResourcesPackageConfigException("Could not read " + CONFIG_ENTRY + ": " + e);
    }
  }

  /**
   * Returns the device types of the resources package.
   * 
   * @return the device types
   */
  public List<DeviceType> getDeviceTypesList()
  {
    return deviceTypes;
  }
}
