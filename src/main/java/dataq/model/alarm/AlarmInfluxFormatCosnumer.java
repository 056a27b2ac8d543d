/*
 * Holds a class logger and declares no other members or behaviour.
 */
package dataq.model.alarm;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AlarmInfluxFormatCosnumer {
	private static Logger logger = LogManager.getLogger(AlarmInfluxFormatCosnumer.class);
}
