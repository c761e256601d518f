package research.ch.cern.unicos.utilities.specs.xssf.model;

import java.util.HashMap;
import java.util.Map;

/**
 * WorkbookMetadata class holds the metadata read from the custom properties of
 * a workbook: the workbook properties and the metadata of each device type.
 *
 */
public class WorkbookMetadata {

	// Class attributes
	private final Map<String, String> workbookMetadata = new HashMap<>();
	private final Map<String, DeviceTypeMetadata> deviceTypesMetadata = new HashMap<>();

	/**
	 * <p>
	 * Adds a workbook property.
	 *
	 * @param name  The property name
	 * @param value The property value
	 */
	public void addWorkbookMetadata(String name, String value) {
		// A later value for the same name replaces the earlier one.
		workbookMetadata.put(name, value);
	}

	/**
	 * <p>
	 * Gets a workbook property.
	 *
	 * @param name The property name
	 * @return The property value, null if absent
	 */
	public String getWorkbookMetadata(String name) {
		return workbookMetadata.get(name);
	}

	/**
	 * <p>
	 * Adds the metadata of a device type, under its device type name.
	 *
	 * @param data The {@link DeviceTypeMetadata} to add
	 */
	public void addDeviceTypeMetadata(DeviceTypeMetadata data) {
		// Keyed by the name at the time of adding. Renaming afterwards leaves the old key.
		deviceTypesMetadata.put(data.getDeviceTypeName(), data);
	}

	/**
	 * <p>
	 * Gets the metadata of a device type.
	 *
	 * @param deviceTypeName The device type name
	 * @return {@link DeviceTypeMetadata} The metadata, null if absent
	 */
	public DeviceTypeMetadata getDeviceTypeMetadata(String deviceTypeName) {
		// XSSFWorksheetAdapter.isDeviceType treats null here as "not a device type".
		return deviceTypesMetadata.get(deviceTypeName);
	}

}
