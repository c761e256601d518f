/*
 * Presents one sheet of an XLSX workbook through Apache POI as a grid of text. Reads format each
 * cell as it would display, with formulas evaluated. Writes create missing rows and cells and
 * store plain strings. Whether the sheet is a device type comes from the workbook metadata, keyed
 * by sheet name.
 */
package research.ch.cern.unicos.utilities.specs.xssf;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

import research.ch.cern.unicos.utilities.XSSFInstancesFacade;
import research.ch.cern.unicos.utilities.specs.IWorksheet;
import research.ch.cern.unicos.utilities.specs.xssf.model.WorkbookMetadata;

/**
 * Implementation of the {@link IWorksheet} interface over a sheet of an XLSX workbook.
 */
public class XSSFWorksheetAdapter implements IWorksheet
{
  private final XSSFSheet sheet;
  private final WorkbookMetadata metadata;
  private final DataFormatter formatter = new DataFormatter();
  /**
   * A single evaluator is built from the workbook reached through the facade and is reused for
   * every read.
   */
  private final FormulaEvaluator evaluator;

  public XSSFWorksheetAdapter(final XSSFSheet sheet, final WorkbookMetadata metadata,
      final XSSFInstancesFacade facade)
  {
    this.sheet = sheet;
    this.metadata = metadata;
    this.evaluator = facade.getUnderlyingWorkbook().getCreationHelper().createFormulaEvaluator();
  }

  @Override
  public String getName()
  {
    return sheet.getSheetName();
  }

  @Override
  public boolean isDeviceType()
  {
    // Only an entry under this exact sheet name counts.
    return metadata.getDeviceTypeMetadata(getName()) != null;
  }

  @Override
  public int getRowCount()
  {
    // getLastRowNum is the zero-based index of the last row, so one is added. Rows in between that
    // POI holds no row for still count and read as empty.
    return sheet.getLastRowNum() + 1;
  }

  @Override
  public String getCellValue(final int row, final int column)
  {
    final XSSFRow sheetRow = sheet.getRow(row);
    // A missing row gives an empty string. A missing cell inside a row is passed as null, which
    // DataFormatter formats as empty.
    return sheetRow == null ? "" : formatter.formatCellValue(sheetRow.getCell(column), evaluator);
  }

  @Override
  public void setCellValue(final int row, final int column, final String value)
  {
    XSSFRow sheetRow = sheet.getRow(row);
    if (sheetRow == null)
    {
      sheetRow = sheet.createRow(row);
    }

    XSSFCell cell = sheetRow.getCell(column);
    if (cell == null)
    {
      cell = sheetRow.createCell(column);
    }

    // Always stored as string text, even when the value looks like a number.
    cell.setCellValue(value);
  }
}
