/*
 * Supplies an R2dbcEntityTemplate named r2dbcTemplate over the context's ConnectionFactory, but
 * only when that class is on the classpath and no bean of that type exists yet, so an
 * application's own template takes precedence.
 */
package help.lixin.security.config;

import io.r2dbc.spi.ConnectionFactory;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.r2dbc.core.R2dbcEntityTemplate;

@Configuration
@ConditionalOnClass(value = R2dbcEntityTemplate.class)
@ConditionalOnMissingBean(value = R2dbcEntityTemplate.class)
public class ResourceServerR2DBCConfig {

    @Bean(name = "r2dbcTemplate")
    public R2dbcEntityTemplate r2dbcTemplate(ConnectionFactory connectionFactory) {
        return new R2dbcEntityTemplate(connectionFactory);
    }
}
