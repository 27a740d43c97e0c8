/*
 * Implements the comment service by delegating to two repositories: page ids go to PageIdDao and
 * comments to CommentDao. Saving builds a fresh entity from the request and stamps the client IP
 * and timestamps. It stores blank parent and topic ids as null so the IsNull and IsNotNull finders
 * classify the comment, and it starts both counters at zero. Page claims and counter updates
 * report success by checking that exactly one row changed.
 */
package cn.net.pribezo.comment.service.impl;

import cn.net.pribezo.comment.dao.CommentDao;
import cn.net.pribezo.comment.dao.PageIdDao;
import cn.net.pribezo.comment.dto.KsCommentRequest;
import cn.net.pribezo.comment.entity.KsCommentEntity;
import cn.net.pribezo.comment.entity.KsPageIdEntity;
import cn.net.pribezo.comment.service.CommentService;
import cn.net.pribezo.comment.utils.IpAddressUtils;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CommentServiceimpl implements CommentService {

    public static final Logger logger = LoggerFactory.getLogger(CommentServiceimpl.class);

    @Autowired
    private PageIdDao pageIdDao;

    @Autowired
    private CommentDao commentDao;


    @Override
    public Boolean save(KsCommentRequest ksCommentRequest, HttpServletRequest request) {
        KsCommentEntity ksCommentEntity = new KsCommentEntity();
        String ipAddr = IpAddressUtils.getIpAddr(request);
        ksCommentEntity.setIp(ipAddr);
        // Copies the request's same-named readable properties onto the entity, which is how
        // parentId and topicId reach the checks below.
        BeanUtils.copyProperties(ksCommentRequest,ksCommentEntity);
        // A single Date is shared so that creation and update times are identical on a new
        // comment.
        Date date = new Date();
        ksCommentEntity.setCreateTime(date);
        ksCommentEntity.setUpdateTime(date);
        // Blank means null, empty or whitespace, such as "" or "  ". Storing "" would keep the
        // comment out of findByPageIdAndParentIdIsNull, which matches only null.
        if (StringUtils.isBlank(ksCommentEntity.getParentId())){
            ksCommentEntity.setParentId(null);
        }
        // Topic lookups filter on TopicIdIsNotNull, so a blank topic must become null to leave the
        // comment out of every topic.
        if (StringUtils.isBlank(ksCommentEntity.getTopicId())){
            ksCommentEntity.setTopicId(null);
        }
        // Counters start at 0 because the native increments compute likes+1, and in SQL NULL+1
        // stays NULL.
        ksCommentEntity.setLikes(0);
        ksCommentEntity.setDislikes(0);
        // A persistence failure is logged and returned as false instead of being propagated to the
        // caller.
        try {
            commentDao.save(ksCommentEntity);
        } catch (Exception e) {
            logger.error("新增评论异常",e);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    public Boolean update() {
        return null;
    }

    @Override
    public Boolean delete() {
        return null;
    }

    @Override
    public Boolean get() {
        return null;
    }

    @Override
    @Transactional
    public Boolean tryPageId(String pageId, String password) {
        return pageIdDao.tryInsert(pageId,password) == 1;
    }

    @Override
    public KsPageIdEntity getPageId(String pageId) {
        return pageIdDao.findByPageId(pageId);
    }

    @Override
    public Boolean checkCommentById(String id) {
        return commentDao.existsKsCommentEntityById(id);
    }

    @Override
    public Page<KsCommentEntity> getKsCommentEntityListByPageId(String pageId, Pageable pageable) {
        return commentDao.findByPageIdAndParentIdIsNull(pageId,pageable);
    }

    @Override
    public List<KsCommentEntity> getKsCommentEntityListByParentId(String parentId) {
        return commentDao.findByParentIdOrderByCreateTimeDesc(parentId);
    }

    @Override
    public Page<KsCommentEntity> getTopKsCommentEntityListByPageId(String pageId, Pageable pageable) {
        return commentDao.findByPageIdAndParentIdIsNullAndTopLevelIsNotNull(pageId,pageable);
    }

    @Override
    public List<KsCommentEntity> getKsCommentEntityListByTopicId(String topicId) {
        return commentDao.findByTopicIdIsNotNullAndTopicIdOrderByCreateTime(topicId);
    }

    @Override
    public KsCommentEntity getKsCommentEntityById(String id) {
        // getById returns a lazy reference, so a missing id fails when a field is first read, not
        // at this call.
        return commentDao.getById(id);
    }

    @Override
    public Boolean updateCommentLikesById(String id) {
        // Returns true only when the update matched exactly one row, and false for an unknown id.
        return commentDao.updateLikesById(id)==1;
    }

    @Override
    public Boolean updateCommentDislikesById(String id) {
        return commentDao.updateDislikesById(id)==1;
    }
}
