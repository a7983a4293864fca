/*
 * Reads the white-listed path patterns from security.white-list once at startup and serves them
 * through IWhiteListService.
 */
package help.lixin.security.config;

import help.lixin.security.service.IWhiteListService;

import java.util.Collections;
import java.util.List;

import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * @Description 白名单配置,取自 security.white-list
 */
@Configuration
public class WhiteListConfig {

    @Bean
    public IWhiteListService whiteListService(Environment environment) {
        // A missing property gives an empty list rather than null.
        List<String> whiteList = Binder.get(environment).bind("security.white-list", Bindable.listOf(String.class)).orElse(Collections.emptyList());
        // Every call returns the same list bound at startup, so later environment changes are not
        // seen.
        return () -> whiteList;
    }
}
