/*
 * Opens the spec file named by the first argument through SpecFactory and prints the resources
 * package name and version. It then prints each device type with the name and description of every
 * instance, and each extra configuration with its row count. When the file cannot be opened, only
 * the exception message is printed.
 */
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.ISpecFile;
import research.ch.cern.unicos.utilities.SpecFactory;
import research.ch.cern.unicos.utilities.specs.CouldNotOpenSpecsException;

/**
 * Example caller of the library: prints what a spec file (XLSX or XML) holds.
 */
public class ReadSpecs
{
  public static void main(final String[] args)
  {
    try
    {
      final ISpecFile spec = SpecFactory.getSpec(args[0]);
      System.out.println("Resources package: " + spec.getResourcesName() + " " + spec.getResourcesVersion());
      for (final IDeviceType deviceType : spec.getAllDeviceTypes())
      {
        System.out.println("Device type " + deviceType.getDeviceTypeName());
        for (final IDeviceInstance instance : deviceType.getAllDeviceTypeInstances())
        {
          // The column names come from the spec itself, so this loop does not depend on which
          // implementation read the file.
          System.out.println("  " + instance.getAttributeData(spec.getInstanceNameField()) + ": "
              + instance.getAttributeData(spec.getInstanceDescriptionField()));
        }
      }
      for (final IDeviceType extraConfiguration : spec.getAllExtraConfigurations())
      {
        System.out.println("Extra configuration " + extraConfiguration.getDeviceTypeName() + " ("
            + extraConfiguration.getAllDeviceTypeInstances().size() + " rows)");
      }
    }
    catch (final CouldNotOpenSpecsException e)
    {
      System.out.println(e.getMessage());
    }
  }
}
