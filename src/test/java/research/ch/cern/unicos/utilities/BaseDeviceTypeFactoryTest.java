/*
 * Checks that the device type factory loads definitions from a resources package jar built in a
 * temporary folder. It also checks that the factory lists those definitions, gives a spec the
 * permitted values of an attribute, and fails when the package config or a listed definition is
 * missing. The jar config lists WordStatus and AnalogInput, and the jar holds a definition for
 * each plus a stray text file.
 */
package research.ch.cern.unicos.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.BaseDeviceTypeFactory.CouldNotGetDeviceTypeFactoryException;
import research.ch.cern.unicos.utilities.BaseDeviceTypeFactory.DeviceTypeDefinitionMissingException;

public class BaseDeviceTypeFactoryTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private File packageJar() throws Exception
  {
    // AnalogInput gives Unit two permitted values, degC then bar. The README entry sits in the
    // same folder as the definitions and must not count as one.
    return SpecFiles.jar(folder.newFile(), "Resources/ResourcesPackageConfig.xml",
        "<ResourcesPackage><DeviceType name=\"WordStatus\"/><DeviceType name=\"AnalogInput\"/></ResourcesPackage>",
        "Resources/DeviceTypes/AnalogInputDeviceType.xml", "<UNICOSMetaModel><Attribute name=\"Unit\">"
            + "<PermittedValue>degC</PermittedValue><PermittedValue>bar</PermittedValue></Attribute></UNICOSMetaModel>",
        "Resources/DeviceTypes/WordStatusDeviceType.xml", "<UNICOSMetaModel/>",
        "Resources/DeviceTypes/README.txt", "x");
  }

  @Test
  public void loadsDefinitionsAndGivesAllowedValues() throws Exception
  {
    final IDeviceTypeFactory factory = BaseDeviceTypeFactory.getInstance(new UabResource(packageJar().getPath()));
    // Names come back sorted and include Word2AnalogStatus, which neither the config nor any jar
    // entry names, so the factory adds it itself.
    assertEquals(List.of("AnalogInput", "Word2AnalogStatus", "WordStatus"), factory.getAllDeviceTypeNames());
    assertTrue(factory.getDeviceType("AnalogInput") instanceof UNICOSMetaModelExt);
    // An unknown name throws rather than returning null.
    assertThrows(DeviceTypeDefinitionMissingException.class, () -> factory.getDeviceType("Nope"));

    final ISpecFile spec = SpecFactory.getSpec(SpecFiles.write(folder.newFile("s.xml"), SpecFiles.XML_SPECS).getPath());
    // Permitted values keep document order. An unknown attribute or an unknown type gives an empty
    // array instead of an exception.
    assertArrayEquals(new String[] { "degC", "bar" }, spec.getAllowedValues("AnalogInput", "Unit", factory));
    assertArrayEquals(new String[0], spec.getAllowedValues("AnalogInput", "Nope", factory));
    assertArrayEquals(new String[0], spec.getAllowedValues("Nope", "Unit", factory));
  }

  @Test
  public void loadsDefinitionsInOrderOrFromPathOrFails() throws Exception
  {
    // With the true flag, WordStatus comes first and AnalogInput third, with the added
    // Word2AnalogStatus between them.
    final IDeviceTypeFactory ordered = BaseDeviceTypeFactory.getInstance(new UabResource(packageJar().getPath()), true);
    final List<IUNICOSMetaModel> definitions = ordered.getAllDeviceTypes();
    assertEquals(3, definitions.size());
    // assertSame requires getDeviceType to return the very objects in the list, not fresh copies.
    assertSame(ordered.getDeviceType("WordStatus"), definitions.get(0));
    assertSame(ordered.getDeviceType("AnalogInput"), definitions.get(2));

    try (final JarFile jar = new JarFile(packageJar()))
    {
      // Reading from an open jar and a folder path inside it yields the same three names as the
      // resource route.
      assertEquals(List.of("AnalogInput", "Word2AnalogStatus", "WordStatus"),
          BaseDeviceTypeFactory.getInstance(jar, "Resources/DeviceTypes").getAllDeviceTypeNames());
    }

    final UabResource noConfig = new UabResource(SpecFiles.jar(folder.newFile(), "Other", "x").getPath());
    // A jar without the package config entry cannot produce a factory.
    assertThrows(CouldNotGetDeviceTypeFactoryException.class, () -> BaseDeviceTypeFactory.getInstance(noConfig));
    final UabResource noDefinition = new UabResource(SpecFiles.jar(folder.newFile(),
        "Resources/ResourcesPackageConfig.xml", "<ResourcesPackage><DeviceType name=\"Missing\"/></ResourcesPackage>")
        .getPath());
    // A config that names a type with no definition file fails, and the message names that type.
    assertTrue(assertThrows(CouldNotGetDeviceTypeFactoryException.class,
        () -> BaseDeviceTypeFactory.getInstance(noDefinition)).getMessage().contains("type Missing doesn't exist"));
  }
}
