package research.ch.cern.unicos.utilities.specs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;

/**
 * A device type read from a worksheet: row 0 holds the attribute names, each later row an instance.
 */
public class DeviceType implements IDeviceType
{
  private final IWorksheet worksheet;
  private final List<DeviceInstance> instances = new ArrayList<>();

  public DeviceType(final IWorksheet worksheet)
  {
    this.worksheet = worksheet;
    final List<String> attributeNames = new ArrayList<>();
    // Attribute names end at the first empty header cell. Columns after a gap are never read or
    // saved.
    for (int column = 0; !worksheet.getCellValue(0, column).isEmpty(); column++)
    {
      attributeNames.add(worksheet.getCellValue(0, column));
    }

    // Row 0 is the header. In the test spec, Controller rows 1 to 4 give four instances.
    for (int row = 1; row < worksheet.getRowCount(); row++)
    {
      final String[] values = new String[attributeNames.size()];
      for (int column = 0; column < values.length; column++)
      {
        values[column] = worksheet.getCellValue(row, column);
      }

      // Rows with every cell empty hold no instance
      if (Arrays.stream(values).anyMatch(value -> !value.isEmpty()))
      {
        instances.add(new DeviceInstance(row, attributeNames, values));
      }
    }
  }

  @Override
  public String getDeviceTypeName()
  {
    return worksheet.getName();
  }

  @Override
  public List<IDeviceInstance> getAllDeviceTypeInstances()
  {
    // The list cannot be changed, but the instances in it can, and save writes those edits back.
    return Collections.unmodifiableList(instances);
  }

  /**
   * Writes to the worksheet the instance values that differ from their cells, and only those.
   */
  public void save()
  {
    for (final DeviceInstance instance : instances)
    {
      for (int column = 0; column < instance.values.length; column++)
      {
        // Only changed cells are written, so untouched cells are never rewritten.
        if (!instance.values[column].equals(worksheet.getCellValue(instance.row, column)))
        {
          worksheet.setCellValue(instance.row, column, instance.values[column]);
        }
      }
    }
  }
}
