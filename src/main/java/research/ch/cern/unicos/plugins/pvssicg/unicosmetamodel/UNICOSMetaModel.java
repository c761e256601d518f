package research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The definition of a device type: its attributes.
 */
@XmlRootElement(name = "UNICOSMetaModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class UNICOSMetaModel
{
  /**
   * One entry per Attribute child of the UNICOSMetaModel root, in document order; the list starts
   * empty.
   */
  @XmlElement(name = "Attribute")
  protected List<Attribute> attribute = new ArrayList<>();

  /**
   * Returns the attributes of the device type.
   * 
   * @return the attributes
   */
  public List<Attribute> getAttribute()
  {
    // The live list is returned, so changes by the caller show in the model.
    return attribute;
  }
}
