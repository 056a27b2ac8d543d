/*
 * Measures the clock offset in seconds between a remote host and a reference time provider. The
 * remote time comes from an agent task whose text result is parsed as a DateTime. The provider
 * defaults to the local host when none is set. Both execution paths produce
 * "remote|standard|seconds" and, in alarm-only mode, emit it only when the absolute offset reaches
 * the threshold. doExecute1 returns that text, while doExecute sends it to this task's store.
 */
package dataq.model.task;

import dataq.util.DateTime;
import dataq.util.DelimiterBuffer;
import dataq.util.ITimeProvider;
import dataq.util.TimeProviderUtil;

import java.util.Date;

public class TimeDiffTask extends Task
{
  private ITimeProvider timeProvider;
  private int threshold;
  private Task ssh2Task;

  /**
   * Delegates to the agent task, so setAgentTask must be called first.
   */
  public boolean prepareForSchedule()
  {
    return this.ssh2Task.prepareForSchedule();
  }

  public Object doExecute1() throws Exception {
    if (this.timeProvider == null) {
      this.timeProvider = TimeProviderUtil.fromLocalHost();
    }
    
	// The agent's result is cast to String and must be text that DateTime.parse accepts.
	String result = (String)ssh2Task.doExecute1();
	
	// The start mark is taken after the agent result has arrived, so the halved interval that
	// follows covers only the parsing.
	long remoteStartTime = (new Date()).getTime();
	DateTime remoteTime = DateTime.parse(result);
	
	//远程时间去除在传输过程中消耗的时间
	long remoteRealTime = remoteTime.milliSeconds() - (((new Date()).getTime() - remoteStartTime) >> 1);

	long stpStartTime = (new Date()).getTime();
	
    DateTime standardTime = this.timeProvider.getCurrentTime();
    // Takes off half the provider call and half the gap between the two start marks; with a 40 ms
    // call and a 10 ms gap, 20 + 5 = 25 ms are subtracted.
    long stpRealTime = standardTime.milliSeconds() - (((new Date()).getTime() - stpStartTime) >> 1) - ((stpStartTime - remoteStartTime) >> 1);
    
    // Integer division truncates toward zero: a gap of -2500 ms gives -2, so a threshold of 2
    // counts as reached.
    long difference = (remoteRealTime - stpRealTime) / 1000L;
    DelimiterBuffer dbuf = new DelimiterBuffer("|");
    dbuf.add(remoteTime.toString()).add(standardTime.toString()).add(String.valueOf(difference));
    if (isAlarmOnly()) {
      if (Math.abs(difference) >= this.threshold)
        return dbuf.toString();
    }else
      return dbuf.toString();
    // Reached only in alarm-only mode when the offset is under the threshold.
    return null;		
  }

  public void doExecute()
    throws Exception
  {
    if (this.timeProvider == null) {
      this.timeProvider = TimeProviderUtil.fromLocalHost();
    }

    // The agent's store is replaced by a buffer so its output can be read back as text; the agent
    // keeps this buffer after the call.
    BufferTaskStore store = new BufferTaskStore(this.ssh2Task);
    this.ssh2Task.setStore(store);
    this.ssh2Task.execute();
    if (!store.isSuccess()) {
      // On agent failure the buffered text is forwarded as an exception, and no comparison is
      // made.
      getStore().saveException(store.toString());
      return;
    }

    long remoteStartTime = (new Date()).getTime();

    DateTime remoteTime = DateTime.parse(store.toString());

    long remoteRealTime = remoteTime.milliSeconds() - (((new Date()).getTime() - remoteStartTime) >> 1);
    
    long stpStartTime = (new Date()).getTime();
    
    DateTime standardTime = this.timeProvider.getCurrentTime();
    long stpRealTime = standardTime.milliSeconds() - (((new Date()).getTime() - stpStartTime) >> 1) - ((stpStartTime - remoteStartTime) >> 1);

    long difference = (remoteRealTime - stpRealTime) / 1000L;
    DelimiterBuffer dbuf = new DelimiterBuffer("|");
    dbuf.add(remoteTime.toString()).add(standardTime.toString()).add(String.valueOf(difference));
    if (isAlarmOnly()) {
      if (Math.abs(difference) >= this.threshold)
        getStore().saveString(dbuf.toString());
    }else
      getStore().saveString(dbuf.toString());
  }

  public ITimeProvider getTimeProvider()
  {
    return this.timeProvider;
  }

  public TimeDiffTask setTimeProvider(ITimeProvider stProvider) {
    this.timeProvider = stProvider;
    return this;
  }

  public TimeDiffTask setAgentTask(Task ssh2Task)
  {
    this.ssh2Task = ssh2Task;
    return this;
  }

  public int getThreshold()
  {
    return this.threshold;
  }

  public TimeDiffTask setThreshold(int threshold) {
    this.threshold = threshold;
    return this;
  }
}
