/*
 * Spring Boot entry point; main starts the application context, which scans for components from
 * this package downward.
 */
package cn.net.pribezo.comment;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class CommentApplication {

    public static void main(String[] args) {
        SpringApplication.run(CommentApplication.class, args);
    }

}
