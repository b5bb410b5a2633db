/*
 * Routing DataSource that chooses a database for each call from TenantContext, keeping one Hikari
 * pool per database name in a concurrent map keyed by that name. A lookup returns the default name
 * when no tenant is set; otherwise it creates a pool for any tenant not seen yet and re-registers
 * a copy of the whole map with the parent class. determineTargetDataSource is overridden to read
 * the map directly with that key.
 */
package com.solledex.NambaSchool.DB;

import com.zaxxer.hikari.HikariDataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class MultiTenantDataSource extends AbstractRoutingDataSource {
    @Value("${db.ip}")
    private String dbIp;

    @Value("${db.port}")
    private String dbPort;

    @Value("${db.username}")
    private String username;

    @Value("${db.password}")
    private String password;

    /**
     * Key and database name used when no tenant is set.
     */
    private String dbname = "yaarky_super_admin";

     private final Map<Object, Object> dataSources = new ConcurrentHashMap<>();

    /**
     * Leaves the map empty; the first lookup fills it once dbIp has been injected.
     */
    public MultiTenantDataSource() {}

    public MultiTenantDataSource(String dbIp, String dbPort, String username, String password) {
        this.dbIp = dbIp;
        this.dbPort = dbPort;
        this.username = username;
        this.password = password;

        // Add default tenant DB
        String defaultDbUrl = "jdbc:mariadb://" + dbIp + ":" + dbPort + "/" + dbname + "?createDatabaseIfNotExist=true";
        dataSources.put(dbname, createDataSource(defaultDbUrl));
        super.setTargetDataSources(dataSources);

    }

    @Override
    protected Object determineCurrentLookupKey() {
          if (dataSources.isEmpty() && dbIp != null) {
            String defaultDbUrl = "jdbc:mariadb://" + dbIp + ":" + dbPort + "/" + dbname + "?createDatabaseIfNotExist=true";
            dataSources.put(dbname, createDataSource(defaultDbUrl));
            // The parent gets a copy of the map, and afterPropertiesSet rebuilds its resolved
            // targets from it.
            super.setTargetDataSources(new HashMap<>(dataSources));  // Must reset targetDataSources
            super.afterPropertiesSet();  // Must re-initialize routing
        }

        String currentTenant = TenantContext.getCurrentTenant();
        if (currentTenant == null) {
            System.err.println("No tenant set, defaulting to " + dbname + ".");
            return dbname; // Default
        }


        if (!dataSources.containsKey(currentTenant)) {
            String tenantDbUrl = "jdbc:mariadb://" + dbIp + ":" + dbPort + "/" + currentTenant;
            DataSource tenantDataSource = createDataSource(tenantDbUrl);

            // If another thread added the same tenant first, the pool built here is closed and the
            // existing one is kept.
            if (dataSources.putIfAbsent(currentTenant, tenantDataSource) != null) {
                ((HikariDataSource) tenantDataSource).close();
            }
            super.setTargetDataSources(new HashMap<>(dataSources));
            super.afterPropertiesSet();
        }

        System.err.println("Tenant set: " + currentTenant);
        return currentTenant;

    }

    @Override
    protected DataSource determineTargetDataSource() {
        // Computing the key may add a pool first, so a new tenant's entry exists before this get.
        return (DataSource) dataSources.get(determineCurrentLookupKey());
    }

    private DataSource createDataSource(String dbUrl) {
        HikariDataSource dataSource = new HikariDataSource();
        dataSource.setJdbcUrl(dbUrl);
        dataSource.setUsername(username);
        dataSource.setPassword(password);
        dataSource.setDriverClassName("org.mariadb.jdbc.Driver");
        // One pool per school, never closed: keep no idle connections, or the server runs out of them
        dataSource.setMinimumIdle(0);
        // In milliseconds: a connection left idle for one minute is retired, and with a minimum of
        // 0 a pool with no traffic drops to no connections.
        dataSource.setIdleTimeout(60_000);
        return dataSource;
    }
}
