/*
 * Holds one worksheet row as an array of strings indexed in step with a shared list of attribute
 * names, so reads and writes by name go through that name's list position.
 */
package research.ch.cern.unicos.utilities.specs;

import java.util.List;

import research.ch.cern.unicos.utilities.IDeviceInstance;

/**
 * A device instance: the values of one row of a device type worksheet.
 */
public class DeviceInstance implements IDeviceInstance
{
  final int row;
  final String[] values;
  private final List<String> attributeNames;

  /**
   * The list and array are kept as given, so every instance of one DeviceType shares a single
   * names list, and save writes the edited array back to this row.
   */
  DeviceInstance(final int row, final List<String> attributeNames, final String[] values)
  {
    this.row = row;
    this.attributeNames = attributeNames;
    this.values = values;
  }

  @Override
  public String getAttributeData(final String attributeName)
  {
    // An unknown name gives index -1, which the bounds check below turns into the empty string.
    return getAttributeData(attributeNames.indexOf(attributeName));
  }

  @Override
  public String getAttributeData(final int column)
  {
    return column >= 0 && column < values.length ? values[column] : "";
  }

  @Override
  public void setAttributeData(final String attributeName, final String value)
  {
    // An unknown name is ignored; no column is added.
    final int column = attributeNames.indexOf(attributeName);
    if (column >= 0)
    {
      values[column] = value;
    }
  }
}
