/*
 * JPA entity for ks_page_id: one row for each claimed page id, holding its password and its
 * comment switch.
 */
package cn.net.pribezo.comment.entity;

import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "ks_page_id")
public class KsPageIdEntity {

    /**
     * The key is set by the caller, not generated.
     */
    @Id
    private String pageId;

    private String password;

    /**
     * 0 closes the page to new comments.
     */
    private Integer commentable;

}
