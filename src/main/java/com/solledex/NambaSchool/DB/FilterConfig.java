/*
 * Registers TenantContextFilter for every URL at order 1, passing it the AuthenticationService
 * bean, so TenantContext is set before filters with higher order values and the handlers run.
 */
package com.solledex.NambaSchool.DB;

import com.solledex.NambaSchool.authentication.AuthenticationService;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FilterConfig {

    @Bean
    public FilterRegistrationBean<TenantContextFilter> tenantContextFilter(AuthenticationService authenticationService) {
        FilterRegistrationBean<TenantContextFilter> registrationBean = new FilterRegistrationBean<>();
        registrationBean.setFilter(new TenantContextFilter(authenticationService));
        registrationBean.addUrlPatterns("/*");
        registrationBean.setOrder(1);
        return registrationBean;
    }
}
