/*
 * Response bean for one comment, with Lombok getters and setters. The times are strings and it has
 * no ip field, so a client never sees it.
 */
package cn.net.pribezo.comment.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * A comment as returned, with its replies in children.
 */
@Data
public class KsCommentReponse implements Serializable {

    private String id;

    private String pageId;

    private String parentId;

    private String topicId;

    private String content;

    private Integer likes;

    private Integer dislikes;

    private Integer topLevel;

    private String createTime;

    private String updateTime;

    /**
     * Replies nested under this comment; the tests read them as children/0.
     */
    private List<KsCommentReponse> children;

}
