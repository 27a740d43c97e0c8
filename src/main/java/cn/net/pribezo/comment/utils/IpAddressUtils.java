package cn.net.pribezo.comment.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class IpAddressUtils {

    /**
     * The first X-Forwarded-For entry where a proxy set one, else the remote address.
     */
    public static String getIpAddr(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (StringUtils.isNotBlank(forwarded)) {
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }

}
