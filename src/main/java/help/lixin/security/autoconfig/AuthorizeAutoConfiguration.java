/*
 * Pulls in the resource-server security, white-list, bean, public-key and cache configurations and
 * binds PublicKeyProperties, so registering this one class brings up the whole security module.
 * When constructed it logs a debug line confirming the module loaded and keeps the bound
 * public-key properties in a field.
 */
package help.lixin.security.autoconfig;

import help.lixin.security.config.CacheConfiguration;
import help.lixin.security.config.ResourceServerBeansConfig;
import help.lixin.security.config.ResourceServerConfig;
import help.lixin.security.config.ResourceServerPublicKeyConfig;
import help.lixin.security.config.WhiteListConfig;
import help.lixin.security.properties.PublicKeyProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ImportAutoConfiguration({ResourceServerConfig.class, WhiteListConfig.class, ResourceServerBeansConfig.class, ResourceServerPublicKeyConfig.class, CacheConfiguration.class})
@EnableConfigurationProperties(PublicKeyProperties.class)
public class AuthorizeAutoConfiguration {
    private Logger logger = LoggerFactory.getLogger(AuthorizeAutoConfiguration.class);
    private PublicKeyProperties publicKeyProperties;

    // Spring supplies the bound PublicKeyProperties here because of the
    // EnableConfigurationProperties declaration on the class.
    public AuthorizeAutoConfiguration(PublicKeyProperties publicKeyProperties) {
        if (logger.isDebugEnabled()) {
            logger.debug("enabled Module [{}] SUCCESS.", AuthorizeAutoConfiguration.class.getSimpleName());
        }
        this.publicKeyProperties = publicKeyProperties;
    }


}
