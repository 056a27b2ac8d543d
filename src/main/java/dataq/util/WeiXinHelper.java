/*
 * Sends text alerts through the WeChat corporate messaging API on behalf of named agents read from
 * an XML file. fromXmlFile builds the helper from an optional token_url on the root element, then
 * each corp's corpid and every agent under that corp, keyed by agent name. sendMessage looks up
 * the agent and gets an access token using the agent's corp id and secret. It then posts a JSON
 * text message addressed to all users, to a send endpoint derived from the same base URL. An
 * unknown agent and any request error are logged, not thrown.
 */
package dataq.util;

import com.eclipsesource.json.JsonObject;

import dataq.Dataq;
import dataq.core.httpclient.HttpGetClient;
import dataq.core.httpclient.HttpPostClient;
import dataq.core.xml.XmlObject;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WeiXinHelper {


	/**
	 * Keyed by agent name, so a later agent with the same name, even under another corp, replaces
	 * the earlier one while keeping the earlier insertion slot.
	 */
	private Map<String, Agent> agentMap = new LinkedHashMap<String, Agent>();
	/**
	 * The token_url attribute of the root element; the official address when it is absent.
	 */
	private String tokenUrl = GET_TOKEN_URL;

	private static Logger logger = LogManager.getLogger(WeiXinHelper.class);

	/**
	 * Default config path under the Dataq home directory, used by create().
	 */
	public static final String XML_WEIXING_CONFIG = Dataq.getDataqHome() + "/etc/weixin.xml";
	public final static String GET_TOKEN_URL = "https://qyapi.weixin.qq.com/cgi-bin/gettoken";

	
	private WeiXinHelper(){
	}
	private Agent getAgent(String agentName) {
		return agentMap.get(agentName);
	}

	public static WeiXinHelper create(){
		return fromXmlFile(XML_WEIXING_CONFIG);
	}
	
	public static WeiXinHelper fromXmlFile(String xmlFile) {
		WeiXinHelper helper = new WeiXinHelper();
		XmlObject xmlRoot = XmlObject.fromFile(xmlFile);
		helper.tokenUrl = xmlRoot.getString("token_url", GET_TOKEN_URL);
		
		for (XmlObject xmlCorp : xmlRoot.children("corp")){
			String corpId = xmlCorp.getString("corpid");
			for (XmlObject xmlAgent : xmlCorp.children("agent")){
				Agent agent = new Agent();
				agent.setCorpId(corpId);
				agent.setName(xmlAgent.getString("name"));
				agent.setAgentId( xmlAgent.getString("agentid"));
				agent.setCorpSecret( xmlAgent.getString("secret"));
				
				helper.agentMap.put(agent.getName(), agent);
			}
		}
		// Logs each loaded agent through Agent.toString.
		for( Agent agent : helper.agentMap.values()){
			logger.info(agent);
		}
		return helper;
	}

	public void sendMessage(String agentName,String message) {
		Agent agent =getAgent(agentName);
		if(agent==null){
			logger.info("微信应用["+agentName+"]不存在,不能发送告警微信。请和管理员联系!");
			return;
		}
		try {
			// The send address comes from textual replacement, e.g. .../cgi-bin/gettoken becomes
			// .../cgi-bin/message/send?access_token=...; a token_url without "gettoken" is used
			// unchanged. A new token is fetched on every call.
			String url = tokenUrl.replace("gettoken",  "message/send") +"?access_token="+ getToken(agent);
			
			HttpPostClient client = new HttpPostClient(url);
			client.setMime("application/json");
			JsonObject obj = new JsonObject();
			// "@all" addresses all users, and safe "0" sends the text as an ordinary,
			// non-confidential message.
			obj.add("touser", "@all");
			obj.add("msgtype", "text");
			obj.add("agentid", agent.getAgentId());
			JsonObject content = new JsonObject();
			content.add("content", message);
			obj.add("text", content);
			obj.add("safe", "0");
			
			client.setPostData(obj.toString());
			Response resp = client.doRequest();
			logger.info(resp.body().string());
			// Logs at most the first 20 characters, always followed by "...", so a 5-character
			// message logs those 5 plus "...".
			logger.info("微信发送成功["+agent+"],信息:{}", message.substring(0, Math.min(20, message.length()))+"...");
		} catch (Exception e) {
			logger.error("微信发送失败["+agent+"]", e);
		}
	}
	private String getToken(Agent agent) throws Exception{
		// The corpid and secret are appended to the query as they are, without URL encoding.
		String turl = tokenUrl +"?corpid="+agent.getCorpId()+"&corpsecret="+agent.getCorpSecret();
		HttpGetClient client = new HttpGetClient(turl);
		Response resp = client.doRequest();
		
		JsonObject obj = JsonObject.readFrom(resp.body().string());
		Debug.print(obj.toString());
		// Returns null when the response JSON has no access_token field, as in an error reply.
		return obj.getString("access_token", null);
	}

	static private class Agent {

		private String name;
		private String corpId;
		private String corpSecret;
		private String agentId;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCorpId() {
			return corpId;
		}

		public void setCorpId(String corpId) {
			this.corpId = corpId;
		}

		public String getCorpSecret() {
			return corpSecret;
		}

		public void setCorpSecret(String corpSecret) {
			this.corpSecret = corpSecret;
		}

		public String getAgentId() {
			return agentId;
		}

		public void setAgentId(String agentId) {
			this.agentId = agentId;
		}

		@Override
		public String toString() {
			// the secret is masked because this text goes to the logs
			return "Agent [name=" + name + ", corpId=" + corpId + ", secret=" + (corpSecret == null ? null : "******") + ", agentId=" + agentId
					+ "]";
		}

	}
}
