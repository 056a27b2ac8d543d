/*
 * Sends HTML mail over authenticated SMTP, either to one address or to a named group of addresses.
 * The create factory reads SMTP settings and address groups from an XML file under the Dataq home
 * directory into one instance. Each send call then builds its own JavaMail session and connects
 * with the stored server, port, user and password. It uses the SMTP user as the From address and
 * sends the message. Send failures are logged rather than thrown, so callers get no signal that
 * delivery failed.
 */
package dataq.util;

import dataq.Dataq;
import dataq.core.xml.XmlObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EmailHelper {



/**
 * Resolved once, when the class is loaded, from the Dataq home directory; create always reads this
 * path.
 */
public static final String XML_CONFIG = new StringBuilder().append(Dataq.getDataqHome()).append("/etc/email.xml").toString();
	
	/**
	 * Fallback port, used both as the field's initial value and when the XML smtp element has no
	 * port.
	 */
	private static int DEFAULT_SMTP_PORT = 25;
	
	private String smtpServer;
	
	private String smtpUser;
	
	private String smtpPassword;
	
	private int smtpPort = DEFAULT_SMTP_PORT;
	private static Logger logger = LogManager.getLogger(EmailHelper.class);
	private boolean debugMode;
	/**
	 * Address groups keyed by name and filled by fromXmlFile; a later group with the same name
	 * replaces the earlier one.
	 */
	private Map<String, AddressGroup> groupMap = new LinkedHashMap<String, AddressGroup>();
	
	/**
	 * Private so that instances come only from create, already filled from the XML configuration.
	 */
	private EmailHelper(){
		
	}
	
	private boolean isDebug(){
		return this.debugMode;
	}
	
	
	public void setDebug(boolean debugMode){
		this.debugMode = debugMode;
	}
	
	
	public static EmailHelper create(){
		return fromXmlFile(XML_CONFIG);
	}
	
	/**
	 * Reads the smtp element's server, port (default 25), debug flag (default false), user and
	 * password, then each group element with its name and to children. An unparsable address makes
	 * addTo throw, so the whole load fails rather than keeping a partial group.
	 */
	private static EmailHelper fromXmlFile(String xmlFile){
		EmailHelper helper = new EmailHelper();
		XmlObject xmlRoot = XmlObject.fromFile(xmlFile);
		XmlObject xoSmtp = xmlRoot.getFirstChild("smtp");
		helper.setSmtpServer(xoSmtp.getString("server"));
		helper.setSmtpPort(xoSmtp.getInt("port", DEFAULT_SMTP_PORT));
		helper.setDebug(xoSmtp.getBoolean("debug", Boolean.FALSE));
		helper.setSmtpUser(xoSmtp.getString("user"));
		helper.setSmtpPassword(xoSmtp.getString("password"));
		
		for (XmlObject xmlGroup : xmlRoot.children("group")) {
			AddressGroup group = new AddressGroup();
			group.setName(xmlGroup.getString("name"));
			for (XmlObject xoTo : xmlGroup.children("to")) {
				group.addTo(xoTo.getContent());
			}
			helper.groupMap.put(group.getName(), group);
		}
		
		return helper;
	}
	
	private static class AddressGroup {
		private String name;
		private List<InternetAddress> tolist = new ArrayList<InternetAddress>();
		
		public String getName() {
			return this.name;
		}
		
		public void setName(String name)  {
			this.name = name;
		}
		
		/**
		 * Parses the text with the InternetAddress constructor; any exception from parsing is
		 * rethrown as a RuntimeException.
		 */
		public void addTo(String to) {
			try {
				this.tolist.add(new InternetAddress(to));
				
			}catch(Exception e) {
				throw new RuntimeException(e);
			}
		}
		
		public InternetAddress[] getTolist(){
			return this.tolist.toArray(new InternetAddress[]{});
		}
	}
	
	
	private int getSmtpPort(){
		return this.smtpPort;
	}
	
	public void setSmtpPort(int smtp_port){
		this.smtpPort = smtp_port;
	}
	
	
	public String getSmtpServer(){
		return this.smtpServer;
	}
	
	public void setSmtpServer(String smtpServer){
		this.smtpServer = smtpServer;
	}
	
	public String getSmtpUser(){
		return this.smtpUser;
	}
	
	public void setSmtpUser(String user){
		this.smtpUser = user;
	}
	
	
	public String getSmtpPassword(){
		return this.smtpPassword;
	}
	
	public void setSmtpPassword(String pwd){
		this.smtpPassword=pwd;
	}
	
	
	public void sendMail(String sendTo, String subject, String mailContent) {
		try {
			// 这个类主要是设置邮件 
			Properties prop = new Properties();
			// mail.smtp.auth is set to true so the transport logs in with the user and password
			// passed to connect below.
			prop.setProperty("mail.host", this.getSmtpServer());
			prop.setProperty("mail.transport.protocol", "smtp");
			prop.setProperty("mail.smtp.auth", "true");
			//使用JavaMail发送邮件的5个步骤 
			//1、创建session 
			Session session = Session.getInstance(prop);
			// Turns on JavaMail's protocol trace for this session when the debug flag from the XML
			// is set.
			session.setDebug(isDebug());
			//2、通过session得到transport对象 
			Transport ts = session.getTransport();
			//3、使用邮箱的用户名和密码连上邮件服务器，发送邮件时，发件人需要提交邮箱的用户名和密码给smtp服务器，用户名和密码都通过验证之后才能够正常发送邮件给收件人。 
			ts.connect(this.getSmtpServer(), this.getSmtpPort(), this.getSmtpUser(), this.getSmtpPassword());
			// The connection is closed whether or not the message goes out.
			try {
				//4、创建邮件 
				Message message = new MimeMessage(session);
			
				// The SMTP login name doubles as the From address, so it must parse as a mail
				// address or this line throws.
				message.setFrom(new InternetAddress(getSmtpUser()));
				message.addRecipients(Message.RecipientType.TO, createToAddres(sendTo));
				message.setSubject(subject);
				String mime ="text/html;charset=UTF-8"; 
				// The body is always sent as UTF-8 HTML, whatever its content.
				message.setContent(mailContent, mime);
				ts.sendMessage(message, message.getAllRecipients());
			} finally {
				ts.close();
			}
			
		}catch(Exception e)  {
			// Any failure, from connecting to sending, ends here and is only logged; the method
			// returns normally.
			logger.error("发送邮件到["+sendTo+"]失败!", e);
		}
		
		
	}
	
	/**
	 * Wraps the one address parsed from sendTo into the array that addRecipients expects.
	 */
	public InternetAddress[] createToAddres(String sendTo) throws Exception {
		return new InternetAddress[]{new InternetAddress(sendTo), };
	}
	
	public void sendMailToGroup(String groupName, String subject, String mailContent) {
		AddressGroup group = this.groupMap.get(groupName);
		// An unknown group name is logged as a warning and nothing is sent; no connection is
		// opened.
		if (group == null) {
			logger.warn("地址组["+groupName+"]不存在");
			return;
		}
			
		try {
			// 这个类主要是设置邮件 
			Properties prop = new Properties();
			prop.setProperty("mail.host", this.getSmtpServer());
			prop.setProperty("mail.transport.protocol", "smtp");
			prop.setProperty("mail.smtp.auth", "true");
			//使用JavaMail发送邮件的5个步骤 
			//1、创建session 
			Session session = Session.getInstance(prop);
			session.setDebug(isDebug());
			//2、通过session得到transport对象 
			Transport ts = session.getTransport();
			//3、使用邮箱的用户名和密码连上邮件服务器，发送邮件时，发件人需要提交邮箱的用户名和密码给smtp服务器，用户名和密码都通过验证之后才能够正常发送邮件给收件人。 
			ts.connect(this.getSmtpServer(), this.getSmtpPort(), this.getSmtpUser(), this.getSmtpPassword());
			
			//4、创建邮件 
			Message message = new MimeMessage(session);
			
			message.setFrom(new InternetAddress(getSmtpUser()));
			// Recipients are the group's addresses as parsed when the XML was loaded.
			message.addRecipients(Message.RecipientType.TO, group.getTolist());
			message.setSubject(subject);
			String mime ="text/html;charset=UTF-8"; 
			message.setContent(mailContent, mime);
			ts.sendMessage(message, message.getAllRecipients());
			ts.close();
			
		}catch(Exception e)  {
			logger.error("发送邮件到["+groupName+"]失败!", e);
		}
		
	}

}
