/*
 * Opens the shared XML fixture, then edits an instance, the documentation and the set of sheets,
 * and saves. The edits are checked by reopening the file directly with the XML facade. A truncated
 * document must fail to open.
 */
package research.ch.cern.unicos.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import research.ch.cern.unicos.utilities.specs.CouldNotOpenSpecsException;
import research.ch.cern.unicos.utilities.specs.IWorksheet;

public class XMLInstancesFacadeTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void opensEditsAndSavesXmlSpec() throws Exception
  {
    final File file = SpecFiles.write(folder.newFile("specs.xml"), SpecFiles.XML_SPECS);
    final ISpecFile spec = SpecFactory.getSpec(file.getPath());
    assertEquals("Demo", spec.getResourcesName());
    assertEquals("1.2.0", spec.getResourcesVersion());
    // ProjectDocumentation comes before Notes in the file but is not counted, so Notes is the
    // first extra configuration.
    assertEquals("Notes", spec.getAllExtraConfigurations().get(0).getDeviceTypeName());
    // All four Controller rows have a non-empty cell, so each becomes an instance.
    assertEquals(4, spec.getDeviceType("Controller").getAllDeviceTypeInstances().size());

    spec.findInstanceByName("PC4").setAttributeData("Area", "C");
    // Author is a new label, so it goes on the row after MasterDeviceType.
    spec.getProjectDocumentation().setValue("Author", "me");
    final IWorksheet motor = spec.newWorksheet("Motor");
    // Writing row 1 first creates rows 0 and 1 and cells 0 and 1, leaving cell (1, 0) empty, as
    // checked after reopening.
    motor.setCellValue(1, 1, "fast");
    motor.setCellValue(0, 0, "Name");
    // Once Valve is removed, only Controller remains a device type after the save.
    spec.removeSheet("Valve");
    spec.saveInstances();

    final ISpecFile reopened = new XMLInstancesFacade(file.getPath());
    assertEquals("C", reopened.findInstanceByName("PC4").getAttributeData("Area"));
    assertEquals("me", reopened.getProjectDocumentation().getValue("Author"));
    assertEquals("Controller", reopened.getAllDeviceTypesString());
    assertEquals("", reopened.getWorksheet("Motor").getCellValue(1, 0));
    assertEquals("fast", reopened.getWorksheet("Motor").getCellValue(1, 1));
    // The new sheet has no device type flag, so it is listed as an extra configuration after
    // Notes.
    assertEquals("Motor", reopened.getAllExtraConfigurations().get(1).getDeviceTypeName());

    final String malformed = SpecFiles.write(folder.newFile("bad.xml"), "<Specs><Worksheet>").getPath();
    assertThrows(CouldNotOpenSpecsException.class, () -> SpecFactory.getSpec(malformed));
  }
}
