/*
 * Spring Data JPA repository for KsCommentEntity rows keyed by a String id. Derived finder names
 * select a page's comments that have no parent, replies under one parent, and all comments of a
 * topic. Two native updates bump the like and dislike counters in place.
 */
package cn.net.pribezo.comment.dao;

import cn.net.pribezo.comment.entity.KsCommentEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface CommentDao extends JpaRepository<KsCommentEntity,String> {


    Boolean existsKsCommentEntityById(String id);

    Page<KsCommentEntity> findByPageIdAndParentIdIsNull(String pageId, Pageable pageable);

    /**
     * These two finders split a page's parentless comments by whether topLevel is set or null.
     */
    Page<KsCommentEntity> findByPageIdAndParentIdIsNullAndTopLevelIsNotNull(String pageId, Pageable pageable);

    Page<KsCommentEntity> findByPageIdAndParentIdIsNullAndTopLevelIsNull(String pageId, Pageable pageable);

    List<KsCommentEntity> findByParentIdOrderByCreateTimeDesc(String parentId);

    List<KsCommentEntity> findByTopicIdIsNotNullAndTopicIdOrderByCreateTime(String topicId);


    /**
     * The increment runs inside SQL rather than as a read and write in Java. The returned row
     * count is 0 when no row has that id.
     */
    @Transactional
    @Modifying
    @Query(value = "update ks_comment set likes=likes+1 where id =:id",nativeQuery = true)
    int updateLikesById(@Param("id") String id);

    @Transactional
    @Modifying
    @Query(value = "update ks_comment set dislikes=dislikes+1 where id =:id",nativeQuery = true)
    int updateDislikesById(@Param("id") String id);

}
