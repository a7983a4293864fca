/*
 * Builds the beans that the resource server's security setup uses: the authorization manager that
 * checks each request's path, handlers that answer with a bare 401 or 403 status, the converter
 * that turns a verified token into authorities, and the database-backed permission lookup. The
 * permission lookup and white list are injected into the authorization manager, and a
 * host-supplied path customizer is passed in too when one exists. The authorities produced by the
 * converter are what the authorization manager later reads as role codes.
 */
package help.lixin.security.config;

import help.lixin.security.service.IPathCustomizerService;
import help.lixin.security.service.IPermissionListService;
import help.lixin.security.service.IWhiteListService;
import help.lixin.security.service.PermissionListService;
import help.lixin.security.service.ResourceServerAuthorizationManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.r2dbc.core.R2dbcEntityTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.security.authorization.ReactiveAuthorizationManager;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationConverter;
import org.springframework.security.oauth2.server.resource.authentication.JwtGrantedAuthoritiesConverter;
import org.springframework.security.oauth2.server.resource.authentication.ReactiveJwtAuthenticationConverterAdapter;
import org.springframework.security.web.server.ServerAuthenticationEntryPoint;
import org.springframework.security.web.server.authentication.HttpStatusServerEntryPoint;
import org.springframework.security.web.server.authorization.AuthorizationContext;
import org.springframework.security.web.server.authorization.HttpStatusServerAccessDeniedHandler;
import org.springframework.security.web.server.authorization.ServerAccessDeniedHandler;

/**
 * @Description 资源服务器所需的Bean
 */
@Configuration
public class ResourceServerBeansConfig {

    // 宿主可选提供,没有时按原生路径匹配
    @Autowired(required = false)
    private IPathCustomizerService pathCustomizerService;

    /**
     * When no host bean exists, the customizer field is still null here, so the manager receives
     * null for it.
     */
    @Bean
    public ReactiveAuthorizationManager<AuthorizationContext> resourceServerAuthorizationManager(IPermissionListService permissionListService, IWhiteListService whiteListService) {
        return new ResourceServerAuthorizationManager(permissionListService, pathCustomizerService, whiteListService);
    }

    /**
     * Used when a request has no token or its token fails verification, as the 401 tests show.
     */
    @Bean
    public ServerAuthenticationEntryPoint serverAuthenticationEntryPointCallback() {
        return new HttpStatusServerEntryPoint(HttpStatus.UNAUTHORIZED);
    }

    /**
     * Used when a verified token's roles do not grant the path, giving 403 rather than 401.
     */
    @Bean
    public ServerAccessDeniedHandler serverAccessDeniedCallback() {
        return new HttpStatusServerAccessDeniedHandler(HttpStatus.FORBIDDEN);
    }

    /**
     * The strings of the token's authorities claim become the authorities as they are, with no
     * prefix; the authorization manager hands them on as role codes.
     */
    @Bean
    public ReactiveJwtAuthenticationConverterAdapter jwtAuthenticationConverter() {
        JwtGrantedAuthoritiesConverter authoritiesConverter = new JwtGrantedAuthoritiesConverter();
        // Without this, the converter would read the scope or scp claim instead of the authorities
        // claim.
        authoritiesConverter.setAuthoritiesClaimName("authorities");
        // The default prefix would turn a claim of ["ADMIN"] into SCOPE_ADMIN, so this keeps it as
        // ADMIN.
        authoritiesConverter.setAuthorityPrefix("");
        JwtAuthenticationConverter jwtAuthenticationConverter = new JwtAuthenticationConverter();
        jwtAuthenticationConverter.setJwtGrantedAuthoritiesConverter(authoritiesConverter);
        // The adapter wraps the blocking converter so it returns a Mono, which the reactive
        // resource server needs.
        return new ReactiveJwtAuthenticationConverterAdapter(jwtAuthenticationConverter);
    }

    @Bean
    public IPermissionListService permissionListService(R2dbcEntityTemplate r2dbcTemplate) {
        // Because it is returned as a Spring bean, the caching proxy enabled by CacheConfiguration
        // applies to its @Cacheable method, keyed by the role list.
        return new PermissionListService(r2dbcTemplate);
    }
}
