package help.lixin.security.config;

import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Configuration;

/**
 * Turns on caching for the permission lookup; Spring Boot supplies the cache manager.
 */
@Configuration
@EnableCaching
public class CacheConfiguration {
}
