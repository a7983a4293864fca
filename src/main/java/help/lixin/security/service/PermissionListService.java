package help.lixin.security.service;

import java.util.List;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.r2dbc.core.R2dbcEntityTemplate;

/**
 * @Description 从表role_permission(role_code, url)读取角色可访问的url
 */
public class PermissionListService implements IPermissionListService {
    private R2dbcEntityTemplate r2dbcTemplate;

    public PermissionListService(R2dbcEntityTemplate r2dbcTemplate) {
        this.r2dbcTemplate = r2dbcTemplate;
    }

    /**
     * Called by the authorization manager on a Reactor thread, where block() is refused, so the
     * query is awaited through toFuture().
     */
    @Override
    @Cacheable(cacheNames = "permissions")
    public List<String> loadPermissionListByRoles(List<String> roleCodes) {
        // The whole role list is the cache key, so ["A","B"] and ["B","A"] are cached separately.
        // A cached list does not reflect later table changes.
        return r2dbcTemplate.getDatabaseClient()
                .sql("SELECT url FROM role_permission WHERE role_code IN (:roleCodes)")
                .bind("roleCodes", roleCodes)
                .map(row -> row.get("url", String.class))
                .all().collectList().toFuture().join();
    }
}
