/*
 * Wraps a Pipeline as a CDObject, copying its name and description when setPipeline is called and
 * leaving ValueObject conversion to Pipeline. fromValueObject returns a new Pipeline rather than
 * filling this object.
 */
package dataq.devops.cd;

import dataq.core.ValueObject;
import dataq.devops.Pipeline;

public class CDPipeline extends CDObject {
	private Pipeline pipeline; 
	
	public Pipeline getPipeline() {
		return pipeline;
	}

	/**
	 * The pipeline must not be null, since its name is read at once.
	 */
	public void setPipeline(Pipeline pipeline) {
		this.pipeline = pipeline;
		this.setName(pipeline.getName());
		this.setDesc(pipeline.getDescription());
	}

	public String toString() {
		return new StringBuilder("id=")
				.append(getId())
				.append(",pipeline=")
				.append(getName()).toString();
	}

	@Override
	public ValueObject toValueObject() {
		return pipeline.toValueObject();
	}

	@Override
	public Object fromValueObject(ValueObject vo) {
		return Pipeline.fromValueObject(vo);
	}
	
}
