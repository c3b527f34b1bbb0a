/*
 * Starts the Spring Boot application and scans every component under the com.lc.ibps package tree.
 */
package com.lc.ibps;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 启动类。
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class Application {

	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}
}
