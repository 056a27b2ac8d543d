/*
 * Runs a list of validators against one value and gathers the messages of those that fail. isValid
 * fills a buffer that getMessage reads, so the text always describes the most recent call. With
 * fastFail set, checking stops at the first failure.
 */
package dataq.core.validate;

import java.util.ArrayList;
import java.util.List;

public class GroupValidator extends Validator {
	private List<Validator> list = new ArrayList<Validator>();
	private StringBuffer sb = new StringBuffer();
	private boolean fastFail; // 是否快速返回验证失败

	public boolean isFastFail() {
		return fastFail;
	}

	public void addValidator(Validator v) {
		if (v == null) {
			return;
		}
		list.add(v);
	}

	public void setFastFail(boolean fastFail) {
		this.fastFail = fastFail;
	}

	@Override
	public Validator setMessage(String message) {
		// 分组验证器不能设置统一的验证消息,验证消息由各分组内的验证器提供
		return this;
	}

	/**
	 * Ignores its argument and returns the failure messages of the last isValid call.
	 */
	public String getMessage(String message) {
		return sb.toString();
	}

	@Override
	public String getMessage() {
		return getMessage(null);
	}

	@Override
	public boolean isValid(Object value) {
		boolean ret = true;
		// Cleared first so messages from an earlier call do not carry over into this one.
		sb.setLength(0);
		for (Validator v : list) {
			if (!v.isValid(value)) {
				ret = false;
				// Each message gets a leading newline, so failures with messages A and B give
				// "\nA\nB".
				sb.append("\n" + v.getMessage());// 追加消息
				// With fastFail on, only the first failing validator's message is in the buffer.
				if (fastFail) {
					return false;
				}
			}
		}
		return ret;
	}
}
