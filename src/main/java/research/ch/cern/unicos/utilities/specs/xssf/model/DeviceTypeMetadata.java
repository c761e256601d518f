package research.ch.cern.unicos.utilities.specs.xssf.model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * DeviceTypeMetadata class holds the metadata of a device type and of its
 * attributes. Each primitive or String field is written as a custom property.
 *
 */
public class DeviceTypeMetadata {

	// Class attributes
	private String deviceTypeName;
	/**
	 * Insertion order is kept, so attributes come back in the order they were added.
	 */
	private final Map<String, DeviceAttributeMetadata> attributesMetadata = new LinkedHashMap<>();

	public String getDeviceTypeName() {
		return deviceTypeName;
	}

	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}

	/**
	 * <p>
	 * Gets the metadata of an attribute.
	 *
	 * @param attributeName The attribute name
	 * @return {@link DeviceAttributeMetadata} The metadata, null if absent
	 */
	public DeviceAttributeMetadata getAttributeMetadata(String attributeName) {
		return attributesMetadata.get(attributeName);
	}

	/**
	 * <p>
	 * Adds the metadata of an attribute, under its attribute name.
	 *
	 * @param data The {@link DeviceAttributeMetadata} to add
	 */
	public void addAttributeMetadata(DeviceAttributeMetadata data) {
		// A second entry with the same name replaces the first and keeps the first one's position.
		attributesMetadata.put(data.getAttributeName(), data);
	}

	public Collection<DeviceAttributeMetadata> getAttributesMetadata() {
		// A live view: metadata added later shows up in it.
		return attributesMetadata.values();
	}

}
