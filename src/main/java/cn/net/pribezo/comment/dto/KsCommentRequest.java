package cn.net.pribezo.comment.dto;

import lombok.Data;

import java.io.Serializable;

/**
 * Request bean of every handler, read from a JSON body or from form fields.
 */
@Data
public class KsCommentRequest implements Serializable {

    private String id;

    private String pageId;

    private String password;

    private String content;

    private String parentId;

    private String topicId;

    private String path;

    private Integer pageNo;

    private Integer pageSize;

    private Boolean like;

    private Boolean dislike;

}
