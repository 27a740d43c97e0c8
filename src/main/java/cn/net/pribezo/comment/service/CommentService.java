/*
 * Service contract for comments and page records. It covers saving a comment built from an HTTP
 * request, claiming a page id, and reading a page's parentless comments, replies and topic
 * threads. It also bumps like and dislike counters. Boolean results report whether a write changed
 * a row or whether a record exists.
 */
package cn.net.pribezo.comment.service;

import cn.net.pribezo.comment.dto.KsCommentRequest;
import cn.net.pribezo.comment.entity.KsCommentEntity;
import cn.net.pribezo.comment.entity.KsPageIdEntity;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface CommentService {

    Boolean save(KsCommentRequest ksCommentRequest, HttpServletRequest request);

    Boolean update();

    Boolean delete();

    Boolean get();

    /**
     * Returns true only when the page id was newly created, and false when it already existed.
     */
    Boolean tryPageId(String pageId,String password);

    KsPageIdEntity getPageId(String pageId);

    Boolean checkCommentById(String id);

    Page<KsCommentEntity> getKsCommentEntityListByPageId(String pageId, Pageable pageable);

    List<KsCommentEntity> getKsCommentEntityListByParentId(String parentId);

    /**
     * Returns a page of parentless comments whose topLevel value is set.
     */
    Page<KsCommentEntity> getTopKsCommentEntityListByPageId(String pageId, Pageable pageable);

    List<KsCommentEntity> getKsCommentEntityListByTopicId(String topicId);

    KsCommentEntity getKsCommentEntityById(String id);

    Boolean updateCommentLikesById(String id);

    Boolean updateCommentDislikesById(String id);
}
