package research.ch.cern.unicos.userreport;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of the messages meant for the user, each tagged with its type.
 */
public class UABLogger
{
  /**
   * The only instance, since the constructor is private.
   */
  private static final UABLogger INSTANCE = new UABLogger();
  private static final Logger LOGGER = Logger.getLogger(UABLogger.class.getName());

  private UABLogger()
  {
  }

  /**
   * Returns the logger.
   * 
   * @return the single logger instance
   */
  public static UABLogger getLogger()
  {
    return INSTANCE;
  }

  /**
   * Logs a message for the user.
   * 
   * @param level the level of the message
   * @param message the message
   * @param messageType the type of the message
   */
  public void log(final Level level, final String message, final UserReportGenerator.type messageType)
  {
    // The type is put in brackets before the text, e.g. "[DATA] text". Filtering by level is left
    // to java.util.logging.
    LOGGER.log(level, "[" + messageType + "] " + message);
  }
}
