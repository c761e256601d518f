package research.ch.cern.unicos.utilities.specs.xssf.model;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.ooxml.POIXMLProperties.CustomProperties;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.officeDocument.x2006.customProperties.CTProperty;

/**
 * MetadataWriter class is used to write the metadata information into the Excel
 * sheet {@link XSSFWorkbook}.
 *
 */
public class MetadataWriter {

    // Class constants
    private static final Logger LOGGER = Logger.getLogger(MetadataWriter.class.getName());
    /**
     * Must match the separator that MetadataReader splits on, or written properties will not be
     * read back.
     */
    private static final String SEPARATOR = "::";
    private MetadataCache metadataCache;
    // Class attributes
    private String deviceTypeName;
    /**
     * This lambda reads deviceTypeName when it is called, not when it is created, so write() must
     * set that field first.
     */
    private BiFunction<Object, String, String> devicePropertyId =
            (data, fieldName) -> deviceTypeName + SEPARATOR + fieldName;
    /**
     * Example: device type "Valve", attribute "pos" and field "unit" give the property name
     * "Valve::pos::unit".
     */
    private BiFunction<Object, String, String> attributePropertyId =
            (data, fieldName) -> deviceTypeName + SEPARATOR + ((DeviceAttributeMetadata) data).getAttributeName()
                    + SEPARATOR + fieldName;

    /**
     * <p>
     * Writes properties for the device type and device attributes in the
     * selected {@link XSSFWorkbook}.
     *
     * @param workbook The {@link XSSFWorkbook} where the properties will be
     *                 written
     * @param data     The {@link DeviceTypeMetadata} for the specified device type
     */
    public void write(XSSFWorkbook workbook, DeviceTypeMetadata data) {
        CustomProperties props = workbook.getProperties().getCustomProperties();
        // The cache is rebuilt on every call so that pids and names reflect the current workbook.
        metadataCache = new MetadataCache(props);
        // Must be set before either writeMetadata call, because both id lambdas read it.
        deviceTypeName = data.getDeviceTypeName();
        writeMetadata(data, props, devicePropertyId);
        // Attribute properties are written after the device type properties. They share one pid
        // sequence, so every new property gets a unique pid.
        for (DeviceAttributeMetadata attributeData : data.getAttributesMetadata()) {
            writeMetadata(attributeData, props, attributePropertyId);
        }
    }

    /**
     * <p>
     * Write the property name and property value to the selected workbook.
     *
     * @param workbook The {@link XSSFWorkbook} where to write the properties
     * @param name     The property name
     * @param value    The property value
     */
    public void write(XSSFWorkbook workbook, String name, String value) {
        CustomProperties props = workbook.getProperties().getCustomProperties();
        props.addProperty(name, value);
    }

    /* COMMON */

    private void writeMetadata(Object data, CustomProperties props, BiFunction<Object, String, String> getIdFunction) {
        // Only the declared fields that getFields keeps are written. Each field name becomes the
        // last token of the property name.
        for (Field field : getFields(data.getClass())) {
            String fieldName = field.getName();
            String propertyId = getIdFunction.apply(data, fieldName);
            Optional<Object> value = getPropertyValue(data, fieldName);
            // Fields whose value is null are skipped, so any value already stored in the workbook
            // is kept.
            value.ifPresent(propertyValue -> setProperty(propertyId, field.getType()
                    .getSimpleName(), propertyValue, props));
        }
    }

    /**
     * <p>
     * Sets the property to the selected {@link CustomProperties} element
     *
     * @param propertyName The property name
     * @param type         The type of the selected property
     * @param value        The property value
     * @param props        The {@link CustomProperties} where to update information
     */
    private void setProperty(String propertyName, String type, Object value, CustomProperties props) {
        // The switch goes on the declared field type, so the casts below match the runtime value.
        // Other primitive types are not written.
        switch (type) {
            case "String":
                this.addProperty(propertyName, (String) value, props);
                break;
            case "int":
            case "Integer":
                this.addProperty(propertyName, (Integer) value, props);
                break;
            case "boolean":
            case "Boolean":
                this.addProperty(propertyName, (Boolean) value, props);
                break;
            default:
                // Nothing to do
                break;
        }
    }

    /**
     * <p>
     * Adds a Boolean property to the {@link CustomProperties}
     *
     * @param propertyName The property name
     * @param value        The property value
     * @param props        The {@link CustomProperties} where to set the information
     */
    private void addProperty(String propertyName, Boolean value, CustomProperties props) {
        this.addProperty(propertyName, value, props, CTProperty::setBool);
    }

    /**
     * <p>
     * Adds a Integer property to the {@link CustomProperties}
     *
     * @param propertyName The property name
     * @param value        The property value
     * @param props        The {@link CustomProperties} where to set the information
     */
    private void addProperty(String propertyName, Integer value, CustomProperties props) {
        this.addProperty(propertyName, value, props, CTProperty::setI4);
    }

    /**
     * <p>
     * Adds a String property to the {@link CustomProperties}
     *
     * @param propertyName The property name
     * @param value        The property value
     * @param props        The {@link CustomProperties} where to set the information
     */
    private void addProperty(String propertyName, String value, CustomProperties props) {
        this.addProperty(propertyName, value, props, CTProperty::setLpwstr);
    }

    /**
     * <p>
     * Adds a property to the {@link CustomProperties}. The caller specifies the
     * data type associated to the property using the setter parameter.
     *
     * @param <T>          The property data type
     * @param propertyName The property name
     * @param value        The property value
     * @param props        The {@link CustomProperties} where to set the information
     * @param setter       The {@link CTProperty} function to set the desired data type
     */
    private <T> void addProperty(String propertyName, T value, CustomProperties props,
                                 BiConsumer<CTProperty, T> setter) {
        CTProperty property = null;
        // The cache is checked first, so props is searched only for names known to exist.
        if (metadataCache.containsProperty(propertyName)) {
            property = props.getProperty(propertyName);
        }

        // Create the property if it does not exist
        if (property == null) {
            // A new property gets the standard custom-property fmtid and the next pid. It is also
            // added to the cache, so a later write with the same name updates it instead of adding
            // a duplicate.
            property = props.getUnderlyingProperties().addNewProperty();
            property.setFmtid(CustomProperties.FORMAT_ID);
            property.setPid(metadataCache.getNextPid());
            property.setName(propertyName);
            metadataCache.addProperty(propertyName);
        }

        // Update the property value
        setter.accept(property, value);
    }

    /**
     * <p>
     * Gets the property value of the selected property
     *
     * @param obj          The data type that will return the value
     * @param propertyName The property name
     * @return {@link Optional} The property value, empty if it can't be read
     */
    private Optional<Object> getPropertyValue(Object obj, String propertyName) {
        try {
            Field field = obj.getClass()
                    .getDeclaredField(propertyName);
            field.setAccessible(true);
            // A null field value gives an empty Optional, so the caller skips that field.
            return Optional.ofNullable(field.get(obj));
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            String msg = "Exception getting the declared field '" + propertyName + "' : " + e.getMessage();
            LOGGER.log(Level.FINE, msg, e);
            return Optional.empty();
        }
    }

    private List<Field> getFields(Class<?> clazz) {
        Field[] declaredFields = clazz.getDeclaredFields();
        List<Field> fields = new ArrayList<>();
        for (Field field : declaredFields) {
            // Only primitive and String fields are kept, which leaves out nested objects and
            // collections.
            if (field.getType()
                    .isPrimitive() || field.getType()
                    .equals(String.class)) {
                fields.add(field);
            }

        }
        return fields;
    }

}
