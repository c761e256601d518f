package research.ch.cern.unicos.userreport;

/**
 * Generator of the user report; holds the types of the reported messages.
 */
public class UserReportGenerator
{
  /**
   * The type of a reported message.
   */
  public enum type
  {
    /**
     * The constant name is the tag that UABLogger puts before a message.
     */
    DATA
  }
}
