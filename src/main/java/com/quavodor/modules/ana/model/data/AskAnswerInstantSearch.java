/*
 * Holds search-result html, a url and a raw list that collects nested result objects.
 */
package com.quavodor.modules.ana.model.data;

import com.quavodor.application.model.data.AppData;

import java.util.ArrayList;

public class AskAnswerInstantSearch extends AppData {
	
	private String html ;
	private ArrayList htmlList = new ArrayList(); 
	private String url ;
	
	
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	
	public ArrayList getHtmlList() {
		return htmlList;
	}
	public void setHtmlList(ArrayList htmlList) {
		this.htmlList = htmlList;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	
	/**
	 * Despite its name, this appends one result to htmlList rather than replacing the list. After
	 * setHtmlList, it appends to the list that was passed in.
	 */
	public void setQuestionList(AskAnswerInstantSearch questionData){
		htmlList.add(questionData);
	}
	
}
