package research.ch.cern.unicos.utilities;

import java.util.List;

/**
 * Provides the device type definitions of a resources package.
 */
public interface IDeviceTypeFactory
{
  /**
   * Reloads the device type definitions.
   * 
   * @throws BaseDeviceTypeFactory.CouldNotReloadDeviceTypesException if the reload fails
   */
  public void reloadDeviceTypes() throws BaseDeviceTypeFactory.CouldNotReloadDeviceTypesException;

  /**
   * Returns the definition of a device type.
   * 
   * @param typeName the device type name
   * @return the device type definition
   * @throws BaseDeviceTypeFactory.DeviceTypeDefinitionMissingException if there is no such definition
   */
  public IUNICOSMetaModel getDeviceType(final String typeName)
      throws BaseDeviceTypeFactory.DeviceTypeDefinitionMissingException;

  /**
   * Returns all the device type definitions.
   * 
   * @return the device type definitions
   */
  public List<IUNICOSMetaModel> getAllDeviceTypes();

  /**
   * Returns the names of all the device types, sorted.
   * 
   * @return the device type names
   */
  public List<String> getAllDeviceTypeNames();
}
