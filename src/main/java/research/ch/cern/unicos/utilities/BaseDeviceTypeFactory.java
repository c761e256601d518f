package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.resources.exceptions.ResourcesPackageConfigException;
import research.ch.cern.unicos.resourcespackage.DeviceType;
import research.ch.cern.unicos.updates.registry.UabResource;

/**
 * Base device type factory.
 */
public class BaseDeviceTypeFactory implements IDeviceTypeFactory
{
  private static final Logger LOGGER = Logger.getLogger(BaseDeviceTypeFactory.class.getName());

  protected static final String CREATE_INSTANCE_ERROR_MESSAGE = "Exception getting the DeviceTypeFactory instance.";
  /**
   * One factory per resource file, keyed by the file's URI string. Both getInstance overloads
   * share this map, so whichever call comes first for a file fixes its preserveOrder flag and its
   * path, and later calls get that factory back.
   */
  protected static final Map<String, BaseDeviceTypeFactory> instancesMap = Collections
      .synchronizedMap(new TreeMap<String, BaseDeviceTypeFactory>());

  // map with all the type definitions.
  protected Map<String, IUNICOSMetaModel> typeDefinitions;

  /**
   * Shared by every factory instance. They are created once, under the class lock, by the first
   * init call.
   */
  static JAXBContext context;
  static Unmarshaller unmarshaller;

  /**
   * Creates a BaseDeviceTypeFactory without order preserving capabilities.
   */
  protected BaseDeviceTypeFactory() throws CouldNotGetDeviceTypeFactoryException, JAXBException, IOException
  {
    // Without order preservation the definitions go into a HashMap, so getAllDeviceTypes returns
    // them in no set order.
    init(false);
  }

  /**
   * Creates a BaseDeviceTypeFactory with order preserving capabilities.
   * 
   * @param preserveOrder
   *          preserve the order of the device types as they are unmarshalled
   *          from the XML file
   */
  protected BaseDeviceTypeFactory(final boolean preserveOrder)
      throws CouldNotGetDeviceTypeFactoryException, JAXBException, IOException
  {
    init(preserveOrder);
  }

  /**
   * Loads only the types listed in the resource's package config. Each one must exist at
   * Resources/DeviceTypes/<name>DeviceType.xml, or an IOException aborts the construction. The jar
   * is closed once all types are read.
   */
  private BaseDeviceTypeFactory(final UabResource resource, final boolean preserveOrder)
      throws JAXBException, IOException, ResourcesPackageConfigException
  {
    init(preserveOrder);
    final File file = new File(resource.getResourceFile());
    try (final JarFile jar = new JarFile(file);)
    {
      final ResourcesPackageConfig resourcesPackage = ResourcesPackageConfig.getInstance(resource);
      for (final DeviceType deviceType : resourcesPackage.getDeviceTypesList())
      {
        final String deviceTypeName = deviceType.getName();

        final JarEntry jarEntry = jar.getJarEntry("Resources/DeviceTypes/" + deviceTypeName + "DeviceType.xml");
        addDeviceTypeDefinition(deviceTypeName, jar, jarEntry);
      }
    }
  }

  private BaseDeviceTypeFactory(final JarFile jar, final String relativePath) throws JAXBException, IOException
  {
    init(false);
    // Check the relativePath
    String path = relativePath;
    // Adds a trailing slash so the prefix only matches entries inside that directory. Jar entry
    // names have no leading slash, so that is removed. An empty path becomes "/" and then "",
    // which matches every entry.
    if (!path.endsWith("/"))
    {
      path += "/";
    }
    if (path.charAt(0) == '/')
    {
      path = path.substring(1);
    }
    final Enumeration<JarEntry> entries = jar.entries();
    try
    {
      while (entries.hasMoreElements())
      {
        final JarEntry jarEntry = entries.nextElement();
        final String entryName = jarEntry.getName();
        if (entryName.startsWith(path))
        {
          if (!jarEntry.isDirectory() && entryName.endsWith("DeviceType.xml"))
          {
            // The name is whatever sits between the path and the first "DeviceType.xml". For
            // example, "Resources/DeviceTypes/AnalogDeviceType.xml" with path
            // "Resources/DeviceTypes/" gives "Analog". An entry in a subdirectory keeps it, so
            // "sub/AnalogDeviceType.xml" gives "sub/Analog".
            String deviceTypeName = entryName.substring(path.length());
            deviceTypeName = deviceTypeName.substring(0, deviceTypeName.indexOf("DeviceType.xml"));
            addDeviceTypeDefinition(deviceTypeName, jar, jarEntry);
          }
        }
      }
    }
    catch (final IOException e)
    {
      LOGGER.log(Level.FINE, "IO Exception processing jar file entries", e);
      // Logged only at FINE here. getInstance logs the failure at SEVERE and wraps it.
      throw e;
    }
  }

