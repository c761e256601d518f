package research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the objects of the device type definition model.
 */
@XmlRegistry
public class ObjectFactory
{
  /**
   * UNICOSMetaModelObjectFactory overrides this so the unmarshaller creates a subclass.
   */
  public UNICOSMetaModel createUNICOSMetaModel()
  {
    return new UNICOSMetaModel();
  }

  public Attribute createAttribute()
  {
    return new Attribute();
  }
}
