/*
 * Provisions and maintains per-tenant MariaDB databases. createDbAndAssignUser creates a database
 * named cpanelUsername_suffix through the HTTP API at cpanelHost, grants dbUsername all privileges
 * on it, then builds its schema. Each schema method builds a throw-away DataSource and a Hibernate
 * EntityManagerFactory over every entity under com.solledex with hbm2ddl "update", so building the
 * factory creates missing tables and columns. updateAllTenantSchemas repeats that for database
 * names read from UserRepository, and dropDatabase removes a database with a direct JDBC
 * statement. All connection settings come from the db.* and cpanel.* properties.
 */
package com.solledex.NambaSchool.CpanelDatabase;

import com.solledex.NambaSchool.authentication.DBRequest;
import com.solledex.NambaSchool.user.UserRepository;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
@RequiredArgsConstructor
public class CpanelDatabaseService {

    /**
     * Bound to the same db.username and db.password keys as dbUsername and dbPassword; only
     * dropDatabase reads this pair.
     */
    @Value("${db.username}")
    private String datasourceUsername;

    @Value("${db.password}")
    private String datasourcePassword;

    public String getDbIp() {
        return dbIp;
    }

    public String getDbPort() {
        return dbPort;
    }

    public  String getDatabaseBaseUrl() {
        return  "jdbc:mariadb://" + dbIp + ":" + dbPort + "/";
    }

    // ✅ CPanel credentials
    @Value("${cpanel.username}")
    private String cpanelUsername;

    /**
     * Sent with cpanelUsername in the Authorization header as "cpanel user:token" on both API
     * calls.
     */
    @Value("${cpanel.api-token}")
    private String cpanelApiToken;

    /**
     * Joined directly with paths such as /execute/Mysql/create_database, so it holds the scheme
     * and host with no trailing slash.
     */
    @Value("${cpanel.host}")
    private String cpanelHost;

    // ✅ Remote DB credentials
    @Value("${db.ip}")
    private String dbIp;

    @Value("${db.port}")
    private String dbPort;

    /**
     * The database user granted privileges on each new database; every schema connection also logs
     * in as this user.
     */
    @Value("${db.username}")
    private String dbUsername;

    @Value("${db.password}")
    private String dbPassword;

