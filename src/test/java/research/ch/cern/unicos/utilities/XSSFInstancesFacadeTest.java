/*
 * JUnit 4 tests that write a small .xlsx spec into a temporary folder and check the spreadsheet
 * spec facade from end to end. They cover reading device types, extra configurations, project
 * documentation and instances, both through the factory and directly, and how the factory cache
 * reacts to file changes. They also check that edits, new sheets and custom-property metadata
 * survive a save and reopen, and that worksheet names are validated. Each test calls specs() for
 * its own fresh file.
 */
package research.ch.cern.unicos.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import research.ch.cern.unicos.utilities.specs.CouldNotOpenSpecsException;
import research.ch.cern.unicos.utilities.specs.IWorksheet;
import research.ch.cern.unicos.utilities.specs.WorksheetNotFoundException;
import research.ch.cern.unicos.utilities.specs.WrongWorksheetNameException;
import research.ch.cern.unicos.utilities.specs.xssf.model.DeviceAttributeMetadata;
import research.ch.cern.unicos.utilities.specs.xssf.model.DeviceTypeMetadata;
import research.ch.cern.unicos.utilities.specs.xssf.model.MetadataReader;
import research.ch.cern.unicos.utilities.specs.xssf.model.MetadataWriter;

public class XSSFInstancesFacadeTest
{
  /**
   * A new folder is created before each test and deleted after it, so the fixed file name
   * "specs.xlsx" never clashes between tests.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Sheets flagged true come back as device types and the sheet flagged false comes back as an
   * extra configuration. AnalogInput holds a header row, TT101 with a formula, a blank row, and
   * TT102 with no Double cell.
   */
  private File specs() throws Exception
  {
    final XSSFWorkbook workbook = SpecFiles.workbook("Demo");
    SpecFiles.sheet(workbook, "AnalogInput", true, new Object[] { "Name", "Description", "Range", "Double" },
        new Object[] { "TT101", "Inlet", 10, "=C2*2" }, new Object[] {}, new Object[] { "TT102", "Outlet", 2.5 });
    SpecFiles.sheet(workbook, "Notes", false, new Object[] { "Name" }, new Object[] { "N1" });
    SpecFiles.sheet(workbook, "Valve", true, new Object[] { "Name" }, new Object[] { "V1" });
    return SpecFiles.save(workbook, folder.newFile("specs.xlsx"));
  }

  private static List<String> names(final List<IDeviceType> types)
  {
    // Keeps sheet order, so the list comparisons also check the order of the sheets.
    return types.stream().map(IDeviceType::getDeviceTypeName).collect(Collectors.toList());
  }

  @Test
  public void opensXlsxSpecThroughFactory() throws Exception
  {
    final ISpecFile spec = SpecFactory.getSpec(specs().getPath());

    assertEquals(List.of("AnalogInput", "Valve"), names(spec.getAllDeviceTypes()));
    assertEquals(List.of("Notes"), names(spec.getAllExtraConfigurations()));
    assertEquals("AnalogInput", spec.getProjectDocumentation().getValue("MasterDeviceType"));
    assertEquals("Demo", spec.getResourcesName());
    final List<IDeviceInstance> instances = spec.getDeviceType("AnalogInput").getAllDeviceTypeInstances();
    // The blank row between TT101 and TT102 is not counted as an instance.
    assertEquals(2, instances.size());
    // The integer 10 is read back as "10", not "10.0".
    assertEquals("10", instances.get(0).getAttributeData("Range"));
    // Zero-based column 3 is Double, whose formula =C2*2 turns Range 10 into "20", so formula
    // cells are returned as evaluated values.
    assertEquals("20", instances.get(0).getAttributeData(3));
    assertEquals("2.5", instances.get(1).getAttributeData("Range"));
    // A cell that was never written reads as an empty string, not null.
    assertEquals("", instances.get(1).getAttributeData("Double"));
  }

  @Test
  public void cachesSpecUntilFileChanges() throws Exception
  {
    final File file = specs();
    final ISpecFile spec = SpecFactory.getSpec(file.getPath());
    assertEquals(file.getAbsolutePath(), spec.getSpecsPath());
    // A second lookup of the unchanged file returns the same cached object.
    assertSame(spec, SpecFactory.getSpec(file.getPath()));

    // Moving the modification time back 10 seconds makes the cached entry stale, so the factory
    // builds a new object; the assertTrue confirms the timestamp change took effect.
    assertTrue(file.setLastModified(file.lastModified() - 10000));
    assertNotSame(spec, SpecFactory.getSpec(file.getPath()));

    // A wrong extension and a missing .xlsx file both fail with the same exception.
    assertThrows(CouldNotOpenSpecsException.class, () -> SpecFactory.getSpec("specs.txt"));
    assertThrows(CouldNotOpenSpecsException.class, () -> SpecFactory.getSpec(new File(folder.getRoot(), "no.xlsx").getPath()));
  }

