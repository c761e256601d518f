/*
 * Sorts the worksheets of a spec file into three holders: the ProjectDocumentation sheet, device
 * types (sheets with device type metadata) and extra configurations. processWorksheet fills them
 * while a subclass reads its file. The template lookups (Dlookup, DependentLoop,
 * findMatchingInstances and the rest) resolve a sheet name first against the device types, then
 * against the extra configurations, and compare attribute values as exact strings. Searches by
 * name over the whole file scan only the device types, in worksheet order. Subclasses supply
 * reading, saving and worksheet access, and saveInstancesAs only changes the path before calling
 * saveInstances.
 */
package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.Attribute;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.BaseDeviceTypeFactory.DeviceTypeDefinitionMissingException;
import research.ch.cern.unicos.utilities.specs.CouldNotOpenSpecsException;
import research.ch.cern.unicos.utilities.specs.CouldNotSaveSpecsException;
import research.ch.cern.unicos.utilities.specs.DeviceType;
import research.ch.cern.unicos.utilities.specs.IWorksheet;
import research.ch.cern.unicos.utilities.specs.SpecDocumentation;
import research.ch.cern.unicos.utilities.specs.WrongWorksheetNameException;

/**
 * Implementation of the {@link ISpecFile} interface common to every spec file format: the device types, the extra
 * configurations and the project documentation read from the worksheets, and the template lookups over them.
 * 
 */
public abstract class AInstancesFacade implements ISpecFile
{
  private static final Logger LOGGER = Logger.getLogger(AInstancesFacade.class.getName());

  /**
   * processWorksheet compares this name exactly, so a sheet named with other casing is treated as
   * a device type or an extra configuration.
   */
  private static final String DOCUMENTATION_SHEET = "ProjectDocumentation";
  /**
   * Joins the results of the String variants of the lookups; for example, types A and B give "A,
   * B".
   */
  private static final String SEPARATOR = ", ";

  /**
   * The absolute path of the spec file.
   */
  protected String inputFile;

  /**
   * The project documentation, null when the spec file has none.
   */
  protected SpecDocumentation documentation;

  /**
   * The device types by name, in worksheet order.
   */
  protected Map<String, DeviceType> theDeviceTypesMap = new LinkedHashMap<>();

  /**
   * The extra configurations by name, in worksheet order.
   */
  protected Map<String, DeviceType> extraConfigurationsMap = new LinkedHashMap<>();

  /**
   * Constructor.
   * 
   * @param inputFile the spec file
   */
  protected AInstancesFacade(final String inputFile)
  {
    // Made absolute once, so getSpecsPath and saving use the same file even if the working
    // directory changes later.
    this.inputFile = new File(inputFile).getAbsolutePath();
  }

  /**
   * Constructor for a spec file started from the template of a resources package: where the spec file does not exist
   * yet, the template is copied to it.
   * 
   * @param resource the resources package
   * @param inputFile the spec file
   * @param templatePath the path of the template within the resources package jar
   * @throws CouldNotOpenSpecsException if the template cannot be copied
   */
  protected AInstancesFacade(final UabResource resource, final String inputFile, final String templatePath)
      throws CouldNotOpenSpecsException
  {
    this(inputFile);
    final File file = new File(this.inputFile);
    // An existing file is kept as it is; the template is copied only when nothing exists at the
    // path yet.
    if (file.exists())
    {
      return;
    }

    try (final JarFile jar = new JarFile(resource.getResourceFile()))
    {
      final JarEntry entry = jar.getJarEntry(templatePath);
      // A jar without the template entry is reported as an open failure directly, so this case is
      // not logged as severe below.
      if (entry == null)
      {
        throw new CouldNotOpenSpecsException("The template " + templatePath + " is missing in the resources package "
            + resource.getResourceFile());
      }

      try (final InputStream is = jar.getInputStream(entry))
      {
        // commons-io creates missing parent directories of the target file before copying.
        FileUtils.copyInputStreamToFile(is, file);
      }
    }
    catch (final IOException e)
    {
      LOGGER.log(Level.SEVERE, "Exception copying the specs template.", e);
      throw new CouldNotOpenSpecsException("Could not copy the template " + templatePath + ": " + e.getMessage());
    }
  }

