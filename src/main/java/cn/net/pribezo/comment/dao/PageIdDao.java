/*
 * Repository for page records keyed by page id. tryInsert claims a page id with a single INSERT
 * ... SELECT guarded by NOT EXISTS, so it returns 1 when the row is created and 0 when the id is
 * already present.
 */
package cn.net.pribezo.comment.dao;

import cn.net.pribezo.comment.entity.KsPageIdEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PageIdDao extends JpaRepository<KsPageIdEntity,String> {

    @Modifying
    @Query(value = "insert into ks_page_id (page_id,password) select :pageId,:password from dual where not EXISTS (SELECT * from ks_page_id where page_id = :pageId)",nativeQuery = true)
    int tryInsert(@Param("pageId") String pageId,@Param("password") String password);

    KsPageIdEntity findByPageId(String pageId);

}