    /**
     * Built here with default settings rather than injected; a 4xx or 5xx reply throws, and the
     * catch in createDbAndAssignUser wraps that.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    private final UserRepository userRepository;

    // -------------------------------------
    // Create DB and Assign User (ALL PRIVILEGES)
    // -------------------------------------
    public void createDbAndAssignUser(String dbNameSuffix) {
        // With cpanelUsername "host1" and suffix "school7" this gives "host1_school7";
        // initializeNewTenantSchema rebuilds the same name from the suffix.
        String fullDbName = cpanelUsername + "_" + dbNameSuffix;
        HttpHeaders headers = new HttpHeaders();
        // Both requests reuse these headers, and the form-encoded type turns each
        // LinkedMultiValueMap entry into a name=value field.
        headers.set("Authorization", "cpanel " + cpanelUsername + ":" + cpanelApiToken);
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        try {
            // ✅ STEP 1: Create Database
            System.err.println("🟡 STEP 1: Creating DB `" + fullDbName + "`");
            MultiValueMap<String, String> dbParams = new LinkedMultiValueMap<>();
            dbParams.add("name", fullDbName);

            ResponseEntity<String> dbResp = restTemplate.postForEntity(
                    cpanelHost + "/execute/Mysql/create_database",
                    new HttpEntity<>(dbParams, headers),
                    String.class);

            System.err.println("✅ Database Created Response:\n" + dbResp.getBody());

            // Failure is found by matching text in the JSON body: an "errors" key counts as
            // failure unless it reads exactly "errors":null. On failure the method returns
            // normally and throws nothing; a null body throws and reaches the catch.
            if (dbResp.getBody().contains("\"errors\"") && !dbResp.getBody().contains("\"errors\":null")) {
                System.err.println("❌ DB creation failed — skipping user assignment.");
                return;
            }

            // ✅ STEP 2: Assign User with ALL PRIVILEGES
            System.err.println("🟡 STEP 2: Assigning user `" + dbUsername + "` to DB `" + fullDbName + "`");
            MultiValueMap<String, String> assignParams = new LinkedMultiValueMap<>();
            assignParams.add("user", dbUsername);
            assignParams.add("database", fullDbName);
            assignParams.add("privileges", "ALL PRIVILEGES");

            ResponseEntity<String> assignResp = restTemplate.postForEntity(
                    cpanelHost + "/execute/Mysql/set_privileges_on_database",
                    new HttpEntity<>(assignParams, headers),
                    String.class);

            System.err.println("✅ User Privileges Assigned:\n" + assignResp.getBody());

            // Same text check as step 1; returning here leaves a database that exists and has
            // privileges but no tables.
            if (assignResp.getBody().contains("\"errors\"") && !assignResp.getBody().contains("\"errors\":null")) {
                System.err.println("❌ Privilege assignment failed — skipping schema initialization.");
                return;
            }

            // ✅ STEP 3: Initialize Schema (only after DB + privileges)
            System.err.println("🟢 STEP 3: Initializing Schema for `" + fullDbName + "`...");
            // Takes the suffix, not fullDbName, because the method adds the cpanelUsername prefix
            // itself.
            initializeNewTenantSchema(dbNameSuffix);
            System.err.println("✅ Schema initialization complete.");

        } catch (Exception ex) {
            System.err.println("❌ Error during DB creation/assignment:");
            ex.printStackTrace();
            // Any failure, including an HTTP error or a failed schema build, is rethrown unchecked
            // with the full name; a database already created in step 1 stays in place.
            throw new RuntimeException("Tenant database provisioning failed: " + fullDbName, ex);
        }
    }

        /**
         * Builds or updates the tables in cpanelUsername_newDbName and closes the factory before
         * returning; SimpleDriverDataSource opens a new connection for each request, so no pool is
         * left behind.
         */
        public void initializeNewTenantSchema(String newDbName) {
        String fullDbName = cpanelUsername + "_" + newDbName;

        DataSource dataSource = DataSourceBuilder.create()
                .type(SimpleDriverDataSource.class) // no pool: these throw-away data sources are never closed
                .url(getDatabaseBaseUrl() + fullDbName)
                .username(dbUsername)
                .password(dbPassword)
                .driverClassName("org.mariadb.jdbc.Driver")
                .build();

        Map<String, Object> jpaProperties = new HashMap<>();
        // "update" adds missing tables and columns but does not drop existing ones, so running it
        // again on a built database is harmless.
        jpaProperties.put("hibernate.hbm2ddl.auto", "update");
        jpaProperties.put("hibernate.dialect", "org.hibernate.dialect.MariaDBDialect");
        jpaProperties.put("hibernate.show_sql", true);
        // Maps camelCase names to snake_case, e.g. field firstName to column first_name.
        jpaProperties.put("hibernate.physical_naming_strategy", "org.hibernate.boot.model.naming.CamelCaseToUnderscoresNamingStrategy");
        jpaProperties.put("hibernate.implicit_naming_strategy", "org.springframework.boot.orm.jpa.hibernate.SpringImplicitNamingStrategy");

        LocalContainerEntityManagerFactoryBean emfBean = new LocalContainerEntityManagerFactoryBean();
        emfBean.setDataSource(dataSource);
        // Every @Entity under com.solledex gets a table in the tenant database, whatever package
        // it sits in.
        emfBean.setPackagesToScan("com.solledex"); // Make sure to scan correct entity package
        emfBean.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        emfBean.setJpaPropertyMap(jpaProperties);
        // The bean is not managed by Spring, so this call must be made by hand; it builds the
        // factory, and the schema update runs here.
        emfBean.afterPropertiesSet();

        EntityManagerFactory emf = emfBean.getObject();

        // Trigger schema creation
        try {
            EntityManager em = emf.createEntityManager();
            em.close();
        } finally {
            // The finally closes the factory even when createEntityManager throws.
            emf.close();
        }
    }

    /**
     * Same build as initializeNewTenantSchema, but the factory is returned open; the caller owns
     * it and must close it.
     */
    public EntityManagerFactory initializeNewTenantSchemas(String newDbName) {
        String fullDbName = cpanelUsername + "_" + newDbName;

        // Dynamically create DataSource for access to new DB
        DataSource dataSource = DataSourceBuilder.create()
                .type(SimpleDriverDataSource.class) // no pool: these throw-away data sources are never closed
                .url(getDatabaseBaseUrl() + fullDbName)
                .username(dbUsername)
                .password(dbPassword)
                .driverClassName("org.mariadb.jdbc.Driver")
                .build();

        // Dynamically configure LocalContainerEntityManagerFactoryBean
        Map<String, Object> jpaProperties = new HashMap<>();
        jpaProperties.put("hibernate.hbm2ddl.auto", "update");
        jpaProperties.put("hibernate.dialect", "org.hibernate.dialect.MariaDBDialect");
        jpaProperties.put("hibernate.show_sql", true);
        jpaProperties.put("hibernate.physical_naming_strategy", "org.hibernate.boot.model.naming.CamelCaseToUnderscoresNamingStrategy");
        jpaProperties.put("hibernate.implicit_naming_strategy", "org.springframework.boot.orm.jpa.hibernate.SpringImplicitNamingStrategy");

        LocalContainerEntityManagerFactoryBean emfBean = new LocalContainerEntityManagerFactoryBean();
        emfBean.setDataSource(dataSource);
        emfBean.setPackagesToScan("com.solledex"); // make sure this contains your @Entity classes
        emfBean.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        emfBean.setJpaPropertyMap(jpaProperties);
        emfBean.afterPropertiesSet();


        EntityManagerFactory emf = emfBean.getObject();

         // Only the EntityManager is closed here; the factory stays open for the caller.
         EntityManager em = emf.createEntityManager();
         em.close();

        return emf;
    }

