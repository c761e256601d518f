package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import research.ch.cern.unicos.utilities.specs.xssf.model.DeviceTypeMetadata;
import research.ch.cern.unicos.utilities.specs.xssf.model.MetadataWriter;

/**
 * Builds the spec workbooks and resources package jars that the tests read.
 */
final class SpecFiles
{
  /**
   * An XML spec: documentation, the device types Controller (a Master chain with a cycle) and Valve, the extra
   * configuration Notes.
   */
  static final String XML_SPECS = "<Specs ResourcesPackageName=\"Demo\" ResourcesPackageVersion=\"1.2.0\">"
      + "<Worksheet name=\"ProjectDocumentation\">" + row("MasterDeviceType", "Controller") + "</Worksheet>"
      + "<Worksheet name=\"Controller\" deviceType=\"true\">" + row("Name", "Master", "Area", "ExpertName")
      + row("PC1", "PC3", "A") + row("PC2", "PC1", "B", "exp2") + row("PC3", "PC1", "A") + row("PC4", "PC2")
      + "</Worksheet><Worksheet name=\"Valve\" deviceType=\"true\">" + row("Name") + row("V1") + "</Worksheet>"
      + "<Worksheet name=\"Notes\">" + row("Name", "Area") + row("N1", "A") + "</Worksheet></Specs>";

  /**
   * Static helpers only.
   */
  private SpecFiles()
  {
  }

  /**
   * Starts a workbook with a ProjectDocumentation sheet whose MasterDeviceType is AnalogInput.
   */
  static XSSFWorkbook workbook(final String resourcesName)
  {
    final XSSFWorkbook workbook = new XSSFWorkbook();
    // The resources name is a custom workbook property, not a cell.
    new MetadataWriter().write(workbook, "ResourcesPackageName", resourcesName);
    // The unmarked sheet needs no metadata.
    sheet(workbook, "ProjectDocumentation", false, new Object[] { "MasterDeviceType", "AnalogInput" });
    return workbook;
  }

  /**
   * Adds a sheet: a Number cell is numeric, a String starting with "=" a formula, null an empty cell.
   */
  static void sheet(final XSSFWorkbook workbook, final String name, final boolean deviceType, final Object[]... rows)
  {
    final XSSFSheet sheet = workbook.createSheet(name);
    for (int row = 0; row < rows.length; row++)
    {
      for (int column = 0; column < rows[row].length; column++)
      {
        final Object value = rows[row][column];
        // A row is created on its first cell. Later cells go into the existing row.
        final XSSFCell cell = sheet.getRow(row) == null ? sheet.createRow(row).createCell(column)
            : sheet.getRow(row).createCell(column);
        if (value instanceof Number)
        {
          cell.setCellValue(((Number) value).doubleValue());
        }
        else if (value != null && value.toString().startsWith("="))
        {
          // POI formulas take no leading "=", so it is stripped.
          cell.setCellFormula(value.toString().substring(1));
        }
        else if (value != null)
        {
          cell.setCellValue(value.toString());
        }
      }
    }

    // This metadata is what XSSFWorksheetAdapter.isDeviceType looks up. A sheet without it is not
    // a device type, and the template tests rely on that.
    if (deviceType)
    {
      final DeviceTypeMetadata metadata = new DeviceTypeMetadata();
      metadata.setDeviceTypeName(name);
      new MetadataWriter().write(workbook, metadata);
    }
  }

  private static String row(final String... cells)
  {
    // row("a", "b") gives <Row><Cell>a</Cell><Cell>b</Cell></Row>. Cell text is inserted as is, so
    // it must hold no markup characters.
    return "<Row><Cell>" + String.join("</Cell><Cell>", cells) + "</Cell></Row>";
  }

  static File save(final XSSFWorkbook workbook, final File file) throws IOException
  {
    try (final FileOutputStream out = new FileOutputStream(file))
    {
      workbook.write(out);
    }

    return file;
  }

  static File write(final File file, final String content) throws IOException
  {
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /**
   * Writes a jar from pairs of entry name and content (a String or a File whose bytes are copied).
   */
  static File jar(final File file, final Object... entries) throws IOException
  {
    try (final JarOutputStream jar = new JarOutputStream(new FileOutputStream(file)))
    {
      // Entries must come in name/content pairs. An odd count fails on the last name.
      for (int i = 0; i < entries.length; i += 2)
      {
        jar.putNextEntry(new ZipEntry((String) entries[i]));
        // A File is copied byte for byte, so a saved workbook can be packed as a template.
        jar.write(entries[i + 1] instanceof File ? Files.readAllBytes(((File) entries[i + 1]).toPath())
            : ((String) entries[i + 1]).getBytes(StandardCharsets.UTF_8));
        jar.closeEntry();
      }
    }

    return file;
  }
}
