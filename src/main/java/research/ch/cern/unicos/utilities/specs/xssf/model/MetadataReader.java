package research.ch.cern.unicos.utilities.specs.xssf.model;

import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.officeDocument.x2006.customProperties.CTProperty;

/**
 * MetadataReader class is used to read the metadata information from the Excel
 * sheet {@link XSSFWorkbook}.
 *
 */
public class MetadataReader {

	// Class attributes
	private WorkbookMetadata metadata;

	// Class constants
	private static final Logger LOGGER = Logger.getLogger(MetadataReader.class.getName());

	/**
	 * <p>
	 * Gets the {@link WorkbookMetadata} from the workbook.
	 *
	 * @param workbook The {@link XSSFWorkbook} from where the properties will be
	 *                 read
	 * @return {@link WorkbookMetadata} The {@link WorkbookMetadata} from the
	 *         Excel/Workbook
	 */
	public WorkbookMetadata getWorkbookMetadata(XSSFWorkbook workbook) {
		POIXMLProperties properties = workbook.getProperties();

		metadata = new WorkbookMetadata();

		for (CTProperty property : properties.getCustomProperties().getUnderlyingProperties().getPropertyList()) {
			setWorkbookMetadata(property);
		}

		return metadata;
	}

	/**
	 * <p>
	 * Sets the metadata information based on the properties.
	 * <ul>
	 * <li>Properties with one token are workbook properties</li>
	 * <li>Properties with two tokens are device type properties</li>
	 * <li>Properties with three tokens are device attribute properties</li>
	 * </ul>
	 *
	 * @param prop The {@link CTProperty} to read data from
	 */
	private void setWorkbookMetadata(CTProperty prop) {
		// Names are split on "::". For example, "Valve" gives one token, "Valve::unit" gives two
		// and "Valve::unit::desc" gives three. Trailing empty tokens are dropped by String.split.
		String[] splitProperty = prop.getName().split("\\:\\:");

		// Names with more than three tokens are ignored.
		switch (splitProperty.length) {
			case 1:
				// Workbook-level entries keep only the string value of the property.
				metadata.addWorkbookMetadata(splitProperty[0], prop.getLpwstr());
				break;
			case 2:
				setMetadata(splitProperty[0], splitProperty[1], prop);
				break;
			case 3:
				setMetadata(splitProperty[0], splitProperty[1], splitProperty[2], prop);
				break;
			default:
				// Nothing to do
				break;
		}
	}

	/* DEVICE TYPE */

	/**
	 * <p>
	 * Sets the device type metadata information
	 *
	 * @param deviceTypeName The device type name to set metadata for
	 * @param propertyName   The property name
	 * @param prop           The {@link CTProperty} to extract metadata from
	 */
	private void setMetadata(String deviceTypeName, String propertyName, CTProperty prop) {
		// Creates the device type entry on first use, so properties may arrive in any order.
		DeviceTypeMetadata dtMeta = getDeviceTypeMetadata(deviceTypeName);

		setMetadata(dtMeta, propertyName, prop);
	}

	/* DEVICE ATTRIBUTE */

	/**
	 * <p>
	 * Sets the device attribute metadata information
	 *
	 * @param deviceTypeName The device type name to set metadata for
	 * @param attributeName  The attribute name for the current information
	 * @param propertyName   The property name
	 * @param prop           The {@link CTProperty} to extract metadata from
	 */
	private void setMetadata(String deviceTypeName, String attributeName, String propertyName, CTProperty prop) {
		// Also creates the parent device type if it does not exist yet, so an attribute property
		// may come before any device type property.
		DeviceAttributeMetadata daMeta = getDeviceAttributeMetadata(deviceTypeName, attributeName);

		setMetadata(daMeta, propertyName, prop);
	}

	/* GENERIC */

	/**
	 * <p>
	 * Sets the metadata information to the declared field
	 *
	 * @param obj          The {@link Object} type where to set the information
	 *                     (e.g. A {@link DeviceTypeMetadata} or
	 *                     {@link DeviceAttributeMetadata})
	 * @param propertyName The property name
	 * @param prop         The {@link CTProperty} where to get the information from
	 */
	private void setMetadata(Object obj, String propertyName, CTProperty prop) {
		try {
			// The last token of the property name must match a field declared directly on the
			// metadata class. Inherited fields are not found, and a name with no match is logged
			// and skipped.
			Field field = obj.getClass().getDeclaredField(propertyName);
			field.setAccessible(true);

			// The value slot is chosen from the field type, not from the type stored in the
			// property. Fields of any other type are left unchanged.
			switch (field.getType().getSimpleName()) {
				case "String":
					field.set(obj, prop.getLpwstr());
					break;
				case "int":
				case "Integer":
					field.set(obj, prop.getI4());
					break;
				case "boolean":
				case "Boolean":
					field.set(obj, prop.getBool());
					break;
				default:
					// Nothing to do
					break;
			}
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			String msg = "Exception getting the field '" + propertyName + "' : " + e.getMessage();
			// A property that fails is logged at FINE only, and reading goes on with the next
			// property.
			LOGGER.log(Level.FINE, msg, e);
		}
	}

	/**
	 * <p>
	 * Gets the {@link DeviceTypeMetadata} and creates it if this one doesn't
	 * exist
	 *
	 * @param deviceTypeName The device type name to get metadata from
	 * @return {@link DeviceTypeMetadata} The device type metadata for the
	 *         selected one
	 */
	private DeviceTypeMetadata getDeviceTypeMetadata(String deviceTypeName) {
		// The lookup goes by device type name. A new entry is registered so that later properties
		// with the same name reuse it.
		DeviceTypeMetadata dtMeta = metadata.getDeviceTypeMetadata(deviceTypeName);

		if (dtMeta == null) {
			dtMeta = new DeviceTypeMetadata();
			dtMeta.setDeviceTypeName(deviceTypeName);
			metadata.addDeviceTypeMetadata(dtMeta);
		}

		return dtMeta;
	}

	/**
	 * <p>
	 * Gets the {@link DeviceAttributeMetadata} from the specified
	 * {@link DeviceTypeMetadata} and creates it if this one doesn't exist
	 *
	 * @param deviceTypeName The device type name to get metadata from
	 * @param attributeName  The attribute name to get metadata from
	 * @return {@link DeviceAttributeMetadata} The attribute metadata for the
	 *         selected one
	 */
	private DeviceAttributeMetadata getDeviceAttributeMetadata(String deviceTypeName, String attributeName) {
		DeviceTypeMetadata dtMeta = getDeviceTypeMetadata(deviceTypeName);
		// Attributes are looked up within their own device type, so equal attribute names under
		// different device types stay separate.
		DeviceAttributeMetadata daMeta = dtMeta.getAttributeMetadata(attributeName);

		if (daMeta == null) {
			daMeta = new DeviceAttributeMetadata();
			daMeta.setAttributeName(attributeName);
			dtMeta.addAttributeMetadata(daMeta);
		}

		return daMeta;
	}

}