    // -------------------------------------
    // Delete (Drop) Database
    // -------------------------------------
    public void dropDatabase(String dbName) {
        // No database is selected in the URL, which DROP DATABASE does not need.
        String url = getDatabaseBaseUrl();

        try (Connection conn = DriverManager.getConnection(url, datasourceUsername, datasourcePassword);
             Statement stmt = conn.createStatement()) {

            // Escape backticks so the name cannot break out of the quoted identifier
            String sql = "DROP DATABASE IF EXISTS `" + String.valueOf(dbName).replace("`", "``") + "`";
            // IF EXISTS makes an unknown name a no-op. With the escaping, a`b becomes `a``b`, and
            // String.valueOf turns a null name into the text "null".
            stmt.executeUpdate(sql);
            System.err.println("✅ Database dropped: " + dbName);

        } catch (Exception e) {
            // Failures are only logged; the method returns normally either way.
            System.err.println("❌ Failed to drop DB: " + dbName);
            e.printStackTrace();
        }
    }

    public void updateAllTenantSchemas(DBRequest dbRequest) {
    List<String> allTenantDbNames;

    // A null request or all=true selects every tenant, and a non-empty id list selects those
    // tenants. Anything else, such as all=false with an empty list, also falls back to every
    // tenant.
    if (dbRequest == null || Boolean.TRUE.equals(dbRequest.getAll())) {
        // request is null or "all = true"
        allTenantDbNames = userRepository.findAllTenantDbNames();
    } else if (dbRequest.getIds() != null && !dbRequest.getIds().isEmpty()) {
        // specific tenant IDs
        allTenantDbNames = userRepository.findParticularTenantDbNames(dbRequest.getIds());
    } else {
        // default fallback (optional safety)
        allTenantDbNames = userRepository.findAllTenantDbNames();
    }

    System.err.println("✅ Found DBs to update: " + allTenantDbNames);

        // Names are appended to the base URL as returned, so the repository must give full
        // database names. Each database has its own try, so one failure is logged and the loop
        // goes on.
        for (String dbName : allTenantDbNames) {
            System.err.println("➡️ Updating schema for: " + dbName);
            try {
                // Dynamically create DataSource for that tenant
                DataSource dataSource = DataSourceBuilder.create()
                        .type(SimpleDriverDataSource.class) // no pool: these throw-away data sources are never closed
                        .url(getDatabaseBaseUrl() + dbName)
                        .username(dbUsername)
                        .password(dbPassword)
                        .driverClassName("org.mariadb.jdbc.Driver")
                        .build();

                // JPA properties
                Map<String, Object> jpaProperties = new HashMap<>();
                jpaProperties.put("hibernate.hbm2ddl.auto", "update");  // 🔥 IMPORTANT
                jpaProperties.put("hibernate.dialect", "org.hibernate.dialect.MariaDBDialect");
                jpaProperties.put("hibernate.show_sql", true);
                jpaProperties.put("hibernate.physical_naming_strategy", "org.hibernate.boot.model.naming.CamelCaseToUnderscoresNamingStrategy");
                jpaProperties.put("hibernate.implicit_naming_strategy", "org.springframework.boot.orm.jpa.hibernate.SpringImplicitNamingStrategy");

                LocalContainerEntityManagerFactoryBean emfBean = new LocalContainerEntityManagerFactoryBean();
                emfBean.setDataSource(dataSource);
                emfBean.setPackagesToScan("com.solledex");  // change to your base package
                emfBean.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
                emfBean.setJpaPropertyMap(jpaProperties);
                emfBean.afterPropertiesSet();

                EntityManagerFactory emf = emfBean.getObject();

                // Touch the EntityManagerFactory to trigger schema update
                try {
                    EntityManager em = emf.createEntityManager();
                    em.close();
                } finally {
                    // Closing per tenant keeps only one factory alive at a time during the loop.
                    emf.close();
                }

                System.err.println("✅ Updated schema for: " + dbName);

            } catch (Exception e) {
                System.err.println("❌ Failed to update schema for: " + dbName);
                e.printStackTrace();
            }
        }

        System.err.println("✅✅✅ All schemas update check complete!");
    }


}