  /**
   * Classifies a worksheet: the project documentation, a device type or an extra configuration.
   * 
   * @param worksheet the worksheet
   * @param expectDeviceType true if every worksheet but the project documentation must be a device type
   * @throws CouldNotOpenSpecsException if a device type is expected and the worksheet is not one
   */
  protected void processWorksheet(final IWorksheet worksheet, final boolean expectDeviceType)
      throws CouldNotOpenSpecsException
  {
    final String name = worksheet.getName();
    // The documentation check comes first, so a ProjectDocumentation sheet is never stored as a
    // device type even if it carries metadata; a second such sheet replaces the first.
    if (DOCUMENTATION_SHEET.equals(name))
    {
      documentation = new SpecDocumentation(worksheet);
    }
    else if (worksheet.isDeviceType())
    {
      // A later sheet with the same name replaces the earlier entry but keeps the first one's
      // position in the LinkedHashMap.
      theDeviceTypesMap.put(name, new DeviceType(worksheet));
    }
    else if (expectDeviceType)
    {
      // With expectDeviceType true, any other sheet lacking metadata stops the opening; with false
      // it becomes an extra configuration below.
      throw new CouldNotOpenSpecsException("The worksheet " + name + " has no device type metadata");
    }
    else
    {
      extraConfigurationsMap.put(name, new DeviceType(worksheet));
    }
  }

  /**
   * Checks a new worksheet name.
   * 
   * @param name the worksheet name
   * @throws WrongWorksheetNameException if the name is empty or holds one of \ / * ? : [ ]
   */
  protected void checkWorksheetName(final String name) throws WrongWorksheetNameException
  {
    // The pattern matches a name containing a backslash, slash, star, question mark, colon or
    // square bracket; for example, "A:B" is rejected and "A_B" passes. Uniqueness is left to the
    // subclass.
    if (name.isEmpty() || name.matches(".*[\\\\/*?:\\[\\]].*"))
    {
      throw new WrongWorksheetNameException("The worksheet name is not valid: '" + name + "'");
    }
  }

  @Override
  public void clear()
  {
    // Empties only the holders built by processWorksheet; the worksheets of the file itself are
    // handled by the subclass.
    theDeviceTypesMap.clear();
    extraConfigurationsMap.clear();
    documentation = null;
  }

  @Override
  public void saveInstancesAs(final String filePath) throws CouldNotSaveSpecsException
  {
    // The path changes before saving, so getSpecsPath and later saves point at the new file even
    // if this save fails.
    inputFile = new File(filePath).getAbsolutePath();
    saveInstances();
  }

  @Override
  public List<IDeviceType> getAllDeviceTypes()
  {
    // Returns a copy in worksheet order, so callers can change the list without changing the map.
    return new ArrayList<>(theDeviceTypesMap.values());
  }

  @Override
  public IDeviceType getDeviceType(final String typeName)
  {
    return theDeviceTypesMap.get(typeName);
  }

  @Override
  public List<IDeviceType> getAllExtraConfigurations()
  {
    return new ArrayList<>(extraConfigurationsMap.values());
  }

  @Override
  public IDeviceType getExtraConfiguration(final String name)
  {
    return extraConfigurationsMap.get(name);
  }

  @Override
  public ISpecDocumentation getProjectDocumentation()
  {
    return documentation;
  }

  @Override
  public String getMasterDeviceTypeName()
  {
    // Null when the file has no documentation sheet; otherwise the value that the documentation
    // holds for the MasterDeviceType label.
    return documentation == null ? null : documentation.getValue("MasterDeviceType");
  }

  @Override
  public String getInstanceNameField()
  {
    return "Name";
  }

  @Override
  public String getInstanceDescriptionField()
  {
    return "Description";
  }

  @Override
  public String getAllDeviceTypesString()
  {
    // Keys in worksheet order; an empty map gives an empty string.
    return String.join(SEPARATOR, theDeviceTypesMap.keySet());
  }

  @Override
  public String getSpecsPath()
  {
    return inputFile;
  }

  @Override
  public String[] getAllowedValues(final String deviceTypeName, final String criteriaName,
      final IDeviceTypeFactory deviceTypeFactory)
  {
    try
    {
      // Takes the definition from the factory and returns the permitted values of the first
      // attribute whose name equals criteriaName exactly.
      for (final Attribute attribute : deviceTypeFactory.getDeviceType(deviceTypeName).getAttribute())
      {
        if (attribute.getName().equals(criteriaName))
        {
          return attribute.getPermittedValue().toArray(new String[0]);
        }
      }
    }
    catch (final DeviceTypeDefinitionMissingException e)
    {
      // A missing definition is only logged as a warning, and the method then returns the same
      // empty result as for an unknown attribute.
      LOGGER.log(Level.WARNING, e.getMessage(), e);
    }

    return new String[0];
  }

