package research.ch.cern.unicos.utilities.specs;

/**
 * A worksheet of a spec file, whatever its format.
 */
public interface IWorksheet
{
  /**
   * Returns the worksheet name.
   * 
   * @return the name
   */
  public String getName();

  /**
   * Tells whether the worksheet holds a device type.
   * 
   * @return true for a device type
   */
  public boolean isDeviceType();

  /**
   * Returns the number of rows, up to the last one used.
   * 
   * @return the row count
   */
  public int getRowCount();

  /**
   * Returns the text of a cell.
   * 
   * @param row the row index
   * @param column the column index
   * @return the text, empty when the cell is empty
   */
  public String getCellValue(final int row, final int column);

  /**
   * Writes the text of a cell, creating the row and the cell when missing.
   * 
   * @param row the row index
   * @param column the column index
   * @param value the text
   */
  public void setCellValue(final int row, final int column, final String value);
}
