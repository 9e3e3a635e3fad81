package com.quavodor.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The social state: MedTalk posts with their likes and comments, and School Talk posts with their
 * comments and reports. Callers hold the store's lock.
 */
final class Social {

    /**
     * A file of a MedTalk post: the folder URL, the file's name and its thumbnail's name in that
     * folder, and whether it is a PDF.
     */
    static final class Attachment {
        final String dir;
        final String file;
        final String thumb;
        final boolean pdf;

        Attachment(String dir, String file, String thumb, boolean pdf) {
            this.dir = dir;
            this.file = file;
            this.thumb = thumb;
            this.pdf = pdf;
        }
    }

    static final class MedPost {
        final long id;
        final long userId;
        final long created;
        final String story;
        final List<Attachment> attachments;
        final Set<Long> likedBy = new LinkedHashSet<>();
        final List<MedComment> comments = new ArrayList<>();

        MedPost(long id, long userId, long created, String story, List<Attachment> attachments) {
            this.id = id;
            this.userId = userId;
            this.created = created;
            this.story = story;
            this.attachments = attachments;
        }
    }

    static final class MedComment {
        final long id;
        final long userId;
        final long created;
        final String text;

        MedComment(long id, long userId, long created, String text) {
            this.id = id;
            this.userId = userId;
            this.created = created;
            this.text = text;
        }
    }

    /**
     * A School Talk post of a school, or a comment on one (then it has no comments of its own).
     * Reports are kept per reporting user: reason id and the user's own words.
     */
    static final class TalkPost {
        final int id;
        final long userId;
        final int schoolId;
        final int gradeId;
        final long created;
        final String html;
        final boolean schoolTalk;
        final List<TalkPost> comments = new ArrayList<>();
        final Map<Long, String[]> reports = new LinkedHashMap<>();

        TalkPost(int id, long userId, int schoolId, int gradeId, long created, String html, boolean schoolTalk) {
            this.id = id;
            this.userId = userId;
            this.schoolId = schoolId;
            this.gradeId = gradeId;
            this.created = created;
            this.html = html;
            this.schoolTalk = schoolTalk;
        }
    }

    private final Map<Long, MedPost> medPosts = new LinkedHashMap<>();
    /**
     * School posts and their comments by id (one id range, as the app reports either by id).
     */
    private final Map<Integer, TalkPost> talkPosts = new LinkedHashMap<>();
    private final Map<Integer, TalkPost> talkParents = new LinkedHashMap<>();
    private long nextMedPostId = 301;
    private long nextMedCommentId = 601;
    private int nextTalkId = 401;

    MedPost addMedPost(long userId, long now, String story, List<Attachment> attachments) {
        MedPost post = new MedPost(nextMedPostId++, userId, now, story, attachments);
        medPosts.put(post.id, post);
        return post;
    }

    MedPost medPost(long id) {
        return medPosts.get(id);
    }

    /**
     * All posts, or one user's when userId is given, newest first.
     */
    List<MedPost> medPosts(Long userId) {
        List<MedPost> out = new ArrayList<>();
        for (MedPost post : medPosts.values()) {
            if (userId == null || post.userId == userId) {
                out.add(0, post);
            }
        }
        return out;
    }

    MedComment addMedComment(MedPost post, long userId, long now, String text) {
        MedComment comment = new MedComment(nextMedCommentId++, userId, now, text);
        post.comments.add(comment);
        return comment;
    }

    TalkPost addTalkPost(long userId, int schoolId, int gradeId, long now, String html, boolean schoolTalk) {
        TalkPost post = new TalkPost(nextTalkId++, userId, schoolId, gradeId, now, html, schoolTalk);
        talkPosts.put(post.id, post);
        return post;
    }

    TalkPost addTalkComment(TalkPost post, long userId, long now, String html) {
        TalkPost comment = new TalkPost(nextTalkId++, userId, post.schoolId, post.gradeId, now, html, post.schoolTalk);
        post.comments.add(comment);
        talkParents.put(comment.id, post);
        return comment;
    }

    /**
     * A post or a comment by id, or null.
     */
    TalkPost talkPost(int id) {
        TalkPost post = talkPosts.get(id);
        if (post != null) {
            return post;
        }
        TalkPost parent = talkParents.get(id);
        if (parent != null) {
            for (TalkPost comment : parent.comments) {
                if (comment.id == id) {
                    return comment;
                }
            }
        }
        return null;
    }

    /**
     * True when the id is a post's (not a comment's).
     */
    boolean isTalkPost(int id) {
        return talkPosts.containsKey(id);
    }

    /**
     * The school's posts, newest first.
     */
    List<TalkPost> schoolPosts(int schoolId) {
        List<TalkPost> out = new ArrayList<>();
        for (TalkPost post : talkPosts.values()) {
            if (post.schoolId == schoolId) {
                out.add(0, post);
            }
        }
        return out;
    }
}