  /**
   * Based on the provided zip entry, creates a metadata definition model object
   * and adds it to the {@link #typeDefinitions}
   * 
   * @param deviceTypeName
   *          the current device type name
   * @param jar
   *          the jar file in which we find the device type definition
   * @param zipEntry
   *          the zip entry of the device type definition
   * @throws IOException
   *           if I/O exception occurred
   * @throws JAXBException
   *           if JAXB marshaller error occurred
   */
  protected void addDeviceTypeDefinition(final String deviceTypeName, final JarFile jar, final ZipEntry zipEntry)
      throws IOException, JAXBException
  {
    // getJarEntry returns null when the entry is absent. That case is reported as a missing
    // definition, not left to fail later.
    if (zipEntry == null)
    {
      throw new IOException("The device type definition file of the type " + deviceTypeName + " doesn't exist");
    }
    try (final InputStream is = jar.getInputStream(zipEntry);)
    {
      // ZipEntry reports -1 for size or time when the archive does not record them, and that value
      // is stored as it is.
      addDeviceTypeDefinition(deviceTypeName, is, zipEntry.getSize(), zipEntry.getTime());
    }
  }

  /**
   * Based on the provided file, creates a metadata definition model object
   * and adds it to the {@link #typeDefinitions}
   * 
   * @param deviceTypeName
   *          the current device type name
   * @param deviceTypeDefinition
   *          the file where to find the device type definition
   * @throws IOException
   *           if I/O exception occurred
   * @throws JAXBException
   *           if JAXB marshaller error occurred
   */
  protected void addDeviceTypeDefinition(final String deviceTypeName, final File deviceTypeDefinition)
      throws IOException, JAXBException
  {
    try (final InputStream is = new FileInputStream(deviceTypeDefinition);)
    {
      addDeviceTypeDefinition(deviceTypeName, is, deviceTypeDefinition.length(), deviceTypeDefinition.lastModified());
    }
  }

  /**
   * Based on the provided input stream, creates a metadata definition model
   * object and adds it to the {@link #typeDefinitions}
   * 
   * @param deviceTypeName
   *          the current device type name
   * @param is
   *          the input stream from where to find the device type definition
   * @param size
   *          the size of the device type definition
   * @param time
   *          the modification time of the device type definition
   * @throws IOException
   *           if I/O exception occurred
   * @throws JAXBException
   *           if JAXB marshaller error occurred
   */
  private void addDeviceTypeDefinition(final String deviceTypeName, final InputStream is, final long size,
      final long time) throws IOException, JAXBException
  {
    // Create the JAXB object from the xml
    final IUNICOSMetaModel deviceTypeDefinition = unmarshal(deviceTypeName, is);
    ((UNICOSMetaModelExt) deviceTypeDefinition).setSize(size);
    ((UNICOSMetaModelExt) deviceTypeDefinition).setDate(time);
    // Both keys point to the same object. If a separate Word2AnalogStatus file is also loaded,
    // whichever is added last wins under that key.
    if ("WordStatus".equals(deviceTypeName))
    {
      // Register the WordStatus definition also as Word2AnalogStatus
      typeDefinitions.put("Word2AnalogStatus", deviceTypeDefinition);
    }

    typeDefinitions.put(deviceTypeName, deviceTypeDefinition);
  }

