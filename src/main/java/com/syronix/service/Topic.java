/*
 * Holds one topic record and its message details. It is filled from a dom4j element by fromDOM or
 * from a Gson string by fromJson, and written out by toJson. fromJson parses a separate Topic,
 * copies it into this one through clonTopic and also returns it.
 */
package com.syronix.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.dom4j.Element;

public class Topic {
	
	
	/**
	 * Each value is the trimmed text of the child element with exactly that name, or an empty
	 * string when there is no such child. personid, topicid, IsValideTopicName and TopicMessage
	 * are not read here.
	 */
	public static Topic fromDOM(Element element) {

		Topic topic = new Topic();
		topic.setDescription(Utils.getElementStringValue(element, "Description"));
		topic.setFullTopicUrl(Utils.getElementStringValue(element, "FullTopicUrl"));
		topic.setTopicId(Utils.getElementStringValue(element, "TopicId"));
		topic.setTopicStatusDateUtc(Utils.getElementStringValue(element, "TopicStatusDateUtc"));
		topic.setTopicStatusDescription(Utils.getElementStringValue(element, "TopicStatusDescription"));
		topic.setTopicStatusId(Utils.getElementStringValue(element, "TopicStatusId"));
		topic.setTopicUrl(Utils.getElementStringValue(element, "TopicUrl"));


		topic.setInsertdateutc(Utils.getElementStringValue(element, "InsertDateUtc"));
		topic.setTopicmessageid(Utils.getElementStringValue(element, "TopicMessageId"));
		topic.setMessage(Utils.getElementStringValue(element, "Message"));
		topic.setMessageid(Utils.getElementStringValue(element, "MessageId"));
		topic.setIpaddress(Utils.getElementStringValue(element, "Ipaddress"));




		return topic;
	}


	public String getInsertdateutc() {
		return insertdateutc;
	}

	public void setInsertdateutc(String insertdateutc) {
		this.insertdateutc = insertdateutc;
	}

	public String getTopicmessageid() {
		return topicmessageid;
	}

	public void setTopicmessageid(String topicmessageid) {
		this.topicmessageid = topicmessageid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String getPersonid() {
		return personid;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public String getTopicid() {
		return topicid;
	}

	public void setTopicid(String topicid) {
		this.topicid = topicid;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	/**
	 * The strings start empty, so getters return "" rather than null before any fill; TopicMessage
	 * is the exception and starts null.
	 */
	private String description="";
	private String fullTopicUrl="";
	private String topicId="";
	private String topicStatusDateUtc="";
	private String topicStatusDescription="";
	private String topicStatusId="";
	private String topicUrl="";
	/**
	 * Neither this flag nor TopicMessage is filled by fromDOM or copied by clonTopic; only their
	 * setters change them.
	 */
	private boolean IsValideTopicName=false;
	private String TopicMessage;
	/**
	 * topicid and topicId above are separate fields that differ only in case, each with its own
	 * accessors and its own Gson key; fromDOM fills only topicId.
	 */
	private String insertdateutc="",topicmessageid="",message="",messageid="",personid="",topicid="",ipaddress="";


	/**
	 * Copies 14 fields through the given topic's getters; a null argument throws
	 * NullPointerException before anything changes.
	 */
	public void clonTopic(Topic topic) {
		this.description=topic.getDescription();
		this.fullTopicUrl=topic.getFullTopicUrl();
		this.topicId=topic.getTopicId();
		this.topicStatusDateUtc=topic.getTopicStatusDateUtc();
		this.topicStatusDescription=topic.getTopicStatusDescription();
		this.topicStatusId=topic.getTopicStatusId();
		this.topicUrl=topic.getTopicUrl();
		this.insertdateutc=topic.getInsertdateutc();
		this.topicmessageid=topic.getTopicmessageid();
		this.message=topic.getMessage();
		this.messageid=topic.getMessageid();
		this.personid=topic.getPersonid();
		this.topicid=topic.getTopicid();
		this.ipaddress=topic.getIpaddress();

	}

	/**
	 * Gson names the keys after the fields, so renaming a field changes what fromJson can read
	 * back; failures are logged and give an empty string.
	 */
	public String toJson() {
		String json = "";
		try {
			json = new Gson().toJson(this);
		} catch (Exception e) {

			Log.i("Topic", "" + e.toString());
		}
		return json;

	}


	/**
	 * When parsing fails, or empty or null input makes Gson return null and clonTopic throws, the
	 * error is logged, this object is left unchanged and null is returned. A record that is
	 * returned still holds TopicMessage and IsValideTopicName, which the copy into this object
	 * drops.
	 */
	public Topic fromJson(String jsonString) {
		Type type;
		Topic record=null;
		try {
			type = new TypeToken<Topic>() {
			}.getType();
			Gson gson = new Gson();
			 record=gson.fromJson(jsonString, type);
			clonTopic(record);
			
		} catch (Exception e) {

			Log.i("TOPIC", ""+e.toString());
		}
		return record;
		
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getFullTopicUrl() {
		return fullTopicUrl;
	}
	public void setFullTopicUrl(String fullTopicUrl) {
		this.fullTopicUrl = fullTopicUrl;
	}
	public String getTopicId() {
		return topicId;
	}
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	public String getTopicStatusDateUtc() {
		return topicStatusDateUtc;
	}
	public void setTopicStatusDateUtc(String topicStatusDateUtc) {
		this.topicStatusDateUtc = topicStatusDateUtc;
	}
	public String getTopicStatusDescription() {
		return topicStatusDescription;
	}
	public void setTopicStatusDescription(String topicStatusDescription) {
		this.topicStatusDescription = topicStatusDescription;
	}
	public String getTopicStatusId() {
		return topicStatusId;
	}
	public void setTopicStatusId(String topicStatusId) {
		this.topicStatusId = topicStatusId;
	}
	public String getTopicUrl() {
		return topicUrl;
	}
	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}
	public boolean isValideTopicName() {
		return IsValideTopicName;
	}
	public void setValideTopicName(boolean isValideTopicName) {
		IsValideTopicName = isValideTopicName;
	}
	public String getTopicMessage() {
		return TopicMessage;
	}
	public void setTopicMessage(String topicMessage) {
		TopicMessage = topicMessage;
	}


}
