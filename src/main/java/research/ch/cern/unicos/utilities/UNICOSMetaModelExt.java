package research.ch.cern.unicos.utilities;

import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.UNICOSMetaModel;

/**
 * A device type definition with the size and the modification time of the file it was read from.
 */
public class UNICOSMetaModelExt extends UNICOSMetaModel implements IUNICOSMetaModel
{
  /**
   * Both values stay 0 until their setters are called.
   */
  private long size;
  private long date;

  /**
   * Sets the size of the definition file.
   * 
   * @param size the size in bytes
   */
  public void setSize(final long size)
  {
    this.size = size;
  }

  /**
   * Sets the modification time of the definition file.
   * 
   * @param date the modification time in milliseconds
   */
  public void setDate(final long date)
  {
    this.date = date;
  }
}
