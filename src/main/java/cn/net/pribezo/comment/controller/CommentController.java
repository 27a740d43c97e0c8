/*
 * REST endpoints under /comment for file upload and deletion, page-id registration, adding
 * comments, paged listing and like/dislike counting. Most handlers carry Password, so
 * PasswordAspect validates the page id and password in the request body before the handler body
 * runs. tryLockPageId is not annotated, and it hands out the password that later calls send. Both
 * list endpoints map each stored comment to a response DTO and attach its nested replies through
 * getKsCommentEntityListByParent. Uploaded files land under the configured web.file.path, and the
 * relative path that upload returns is the form delete accepts.
 */
package cn.net.pribezo.comment.controller;

import cn.net.pribezo.comment.dto.KsCommentReponse;
import cn.net.pribezo.comment.dto.KsCommentRequest;
import cn.net.pribezo.comment.dto.KsPageIdReponse;
import cn.net.pribezo.comment.entity.KsCommentEntity;
import cn.net.pribezo.comment.entity.KsPageIdEntity;
import cn.net.pribezo.comment.service.CommentService;
import cn.net.pribezo.common.annotatio.Password;
import cn.net.pribezo.common.apiresult.BaseResult;
import cn.net.pribezo.common.enums.RetCodeEnum;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/comment")
public class CommentController {

    public final static Logger logger = LoggerFactory.getLogger(CommentController.class);

    @Autowired
    private CommentService commentService;

    /**
     * Base directory for uploads. Request paths are appended to it by plain string concatenation,
     * so the relative path is expected to start with a separator.
     */
    @Value("${web.file.path}")
    private String filePath;

    @RequestMapping("/test/{str}")
    public String test(@PathVariable String str) {
        return str;
    }


    @Password
    @PostMapping("/file/delete/")
    public BaseResult deletefile(@RequestBody KsCommentRequest ksCommentRequest) {
        String path = ksCommentRequest.getPath();
        if (StringUtils.isBlank(path)) {
            return BaseResult.paramerror();
        }

        // The sketched path is checked only after normalising. For example, a path of "/../other"
        // resolves outside the base directory and is rejected below.
        File dest = new File(filePath + path);
        /* 只允许删除上传目录内的文件 */
        if (!dest.toPath().toAbsolutePath().normalize()
                .startsWith(new File(filePath).toPath().toAbsolutePath().normalize())) {
            return BaseResult.error();
        }
        // Only regular files are removed. A directory, a missing file or a failed delete all fall
        // through to the generic error.
        if (dest.isFile() && dest.exists()) {
            if (dest.delete()) {
                return BaseResult.OK();
            }
        }
        return BaseResult.error();
    }


