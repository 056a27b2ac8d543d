package dataq.core.etl;

/**
 * Callback contract driven by EtlSource: etlStart once, etlRun once per line in read order, then
 * etlEnd once.
 */
public interface EtlListener
{
  
  /**
   * ETL시작시점
   */
  public void etlStart();
  
  /**
   * 라인별로 수행할 작업
   * @param line
   */
  public void etlRun(Line line);
  
  /**
   * ETL종료시점
   */
  public void etlEnd();
}
