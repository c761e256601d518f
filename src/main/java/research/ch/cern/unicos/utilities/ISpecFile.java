package research.ch.cern.unicos.utilities;

import java.util.List;

import research.ch.cern.unicos.utilities.specs.IWorksheet;
import research.ch.cern.unicos.utilities.specs.WorksheetNotFoundException;
import research.ch.cern.unicos.utilities.specs.WrongWorksheetNameException;

/**
 * A spec file, with access to its worksheets.
 */
public interface ISpecFile extends IInstancesFacade
{
  /**
   * Creates a new worksheet.
   * 
   * @param name the worksheet name
   * @return the new worksheet
   * @throws WrongWorksheetNameException if the name is not valid or already used
   */
  public IWorksheet newWorksheet(final String name) throws WrongWorksheetNameException;

  /**
   * Returns a worksheet.
   * 
   * @param name the worksheet name
   * @return the worksheet
   * @throws WorksheetNotFoundException if there is no such worksheet
   */
  public IWorksheet getWorksheet(final String name) throws WorksheetNotFoundException;

  /**
   * Returns all the worksheets, in their order.
   * 
   * @return the worksheets
   */
  public List<IWorksheet> getWorksheets();

  /**
   * Removes a worksheet, if it exists.
   * 
   * @param name the worksheet name
   */
  public void removeSheet(final String name);
}
