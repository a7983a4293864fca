/*
 * Maps role codes to the Ant-style URL patterns they may access.
 */
package help.lixin.security.service;

import java.util.List;

/**
 * @Description 根据角色获取可访问的url(Ant风格)集合
 */
public interface IPermissionListService {
    /**
     * Implementations may return one URL more than once.
     */
    List<String> loadPermissionListByRoles(List<String> roleCodes);
}
