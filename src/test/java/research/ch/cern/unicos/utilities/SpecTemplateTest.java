/*
 * Checks that opening a spec at a path that does not exist yet creates the file from a template in
 * the resources package, for both XLSX and XML. It also checks that edits saved to the new file
 * read back. A template with an unflagged sheet is refused, as is a jar with no template and a jar
 * path that does not exist.
 */
package research.ch.cern.unicos.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.specs.CouldNotOpenSpecsException;

public class SpecTemplateTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * One device type sheet, Valve, holding the instance V1.
   */
  private static final String XML_TEMPLATE = "<Specs ResourcesPackageName=\"Demo\"><Worksheet name=\"Valve\" "
      + "deviceType=\"true\"><Row><Cell>Name</Cell></Row><Row><Cell>V1</Cell></Row></Worksheet></Specs>";

  /**
   * Builds an XLSX template with documentation and an AnalogInput device type holding TT101. The
   * flag adds a Notes sheet with no device type metadata.
   */
  private File xlsxTemplate(final boolean withUnmarkedSheet) throws Exception
  {
    final XSSFWorkbook workbook = SpecFiles.workbook("Demo");
    SpecFiles.sheet(workbook, "AnalogInput", true, new Object[] { "Name" }, new Object[] { "TT101" });
    if (withUnmarkedSheet)
    {
      SpecFiles.sheet(workbook, "Notes", false);
    }
    return SpecFiles.save(workbook, folder.newFile());
  }

  private void assertStartsFromTemplate(final UabResource resource, final String specs, final String instance)
      throws Exception
  {
    // Neither the spec file nor its folder exists before this call; the next line expects the file
    // to exist afterwards.
    final ISpecFile spec = SpecFactory.getSpec(resource, specs);
    assertTrue(new File(specs).exists());
    assertEquals("Demo", spec.getResourcesName());
    spec.findInstanceByName(instance).setAttributeData("Name", "Saved");
    spec.saveInstances();
    // Reopening with the same resource and path must read the saved file rather than the template,
    // so the renamed instance shows as the first instance of the first type.
    assertEquals("Saved", SpecFactory.getSpec(resource, specs).getAllDeviceTypes().get(0)
        .getAllDeviceTypeInstances().get(0).getAttributeData("Name"));
  }

  @Test
  public void startsSpecFromResourcesPackageTemplate() throws Exception
  {
    final UabResource resource = new UabResource(SpecFiles.jar(folder.newFile("package.jar"),
        "Specs/Spec_Template.xlsx", xlsxTemplate(false), "Specs/Spec_Template.xml", XML_TEMPLATE).getPath());
    // Both templates sit in one jar. The extension of the spec path decides which is used, as
    // TT101 and V1 show.
    assertStartsFromTemplate(resource, folder.getRoot() + "/new/specs.xlsx", "TT101");
    assertStartsFromTemplate(resource, folder.getRoot() + "/new/specs.xml", "V1");
  }

  @Test
  public void refusesMissingOrWrongTemplate() throws Exception
  {
    final String specs = folder.getRoot() + "/specs.xlsx";
    final UabResource unmarked = new UabResource(
        SpecFiles.jar(folder.newFile(), "Specs/Spec_Template.xlsx", xlsxTemplate(true)).getPath());
    // A template sheet without device type metadata is refused, and the message must name that
    // sheet.
    final Exception e = assertThrows(CouldNotOpenSpecsException.class, () -> SpecFactory.getSpec(unmarked, specs));
    assertTrue(e.getMessage(), e.getMessage().contains("Notes"));

    final UabResource empty = new UabResource(SpecFiles.jar(folder.newFile(), "Other", "x").getPath());
    // A jar with no template and a jar file that does not exist both raise the same exception.
    assertThrows(CouldNotOpenSpecsException.class, () -> SpecFactory.getSpec(empty, folder.getRoot() + "/a.xml"));
    final UabResource missing = new UabResource(folder.getRoot() + "/missing.jar");
    assertThrows(CouldNotOpenSpecsException.class, () -> SpecFactory.getSpec(missing, folder.getRoot() + "/b.xml"));
  }
}
