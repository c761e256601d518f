/*
 * Opens an XLSX spec workbook with Apache POI and reads its workbook metadata. It then wraps each
 * sheet in an XSSFWorksheetAdapter that shares that metadata and this facade, and hands the
 * adapter to the inherited processWorksheet. The workbook and metadata fields are set once in
 * initialize, and every later adapter, lookup and save relies on them. Saving first lets the
 * documentation, every extra configuration and each matching device type write itself back into
 * the in-memory workbook, and only then writes the whole workbook to the inherited inputFile path.
 */
package research.ch.cern.unicos.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.specs.CouldNotOpenSpecsException;
import research.ch.cern.unicos.utilities.specs.CouldNotSaveSpecsException;
import research.ch.cern.unicos.utilities.specs.DeviceType;
import research.ch.cern.unicos.utilities.specs.IWorksheet;
import research.ch.cern.unicos.utilities.specs.WorksheetNotFoundException;
import research.ch.cern.unicos.utilities.specs.WrongWorksheetNameException;
import research.ch.cern.unicos.utilities.specs.xssf.XSSFWorksheetAdapter;
import research.ch.cern.unicos.utilities.specs.xssf.model.MetadataReader;
import research.ch.cern.unicos.utilities.specs.xssf.model.WorkbookMetadata;

/**
 * Implementation of the {@link ISpecFile} interface that reads and writes XLSX files.
 * 
 */
public class XSSFInstancesFacade extends AInstancesFacade
{
  /**
   * POI Excel file.
   */
  protected XSSFWorkbook workbook;

  /**
   * Workbook metadata
   */
  private WorkbookMetadata metadata;

  /**
   * Metadata reader
   */
  private MetadataReader reader = new MetadataReader();

  /**
   * LOGGER carries technical details with stack traces, while UABLOGGER writes entries into the
   * user report.
   */
  private static final Logger LOGGER = Logger.getLogger(XSSFInstancesFacade.class.getName());
  private static final UABLogger UABLOGGER = UABLogger.getLogger();

  /**
   * Constructor.
   * 
   * @param inputFile
   *          the excel spec file to read
   * @throws CouldNotOpenSpecsException
   *           if reading of the excel spec file fails
   */
  public XSSFInstancesFacade(final String inputFile) throws CouldNotOpenSpecsException
  {
    super(inputFile);
    // The plain file constructor does not require device types; the flag is only passed on to
    // processWorksheet for each sheet.
    initialize(false);
  }
  
  /**
   * Constructor.
   * 
   * @param resource the uab resource
   * @param inputFile
   *          the excel spec file to read
   * @throws CouldNotOpenSpecsException
   *           if reading of the excel spec file fails
   */
  public XSSFInstancesFacade(final UabResource resource, final String inputFile) throws CouldNotOpenSpecsException
  {
    // The resource constructor gives the base class a template path inside the resource and then
    // processes sheets with device types expected.
    super(resource, inputFile, "Specs/Spec_Template.xlsx");
    initialize(true);
  }
  
  /**
   * This method initializes the specs file.
   */
  private void initialize(final boolean expectDeviceType) throws CouldNotOpenSpecsException
  {
    try
    {
      // This must run before the workbook is opened, because POI checks the inflate ratio while it
      // reads the zip entries. ZipSecureFile keeps the setting in static state, so it also applies
      // to every later POI zip read in the JVM.
      lowerZipFileInflateRatioThreshold();

      try (final FileInputStream fileInputStream = new FileInputStream(inputFile);)
      {
        workbook = new XSSFWorkbook(fileInputStream);
        // The metadata is read from the same workbook and later shared by every adapter built on
        // it.
        metadata = reader.getWorkbookMetadata(workbook);
      }
    }
    catch (final IOException e)
    {
      final String message = "Exception reading the specs file.";
      LOGGER.log(Level.SEVERE, message, e);
      // The IOException is logged with its cause, but the thrown exception carries only the fixed
      // message.
      throw new CouldNotOpenSpecsException(message);
    }

    // This call sits outside the try, so a CouldNotOpenSpecsException raised while processing
    // sheets propagates unchanged and is not logged here a second time.
    processWorksheets(expectDeviceType);
  }

  /**
   * Lowers the minimum inflate ratio accepted by POI when opening the zipped spec file.
   */
  private void lowerZipFileInflateRatioThreshold()
  {
    ZipSecureFile.setMinInflateRatio(0.0001f);
  }
  