  @Test
  public void editsAndSavesXlsxSpec() throws Exception
  {
    final File file = specs();
    final ISpecFile spec = SpecFactory.getSpec(file.getPath());
    spec.findInstanceByName("TT102").setAttributeData("Description", "Changed");
    spec.getProjectDocumentation().setValue("MasterDeviceType", "Valve");
    spec.getProjectDocumentation().setValue("Author", "me");
    spec.saveInstances();

    // Using the constructor bypasses the factory cache, so the values are read from the saved file
    // on disk.
    final ISpecFile reopened = new XSSFInstancesFacade(file.getPath());
    assertEquals("Changed", reopened.findInstanceByName("TT102").getAttributeData("Description"));
    assertEquals("Valve", reopened.getMasterDeviceTypeName());
    assertEquals("me", reopened.getProjectDocumentation().getValue("Author"));
    try (final XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(file)))
    {
      // Zero-based row 3 is TT102, whose Range of 2.5 stays numeric after saving, and TT101's
      // Double cell keeps its formula.
      assertEquals(CellType.NUMERIC, workbook.getSheet("AnalogInput").getRow(3).getCell(2).getCellType());
      assertEquals(CellType.FORMULA, workbook.getSheet("AnalogInput").getRow(1).getCell(3).getCellType());
    }
  }

  @Test
  public void writesWorkbookMetadataAndReadsItBack() throws Exception
  {
    final XSSFInstancesFacade spec = new XSSFInstancesFacade(specs().getPath());
    final IWorksheet motor = spec.newWorksheet("Motor");
    motor.setCellValue(0, 0, "Name");
    motor.setCellValue(0, 1, "Speed");
    motor.setCellValue(1, 0, "M1");
    final DeviceTypeMetadata metadata = new DeviceTypeMetadata();
    metadata.setDeviceTypeName("Motor");
    final DeviceAttributeMetadata speed = new DeviceAttributeMetadata();
    speed.setAttributeName("Speed");
    metadata.addAttributeMetadata(speed);
    final MetadataWriter writer = new MetadataWriter();
    writer.write(spec.getUnderlyingWorkbook(), metadata);
    // The same metadata is written twice, yet the test expects exactly 2 custom properties with
    // the "Motor::" prefix afterwards.
    writer.write(spec.getUnderlyingWorkbook(), metadata);
    writer.write(spec.getUnderlyingWorkbook(), "ResourcesPackageVersion", "2.0");
    spec.removeSheet("Notes");
    // The test never creates the "out" directory, so saving to this path must produce it.
    final File other = new File(folder.getRoot(), "out/other.xlsx");
    spec.saveInstancesAs(other.getPath());

    final XSSFInstancesFacade reopened = new XSSFInstancesFacade(other.getPath());
    // After the save-as, the original facade reports the new file as its path.
    assertEquals(other.getAbsolutePath(), spec.getSpecsPath());
    assertEquals("M1", reopened.findInstanceByName("Motor", "M1").getAttributeData("Name"));
    assertEquals("2.0", reopened.getResourcesVersion());
    // Removing Notes leaves no extra configuration in the saved file.
    assertEquals(List.of(), reopened.getAllExtraConfigurations());
    // ProjectDocumentation comes first, the new Motor sheet is appended last, and the removed
    // Notes sheet is gone.
    assertEquals(List.of("ProjectDocumentation", "AnalogInput", "Valve", "Motor"),
        reopened.getWorksheets().stream().map(IWorksheet::getName).collect(Collectors.toList()));
    final XSSFWorkbook workbook = reopened.getUnderlyingWorkbook();
    assertEquals(2, workbook.getProperties().getCustomProperties().getUnderlyingProperties().getPropertyList()
        .stream().filter(property -> property.getName().startsWith("Motor::")).count());
    assertEquals("Speed", new MetadataReader().getWorkbookMetadata(workbook).getDeviceTypeMetadata("Motor")
        .getAttributeMetadata("Speed").getAttributeName());
  }

  @Test
  public void checksWorksheetNames() throws Exception
  {
    final ISpecFile spec = new XSSFInstancesFacade(specs().getPath());
    // An empty name, "/" and brackets are rejected; "valve" is rejected only because it matches
    // the existing Valve apart from letter case.
    for (final String name : new String[] { "", "a/b", "a[1]", "valve" })
    {
      assertThrows(name, WrongWorksheetNameException.class, () -> spec.newWorksheet(name));
    }
    assertThrows(WorksheetNotFoundException.class, () -> spec.getWorksheet("nope"));
    assertEquals("Valve", spec.getWorksheet("Valve").getName());

    // After clear() there are no device types and the master device type name is null.
    spec.clear();
    assertEquals(List.of(), spec.getAllDeviceTypes());
    assertNull(spec.getMasterDeviceTypeName());
  }
}
