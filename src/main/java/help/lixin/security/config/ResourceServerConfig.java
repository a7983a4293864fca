package help.lixin.security.config;

import help.lixin.security.service.IWhiteListService;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authorization.ReactiveAuthorizationManager;
import org.springframework.security.config.annotation.web.reactive.EnableWebFluxSecurity;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.jwt.ReactiveJwtDecoder;
import org.springframework.security.oauth2.server.resource.web.server.ServerBearerTokenAuthenticationConverter;
import org.springframework.security.web.server.SecurityWebFilterChain;
import org.springframework.security.web.server.ServerAuthenticationEntryPoint;
import org.springframework.security.web.server.authorization.AuthorizationContext;
import org.springframework.security.web.server.authorization.ServerAccessDeniedHandler;

import reactor.core.publisher.Mono;

/**
 * @Description 资源服务器Spring Security 配置
 */
@Configuration
@EnableWebFluxSecurity
public class ResourceServerConfig {

    @SuppressWarnings("SpringJavaInjectionPointsAutowiringInspection")
    @Autowired
    private ReactiveAuthorizationManager<AuthorizationContext> resourceServerAuthorizationManager;
    @Autowired
    private ServerAuthenticationEntryPoint serverAuthenticationEntryPointCallback;
    @Autowired
    private ServerAccessDeniedHandler serverAccessDeniedCallback;
    @Autowired
    private Converter<Jwt, ? extends Mono<? extends AbstractAuthenticationToken>> jwtAuthenticationConverter;
    @Autowired
    private ReactiveJwtDecoder jwtDecoder;
    @Autowired
    private IWhiteListService whiteListService;


    /**
     * The entry point and access-denied handler are registered twice: on the resource-server
     * block, where they answer failures while authenticating a bearer token, and under
     * exceptionHandling, where they answer exceptions raised by the authorization step. CSRF
     * protection is switched off for the whole chain.
     */
    @Bean
    public SecurityWebFilterChain securityWebFilterChain(ServerHttpSecurity http) throws NoSuchAlgorithmException, IOException, InvalidKeySpecException {
        // The white list is read only once, when this bean is created, so these permitAll matchers
        // reflect its contents at startup; the authorization manager reads the list again on every
        // request.
        String[] whiteListArray = whiteListService.whiteList().toArray(new String[0]);
        //白名单路径放行
        http.oauth2ResourceServer()
                .jwt().jwtAuthenticationConverter(jwtAuthenticationConverter).jwtDecoder(jwtDecoder)
                .and()
                .accessDeniedHandler(serverAccessDeniedCallback)
                .authenticationEntryPoint(serverAuthenticationEntryPointCallback)
                .bearerTokenConverter(new ServerBearerTokenAuthenticationConverter())
                .and()
                .authorizeExchange()
                .pathMatchers(whiteListArray).permitAll().anyExchange().access(resourceServerAuthorizationManager)
                .and().exceptionHandling().accessDeniedHandler(serverAccessDeniedCallback).authenticationEntryPoint(serverAuthenticationEntryPointCallback).and().csrf().disable();

        return http.build();

    }
}
