package dataq.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符串TOKEN解析类 把字符串中的${xxx}替换成xxx(Map名字值) 例如:字符串dir/${today}/search 解析成dir
 * /20100424/search
 * 
 *
 */
public class TokenResolver {

	/**
	 * Keys are the full token text, e.g. "${today}", matched by plain substring, not by pattern.
	 */
	private Map<String,String> tokenMap = new HashMap<String,String>();

	/**
	 * 单次方法 替换字符串
	 * 
	 * @param template
	 * @param tokenMap
	 * @return
	 */
	public static String resolve(String template, Map<String,String> tokenMap) {
		TokenResolver resolver = new TokenResolver();
		resolver.addTokens(tokenMap);
		return resolver.resolve(template);
	}

	/**
	 * Returns a new map with the same keys; templateMap is not changed.
	 */
	public static Map<String,String> resolve(Map<String,String> templateMap, Map<String,String> tokenMap) {
		Map<String,String> resultMap = new HashMap<String,String>();
		for( String key : templateMap.keySet()) {
			resultMap.put(key, resolve(templateMap.get(key), tokenMap));
		}
		return resultMap;
	}

	public void addTokens(Map<String,String> tokenMap) {
		this.tokenMap.putAll(tokenMap);
	}

	public void addToken(String token, String value) {
		if (token == null)
			return;
		tokenMap.put(token, value);
	}

	public boolean isEmpty() {
		return tokenMap.isEmpty();
	}

	/**
	 * 解析串符串的TOKEN,把它的TOKEN替换成对应的值
	 * 
	 * @param before
	 * @return
	 */
	public String resolve(String before) {
		if (before == null)
			return null;
		String after = before;
		// HashMap order is unspecified, so a value containing another token may or may not be
		// resolved in turn. Tokens not in the map stay as written. A null value resolves to "".
		for (String token : this.tokenMap.keySet()) {
			// token = "${xxx}"
			int pos = after.indexOf(token);
			if (pos < 0)
				continue;
			String tokenValue = this.tokenMap.get(token);
			after = after.replace(token, tokenValue == null ? "" : tokenValue);
		}
		return after;
	}
}
