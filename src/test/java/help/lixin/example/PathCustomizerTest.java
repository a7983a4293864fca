/*
 * Adds a host IPathCustomizerService bean that rewrites the request path before permissions are
 * matched. It shows that a token which is allowed /admin/users is also allowed /api/admin/users,
 * while a role without that permission is still refused. Tokens and requests come from
 * ExampleApplicationTest's helpers.
 */
package help.lixin.example;

import static help.lixin.example.ExampleApplicationTest.get;
import static help.lixin.example.ExampleApplicationTest.token;

import help.lixin.security.service.IPathCustomizerService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * A host's IPathCustomizerService, here stripping a leading /api, decides the path that
 * permissions are matched against.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class PathCustomizerTest {

    @Autowired
    private WebTestClient client;

    /**
     * This nested test configuration adds its bean to this test's context only, filling the
     * optional customizer field in ResourceServerBeansConfig.
     */
    @TestConfiguration
    static class StripApi {
        @Bean
        public IPathCustomizerService pathCustomizerService() {
            // The anchor limits the change to a leading /api, so /api/admin/users becomes
            // /admin/users and paths without that prefix are unchanged.
            return path -> path.replaceFirst("^/api", "");
        }
    }

    /**
     * The request is matched as /admin/users, so ADMIN gets 200 and USER gets 403.
     */
    @Test
    public void customizedPathIsMatched() throws Exception {
        get(client, "/api/admin/users", token("ADMIN")).expectStatus().isOk();
        get(client, "/api/admin/users", token("USER")).expectStatus().isForbidden();
    }
}
