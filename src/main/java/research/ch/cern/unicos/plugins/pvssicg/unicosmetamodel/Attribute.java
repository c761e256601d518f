package research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * An attribute of a device type definition, with its permitted values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Attribute
{
  /**
   * Read from the name attribute of the Attribute element; null when the element has none.
   */
  @XmlAttribute
  protected String name;

  /**
   * One entry per PermittedValue child, in document order; the list starts empty.
   */
  @XmlElement(name = "PermittedValue")
  protected List<String> permittedValue = new ArrayList<>();

  /**
   * Returns the attribute name.
   * 
   * @return the name
   */
  public String getName()
  {
    return name;
  }

  /**
   * Returns the permitted values of the attribute, in their order.
   * 
   * @return the permitted values
   */
  public List<String> getPermittedValue()
  {
    return permittedValue;
  }
}