  /**
   * Initializes the marshaller settings
   * 
   * @param preserveOrder
   *          the flag indicating if the device types should be used in the same
   *          order they are unmarshalled
   * @throws JAXBException
   *           if JAXBcontext creation error occurred
   */
  private void init(final boolean preserveOrder) throws JAXBException
  {
    // The class lock guards creation of the shared context. typeDefinitions is replaced on every
    // call, so init must run before any definition is added.
    synchronized (BaseDeviceTypeFactory.class)
    {
      typeDefinitions = Collections
          .synchronizedMap(preserveOrder ? new LinkedHashMap<String, IUNICOSMetaModel>()
              : new HashMap<String, IUNICOSMetaModel>());
      if (context == null)
      {
        context = JAXBContext.newInstance("research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel");
        unmarshaller = context.createUnmarshaller();
        // Objects are created through this factory during unmarshalling. The UNICOSMetaModelExt
        // casts in addDeviceTypeDefinition depend on it.
        unmarshaller.setProperty("com.sun.xml.bind.ObjectFactory", new UNICOSMetaModelObjectFactory());
      }
    }
  }

  /**
   * Creates a {@link IUNICOSMetaModel} instance from the specified xml file.
   * 
   * @param deviceTypeName
   *          the current device type name
   * @param deviceTypeFile
   *          the xml file
   * @return the {@link IUNICOSMetaModel} instance
   * @throws JAXBException
   *           if JAXB error occurred
   * @throws IOException
   *           if the device type definition file could not be found
   */
  protected IUNICOSMetaModel unmarshal(final String deviceTypeName, final File deviceTypeFile)
      throws JAXBException, IOException
  {
    // Checked first so the error names the device type and the missing file.
    if (!deviceTypeFile.exists())
    {
      throw new IOException("The device type definition file of the type " + deviceTypeName + " doesn't exist: '"
          + deviceTypeFile + "'");
    }

    return (IUNICOSMetaModel) unmarshaller.unmarshal(deviceTypeFile);
  }

  /**
   * Creates a {@link IUNICOSMetaModel} instance from the specified input stream.
   * 
   * @param deviceTypeName
   *          the current device type name
   * @param stream
   *          the input stream
   * @return the {@link IUNICOSMetaModel} instance
   * @throws JAXBException
   *           if JAXB error occurred
   * @throws IOException
   *           if the stream is missing
   */
  protected IUNICOSMetaModel unmarshal(final String deviceTypeName, final InputStream stream)
      throws JAXBException, IOException
  {
    // A null stream is what a missing resource gives, so it is reported as a missing definition.
    if (stream == null)
    {
      throw new IOException("The device type definition file of the type " + deviceTypeName + " doesn't exist");
    }

    return (IUNICOSMetaModel) unmarshaller.unmarshal(stream);
  }

  /**
   * No-op here; subclasses can override it to reload from their source.
   */
  @Override
  public void reloadDeviceTypes() throws CouldNotReloadDeviceTypesException
  {
    // no effect in the base class
  }

  /**
   * This method creates a BaseDeviceTypeFactory instance.
   * 
   * @param resource
   *          the uab resource
   * @param preserveOrder
   *          preserve the order of the device types as they are unmarshalled
   *          from the XML file
   * @return the DeviceTypeFactory instance
   * @throws CouldNotGetDeviceTypeFactoryException
   *           if device type factory could not be instantiated
   */
  public static IDeviceTypeFactory getInstance(final UabResource resource, final boolean preserveOrder)
      throws CouldNotGetDeviceTypeFactoryException
  {
    try
    {
      final File file = new File(resource.getResourceFile());
      // Verify if a factory has been already created for this path
      final String uri = file.toURI().toString();
      // The check and the creation run under one lock, so concurrent callers for the same file get
      // a single instance. A slow load blocks all other callers.
      synchronized (BaseDeviceTypeFactory.class)
      {
        if (!instancesMap.containsKey(uri))
        {
          final BaseDeviceTypeFactory dtf = new BaseDeviceTypeFactory(resource, preserveOrder);
          instancesMap.put(uri, dtf);
          return dtf;
        }
        else
        {
          return instancesMap.get(uri);
        }
      }
    }
    catch (JAXBException | IOException | ResourcesPackageConfigException e)
    {
      LOGGER.log(Level.SEVERE, CREATE_INSTANCE_ERROR_MESSAGE, e);
      // Only the message is carried over; the full cause is in the SEVERE log entry above.
      throw new CouldNotGetDeviceTypeFactoryException(e.getMessage());
    }
  }

