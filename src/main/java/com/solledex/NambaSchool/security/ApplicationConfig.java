/*
 * Wires Spring Security's password login: user lookups read accounts by login id from the account
 * repository, a DAO provider checks submitted passwords against stored BCrypt hashes, and the
 * authentication manager comes from Spring's own authentication configuration, which picks up that
 * provider. The same lookup is used by the JWT filter to reload the account named in a token.
 */
package com.solledex.NambaSchool.security;

import com.solledex.NambaSchool.user.UserAccount;
import com.solledex.NambaSchool.user.UserAccountRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

@Configuration
@RequiredArgsConstructor
public class ApplicationConfig {

    /**
     * Injected through the Lombok-generated constructor; it is the only source the user lookup
     * reads accounts from.
     */
    public final UserAccountRepository userAccountRepo;

    @Bean
    public UserDetailsService userDetailsService() {
        // The username passed in is matched against the login id, and the UserAccount found is
        // returned directly as the UserDetails, so its role and stored token reach whoever called
        // the lookup.
        return username -> {

            System.err.println("SPRING SECURITY USERNAME : " + username);

            UserAccount account = userAccountRepo
                    .findByLoginId(username)
                    .orElseThrow(() -> {

                        System.err.println("ACCOUNT NOT FOUND IN SPRING");

                        // Thrown when no account has this login id; the JWT filter catches this
                        // exception type and answers 401.
                        return new UsernameNotFoundException("Account not found");
                    });

            System.err.println("SPRING ACCOUNT FOUND");

            System.err.println("SPRING LOGIN ID : " + account.getLoginId());

            System.err.println("SPRING ROLE : " + account.getRole());

            return account;
        };
    }

    @Bean
    public AuthenticationProvider authenticationProvider() {

        DaoAuthenticationProvider authProvider = new DaoAuthenticationProvider();

        // Inside a @Configuration class these calls return the container's single beans rather
        // than new instances, so the provider shares the same lookup and encoder as the rest of
        // the context.
        authProvider.setUserDetailsService(userDetailsService());

        authProvider.setPasswordEncoder(passwordEncoder());

        return authProvider;
    }

    @Bean
    public AuthenticationManager authenticationManager(
            AuthenticationConfiguration config
    ) throws Exception {

        return config.getAuthenticationManager();
    }

    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }
}
