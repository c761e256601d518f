/*
 * Buffers the label and value pairs of a documentation worksheet in memory, along with the row
 * each label sits on. The constructor reads every row once; setValue only changes the maps, and
 * save writes the differences back to the sheet.
 */
package research.ch.cern.unicos.utilities.specs;

import java.util.HashMap;
import java.util.Map;

import research.ch.cern.unicos.utilities.ISpecDocumentation;

/**
 * The project documentation read from its worksheet: column 0 a label, column 1 its value.
 */
public class SpecDocumentation implements ISpecDocumentation
{
  private final IWorksheet worksheet;
  private final Map<String, Integer> rows = new HashMap<>();
  private final Map<String, String> values = new HashMap<>();
  /**
   * Row for the next new label. It starts at the row count, so new labels go below every existing
   * row.
   */
  private int nextRow;

  public SpecDocumentation(final IWorksheet worksheet)
  {
    this.worksheet = worksheet;
    nextRow = worksheet.getRowCount();
    for (int row = 0; row < nextRow; row++)
    {
      final String label = worksheet.getCellValue(row, 0);
      if (!label.isEmpty())
      {
        // For a duplicate label, the last row and value win, and the earlier row is never written
        // again.
        rows.put(label, row);
        values.put(label, worksheet.getCellValue(row, 1));
      }
    }
  }

  @Override
  public String getValue(final String label)
  {
    // Returns null for a label that was never read or set.
    return values.get(label);
  }

  @Override
  public void setValue(final String label, final String value)
  {
    if (!rows.containsKey(label))
    {
      // For example, on a three-row sheet the first new label takes row 3 and the next takes row
      // 4. An existing label keeps its row.
      rows.put(label, nextRow++);
    }

    values.put(label, value);
  }

  /**
   * Writes to the worksheet the labels and values that differ from their cells, and only those.
   */
  public void save()
  {
    for (final Map.Entry<String, Integer> entry : rows.entrySet())
    {
      final String label = entry.getKey();
      final int row = entry.getValue();
      if (!label.equals(worksheet.getCellValue(row, 0)))
      {
        worksheet.setCellValue(row, 0, label);
      }

      // Comparing first leaves unchanged cells untouched.
      if (!values.get(label).equals(worksheet.getCellValue(row, 1)))
      {
        worksheet.setCellValue(row, 1, values.get(label));
      }
    }
  }
}
