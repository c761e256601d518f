/*
 * Presents a Worksheet element of a DOM as a grid. Rows and cells are found by their position in
 * the descendant Row and Cell lists, and the name and device type flag come from attributes. Reads
 * never change the document; writes grow it with empty Row and Cell elements where needed.
 */
package research.ch.cern.unicos.utilities.specs.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import research.ch.cern.unicos.utilities.specs.IWorksheet;

/**
 * Implementation of the {@link IWorksheet} interface over a <code>Worksheet</code> element of an XML spec file:
 * its <code>Row</code> children hold <code>Cell</code> children, both taken by position.
 */
public class XMLWorksheetAdapter implements IWorksheet
{
  private final Element worksheet;

  public XMLWorksheetAdapter(final Element worksheet)
  {
    this.worksheet = worksheet;
  }

  @Override
  public String getName()
  {
    return worksheet.getAttribute("name");
  }

  @Override
  public boolean isDeviceType()
  {
    // Only the exact text "true" marks a device type. A missing attribute reads as an empty string
    // and gives false.
    return "true".equals(worksheet.getAttribute("deviceType"));
  }

  @Override
  public int getRowCount()
  {
    return worksheet.getElementsByTagName("Row").getLength();
  }

  @Override
  public String getCellValue(final int row, final int column)
  {
    final Element rowElement = (Element) worksheet.getElementsByTagName("Row").item(row);
    // An index past the end makes item return null, which is read as an empty string.
    final Node cell = rowElement == null ? null : rowElement.getElementsByTagName("Cell").item(column);
    return cell == null ? "" : cell.getTextContent();
  }

  @Override
  public void setCellValue(final int row, final int column, final String value)
  {
    final NodeList rows = worksheet.getElementsByTagName("Row");
    // The NodeList is live, so its length grows with each appended Row. For example, with two rows
    // and row 4 requested, three Rows are appended.
    while (rows.getLength() <= row)
    {
      worksheet.appendChild(worksheet.getOwnerDocument().createElement("Row"));
    }

    final Element rowElement = (Element) rows.item(row);
    final NodeList cells = rowElement.getElementsByTagName("Cell");
    // Cells grow the same way. Setting column 1 on an empty row appends two Cells and leaves the
    // first one empty.
    while (cells.getLength() <= column)
    {
      rowElement.appendChild(worksheet.getOwnerDocument().createElement("Cell"));
    }

    cells.item(column).setTextContent(value);
  }
}