  /**
   * Returns the instances of a device type, else of an extra configuration, else none.
   */
  private List<IDeviceInstance> getInstances(final String sheetName)
  {
    // Device types come before extra configurations with the same name; an unknown sheet gives an
    // empty list, so the callers' loops and streams produce nothing.
    IDeviceType deviceType = getDeviceType(sheetName);
    if (deviceType == null)
    {
      deviceType = getExtraConfiguration(sheetName);
    }

    return deviceType == null ? Collections.emptyList() : deviceType.getAllDeviceTypeInstances();
  }

  /**
   * Returns the instances from position start (inclusive) to end (exclusive, cut to the list's size).
   */
  private static List<IDeviceInstance> range(final List<IDeviceInstance> instances, final int start, final int end)
  {
    final List<IDeviceInstance> range = new ArrayList<>();
    // The end is limited to the list size; for example, 5 instances with start 3 and end 10 give
    // the instances at positions 3 and 4, and a start at or after the end gives an empty list.
    for (int i = start; i < Math.min(end, instances.size()); i++)
    {
      range.add(instances.get(i));
    }

    return range;
  }

  /**
   * Returns the first instance of all the device types, in order, that matches.
   */
  private IDeviceInstance findFirstInstance(final Predicate<IDeviceInstance> matches)
  {
    // Scans the device types in map order and each type's instances in row order, stopping at the
    // first match; extra configurations are not searched, and null means no match.
    return theDeviceTypesMap.values().stream().flatMap(type -> type.getAllDeviceTypeInstances().stream())
        .filter(matches).findFirst().orElse(null);
  }

  @Override
  public String createSectionText(final List<IDeviceInstance> deviceInstanceList, final int start, final int end,
      final int col, final String prehead, final String posthead)
  {
    // Each selected instance contributes prehead, then the column value, then posthead, with no
    // separator between instances; for example, values x and y with prehead "<" and posthead ">"
    // give "<x><y>".
    return range(deviceInstanceList, start, end).stream()
        .map(instance -> prehead + instance.getAttributeData(col) + posthead).collect(Collectors.joining());
  }

  @Override
  public String createSectionText(final List<IDeviceInstance> deviceInstanceList, final int start, final int end,
      final String colname)
  {
    // Every value is followed by a newline, including the last one.
    return range(deviceInstanceList, start, end).stream().map(instance -> instance.getAttributeData(colname) + "\n")
        .collect(Collectors.joining());
  }

  @Override
  public int Dcount(final String sheetname, final String criteriaColHead, final String criteria)
  {
    // Counts the rows of the sheet whose criteria column equals criteria exactly.
    return findMatchingInstances(sheetname, criteriaColHead, criteria).size();
  }

  @Override
  public List<String> DependentLoop(final String sheetname, final String incol, final int start, final int end,
      final String crit)
  {
    // Without an output column, the instance name column is returned.
    return DependentLoop(sheetname, incol, start, end, crit, getInstanceNameField());
  }

  @Override
  public List<String> DependentLoop(final String sheetname, final String incol, final int start, final int end,
      final String crit, final String outcol)
  {
    // The range is cut before filtering, so start and end are row positions in the sheet, not
    // positions among the matches; for example, start 2 and end 5 test only rows 2, 3 and 4.
    return range(getInstances(sheetname), start, end).stream()
        .filter(instance -> instance.getAttributeData(incol).equals(crit))
        .map(instance -> instance.getAttributeData(outcol)).collect(Collectors.toList());
  }

  @Override
  public String DependentLoopString(final String sheetname, final String incol, final int start, final int end,
      final String crit)
  {
    return String.join(SEPARATOR, DependentLoop(sheetname, incol, start, end, crit));
  }

  @Override
  public String DependentLoopString(final String sheetname, final String incol, final int start, final int end,
      final String crit, final String outcol)
  {
    return String.join(SEPARATOR, DependentLoop(sheetname, incol, start, end, crit, outcol));
  }

  @Override
  public List<String> Dlookup(final String sheetName, final String outcolumn, final String incolHead)
  {
    // Returns the outcolumn value of each row whose incolHead value is non-empty, in row order.
    return findMatchingInstances(sheetName, incolHead).stream().map(instance -> instance.getAttributeData(outcolumn))
        .collect(Collectors.toList());
  }

