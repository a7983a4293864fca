/*
 * Supplies the Ant-style path patterns that are let through without a token.
 */
package help.lixin.security.service;

import java.util.List;

/**
 * @Description 白名单,Ant风格的路径,无需鉴权即可访问
 */
public interface IWhiteListService {
    List<String> whiteList();
}
