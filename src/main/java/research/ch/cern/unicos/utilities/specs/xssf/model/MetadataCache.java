/*
 * Tracks the custom property names already in a workbook and hands out property ids above the
 * highest one read at construction, so callers can create new properties without clashing names or
 * ids.
 */
package research.ch.cern.unicos.utilities.specs.xssf.model;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.poi.ooxml.POIXMLProperties.CustomProperties;
import org.openxmlformats.schemas.officeDocument.x2006.customProperties.CTProperty;

/**
 * Cache the property names of the workbook and the highest property id in use.
 */
class MetadataCache {

   private final AtomicInteger pid;
   private final Set<String> properties;

   MetadataCache(CustomProperties customProperties) {
      List<CTProperty> propertyList = customProperties.getUnderlyingProperties().getPropertyList();
      // Starts from the largest existing pid, or 1 when there are none; with pids 2 and 5 the
      // first getNextPid call returns 6.
      pid = new AtomicInteger(propertyList.stream()
            .map(CTProperty::getPid)
            .max(Comparator.naturalOrder())
            .orElse(1));

      properties = propertyList.stream()
            .map(CTProperty::getName)
            .collect(Collectors.toSet());
   }

   int getNextPid() {
      return pid.incrementAndGet();
   }

   boolean containsProperty(String name) {
      return properties.contains(name);
   }

   /**
    * Callers add each name they create so later containsProperty checks see it.
    */
   void addProperty(String name) {
      properties.add(name);
   }

}
