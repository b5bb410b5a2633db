/*
 * Builds the security filter chain: token-based, stateless, with CSRF off, a few paths open to
 * everyone and all others requiring authentication. The JWT filter is placed before Spring's
 * username/password filter, so an authentication taken from the token already exists when the
 * access rules are checked. Unauthenticated requests to protected paths are answered with 401 by
 * the entry point defined here.
 */
package com.solledex.NambaSchool.security;

import jakarta.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

@Configuration
@EnableWebSecurity
@RequiredArgsConstructor
public class SecurityConfig {
    private final JwtAuthonticationFilter jwtAuthFilter;
    /**
     * The DAO provider from ApplicationConfig, registered so password logins check submitted
     * passwords against BCrypt hashes.
     */
    private final AuthenticationProvider authenticationProvider;

    @Bean
    public SecurityFilterChain securityFilterChain(
            HttpSecurity http
    ) throws Exception {
        // Rules are matched in order, and the first match wins. The registration, signing, OTP and
        // password paths are open only for PUT, so a GET or POST to them still needs a token. The
        // API docs, Swagger UI and biometric sync paths are open for any method, and everything
        // else must be authenticated. No HTTP session is created, so every protected request has
        // to carry its own bearer token.
        http
                .cors()
                .and()
                .authorizeRequests(

                        authorizeRequests
                                ->
                                authorizeRequests

                                        .requestMatchers(

                                                HttpMethod.PUT,
                                                "/api/school-registration/**",
                                                "/api/school/sign/**",
                                                "/api/otp/**",
                                                "/api/password/**"
                                        )
                                        .permitAll()
                                        .requestMatchers(
                                                "/v3/api-docs/**",
                                                "/swagger-ui/**",
                                                "/swagger-ui.html"
                                        )
                                        .permitAll()
                                        .requestMatchers("/api/biometric-devices/sync").permitAll()
                                        .anyRequest()
                                        .authenticated()
                )
                .exceptionHandling()
                .authenticationEntryPoint(authenticationEntryPoint())
                .and()
                .csrf()
                .disable()
                .sessionManagement()
                .sessionCreationPolicy(
                        SessionCreationPolicy.STATELESS
                )
                .and()
                .authenticationProvider(
                        authenticationProvider
                )
                .addFilterBefore(
                        jwtAuthFilter,
                        UsernamePasswordAuthenticationFilter
                                .class
                );

        return http.build();
    }

    @Bean
    public AuthenticationEntryPoint authenticationEntryPoint() {
        // Called when a request reaches a protected path without authentication; both branches
        // answer 401 and differ only in the message text.
        return (
                request,
                response,
                authException
        ) -> {

            if (authException != null) {

                response.sendError(
                        HttpServletResponse.SC_UNAUTHORIZED,
                        "Token is invalid or missing"
                );

            } else {

                response.sendError(
                        HttpServletResponse.SC_UNAUTHORIZED,
                        "Authentication failed"
                );
            }
        };
    }

}
