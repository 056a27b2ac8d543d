/*
 * Defines the lifecycle states of delivery objects in two forms: enum constants named in English,
 * and Chinese string labels grouped by task, pipeline, stage and profile. The task DAO operations
 * write and filter on the same text as literals.
 */
package dataq.devops.cd;

import java.util.Arrays;

/**
 * CD 状态
 * 
 */
public enum CDState {

	/** 新建 */
	New,
	/** 就绪 */
	Ready,
	/** 执行中 */
	Executing,
	/** 执行成功 */
	Success,
	/** 执行失败 */
	Fail;

	/**
	 * Equal texts recur across groups; for example, TASK_NEW, PIPELINE_NEW and PROFILE_NEW are the
	 * same string, so a stored state does not reveal its group.
	 */
	public static final String TASK_NEW = "新建";
	public static final String TASK_READY = "就绪";
	public static final String TASK_EXECUTING = "执行中";
	public static final String TASK_SUCCESS = "执行成功";
	public static final String TASK_FAIL = "执行失败";

	public static final String PIPELINE_NEW = "新建";
	public static final String PIPELINE_READY = "就绪";
	public static final String PIPELINE_EXECUTING = "执行中";
	/**
	 * Only the pipeline group has a timeout label.
	 */
	public static final String PIPELINE_TIMEOUT = "执行超时";
	public static final String PIPELINE_SUCCESS = "执行成功";
	public static final String PIPELINE_FAIL = "执行失败";

	public static final String STAGE_SUCCESS = "执行成功";
	public static final String STAGE_FAIL = "执行失败";

	public static final String PROFILE_NEW = "新建";
	public static final String PROFILE_SUBMITTED = "已提交";
	public static final String PROFILE_VERIFY_OK = "审核通过";
	public static final String PROFILE_VERIFY_FAIL = "审核未通过";
	public static final String PROFILE_READY = "就绪";
	public static final String PROFILE_EXECUTING = "执行中";
	public static final String PROFILE_SUCCESS = "执行成功";
	public static final String PROFILE_FAIL = "执行失败";


	/**
	 * Matches the constant name case-sensitively, so "Ready" gives Ready. Input such as "ready",
	 * "就绪" or null falls through to null.
	 */
	public static CDState parse(String state) {
		for (CDState ts : CDState.values())
			if (ts.toString().equals(state))
				return ts;
		return null;
	}

	public static String parsePipelineState(String strState) {
		Arrays.asList(PIPELINE_NEW, PIPELINE_READY);
		return "";
	}

	public static String parseTaskState(String strState) {
		return "";
	}
}
