/*
 * A source that builds a list of monitor profiles in one call.
 */
package dataq.model.profile;

import java.util.List;

public interface IProfileProvider {
	public List<MonitorProfile> createProfiles();
}
