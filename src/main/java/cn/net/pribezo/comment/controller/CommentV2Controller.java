/*
 * Version 2 of the comment endpoints under /comment/v2, where replies are grouped under a topic
 * comment instead of forming a parent tree. Every handler is annotated with Password, so
 * PasswordAspect checks the page id and password first. add checks that the page, the topic and
 * any parent exist, and that the page accepts comments, before saving. Both list endpoints page
 * the page's comments and attach a single flat level of children found by topic id through
 * getKsCommentEntityListByTopic.
 */
package cn.net.pribezo.comment.controller;

import cn.net.pribezo.comment.dto.KsCommentReponse;
import cn.net.pribezo.comment.dto.KsCommentRequest;
import cn.net.pribezo.comment.entity.KsCommentEntity;
import cn.net.pribezo.comment.entity.KsPageIdEntity;
import cn.net.pribezo.comment.service.CommentService;
import cn.net.pribezo.common.annotatio.Password;
import cn.net.pribezo.common.apiresult.BaseResult;
import cn.net.pribezo.common.enums.RetCodeEnum;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/comment/v2")
public class CommentV2Controller {

    public final static Logger logger = LoggerFactory.getLogger(CommentV2Controller.class);

    @Autowired
    private CommentService commentService;

    @Password
    @PostMapping("/add")
    public BaseResult add(@RequestBody KsCommentRequest ksCommentRequest, HttpServletRequest request) {
        String pageId = ksCommentRequest.getPageId();
        String content = ksCommentRequest.getContent();
        String parentId = ksCommentRequest.getParentId();
        String topicId = ksCommentRequest.getTopicId();

        // Unlike version 1, a topic id is required in addition to the content.
        if (StringUtils.isAnyBlank(content, topicId)) {
            return BaseResult.paramerror();
        }

        KsPageIdEntity pageIdEntity = commentService.getPageId(pageId);
        if (pageIdEntity == null) {
            return BaseResult.error(RetCodeEnum.PAGEID_NOT_FOUND);
        }

        // The topic must itself be an existing comment, since it is checked with the same lookup
        // as a parent. A missing one gives TOPIC_NOT_FOUND.
        boolean checkCommentById = commentService.checkCommentById(topicId);
        if (!checkCommentById) {
            return BaseResult.error(RetCodeEnum.TOPIC_NOT_FOUND);
        }

        // The parent stays optional, and a blank but non-empty value is still looked up. The topic
        // is always checked before the parent, so a request with both missing reports
        // TOPIC_NOT_FOUND.
        if (StringUtils.isNotEmpty(parentId)) {
            checkCommentById = commentService.checkCommentById(parentId);
            if (!checkCommentById) {
                return BaseResult.error(RetCodeEnum.PARENT_NOT_FOUND);
            }
        }
        // Only an explicit 0 blocks comments; a null flag counts as commentable.
        if (pageIdEntity.getCommentable() != null && 0 == pageIdEntity.getCommentable()) {
            return BaseResult.error(RetCodeEnum.NOT_COMMENTABLE);
        }
        return BaseResult.OK(commentService.save(ksCommentRequest, request));

    }


    @Password
    @PostMapping("/list")
    public BaseResult list(@RequestBody KsCommentRequest ksCommentRequest) {
        Integer pageNo = ksCommentRequest.getPageNo();
        Integer pageSize = ksCommentRequest.getPageSize();
        String pageId = ksCommentRequest.getPageId();

        // pageNo is 1-based and is shifted to PageRequest's 0-based index. Both values must be
        // non-null to unbox.
        Pageable pageable = PageRequest.of(pageNo - 1, pageSize, Sort.by("createTime").descending());
        Page<KsCommentEntity> ksCommentEntityPage = commentService.getKsCommentEntityListByPageId(pageId, pageable);
        Page<KsCommentReponse> reponses = ksCommentEntityPage.map((entity) -> {
            KsCommentReponse commentReponse = new KsCommentReponse();
            BeanUtils.copyProperties(entity, commentReponse);
            commentReponse.setCreateTime(DateFormatUtils.format(entity.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            commentReponse.setUpdateTime(DateFormatUtils.format(entity.getUpdateTime(), "yyyy-MM-dd HH:mm:ss"));
            // Children come from the topic lookup and not from the parent-id recursion that
            // version 1 uses.
            return getKsCommentEntityListByTopic(commentReponse);
        });
        return BaseResult.OK(reponses);
    }


    @Password
    @PostMapping("/topList")
    public BaseResult topList(@RequestBody KsCommentRequest ksCommentRequest) {
        Integer pageNo = ksCommentRequest.getPageNo();
        Integer pageSize = ksCommentRequest.getPageSize();
        String pageId = ksCommentRequest.getPageId();

        // Ordered by topLevel, highest first, with one level of topic children per entry.
        Pageable pageable = PageRequest.of(pageNo - 1, pageSize, Sort.by("topLevel").descending());
        Page<KsCommentEntity> ksCommentEntityPage = commentService.getTopKsCommentEntityListByPageId(pageId, pageable);
        Page<KsCommentReponse> reponses = ksCommentEntityPage.map((entity) -> {
            KsCommentReponse commentReponse = new KsCommentReponse();
            BeanUtils.copyProperties(entity, commentReponse);
            commentReponse.setCreateTime(DateFormatUtils.format(entity.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            commentReponse.setUpdateTime(DateFormatUtils.format(entity.getUpdateTime(), "yyyy-MM-dd HH:mm:ss"));
            return getKsCommentEntityListByTopic(commentReponse);
        });
        return BaseResult.OK(reponses);
    }


    /**
     * Uses the response's own id as the topic id, so every comment sharing that topic becomes its
     * child. A null list leaves children unset.
     */
    private KsCommentReponse getKsCommentEntityListByTopic(KsCommentReponse ksCommentReponse) {
        String topicId = ksCommentReponse.getId();
        List<KsCommentEntity> ksCommentEntityListByTopicId = commentService.getKsCommentEntityListByTopicId(topicId);

        if (ksCommentEntityListByTopicId == null) {
            return ksCommentReponse;
        }

        List<KsCommentReponse> collect = ksCommentEntityListByTopicId.stream().map((entity) -> {
            KsCommentReponse commentReponse = new KsCommentReponse();
            BeanUtils.copyProperties(entity, commentReponse);
            commentReponse.setCreateTime(DateFormatUtils.format(entity.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            commentReponse.setUpdateTime(DateFormatUtils.format(entity.getUpdateTime(), "yyyy-MM-dd HH:mm:ss"));
            // Children are returned without further lookup, so the tree is at most two levels deep
            // however replies are chained through parentId.
            return commentReponse;
        }).collect(Collectors.toList());

        ksCommentReponse.setChildren(collect);
        return ksCommentReponse;
    }

}
