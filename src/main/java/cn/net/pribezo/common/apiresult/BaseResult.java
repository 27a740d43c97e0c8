/*
 * Builds the response envelope from a RetCodeEnum. Every factory ends in of, which copies the
 * enum's code and msg and attaches optional data.
 */
package cn.net.pribezo.common.apiresult;

import cn.net.pribezo.common.enums.RetCodeEnum;

import lombok.Data;

import java.io.Serializable;

/**
 * JSON envelope of every handler: {code, msg, data}.
 */
@Data
public class BaseResult implements Serializable {

    private Integer code;

    private String msg;

    private Object data;

    public static BaseResult OK() {
        return OK(null);
    }

    /**
     * Wraps data with code 200; OK() does the same with null data.
     */
    public static BaseResult OK(Object data) {
        return of(RetCodeEnum.SUCCESS, data);
    }

    public static BaseResult error() {
        return error(RetCodeEnum.ERROR);
    }

    /**
     * Code 400 with null data.
     */
    public static BaseResult paramerror() {
        return error(RetCodeEnum.PARAM_ERROR);
    }

    public static BaseResult error(RetCodeEnum retCodeEnum) {
        return of(retCodeEnum, null);
    }

    /**
     * Makes a new instance on each call, so handlers never share one result object.
     */
    private static BaseResult of(RetCodeEnum retCodeEnum, Object data) {
        BaseResult result = new BaseResult();
        result.setCode(retCodeEnum.getCode());
        result.setMsg(retCodeEnum.getMsg());
        result.setData(data);
        return result;
    }

}
