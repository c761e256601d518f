package research.ch.cern.unicos.resourcespackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A device type named by the configuration of a resources package.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DeviceType
{
  /**
   * Read from the name attribute of a DeviceType element; null when the element has none.
   */
  @XmlAttribute
  protected String name;

  /**
   * Returns the device type name.
   * 
   * @return the name
   */
  public String getName()
  {
    return name;
  }
}
