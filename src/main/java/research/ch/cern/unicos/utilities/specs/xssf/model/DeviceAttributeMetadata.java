package research.ch.cern.unicos.utilities.specs.xssf.model;

/**
 * DeviceAttributeMetadata class holds the metadata of a device attribute. Each
 * primitive or String field is written as a custom property.
 *
 */
public class DeviceAttributeMetadata {

	// Class attributes
	private String attributeName;

	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * This name is the key DeviceTypeMetadata files the object under. Set it before adding.
	 */
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

}
