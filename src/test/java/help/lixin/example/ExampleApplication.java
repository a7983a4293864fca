package help.lixin.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.reactive.function.server.RequestPredicates;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerResponse;

/**
 * Example host: a WebFlux application that gets the module from spring.factories alone, outside
 * its package, and answers every request the module lets through with its path.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public RouterFunction<ServerResponse> echo() {
        // Every method and path is answered 200 with the path, so any other status comes from the
        // security module.
        return RouterFunctions.route(RequestPredicates.all(), request -> ServerResponse.ok().bodyValue(request.path()));
    }
}
