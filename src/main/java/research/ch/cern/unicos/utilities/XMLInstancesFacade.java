/*
 * Parses the whole spec file into a DOM Document, wraps each Worksheet element below the root in
 * an XMLWorksheetAdapter and passes it to processWorksheet, so the inherited lookups work on the
 * adapters. Worksheet creation, lookup and removal edit the same Document directly. saveInstances
 * first saves the documentation, the extra configurations and the device types, then writes the
 * Document to inputFile. The constructor that takes a resources package copies the template when
 * the file is missing and then requires every sheet other than the documentation to be a device
 * type.
 */
package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.specs.CouldNotOpenSpecsException;
import research.ch.cern.unicos.utilities.specs.CouldNotSaveSpecsException;
import research.ch.cern.unicos.utilities.specs.DeviceType;
import research.ch.cern.unicos.utilities.specs.IWorksheet;
import research.ch.cern.unicos.utilities.specs.WorksheetNotFoundException;
import research.ch.cern.unicos.utilities.specs.WrongWorksheetNameException;
import research.ch.cern.unicos.utilities.specs.xml.XMLWorksheetAdapter;

/**
 * Implementation of the {@link ISpecFile} interface that reads and writes XML files: a <code>Specs</code> root with
 * the resources package name and version as attributes, and one <code>Worksheet</code> element a worksheet.
 * 
 */
public class XMLInstancesFacade extends AInstancesFacade
{
  private static final Logger LOGGER = Logger.getLogger(XMLInstancesFacade.class.getName());

  /**
   * The XML document of the spec file.
   */
  protected Document document;

  /**
   * Constructor.
   * 
   * @param inputFile
   *          the XML spec file to read
   * @throws CouldNotOpenSpecsException
   *           if reading of the XML spec file fails
   */
  public XMLInstancesFacade(final String inputFile) throws CouldNotOpenSpecsException
  {
    super(inputFile);
    // With false, sheets without device type metadata become extra configurations instead of
    // stopping the opening.
    initialize(false);
  }

  /**
   * Constructor.
   * 
   * @param resource the uab resource
   * @param inputFile
   *          the XML spec file to read
   * @throws CouldNotOpenSpecsException
   *           if reading of the XML spec file fails
   */
  public XMLInstancesFacade(final UabResource resource, final String inputFile) throws CouldNotOpenSpecsException
  {
    super(resource, inputFile, "Specs/Spec_Template.xml");
    // With true, each sheet other than ProjectDocumentation must carry device type metadata, or
    // the opening fails.
    initialize(true);
  }

  /**
   * This method reads the specs file and processes its worksheets.
   */
  private void initialize(final boolean expectDeviceType) throws CouldNotOpenSpecsException
  {
    try
    {
      // document must be set before the loop below, because getWorksheets reads it.
      document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(inputFile));
    }
    catch (final ParserConfigurationException | SAXException | IOException e)
    {
      final String message = "Exception reading the specs file: " + e.getMessage();
      LOGGER.log(Level.SEVERE, message, e);
      throw new CouldNotOpenSpecsException(message);
    }

    for (final IWorksheet worksheet : getWorksheets())
    {
      processWorksheet(worksheet, expectDeviceType);
    }
  }

  /**
   * Returns the worksheet elements, in their order, taken before any is removed.
   */
  private Stream<Element> worksheetElements()
  {
    // getElementsByTagName returns a live list that matches Worksheet elements at any depth;
    // copying it into a list first lets removeSheet detach elements while the stream is still
    // going through them.
    final NodeList nodes = document.getDocumentElement().getElementsByTagName("Worksheet");
    return IntStream.range(0, nodes.getLength()).mapToObj(index -> (Element) nodes.item(index))
        .collect(Collectors.toList()).stream();
  }

  @Override
  public String getResourcesName()
  {
    // DOM getAttribute returns an empty string when the attribute is absent, so both getters give
    // an empty string rather than null.
    return document.getDocumentElement().getAttribute("ResourcesPackageName");
  }

  @Override
  public String getResourcesVersion()
  {
    return document.getDocumentElement().getAttribute("ResourcesPackageVersion");
  }

  @Override
  public IWorksheet newWorksheet(final String name) throws WrongWorksheetNameException
  {
    checkWorksheetName(name);
    // The duplicate check ignores case, while getWorksheet and removeSheet match names exactly.
    if (worksheetElements().anyMatch(element -> element.getAttribute("name").equalsIgnoreCase(name)))
    {
      throw new WrongWorksheetNameException("The worksheet name already exists.");
    }

    final Element element = document.createElement("Worksheet");
    element.setAttribute("name", name);
    // The new element is appended last, so it comes last in getWorksheets; nothing here adds it to
    // the device type or extra configuration maps.
    document.getDocumentElement().appendChild(element);
    return new XMLWorksheetAdapter(element);
  }

  @Override
  public IWorksheet getWorksheet(final String name) throws WorksheetNotFoundException
  {
    return worksheetElements().filter(element -> element.getAttribute("name").equals(name)).findFirst()
        .map(XMLWorksheetAdapter::new)
        .orElseThrow(() -> new WorksheetNotFoundException("The Worksheet " + name + " was not found"));
  }

  @Override
  public List<IWorksheet> getWorksheets()
  {
    return worksheetElements().map(XMLWorksheetAdapter::new).collect(Collectors.toList());
  }

  @Override
  public void removeSheet(final String name)
  {
    // Removes every element with that name and does nothing when none matches; the inherited maps
    // are left unchanged.
    worksheetElements().filter(element -> element.getAttribute("name").equals(name))
        .forEach(element -> element.getParentNode().removeChild(element));
  }

  @Override
  public void saveInstances() throws CouldNotSaveSpecsException
  {
    // The holders save in a fixed order, documentation first, then the extra configurations, then
    // the device types, all before the Document is written.
    if (documentation != null)
    {
      documentation.save();
    }

    for (final DeviceType extraConfiguration : extraConfigurationsMap.values())
    {
      extraConfiguration.save();
    }

    for (final DeviceType deviceType : theDeviceTypesMap.values())
    {
      deviceType.save();
    }

    final File file = new File(inputFile);
    // Creates missing parent folders, for example after saveInstancesAs points to a new directory.
    file.getParentFile().mkdirs();
    try
    {
      // An identity transformer copies the whole Document to the file and replaces its earlier
      // contents.
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file));
    }
    catch (final TransformerException e)
    {
      LOGGER.log(Level.SEVERE, "Exception saving the specs file.", e);
      throw new CouldNotSaveSpecsException(e.getMessage());
    }
  }
}
