package research.ch.cern.unicos.utilities;

import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.ObjectFactory;
import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.UNICOSMetaModel;

/**
 * Object factory that makes the unmarshaller create {@link UNICOSMetaModelExt} definitions.
 */
public class UNICOSMetaModelObjectFactory extends ObjectFactory
{
  @Override
  public UNICOSMetaModel createUNICOSMetaModel()
  {
    // Once this factory is set on an unmarshaller, every UNICOSMetaModel root becomes a
    // UNICOSMetaModelExt and can be cast to it.
    return new UNICOSMetaModelExt();
  }
}
