/*
 * Declares the queries a spec file offers over its sheets and device instances. They cover
 * building section text from a list of instances, counting and looking up values by sheet and
 * column criteria, finding instances by name, sheet or column match, listing device types, and
 * reading the resources package name and version and the specs path. Most methods take sheet and
 * column names as plain strings.
 */
package research.ch.cern.unicos.utilities;

import java.util.List;

public interface ISpecFileTemplate
{
  /**
   * The two createSectionText overloads share the instance list and the start and end bounds; one
   * picks the column by number with prehead and posthead text, the other picks it by column name.
   */
  public String createSectionText(List<IDeviceInstance> deviceInstanceList, int start, int end, int col, String prehead, String posthead);

  public String createSectionText(List<IDeviceInstance> deviceInstanceList, int start, int end, String colname);

  public int Dcount(String sheetname, String criteriaColHead, String criteria);

  public List<String> DependentLoop(String sheetname, String incol, int start, int end,
          String crit);

  public List<String> DependentLoop(String sheetname, String incol, int start, int end,
          String crit, String outcol);

  public String DependentLoopString(String sheetname, String incol, int start, int end,
          String crit);

  public String DependentLoopString(String sheetname, String incol, int start, int end,
          String crit, String outcol);

  public List<String> Dlookup(String sheetName, String outcolumn, String incolHead);

  public String DlookupString(String sheetName, String outcolumn, String incolHead);

  public IDeviceInstance findInstanceByName(String sheet, String name);

  public IDeviceInstance findInstanceByName(String name);
  
  /**
   * Algorithm to find a sheet/instance.
   * 
   * @param name the COB prefix + instance name
   * @param expertName the ExpertName or name in case of GenericAI / GenericAO
   * @return the instance
   */
  public IDeviceInstance findInstanceByNameOrExpertName(String name, String expertName);
  
  public IDeviceInstance findInstanceByNameIgnoreCase(String name);

  public List<IDeviceInstance> findMatchingInstances(String sheet, String colName);

  public List<IDeviceInstance> findMatchingInstances(String devType, String criteriaCol, String critValue);

  public List<IDeviceInstance> findAllDescendingInstances(String devType, String criteriaCol, String insName);

  public List<IDeviceInstance> findMatchingInstances(String devType, String criteriaCol, String insName,
          List<Integer> indexes);

  public String GenericDepLoop(String sheetName, String out, String in, int start, int end, int offs, String valuepre, String valuepost);

  /**
   * IInstancesFacade redeclares getAllDeviceTypes, getDeviceType, getProjectDocumentation,
   * getResourcesName and getResourcesVersion with the same signatures, so one implementation
   * method satisfies both interfaces.
   */
  public List<IDeviceType> getAllDeviceTypes();

  public String getAllDeviceTypesString();

  public IDeviceType getDeviceType(String sheetName);

  public ISpecDocumentation getProjectDocumentation();

  public String getResourcesName();

  public String getResourcesVersion();

  public String getSpecsPath();

  /**
   * The caller passes in the device type factory, so this query does not depend on the spec
   * holding one itself.
   */
  public String[] getAllowedValues(String deviceTypeName, String criteriaName, IDeviceTypeFactory deviceTypeFactory);
}
