/*
 * JPA entity for one row of ks_comment. pageId ties the comment to a page, parentId links a reply
 * to its parent, and topicId links a comment to its topic.
 */
package cn.net.pribezo.comment.entity;

import lombok.Data;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Data
@Entity
@Table(name = "ks_comment")
public class KsCommentEntity {

    /**
     * Hibernate's uuid2 strategy fills the id when the row is persisted, so new entities leave it
     * null.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    private String id;

    private String pageId;

    private String parentId;

    private String topicId;

    private String content;

    /**
     * Stored only here; the response bean leaves it out.
     */
    private String ip;

    private Integer likes;

    private Integer dislikes;

    private Integer topLevel;

    private Date createTime;

    private Date updateTime;

}
