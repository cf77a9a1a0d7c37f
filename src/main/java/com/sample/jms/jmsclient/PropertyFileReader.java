/*
 * Loads an XML settings file from the JVM working directory once, at construction, and turns
 * children of its root into two configuration objects. The constructor parses the file and keeps
 * the root element. Each getter then walks the matching child elements and copies the trimmed text
 * of named sub-elements into a new object through setters. If several matching elements exist,
 * later ones overwrite earlier values; if none exist, the getter returns an object that was never
 * set.
 */
package com.sample.jms.jmsclient;

import java.io.File;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PropertyFileReader {
	
	 /**
	  * Stays null if parsing failed, and both getters dereference it without a check.
	  */
	 Element root;
	
	 public PropertyFileReader(){
		 // The return value is ignored because readFile assigns the field itself.
		 readFile();
	}
	
	/** 
     * 读取工作目录下的 jmsclientsampleproperties.xml，保存并返回其根元素；失败时返回 null
     */  
	private Element readFile(){
		 String rootpath=System.getProperty("user.dir");
		  File f=new File(rootpath+"/jmsclientsampleproperties.xml");
          SAXReader reader=new SAXReader();
          try {
			// Turning off both external entity features stops referenced outside resources from
			// being loaded during parsing.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc=reader.read(f);
			 root = doc.getRootElement();
			 return root;
		} catch (Exception e) {
			// The exception is only printed, so callers see nothing but a null root.
			System.out.println(e);
			return null;
		}
         
	}
	
	  public JmsClientConfiguration getJmsClientConfiguration(){
		  JmsClientConfiguration  jmsConf =new JmsClientConfiguration(); 
		  for(Iterator iterator= root.elementIterator("JMSClientConfiguration");iterator.hasNext();){  
			  Element configElement = (Element) iterator.next();  
			  // Every named child must be present: element() returns null for a missing one, and
			  // the getTextTrim call then fails.
			  jmsConf.setConnectionFactoryJNDIName(configElement.element("ConnectionFactoryJNDIName").getTextTrim());  
			  jmsConf.setContextFactoryName(configElement.element("ContextFactoryName").getTextTrim());  
			  jmsConf.setPassword(configElement.element("Password").getTextTrim());  
			  jmsConf.setMessageQueueName(configElement.element("MessageQueueName").getTextTrim());  
			  jmsConf.setPayloadQueueName(configElement.element("PayloadQueueName").getTextTrim());
			  jmsConf.setServerURL(configElement.element("ServerURL").getTextTrim());
			  jmsConf.setUserName(configElement.element("UserName").getTextTrim());
       } 
		  
		return jmsConf;
	  }
	  
	  public MessageSenderConfiguration getMessageConfiguration(){
		  MessageSenderConfiguration  messageConf =new MessageSenderConfiguration(); 
		  for(Iterator iterator= root.elementIterator("MessageProducerConfiguration");iterator.hasNext();){  
			  Element configElement = (Element) iterator.next();  
			  // Integer.parseInt throws on non-numeric text, while Boolean.parseBoolean gives
			  // false for anything but "true" in any case, so "yes" becomes false.
			  messageConf.setMessageLength(Integer.parseInt(configElement.element("MessageLength").getTextTrim()));
			  messageConf.setPayloadSize(Integer.parseInt(configElement.element("PayloadSize").getTextTrim()));
			  messageConf.setPayloadNumber(Integer.parseInt(configElement.element("PayloadNumber").getTextTrim()));
			  messageConf.setMessageNumber(Integer.parseInt(configElement.element("MessageNumber").getTextTrim()));
			  messageConf.setTimes(Integer.parseInt(configElement.element("Times").getTextTrim()));
			  messageConf.setHasPayload(Boolean.parseBoolean(configElement.element("HasPayload").getTextTrim()));
			  messageConf.setSecondControl(Boolean.parseBoolean(configElement.element("SecondControl").getTextTrim()));
			  messageConf.setMessnumOneSecond(Integer.parseInt(configElement.element("MessNumOneSecond").getTextTrim()));
      } 
		  
		return messageConf;
	  }
}