  /**
   * Process all the worksheets of the specs file and creates the corresponding instances.
   * 
   * @throws CouldNotOpenSpecsException if a worksheet cannot be processed
   */
  private void processWorksheets(final boolean expectedDeviceType) throws CouldNotOpenSpecsException
  {
    // Sheets are processed in workbook order, and each one gets a new adapter.
    for (int i = 0; i < workbook.getNumberOfSheets(); i++)
    {
      final XSSFSheet worksheet = workbook.getSheetAt(i);
      final XSSFWorksheetAdapter worksheetAdapter = new XSSFWorksheetAdapter(worksheet, metadata, this);
      
      processWorksheet(worksheetAdapter, expectedDeviceType);
    }
  }

  @Override
  public String getResourcesName()
  {
    return metadata.getWorkbookMetadata("ResourcesPackageName");
  }

  @Override
  public String getResourcesVersion()
  {
    return metadata.getWorkbookMetadata("ResourcesPackageVersion");
  }

  @Override
  public IWorksheet newWorksheet(String name) throws WrongWorksheetNameException
  {
    checkWorksheetName(name);
    // Duplicates are checked case-insensitively: with a sheet "VALVE" present, the name "Valve" is
    // rejected.
    for (int i = 0; i < workbook.getNumberOfSheets(); i++)
    {
      if (workbook.getSheetName(i).equalsIgnoreCase(name))
      {
        throw new WrongWorksheetNameException("The worksheet name already exists.");
      }
    }
    // createSheet appends the new sheet after the existing ones.
    return new XSSFWorksheetAdapter(workbook.createSheet(name), metadata, this);
  }

  @Override
  public IWorksheet getWorksheet(final String name) throws WorksheetNotFoundException
  {
    final XSSFSheet worksheet = workbook.getSheet(name);
    if (worksheet == null)
    {
      throw new WorksheetNotFoundException("The Worksheet " + name + " was not found");
    }

    return new XSSFWorksheetAdapter(worksheet, metadata, this);
  }

  @Override
  public List<IWorksheet> getWorksheets()
  {
    // A fresh adapter is built for each sheet on each call, so the list always reflects the
    // current sheets and is not cached.
    return IntStream.range(0, workbook.getNumberOfSheets()).boxed()
        .map(index -> new XSSFWorksheetAdapter(workbook.getSheetAt(index), metadata, this))
        .collect(Collectors.toList());
  }

  @Override
  public void removeSheet(final String name)
  {
    final int sheetIndex = workbook.getSheetIndex(name);
    // getSheetIndex returns -1 for an unknown name, so removing a sheet that is absent does
    // nothing.
    if (sheetIndex != -1)
    {
      workbook.removeSheetAt(sheetIndex);
    }
  }

  @Override
  public void saveInstances() throws CouldNotSaveSpecsException
  {
    // With no workbook, the problem is only reported to the user report, and the method returns
    // without throwing.
    if (workbook == null)
    {
      UABLOGGER.log(Level.SEVERE, "Unable to save the instances data, the Workbook reference is null.",
          UserReportGenerator.type.DATA);
      return;
    }

    // Locking on the class serializes the model saves of every instance in the JVM, not just this
    // one.
    synchronized (XSSFInstancesFacade.class)
    {
      for (int i = 0; i < workbook.getNumberOfSheets(); i++)
      {
        final XSSFSheet worksheet = workbook.getSheetAt(i);
        final String worksheetName = worksheet.getSheetName();
        
        // The ProjectDocumentation sheet saves only the documentation. Each other sheet triggers a
        // save of every extra configuration, plus its own device type if one is registered under
        // the sheet name.
        if ("ProjectDocumentation".equals(worksheetName))
        {
          documentation.save();
        }
        else
        {
          // Save the extra configurations
          for (final DeviceType extraConfiguration : extraConfigurationsMap.values())
          {
            extraConfiguration.save();
          }
          
          // Save the device types
          if (theDeviceTypesMap.containsKey(worksheetName))
          {
            final DeviceType currentDeviceType = theDeviceTypesMap.get(worksheetName);
            currentDeviceType.save();           
          }
        }
      }
    }

    // Save to the file
    final File f = new File(inputFile);
    // Missing parent directories are created before the output stream opens the file.
    if (!f.getParentFile().exists())
    {
      f.getParentFile().mkdirs();
    }

    // The file is written only after all models have saved into the workbook, and FileOutputStream
    // replaces the previous file contents.
    try (final FileOutputStream fos = new FileOutputStream(f);)
    {
      workbook.write(fos);
      fos.flush();
    }
    catch (final IOException e)
    {
      LOGGER.log(Level.SEVERE, "Exception saving the specs file.", e);
      // Only the IOException message is kept in the thrown exception; the full trace goes to
      // LOGGER.
      throw new CouldNotSaveSpecsException(e.getMessage());
    }
  }

  /**
   * Get the underlying workbook.
   * 
   * @return the workbook
   */
  public XSSFWorkbook getUnderlyingWorkbook()
  {
    // The live field is returned, so changes made through it are written by the next
    // saveInstances.
    return workbook;
  }
}
