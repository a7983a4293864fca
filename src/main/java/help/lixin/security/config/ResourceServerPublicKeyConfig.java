/*
 * Reads an RSA public key from the configured PEM file and builds the decoder that verifies token
 * signatures with it. Any read or key error is thrown at startup and stops the application
 * context.
 */
package help.lixin.security.config;

import help.lixin.security.properties.PublicKeyProperties;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.jwt.NimbusReactiveJwtDecoder;
import org.springframework.security.oauth2.jwt.ReactiveJwtDecoder;
import org.springframework.util.StreamUtils;

/**
 * @Description 用RSA公钥(PEM, X.509)校验RS256签名的token
 */
@Configuration
public class ResourceServerPublicKeyConfig {

    @Bean
    public ReactiveJwtDecoder jwtDecoder(PublicKeyProperties publicKeyProperties) throws NoSuchAlgorithmException, IOException, InvalidKeySpecException {
        // If no location is configured, getLocation() returns null and this throws at startup.
        String pem = StreamUtils.copyToString(publicKeyProperties.getLocation().getInputStream(), StandardCharsets.US_ASCII);
        // The regex removes the BEGIN and END lines; the MIME decoder then skips the line breaks
        // left in the body.
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        // X509EncodedKeySpec needs a SubjectPublicKeyInfo key; an RSA PUBLIC KEY (PKCS#1) file
        // fails here with InvalidKeySpecException.
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        // A token signed by any other key fails verification, which the tests turn into a 401.
        return NimbusReactiveJwtDecoder.withPublicKey(publicKey).build();
    }
}
