/*
 * Supplies a list of pipelines from a source chosen by each implementation.
 */
package dataq.devops;

import java.util.List;

public interface PipelineProvider {
	public List<Pipeline> createPipelines();
}
