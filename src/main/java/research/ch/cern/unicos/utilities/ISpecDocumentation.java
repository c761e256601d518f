package research.ch.cern.unicos.utilities;

/**
 * The project documentation of a spec file: values by label.
 */
public interface ISpecDocumentation
{
  /**
   * Returns the value of a label.
   * 
   * @param label the label
   * @return the value, null when there is no such label
   */
  public String getValue(final String label);

  /**
   * Sets the value of a label, adding the label when it is new; it is written to the spec file when saving.
   * 
   * @param label the label
   * @param value the new value
   */
  public void setValue(final String label, final String value);
}
