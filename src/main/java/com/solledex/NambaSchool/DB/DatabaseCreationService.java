/*
 * Creates a tenant database directly over JDBC as the configured db user, grants that same user
 * all privileges on it, then runs the statements of schema.sql against the new database. For the
 * schema step the method repoints the injected JdbcTemplate at the new database.
 */
package com.solledex.NambaSchool.DB;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Service;

@Service
public class DatabaseCreationService {

    @Value("${db.ip}")
    private String dbIp;

    @Value("${db.port}")
    private String dbPort;

    private String getBaseUrl() {
        return "jdbc:mariadb://" + dbIp + ":" + dbPort + "/";
    }

    @Value("${db.username}")
    private String masterDbUsername; // generic user

    @Value("${db.password}")
    private String masterDbPassword; // generic password

    private String masterDbUrl;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public boolean createDatabaseForUser(String dbName) {
        // Quote the name as an identifier, escaping backticks
        String quotedDbName = dbName == null ? null : "`" + dbName.replace("`", "``") + "`";
        String createDbSQL = "CREATE DATABASE IF NOT EXISTS " + quotedDbName;
        // The user is granted access from any host ('%') and is quoted as a string, not escaped.
        String grantPrivilegesSQL = "GRANT ALL PRIVILEGES ON " + quotedDbName + ".* TO '" + masterDbUsername + "'@'%'";

        try (Connection conn = DriverManager.getConnection(getBaseUrl() + "?useSSL=false&allowPublicKeyRetrieval=true", masterDbUsername, masterDbPassword);
             Statement stmt = conn.createStatement()) {

            // Create the database
            stmt.executeUpdate(createDbSQL);

            // Grant privileges to the master user
            stmt.executeUpdate(grantPrivilegesSQL);
            // Reloads the grant tables so the new privileges take effect for the connection that
            // follows.
            stmt.executeUpdate("FLUSH PRIVILEGES");

            // Set JdbcTemplate to the newly created database
            String dbUrl = getBaseUrl() + dbName + "?allowPublicKeyRetrieval=true&useSSL=false";
            // Replaces the DataSource of the injected JdbcTemplate, so later calls through this
            // instance go to the newest database.
            jdbcTemplate.setDataSource(new DriverManagerDataSource(dbUrl, masterDbUsername, masterDbPassword));

            // Load and execute schema SQL
            String schemaSql = loadSchemaSQL();
            // Splits on every semicolon, so schema.sql must not hold a semicolon inside a literal
            // or a statement body; blank pieces, such as the text after the final semicolon, are
            // skipped.
            String[] statements = schemaSql.split(";");
            for (String statement : statements) {
                if (!statement.trim().isEmpty()) {
                    jdbcTemplate.execute(statement.trim());
                }
            }

            System.out.println("Database and tables created successfully for: " + dbName);
            return true;
        } catch (SQLException e) {
            // Only SQLException is caught; JdbcTemplate throws unchecked DataAccessException,
            // which passes out of the method.
            e.printStackTrace();
            return false;
        }
    }



    private String loadSchemaSQL() {
        try {
            // Resolved against the process working directory, not the classpath.
            String filePath = "src/main/resources/schema.sql";
            return new String(Files.readAllBytes(Paths.get(filePath)));
        } catch (IOException e) {
            e.printStackTrace();
            // On a read error no schema statement runs, yet the caller still gets true.
            return "";
        }
    }
}
