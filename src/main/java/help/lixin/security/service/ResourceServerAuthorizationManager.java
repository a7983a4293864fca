/*
 * Decides for each request whether an exchange is allowed by matching its path against Ant-style
 * patterns. OPTIONS requests pass at once. Next the white list is tried against the raw path and
 * then against the path as rewritten by the optional customizer. Otherwise the caller's JWT
 * authorities become role codes, the permission patterns for those roles are loaded, and access is
 * granted only if one of them matches the rewritten path.
 */
package help.lixin.security.service;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.security.authorization.AuthorizationDecision;
import org.springframework.security.authorization.ReactiveAuthorizationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.security.web.server.authorization.AuthorizationContext;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * @Description 资源服务器鉴权管理器
 */
public class ResourceServerAuthorizationManager implements ReactiveAuthorizationManager<AuthorizationContext> {
    private Logger logger = LoggerFactory.getLogger(ResourceServerAuthorizationManager.class);

    private IPermissionListService permissionListService;
    private IPathCustomizerService pathCustomizerService;
    private IWhiteListService whiteListService;


    public ResourceServerAuthorizationManager(IPermissionListService permissionListService, IPathCustomizerService pathCustomizerService,IWhiteListService whiteListService) {
        this.permissionListService = permissionListService;
        this.pathCustomizerService = pathCustomizerService;
        this.whiteListService = whiteListService;
    }


    /**
     * An empty, unauthenticated or non-JWT authentication empties the reactive chain at the end,
     * which defaultIfEmpty turns into a denial.
     */
    @Override
    public Mono<AuthorizationDecision> check(Mono<Authentication> authentication, AuthorizationContext authorizationContext) {
        AntPathMatcher matcher = new AntPathMatcher();
        //授权请求
        ServerWebExchange exchange = authorizationContext.getExchange();
        //当前请求
        ServerHttpRequest request = exchange.getRequest();
        //如果是OPTIONS,则直接放行
        if (request.getMethod() == HttpMethod.OPTIONS) {
            return Mono.just(new AuthorizationDecision(true));
        }
        List<String> whiteList = whiteListService.whiteList();
        //白名单判断
        for (String whiteListItem : whiteList) {
            if (matcher.match(whiteListItem, request.getURI().getPath())) {
                return Mono.just(new AuthorizationDecision(true));
            }
        }
        //自定义路径处理器
        String path = extractPath(request);
        // A second pass uses the rewritten path, so a path that misses the white list in raw form
        // can still be let through once the customizer has changed it.
        for (String whiteListItem : whiteList) {
            if (matcher.match(whiteListItem, path)) {
                return Mono.just(new AuthorizationDecision(true));
            }
        }

        //根据用户角色获取可访问的url集合
        return authentication
                .filter(Authentication::isAuthenticated)
                .filter(a -> a instanceof JwtAuthenticationToken)
                .cast(JwtAuthenticationToken.class)
                .map(token -> token.getAuthorities())
                .map(roleCodes -> {
                    //将用户所拥有的角色转换为字符串
                    List<String> roleCodeList = roleCodes.stream().map(GrantedAuthority::getAuthority).collect(Collectors.toList());
                    // A failed permission lookup is logged and treated as no permissions. The
                    // empty list makes any() emit false, so the request is denied instead of the
                    // error propagating.
                    try {
                        return permissionListService.loadPermissionListByRoles(roleCodeList);
                    } catch (Exception e) {
                        logger.error("根据角色:[{}],获取授权列表失败,失败原因:[{}]", roleCodeList, e.getMessage());
                        return Collections.<String>emptyList();
                    }
                })
                .flatMapIterable(urls -> urls)
                .any(url -> matcher.match(url, path))
                .map(AuthorizationDecision::new)
                .defaultIfEmpty(new AuthorizationDecision(false))
                ;
    }

    /**
     * 提取自定义路径
     *
     * @param request
     * @return
     */
    protected String extractPath(ServerHttpRequest request) {
        // Without a customizer the raw URI path is returned unchanged, so both white-list passes
        // test the same string.
        String path = request.getURI().getPath();
        if (null != pathCustomizerService) {
            return pathCustomizerService.customizer(path);
        }
        return path;
    }


}
