/*
 * Checks the lookup and template helpers on a spec opened from the shared XML fixture. The fixture
 * holds Controller rows PC1 to PC4 with Master, Area and ExpertName columns, the Valve row V1, and
 * an unflagged Notes sheet. A fresh copy is written and opened before each test, so tests share no
 * state.
 */
package research.ch.cern.unicos.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AInstancesFacadeTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private ISpecFile spec;

  @Before
  public void openSpec() throws Exception
  {
    spec = SpecFactory.getSpec(SpecFiles.write(folder.newFile("specs.xml"), SpecFiles.XML_SPECS).getPath());
  }

  private static List<String> names(final List<IDeviceInstance> instances)
  {
    return instances.stream().map(instance -> instance.getAttributeData("Name")).collect(Collectors.toList());
  }

  @Test
  public void findsInstances()
  {
    // Only worksheets flagged as device types are listed, so Notes appears neither here nor
    // through getDeviceType.
    assertEquals("Controller, Valve", spec.getAllDeviceTypesString());
    assertEquals("Controller", spec.getMasterDeviceTypeName());
    assertNull(spec.getDeviceType("Notes"));
    assertEquals("PC2", spec.findInstanceByName("Controller", "PC2").getAttributeData("Name"));
    assertNull(spec.findInstanceByName("Nope", "PC2"));
    assertEquals("V1", spec.findInstanceByName("V1").getAttributeData("Name"));
    assertEquals("V1", spec.findInstanceByNameIgnoreCase("v1").getAttributeData("Name"));
    // Plain name lookup is case-sensitive: lowercase v1 finds nothing, while the ignore-case
    // variant finds V1.
    assertNull(spec.findInstanceByName("v1"));
    // X matches no name, so the expert name exp2 selects PC2. When the name PC3 matches, it wins
    // over the expert name.
    assertEquals("PC2", spec.findInstanceByNameOrExpertName("X", "exp2").getAttributeData("Name"));
    assertEquals("PC3", spec.findInstanceByNameOrExpertName("PC3", "exp2").getAttributeData("Name"));

    // PC2 is the only Controller row with a non-empty ExpertName, and it is the only one returned.
    assertEquals(List.of("PC2"), names(spec.findMatchingInstances("Controller", "ExpertName")));
    final List<Integer> indexes = new ArrayList<>();
    assertEquals(List.of("PC1", "PC3"), names(spec.findMatchingInstances("Controller", "Area", "A", indexes)));
    // The indexes are positions in the instance list: 0 for PC1 and 2 for PC3, not their worksheet
    // rows 1 and 3.
    assertEquals(List.of(0, 2), indexes);
    // Notes is searched as well, even though it is not a device type.
    assertEquals(List.of("N1"), names(spec.findMatchingInstances("Notes", "Area", "A")));
    assertEquals(List.of(), spec.findMatchingInstances("Nope", "Area", "A"));
    // PC1 -> PC2, PC3; PC2 -> PC4; PC3 -> PC1 closes the cycle
    assertEquals(List.of("PC2", "PC3", "PC4", "PC1"),
        names(spec.findAllDescendingInstances("Controller", "Master", "PC1")));
  }

  @Test
  public void runsTemplateLookups()
  {
    // Only PC1 and PC3 are in Area A, and an unknown type counts zero.
    assertEquals(2, spec.Dcount("Controller", "Area", "A"));
    assertEquals(0, spec.Dcount("Nope", "Area", "A"));
    assertEquals(List.of("PC2"), spec.Dlookup("Controller", "Name", "ExpertName"));
    assertEquals("PC1, PC2, PC3", spec.DlookupString("Controller", "Name", "Area"));
    assertEquals(List.of("PC3"), spec.DependentLoop("Controller", "Area", 1, 10, "A"));
    assertEquals(List.of("PC1"), spec.DependentLoop("Controller", "Area", 1, 10, "A", "Master"));
    assertEquals("PC2", spec.DependentLoopString("Controller", "Master", 0, 2, "PC1"));
    // PC2 and PC3 both have Master PC1; asking for Area lists their areas, B then A, in row order.
    assertEquals("B, A", spec.DependentLoopString("Controller", "Master", 0, 4, "PC1", "Area"));
    assertEquals("<PC2><PC3>", spec.GenericDepLoop("Controller", "Name", "Area", 0, 3, 1, "<", ">"));

    final List<IDeviceInstance> instances = spec.getDeviceType("Controller").getAllDeviceTypeInstances();
    // Both helpers slice the Controller instance list. From index 1 they give PC2 and PC3 wrapped
    // in brackets; from index 2 they give PC3 and PC4, each followed by a newline.
    assertEquals("[PC2][PC3]", spec.createSectionText(instances, 1, 3, 0, "[", "]"));
    assertEquals("PC3\nPC4\n", spec.createSectionText(instances, 2, 9, "Name"));
  }
}
