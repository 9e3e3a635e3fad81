/*
 * Stores recently studied chapter content as QuickLinkData rows through the DAO returned by
 * getHelper(), reads and trims those rows, and opens the chapter screen for a chosen row. Each
 * query is limited to the current profile: the user, board and grade from the application's
 * profile data, the application's course id, and link type 0. addRecentQuickLinkData keeps one row
 * per chapter and content type, the two getRecentStudied overloads read the newest rows by
 * timeStamp, and deleteLeastRecentStudied removes older ones. redirect passes a row to
 * ChapterDetailActivity in a Bundle. Database errors are caught and printed, never thrown to
 * callers.
 */
package com.quavodor.modules.quicklinks.model.manager;

import android.content.Context;
import android.os.Bundle;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QuickLinkManager extends Manager {

    public QuickLinkManager(ApiParser parser, OnAPIResponseListener callback) {
        super(parser, callback);
    }

    public QuickLinkManager() {

    }

    public QuickLinkManager(Dao dao) {
        super(dao);
    }

    //stores a recently studied quick link; an existing entry for the same chapter and content type is updated instead
    public void addRecentQuickLinkData(QuickLinkData quickLinkData) {
        try {
            // The course id comes from the application, not from quickLinkData, so the match uses
            // the course that is active when this is called.
            int courseId = QuavodorApplication.getInstance().getCourseId();
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            // Without profile data nothing is stored and the caller gets no signal.
            if (newProfileData == null) {
                return;
            }

            // The match combines the profile columns with the link's subject, textbook, chapter
            // and content type. The same chapter under two content types therefore gives two
            // separate rows.
            QueryBuilder<QuickLinkData, Integer> qb = getHelper().getQuickLinkDao().queryBuilder();
            qb.where()
                    .eq("userId", newProfileData.getUserId())
                    .and().eq("courseId", courseId)
                    .and().eq("boardId", newProfileData.getBoardId())
                    .and().eq("gradeId", newProfileData.getGradeId())
                    .and().eq("linkType", 0)
                    .and().eq("subjectId", quickLinkData.getSubjectId())
                    .and().eq("textbookId", quickLinkData.getTextbookId())
                    .and().eq("chapterId", quickLinkData.getChapterId())
                    .and().eq("contentType", quickLinkData.getContentType())
            ;

            List<QuickLinkData> recentStudiedList = qb.query();
            if (recentStudiedList!=null && recentStudiedList.size()>0) {
                // Copying the stored id makes update overwrite that row rather than insert. If
                // several rows match, only the first one returned is overwritten.
                quickLinkData.setId(recentStudiedList.get(0).getId());
                // All fields of the passed object replace those of the stored row.
                getHelper().getQuickLinkDao().update(quickLinkData);
            }else {
                getHelper().getQuickLinkDao().create(quickLinkData);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is no profile data or a query fails. Otherwise it returns at most
     * quickLinkCount rows of the current profile.
     */
    public List<QuickLinkData> getRecentStudied(long quickLinkCount) {
        List<QuickLinkData> quickLinkArrayList = null;
        try {
            int courseId = QuavodorApplication.getInstance().getCourseId();
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if (newProfileData == null) {
                return null;
            }
            QueryBuilder<QuickLinkData, Integer> qb = getHelper().getQuickLinkDao().queryBuilder();
            // false sorts descending, so limit keeps the newest rows. Example: with 10 stored rows
            // and a count of 3, the 3 latest timeStamps are returned, newest first.
            qb.orderBy("timeStamp", false);
            qb.limit(quickLinkCount);
            qb.where()
                    .eq("userId", newProfileData.getUserId())
                    .and().eq("courseId", courseId)
                    .and().eq("boardId", newProfileData.getBoardId())
                    .and().eq("gradeId", newProfileData.getGradeId())
                    .and().eq("linkType", 0)
            ;

            quickLinkArrayList = qb.query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }catch (Exception excp){
            excp.printStackTrace();
        }

        return quickLinkArrayList;
    }
    //get list of quicklink based on subject passing
    public List<QuickLinkData> getRecentStudied(int subjectId,long quickLinkCount) {
        // Same scoping, ordering and null results as the overload above, with subjectId added as
        // one more equality filter.
        List<QuickLinkData> quickLinkArrayList = null;
        try {
            int courseId = QuavodorApplication.getInstance().getCourseId();
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            if (newProfileData == null) {
                return null;
            }
            QueryBuilder<QuickLinkData, Integer> qb = getHelper().getQuickLinkDao().queryBuilder();
            qb.orderBy("timeStamp", false);
            qb.limit(quickLinkCount);
            qb.where()
                    .eq("userId", newProfileData.getUserId())
                    .and().eq("courseId", courseId)
                    .and().eq("boardId", newProfileData.getBoardId())
                    .and().eq("gradeId", newProfileData.getGradeId())
                    .and().eq("linkType", 0)
            .and().eq("subjectId", subjectId);
            quickLinkArrayList = qb.query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }catch (Exception exp){
            exp.printStackTrace();
        }

        return quickLinkArrayList;
    }
    //keeps the quickLinkCount most recent entries of the current profile and deletes the profile's other rows
    public void deleteLeastRecentStudied(long quickLinkCount){
        try {
            int courseId = QuavodorApplication.getInstance().getCourseId();
            NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
            // This inner query finds the ids of the quickLinkCount newest rows for the profile. It
            // is not run on its own; the delete below embeds it as a subquery.
            QueryBuilder<QuickLinkData, Integer> inQb = getHelper().getQuickLinkDao().queryBuilder();
            inQb.orderBy("timeStamp", false);
            inQb.limit(quickLinkCount);
            // Only the id column is selected, because the IN clause below compares against a
            // single column.
            inQb.selectColumns("id");
            inQb.where()
                    .eq("linkType", 0)
                    .and().eq("userId", newProfileData.getUserId())
                    .and().eq("courseId", courseId)
                    .and().eq("boardId", newProfileData.getBoardId())
                    .and().eq("gradeId", newProfileData.getGradeId());
            DeleteBuilder<QuickLinkData, Integer> qb = getHelper().getQuickLinkDao().deleteBuilder();
            // The same profile filter applies to the deleted rows, so other profiles and link
            // types are untouched. Example: with a count of 5 and 8 matching rows, the 3
            // oldest are deleted.
            qb.where()
                    .eq("linkType", 0)
                    .and().eq("userId", newProfileData.getUserId())
                    .and().eq("courseId", courseId)
                    .and().eq("boardId", newProfileData.getBoardId())
                    .and().eq("gradeId", newProfileData.getGradeId())
                    .and().not().in("id", inQb);
            // Runs one DELETE statement. The number of removed rows is not used.
            qb.delete();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }catch (Exception excp){
            excp.printStackTrace();
        }
    }

    /**
     * Do redirection
     * @param ctx
     * @param quickLinkData
     */
    public void redirect(Context ctx,QuickLinkData quickLinkData){
        // Chapter tests, revision notes and chapter videos all open the same chapter screen. Any
        // other type does nothing.
        switch (quickLinkData.getContentType()) {
            // Each content type has its own handler method, so one type's behaviour can change
            // without touching the others.
            case QuickLinkData.CONTENT_TYPE.CHAPTER_TEST:
                handleChapterTest(ctx,quickLinkData);
                break;
            case QuickLinkData.CONTENT_TYPE.REVISION_NOTES_CHAPTER:
                handleRevisionNotes(ctx,quickLinkData);
                break;
            case QuickLinkData.CONTENT_TYPE.CHAPTER_VIDEOS:
                handleChapterVideos(ctx,quickLinkData);
                break;
            default:
                // other content types are ignored
                break;
        }
    }

    /**
     * This and the next two handlers currently do the same thing: each calls
     * openChapterFeatureActivity with the same arguments.
     */
    private void handleChapterTest(Context ctx, QuickLinkData qd){
        openChapterFeatureActivity(ctx,qd);
    }
    private void handleRevisionNotes(Context ctx, QuickLinkData qd){
        openChapterFeatureActivity(ctx,qd);
    }
    private void handleChapterVideos(Context ctx, QuickLinkData qd){
        openChapterFeatureActivity(ctx,qd);
    }

    private void openChapterFeatureActivity(Context ctx, QuickLinkData qd){
        // The tab list is built in a fixed order from the row's feature flags. Example:
        // hasChapterTest 1, hasChapterVideos 1 and the others 0 give ["TESTS", "VIDEOS"]. ctx must
        // be a BaseActivity, or the cast on the last line throws ClassCastException.
        Bundle bundle = new Bundle();
        ArrayList<String> tabArray = new ArrayList<String>();
        if (qd.getHasChapterTest() == 1) {
            tabArray.add("TESTS");
        }
        // This flag adds NOTES for any nonzero value. The other flags add their tab only when they
        // equal exactly 1.
        if (qd.getHasRevisionNotes()!=0) {
            tabArray.add("NOTES");
        }
        if (qd.getHasOnlineTuition() == 1) {
            tabArray.add("LIVE CLASS");
        }
        if (qd.getHasChapterVideos() == 1) {
            tabArray.add("VIDEOS");
        }
        if (qd.getHasBoardPaperQuestion() == 1) {
            tabArray.add("Board Paper Questions");
        }

        // The tab names go in as literal strings, so a changed spelling changes what the bundle
        // carries.
        bundle.putStringArrayList("ChapterFeaturekey", tabArray);
        bundle.putInt("subjectId", qd.getSubjectId());
        bundle.putLong("textbookID", qd.getTextbookId());
        bundle.putInt("chapter1d", qd.getChapterId());
        bundle.putInt("boardId", qd.getBoardId());
        bundle.putInt("gradeId", qd.getGradeId());
        bundle.putInt("hasAccess", qd.getHasAccess());
        // These fixed values, together with openFromQuickLink below, are the same for every row,
        // unlike the row-specific fields around them.
        bundle.putString("passedCurrentFeature", "SM");
        bundle.putString("CHAPTER_NAME", qd.getChapterName());
        bundle.putString("imageUrl", qd.getImageUrl());
        bundle.putInt("courseId", qd.getCourseId());
        bundle.putInt("openFromQuickLink", 1);
        // The content type that chose this path in redirect is passed along with the chapter
        // fields.
        bundle.putInt("contentType", qd.getContentType());
        ((BaseActivity) ctx).openActivity(ChapterDetailActivity.class, bundle);
    }
}
