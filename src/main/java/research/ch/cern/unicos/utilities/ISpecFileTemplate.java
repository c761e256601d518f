package research.ch.cern.unicos.utilities;

import java.util.List;

public abstract interface ISpecFileTemplate
{
  public abstract String createSectionText(List<IDeviceInstance> deviceInstanceList, int start, int end, int col, String prehead, String posthead);

  public abstract String createSectionText(List<IDeviceInstance> deviceInstanceList, int start, int end, String colname);

  public abstract int Dcount(String sheetname, String criteriaColHead, String criteria);

  public abstract List<String> DependentLoop(String sheetname, String incol, int start, int end,
          String crit);

  public abstract List<String> DependentLoop(String sheetname, String incol, int start, int end,
          String crit, String outcol);

  public abstract String DependentLoopString(String sheetname, String incol, int start, int end,
          String crit);

  public abstract String DependentLoopString(String sheetname, String incol, int start, int end,
          String crit, String outcol);

  public abstract List<String> Dlookup(String sheetName, String outcolumn, String incolHead);

  public abstract String DlookupString(String sheetName, String ColumHead, String incolHead);

  public abstract IDeviceInstance findInstanceByName(String sheet, String name);

  public abstract IDeviceInstance findInstanceByName(String name);
  
  /**
   * Algorithm to find a sheet/instance.
   * 
   * @param name the COB prefix + instance name
   * @param expertName the ExpertName or name in case of GenericAI / GenericAO
   * @return the instance
   */
  public abstract IDeviceInstance findInstanceByNameOrExpertName(String name, String expertName);
  
  public abstract IDeviceInstance findInstanceByNameIgnoreCase(String name);

  public abstract List<IDeviceInstance> findMatchingInstances(String sheet, String colName);

  public abstract List<IDeviceInstance> findMatchingInstances(String devType, String criteriaCol, String critValue);

  public abstract List<IDeviceInstance> findAllDescendingInstances(String devType, String criteriaCol, String insName);

  public abstract List<IDeviceInstance> findMatchingInstances(String devType, String criteriaCol, String insName,
          List<Integer> indexes);

  public abstract String GenericDepLoop(String sheetName, String out, String in, int start, int end, int offs, String valuepre, String valuepost);

  public abstract List<IDeviceType> getAllDeviceTypes();

  public abstract String getAllDeviceTypesString();

  public abstract IDeviceType getDeviceType(String sheetName);

  public abstract ISpecDocumentation getProjectDocumentation();

  public abstract String getResourcesName();

  public abstract String getResourcesVersion();

  public abstract String getSpecsPath();

  public abstract String[] getAllowedValues(String deviceTypeName, String criteriaName, IDeviceTypeFactory deviceTypeFactory);
}
