/*
 * Guards every method annotated with Password by wrapping the call in an around advice. The advice
 * reads the page id and password from the call's first argument and looks up the stored page
 * record through CommentService. It runs the target method only when both values are present, the
 * page exists and the stored password matches. Otherwise it returns an error BaseResult in place
 * of the method's result.
 */
package cn.net.pribezo.comment.aspect;

import cn.net.pribezo.comment.dto.KsCommentRequest;
import cn.net.pribezo.comment.entity.KsPageIdEntity;
import cn.net.pribezo.comment.service.CommentService;
import cn.net.pribezo.common.apiresult.BaseResult;
import cn.net.pribezo.common.enums.RetCodeEnum;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class PasswordAspect {

    @Autowired
    private CommentService commentService;

    @Pointcut("@annotation(cn.net.pribezo.common.annotatio.Password)")
    public void checkPassword() {
    }

    @Around("checkPassword()")
    public Object doAround(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        Object[] args = proceedingJoinPoint.getArgs();
        // The annotated method's first parameter must be a KsCommentRequest, or this cast throws.
        KsCommentRequest request = (KsCommentRequest) args[0];
        String password = request.getPassword();
        String pageId = request.getPageId();

        if (StringUtils.isAnyBlank(pageId, password)) {
            return BaseResult.paramerror();
        }
        KsPageIdEntity pageIdEntity = commentService.getPageId(pageId);
        if (pageIdEntity == null) {
            return BaseResult.error(RetCodeEnum.PAGEID_NOT_FOUND);
        }
        // Password is known to be non-blank here, so calling equals on it cannot hit null, and a
        // null stored password simply fails the match.
        if (!password.equals(pageIdEntity.getPassword())) {
            return BaseResult.error(RetCodeEnum.ERROR_PASSWORD);
        }
        return proceedingJoinPoint.proceed();
    }

}
