package com.solledex.NambaSchool.DB;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * Makes the routing DataSource the application's DataSource, so that TenantContext switches
 * between the main database and each school's database.
 */
@Configuration
public class DataSourceConfig {

    @Bean
    @Primary
    public DataSource dataSource(@Value("${db.ip}") String dbIp, @Value("${db.port}") String dbPort,
                                @Value("${db.username}") String username, @Value("${db.password}") String password) {
        return new MultiTenantDataSource(dbIp, dbPort, username, password);
    }
}
