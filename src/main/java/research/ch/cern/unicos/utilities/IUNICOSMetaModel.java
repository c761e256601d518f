package research.ch.cern.unicos.utilities;

import java.util.List;

import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.Attribute;

/**
 * A device type definition.
 */
public interface IUNICOSMetaModel
{
  /**
   * Returns the attributes of the device type.
   * 
   * @return the attributes
   */
  public List<Attribute> getAttribute();
}
