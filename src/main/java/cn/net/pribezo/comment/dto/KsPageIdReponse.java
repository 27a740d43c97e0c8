/*
 * Serializable data holder for a page's settings, with accessors, equals and hashCode generated by
 * Lombok @Data.
 */
package cn.net.pribezo.comment.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class KsPageIdReponse implements Serializable {

    private String pageId;

    private Integer commentable;

    private String password;

}