  @Override
  public String DlookupString(final String sheetName, final String outcolumn, final String incolHead)
  {
    return String.join(SEPARATOR, Dlookup(sheetName, outcolumn, incolHead));
  }

  @Override
  public String GenericDepLoop(final String sheetName, final String out, final String in, final int start,
      final int end, final int offs, final String valuepre, final String valuepost)
  {
    // offs shifts both bounds before the end is limited; for example, start 0, end 4 and offs 2
    // read rows 2 to 5. Rows with an empty in value are dropped, and each kept out value is
    // wrapped in valuepre and valuepost.
    return range(getInstances(sheetName), start + offs, end + offs).stream()
        .filter(instance -> !instance.getAttributeData(in).isEmpty())
        .map(instance -> valuepre + instance.getAttributeData(out) + valuepost).collect(Collectors.joining());
  }

  @Override
  public IDeviceInstance findInstanceByName(final String sheet, final String name)
  {
    // Searches one sheet only, the device type first and then the extra configuration, with a
    // case-sensitive comparison.
    return getInstances(sheet).stream()
        .filter(instance -> instance.getAttributeData(getInstanceNameField()).equals(name)).findFirst().orElse(null);
  }

  @Override
  public IDeviceInstance findInstanceByName(final String name)
  {
    return findFirstInstance(instance -> instance.getAttributeData(getInstanceNameField()).equals(name));
  }

  @Override
  public IDeviceInstance findInstanceByNameOrExpertName(final String name, final String expertName)
  {
    final IDeviceInstance instance = findInstanceByName(name);
    // The expert name is tried only when no device type instance has the exact name, and again
    // only device types are searched.
    return instance != null ? instance
        : findFirstInstance(candidate -> candidate.getAttributeData("ExpertName").equals(expertName));
  }

  @Override
  public IDeviceInstance findInstanceByNameIgnoreCase(final String name)
  {
    return findFirstInstance(instance -> instance.getAttributeData(getInstanceNameField()).equalsIgnoreCase(name));
  }

  @Override
  public List<IDeviceInstance> findMatchingInstances(final String sheet, final String colName)
  {
    // Keeps the rows whose colName value is non-empty; the value itself is not compared with
    // anything.
    return getInstances(sheet).stream().filter(instance -> !instance.getAttributeData(colName).isEmpty())
        .collect(Collectors.toList());
  }

  @Override
  public List<IDeviceInstance> findMatchingInstances(final String devType, final String criteriaCol,
      final String critValue)
  {
    // Passes a temporary list that collects the row positions and is then dropped.
    return findMatchingInstances(devType, criteriaCol, critValue, new ArrayList<>());
  }

  @Override
  public List<IDeviceInstance> findMatchingInstances(final String devType, final String criteriaCol,
      final String insName, final List<Integer> indexes)
  {
    final List<IDeviceInstance> instances = getInstances(devType);
    final List<IDeviceInstance> matches = new ArrayList<>();
    for (int i = 0; i < instances.size(); i++)
    {
      // i is the row position in the sheet; it is appended to indexes with each match, so both
      // lists stay aligned, and earlier contents of a caller's list are kept.
      if (instances.get(i).getAttributeData(criteriaCol).equals(insName))
      {
        matches.add(instances.get(i));
        indexes.add(i);
      }
    }

    return matches;
  }

  @Override
  public List<IDeviceInstance> findAllDescendingInstances(final String devType, final String criteriaCol,
      final String insName)
  {
    final List<IDeviceInstance> found = new ArrayList<>();
    addDescendingInstances(devType, criteriaCol, insName, found);
    return found;
  }

  /**
   * Adds the instances whose criteria column holds the given name and are not found yet, then their descendants.
   */
  private void addDescendingInstances(final String devType, final String criteriaCol, final String insName,
      final List<IDeviceInstance> found)
  {
    final List<IDeviceInstance> children = findMatchingInstances(devType, criteriaCol, insName);
    // Dropping the instances already found stops the recursion when instances refer to each other
    // in a loop; the removal relies on the instances' equals.
    children.removeAll(found);
    found.addAll(children);
    for (final IDeviceInstance child : children)
    {
      // Depth-first search in which each child's name becomes the value searched in the criteria
      // column; for example, if A has children B and C and B has child D, the result is [B, C, D].
      addDescendingInstances(devType, criteriaCol, child.getAttributeData(getInstanceNameField()), found);
    }
  }
}
