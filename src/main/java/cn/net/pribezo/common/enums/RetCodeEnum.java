/*
 * Result codes with their messages. 200, 400 and 500 match HTTP status numbers, while 1001 to 1009
 * are domain codes that clients read from the code field.
 */
package cn.net.pribezo.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum RetCodeEnum {

    SUCCESS(200, "成功"),
    PARAM_ERROR(400, "参数错误"),
    ERROR(500, "失败"),
    PAGEID_NOT_FOUND(1001, "pageId不存在"),
    ERROR_PASSWORD(1002, "密码错误"),
    PAGEID_USED(1003, "pageId已被占用"),
    PARENT_NOT_FOUND(1004, "父评论不存在"),
    TOPIC_NOT_FOUND(1005, "话题不存在"),
    NOT_COMMENTABLE(1006, "该页面不可评论"),
    ERROR_LIKE(1007, "点赞失败"),
    ERROR_DISLIKE(1008, "踩失败"),
    EMPTY_FILE(1009, "文件为空");

    /**
     * Copied into BaseResult.code by BaseResult.of.
     */
    private final Integer code;

    private final String msg;

}
