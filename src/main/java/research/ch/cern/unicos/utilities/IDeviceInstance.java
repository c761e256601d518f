package research.ch.cern.unicos.utilities;

/**
 * A device instance: one row of a device type.
 */
public interface IDeviceInstance
{
  /**
   * Returns the value of an attribute.
   * 
   * @param attributeName the attribute (column) name
   * @return the value, empty when it is empty or there is no such attribute
   */
  public String getAttributeData(final String attributeName);

  /**
   * Returns the value of the attribute in a column.
   * 
   * @param column the column index
   * @return the value, empty when it is empty or there is no such column
   */
  public String getAttributeData(final int column);

  /**
   * Sets the value of an attribute; it is written to the spec file when saving.
   * 
   * @param attributeName the attribute (column) name
   * @param value the new value
   */
  public void setAttributeData(final String attributeName, final String value);
}
