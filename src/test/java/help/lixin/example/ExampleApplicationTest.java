/*
 * Starts the example host on a random port and drives it over HTTP to check the module's answers.
 * Tokens are made by running stubs/token.sh with the wanted roles as arguments. The tests show
 * that a missing or wrongly signed token gives 401, white-listed paths and OPTIONS pass without a
 * token, and a verified token with roles that do not grant the path gives 403. The static token
 * and get helpers are reused by PathCustomizerTest.
 */
package help.lixin.example;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * The module as the example host loads it, with tokens from stubs/token.sh.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class ExampleApplicationTest {

    /**
     * Spring Boot binds this client to the server started on the random port.
     */
    @Autowired
    private WebTestClient client;

    /**
     * For example, token("ADMIN") runs "sh stubs/token.sh ADMIN"; with no roles, the script gets
     * no arguments.
     */
    static String token(String... roles) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("sh", "stubs/token.sh"));
        command.addAll(Arrays.asList(roles));
        // The script path is relative, so tests must run from the project root.
        Process process = new ProcessBuilder(command).start();
        // Reads the script's output to its end and trims the trailing newline so the header
        // carries only the token.
        return new String(process.getInputStream().readAllBytes()).trim();
    }

    static WebTestClient.ResponseSpec get(WebTestClient client, String path, String token) {
        // Sends the token as an Authorization: Bearer header.
        return client.get().uri(path).headers(headers -> headers.setBearerAuth(token)).exchange();
    }

    @Test
    public void unauthenticatedIsAnswered401() throws Exception {
        // Without an Authorization header, the entry point answers 401.
        client.get().uri("/admin/users").exchange().expectStatus().isUnauthorized();

        // The claim is valid, but the token is signed by a freshly generated key pair that the
        // decoder does not know.
        SignedJWT otherKeys = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256), new JWTClaimsSet.Builder().claim("authorities", List.of("ADMIN")).build());
        // The signature check fails before any claim is read, so the answer is 401 even though the
        // token claims ADMIN.
        otherKeys.sign(new RSASSASigner(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate()));
        get(client, "/admin/users", otherKeys.serialize()).expectStatus().isUnauthorized();
    }

    @Test
    public void whiteListAndOptionsPassWithoutToken() {
        // The body equals the path, which proves the echo route answered and the request was not
        // only let through.
        client.get().uri("/public/news").exchange().expectStatus().isOk().expectBody(String.class).isEqualTo("/public/news");
        // A preflight OPTIONS request to a protected path passes without a token.
        client.method(HttpMethod.OPTIONS).uri("/admin/users").exchange().expectStatus().isOk();
    }

    /**
     * Tokens whose signatures verify but whose roles do not grant the path get 403; a token with
     * no roles gets 403 too.
     */
    @Test
    public void rolePermissionsDecide() throws Exception {
        get(client, "/admin/users", token("ADMIN")).expectStatus().isOk().expectBody(String.class).isEqualTo("/admin/users");
        get(client, "/admin/users", token("USER")).expectStatus().isForbidden();
        get(client, "/admin/users", token()).expectStatus().isForbidden();
    }
}