  /**
   * This method creates a BaseDeviceTypeFactory instance.
   * 
   * @param resource
   *          the uab resource
   * @return the DeviceTypeFactory instance
   * @throws CouldNotGetDeviceTypeFactoryException
   *           if device type factory could not be instantiated
   */
  public static IDeviceTypeFactory getInstance(final UabResource resource)
      throws CouldNotGetDeviceTypeFactoryException
  {
    return getInstance(resource, false);
  }

  /**
   * This method creates a BaseDeviceTypeFactory instance.
   * 
   * @param jar
   *          the jar file with the resource
   * @param path
   *          the relative path of the resources within the jar
   * @return the DeviceTypeFactory instance
   * @throws CouldNotGetDeviceTypeFactoryException
   *           if device type factory could not be instantiated
   */
  public static IDeviceTypeFactory getInstance(final JarFile jar, final String path)
      throws CouldNotGetDeviceTypeFactoryException
  {
    try
    {
      // The key comes from the jar's file name only. A different path inside the same jar still
      // returns the factory built for the first path.
      final File file = new File(jar.getName());
      // Verify if a factory has been already created for this path
      final String uri = file.toURI().toString();
      synchronized (BaseDeviceTypeFactory.class)
      {
        if (!instancesMap.containsKey(uri))
        {
          final BaseDeviceTypeFactory dtf = new BaseDeviceTypeFactory(jar, path);
          instancesMap.put(uri, dtf);
          return dtf;
        }
        else
        {
          return instancesMap.get(uri);
        }
      }
    }
    catch (JAXBException | IOException e)
    {
      LOGGER.log(Level.SEVERE, CREATE_INSTANCE_ERROR_MESSAGE, e);
      throw new CouldNotGetDeviceTypeFactoryException(e.getMessage());
    }
  }

  @Override
  public IUNICOSMetaModel getDeviceType(final String typeName) throws DeviceTypeDefinitionMissingException
  {
    // Reads use the same class lock as the writes in init.
    synchronized (BaseDeviceTypeFactory.class)
    {
      final IUNICOSMetaModel deviceType = typeDefinitions.get(typeName);
      if (deviceType == null)
      {
        throw new DeviceTypeDefinitionMissingException(
            "The device type definition of the " + typeName + " object is missing");
      }

      return deviceType;
    }
  }

  @Override
  public List<IUNICOSMetaModel> getAllDeviceTypes()
  {
    // Copied under the lock so callers can iterate without holding it. The order follows the map,
    // which is insertion order only when preserveOrder was set.
    final List<IUNICOSMetaModel> list = new ArrayList<>();
    synchronized (BaseDeviceTypeFactory.class)
    {
      list.addAll(typeDefinitions.values());
    }

    return list;
  }

  @Override
  public List<String> getAllDeviceTypeNames()
  {
    final List<String> list = new ArrayList<>();
    synchronized (BaseDeviceTypeFactory.class)
    {
      list.addAll(typeDefinitions.keySet());
    }

    // Names are always sorted alphabetically, even when preserveOrder is set.
    Collections.sort(list);
    return list;
  }

  /**
   * This exception is thrown when the device type definitions for an object do
   * not exist
   */
  public static class DeviceTypeDefinitionMissingException extends Exception
  {
    private static final long serialVersionUID = 6169033405729059245L;

    public DeviceTypeDefinitionMissingException(final String message)
    {
      super(message);
    }
  }

  /**
   * This exception is thrown when reloading of device types failed
   */
  public static class CouldNotReloadDeviceTypesException extends Exception
  {
    private static final long serialVersionUID = -7182226169706532107L;

    public CouldNotReloadDeviceTypesException(final String message)
    {
      super(message);
    }
  }

  /**
   * This exception is thrown when getting the device-type-factory fails.
   */
  public static class CouldNotGetDeviceTypeFactoryException extends Exception
  {
    private static final long serialVersionUID = 1775976196826550270L;

    public CouldNotGetDeviceTypeFactoryException(final String message)
    {
      super(message);
    }
  }
}