    @Password
    @RequestMapping("/file/upload")
    public BaseResult uploadfile(KsCommentRequest ksCommentRequest, @RequestParam MultipartFile file) {
        if (file.isEmpty()) {
            return BaseResult.error(RetCodeEnum.EMPTY_FILE);
        }

        String fileName = file.getOriginalFilename();
        if (fileName == null) {
            return BaseResult.error(RetCodeEnum.EMPTY_FILE);
        }

        // The original name keeps only its last extension, so "a.b.png" gives ".png" and a name
        // with no dot gives "". The stored name is then a random UUID plus that suffix, so two
        // uploads with the same name never collide.
        int dotIndex = fileName.lastIndexOf(".");
        String suffixName = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        fileName = UUID.randomUUID() + suffixName;
        String day = DateFormatUtils.format(new Date(), "yyyy-MM-dd");
        // Files are grouped into one folder per upload day. The result has the shape
        // "/yyyy-MM-dd/<uuid>.ext", with the platform separator.
        String path = File.separator + day + File.separator + fileName;
        File dest = new File(filePath + path);
        // The day folder is created on that day's first upload. The mkdirs result is ignored, so a
        // failure shows up as an IOException from transferTo.
        if (!dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        try {
            file.transferTo(dest);
        } catch (IOException e) {
            e.printStackTrace();
            return BaseResult.error();
        }
        // The returned relative path, not the absolute one, is what deletefile later expects.
        return BaseResult.OK(path);
    }


    /**
     * No Password check applies here, since this call is what creates the password for a page id.
     */
    @PostMapping("/tryLockPageId")
    public BaseResult tryLockPageId(@RequestBody KsCommentRequest ksCommentRequest) {
        String pageId = ksCommentRequest.getPageId();
        if (StringUtils.isBlank(pageId)) {
            return BaseResult.paramerror();
        }

        /* 随机生成uuid */
        String password = UUID.randomUUID().toString().replace("-", "");

        // The password reaches the caller only when the service accepts the page id. Otherwise
        // PAGEID_USED is returned and the generated value is discarded.
        if (commentService.tryPageId(pageId, password)) {
            KsPageIdReponse reponse = new KsPageIdReponse();
            reponse.setPassword(password);
            reponse.setPageId(pageId);
            return BaseResult.OK(reponse);
        }
        return BaseResult.error(RetCodeEnum.PAGEID_USED);
    }


    @Password
    @PostMapping("/add")
    public BaseResult add(@RequestBody KsCommentRequest ksCommentRequest, HttpServletRequest request) {
        String pageId = ksCommentRequest.getPageId();
        String content = ksCommentRequest.getContent();
        String parentId = ksCommentRequest.getParentId();

        if (StringUtils.isAnyBlank(content)) {
            return BaseResult.paramerror();
        }

        // The aspect has already checked that the page exists. The record is fetched again here to
        // read its commentable flag.
        KsPageIdEntity pageIdEntity = commentService.getPageId(pageId);
        if (pageIdEntity == null) {
            return BaseResult.error(RetCodeEnum.PAGEID_NOT_FOUND);
        }

        // A parent id that is blank but non-empty, such as " ", is still looked up and fails with
        // PARENT_NOT_FOUND.
        if (StringUtils.isNotEmpty(parentId)) {
            if (!commentService.checkCommentById(parentId)) {
                return BaseResult.error(RetCodeEnum.PARENT_NOT_FOUND);
            }
        }

        // A null commentable flag allows comments; only an explicit 0 blocks them.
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

        // pageNo is 1-based while PageRequest is 0-based, so pageNo 1 becomes index 0. Both pageNo
        // and pageSize must be non-null, because unboxing them throws.
        Pageable pageable = PageRequest.of(pageNo - 1, pageSize, Sort.by("createTime").descending());

        Page<KsCommentEntity> ksCommentEntityPage = commentService.getKsCommentEntityListByPageId(pageId, pageable);

        // Each entity on the page becomes a response with its times formatted as text. Its whole
        // reply tree is then filled in by recursion.
        Page<KsCommentReponse> reponses = ksCommentEntityPage.map(entity -> {
            KsCommentReponse commentReponse = new KsCommentReponse();
            BeanUtils.copyProperties(entity, commentReponse);
            commentReponse.setCreateTime(DateFormatUtils.format(entity.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            commentReponse.setUpdateTime(DateFormatUtils.format(entity.getUpdateTime(), "yyyy-MM-dd HH:mm:ss"));
            return getKsCommentEntityListByParent(commentReponse);
        });
        return BaseResult.OK(reponses);
    }


    @Password
    @PostMapping("/topList")
    public BaseResult topList(@RequestBody KsCommentRequest ksCommentRequest) {
        Integer pageNo = ksCommentRequest.getPageNo();
        Integer pageSize = ksCommentRequest.getPageSize();
        String pageId = ksCommentRequest.getPageId();

        // Same shape as list, but the service query picks the top comments and orders them by
        // topLevel, highest first.
        Pageable pageable = PageRequest.of(pageNo - 1, pageSize, Sort.by("topLevel").descending());
        Page<KsCommentEntity> ksCommentEntityPage = commentService.getTopKsCommentEntityListByPageId(pageId, pageable);
        Page<KsCommentReponse> reponses = ksCommentEntityPage.map(entity -> {
            KsCommentReponse commentReponse = new KsCommentReponse();
            BeanUtils.copyProperties(entity, commentReponse);
            commentReponse.setCreateTime(DateFormatUtils.format(entity.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            commentReponse.setUpdateTime(DateFormatUtils.format(entity.getUpdateTime(), "yyyy-MM-dd HH:mm:ss"));
            return getKsCommentEntityListByParent(commentReponse);
        });
        return BaseResult.OK(reponses);
    }


    @Password
    @PostMapping("/likes")
    public BaseResult likes(@RequestBody KsCommentRequest ksCommentRequest) {
        String id = ksCommentRequest.getId();
        Boolean like = ksCommentRequest.getLike();
        Boolean dislike = ksCommentRequest.getDislike();

        // At least one flag must be non-null. If both are true, both counters are incremented,
        // likes first, and a like failure stops before the dislike update.
        if (ObjectUtils.allNull(like, dislike)) {
            return BaseResult.paramerror();
        }

        // Explicit null checks are needed because unboxing a null Boolean inside the condition
        // would throw.
        if (like != null && like && !commentService.updateCommentLikesById(id)) {
            return BaseResult.error(RetCodeEnum.ERROR_LIKE);
        }

        if (dislike != null && dislike && !commentService.updateCommentDislikesById(id)) {
            return BaseResult.error(RetCodeEnum.ERROR_DISLIKE);
        }
        /* 返回点赞和踩的数据 */
        KsCommentEntity ksCommentEntityById = commentService.getKsCommentEntityById(id);

        HashMap<String, Integer> resultMap = new HashMap<>();
        // The entity is re-read after the updates, so the map holds the current counts and not the
        // request's values.
        resultMap.put("likes", ksCommentEntityById.getLikes());
        resultMap.put("dislikes", ksCommentEntityById.getDislikes());

        return BaseResult.OK(resultMap);
    }


    /**
     * Fills in the children of one response, then recurses into each child. This builds the full
     * reply tree with one service query per comment, and the recursion is as deep as the deepest
     * reply chain. A null list from the service leaves children unset, rather than setting an
     * empty list.
     */
    private KsCommentReponse getKsCommentEntityListByParent(KsCommentReponse ksCommentReponse) {
        List<KsCommentEntity> ksCommentEntityListByParentId = commentService.getKsCommentEntityListByParentId(ksCommentReponse.getId());
        if (ksCommentEntityListByParentId == null) {
            return ksCommentReponse;
        }

        List<KsCommentReponse> collect = ksCommentEntityListByParentId.stream().map((entity) -> {
            KsCommentReponse commentReponse = new KsCommentReponse();
            BeanUtils.copyProperties(entity, commentReponse);
            commentReponse.setCreateTime(DateFormatUtils.format(entity.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            commentReponse.setUpdateTime(DateFormatUtils.format(entity.getUpdateTime(), "yyyy-MM-dd HH:mm:ss"));
            return getKsCommentEntityListByParent(commentReponse);
        }).collect(Collectors.toList());

        ksCommentReponse.setChildren(collect);
        return ksCommentReponse;
    }

}
