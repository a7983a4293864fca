/*
 * Holds where the PEM public key is read from, bound from security.public-key.location.
 */
package help.lixin.security.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.io.Resource;

/**
 * @Description 校验token的RSA公钥(PEM文件)所在位置,如 file:stubs/public.pem
 */
@ConfigurationProperties(prefix = "security.public-key")
public class PublicKeyProperties {
    /**
     * Spring converts the configured string, such as a file: or classpath: location, into a
     * Resource; it stays null if unset.
     */
    private Resource location;

    public Resource getLocation() {
        return location;
    }

    public void setLocation(Resource location) {
        this.location = location;
    }
}
