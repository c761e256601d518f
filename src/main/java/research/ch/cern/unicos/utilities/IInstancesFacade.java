package research.ch.cern.unicos.utilities;

import java.util.List;

import research.ch.cern.unicos.utilities.specs.CouldNotSaveSpecsException;

/**
 * Provides methods for accessing and retrieving information about the specs file.
 *
 */
public interface IInstancesFacade extends ISpecFileTemplate
{
  /**
   * Clear the specifications and remove all the cached information to instances, documentation, etc
   */
  public void clear();
  
  /**
   * Save the spec file
   * 
   * @throws CouldNotSaveSpecsException if the file could not be saved 
   */
  public void saveInstances() throws CouldNotSaveSpecsException;
  
  /**
   * Save the spec file as
   * 
   * @param filePath the file path to save the spec file as
   * @throws CouldNotSaveSpecsException if the file could not be saved 
   */
  public void saveInstancesAs(final String filePath) throws CouldNotSaveSpecsException;
  
  /**
   * Returns all the device types
   * 
   * @return the list of all device types
   */
  public List<IDeviceType> getAllDeviceTypes();

  /**
   * Returns the device type with the given name
   * 
   * @param typeName
   *          the name of the device type
   * @return the device type
   */
  public IDeviceType getDeviceType(final String typeName);

  /**
   * Returns the list of all the Extra Configurations Device Types
   * 
   * @return the list of Device Types
   */
  public List<IDeviceType> getAllExtraConfigurations();

  /**
   * Returns the requested Extra Configuration Device Type
   * 
   * @param name
   *          the Extra Configuration Device Type name
   * @return the requested Extra Configuration Device Type
   */
  public IDeviceType getExtraConfiguration(final String name);

  /**
   * Returns the project documentation information
   * 
   * @return the project documentation class
   */
  public ISpecDocumentation getProjectDocumentation();

  /**
   * Return the resources package name used within the specs
   * @return the resources package name
   */
  public String getResourcesName();
  
  /**
   * Return the resources package version used within the specs
   * @return the resources package version
   */
  public String getResourcesVersion();
  
  
  /**
   * Returns the name of the master device type of the specs.
   * 
   * @return the master device type name
   */
  public String getMasterDeviceTypeName();
  
  /**
   * Returns the column name where the instance name is stored.
   * 
   * @return the column name where the instance name is stored
   */
  public String getInstanceNameField();
  
  /**
   * Returns the column name where the instance description is stored.
   * 
   * @return the column name where the instance description is stored
   */
  public String getInstanceDescriptionField();
}
