/*
 * Manager subclass that forwards its constructors to Manager. getChapterData requests one
 * chapter's details by textbook and chapter id. For textbookId 5 and chapterId 12 the URL becomes
 * chapters?filters[textbookId]=5&filters[id]=12&mn=1 followed by the projection list.
 */
package com.quavodor.application.webengage;

import com.j256.ormlite.dao.Dao;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;

public class DeeplinkManager extends Manager {
    public DeeplinkManager(ApiParser parser,
                                OnAPIResponseListener listener) {
        super(parser, listener);
    }
    public DeeplinkManager(){
        super();
    }

    public DeeplinkManager(Dao dao){
        super(dao);
    }

    public void getChapterData(String tag , String textbookId ,String chapterId ){
        StringBuilder url = new StringBuilder("https://content.example/contentapi/v1/chapters?");
        url.append("filters[textbookId]=" + textbookId + "&filters[id]="+chapterId +"&mn=1");
        url.append("&projection=id,hasAccess,hasLp,noOfMCQTest,noOfWrittenTest,hasRevisionNotes,name,fullImgUrl,textbookDetails.hasOnlineTuition,hasPuzzle");
        // The tag is forwarded to getData together with the built URL; the second argument is
        // null.
        getData(url.toString(), null, tag);
    }

}
