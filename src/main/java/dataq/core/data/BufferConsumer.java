/*
 * Collects processed strings into one growing buffer that toString reads back. process adds a
 * trailing newline only after setAppendNewline(true), while append always adds text as given.
 */
package dataq.core.data;

public class BufferConsumer extends DataConsumer<String> {
	private StringBuffer sb = new StringBuffer();
	private boolean appendNewline = false;

	public BufferConsumer append(String str) {
		sb.append(str);
		return this;
	}

	@Override
	public void process(String e) {
		if (appendNewline) {
			sb.append(e + "\n");
		} else {
			sb.append(e);
		}
	}

	@Override
	public String toString() {
		return sb.toString();
	}

	public void setAppendNewline(boolean appendNewline) {
		this.appendNewline = appendNewline;
	}

	public boolean isEmpty() {
		if (sb.length() == 0) {
			return true;
		}
		return false;
	}

}
