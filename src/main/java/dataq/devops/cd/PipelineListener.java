/*
 * Callback contract for the start and end of a pipeline, its stages and its tasks.
 */
package dataq.devops.cd;

import dataq.devops.Stage;

public interface PipelineListener {

	void pipelineStart(CDPipeline pl);

	void pipelineEnd(CDPipeline pl);

	void stageStart(CDPipeline pl, Stage stage);

	void stageEnd(CDPipeline pl, Stage stage);

	void taskStart(CDPipeline pl, CDTask task);

	void taskEnd(CDPipeline pl, CDTask task);
}
