package research.ch.cern.unicos.utilities;

import java.util.List;

/**
 * A device type of a spec file: one worksheet, one instance a row.
 */
public interface IDeviceType
{
  /**
   * Returns the device type name, which is the worksheet name.
   * 
   * @return the device type name
   */
  public String getDeviceTypeName();

  /**
   * Returns the instances of the device type, in their order.
   * 
   * @return the instances
   */
  public List<IDeviceInstance> getAllDeviceTypeInstances();
}
