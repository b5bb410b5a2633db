/*
 * Delivers one HTML email for a school, choosing between the school's own SMTP settings and the
 * shared ZeptoMail HTTP sender. sendEmail checks its inputs and loads the school's mail setting.
 * It routes to dispatchCustomEmail only when that setting exists and is active; otherwise,
 * including when schoolId is null, it hands off to EmailSender. dispatchCustomEmail maps the
 * provider name either to a per-call SMTP send or back to the default sender. The SMTP path turns
 * any failure into an error response instead of throwing.
 */
package com.solledex.NambaSchool.email;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import jakarta.mail.internet.MimeMessage;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

/**
 * Each SMTP send builds its own JavaMailSenderImpl, so one school's host, credentials and
 * properties never carry over to another call.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class DynamicEmailSender {

    private final SchoolMailSettingRepository schoolMailSettingRepository;
    /**
     * Serves both as the fallback and as the sender for the ZEPTOMAIL provider.
     */
    private final EmailSender defaultEmailSender;

    /**
     * Sends an email using school-specific SMTP settings or the system default ZeptoMail configuration.
     *
     * @param schoolId The school whose mail settings are used, or null for the default sender
     * @param toMail Target recipient email address
     * @param subject The subject of the email
     * @param bodyHtml The HTML body content
     * @return ApplicationResponse containing operation result
     */
    public ApplicationResponse<String> sendEmail(Long schoolId, String toMail, String subject, String bodyHtml) {
        // Checked before the repository lookup, so invalid input costs no database call and yields
        // an error response rather than an exception.
        if (toMail == null || bodyHtml == null || subject == null) {
            return ApplicationResponse.error("Email address, subject, and body cannot be null.");
        }

        if (schoolId != null) {
            Optional<SchoolMailSetting> settingOpt = schoolMailSettingRepository.findBySchoolId(schoolId);
            // Boolean.TRUE.equals treats a null isActive as inactive, so a stored setting with
            // isActive null still falls back to the default sender.
            if (settingOpt.isPresent() && Boolean.TRUE.equals(settingOpt.get().getIsActive())) {
                SchoolMailSetting setting = settingOpt.get();
                log.info("Sending email via custom setting for schoolId {}: provider={}", schoolId, setting.getProvider());
                return dispatchCustomEmail(setting, toMail, subject, bodyHtml);
            }
        }

        // Also reached when schoolId is null, in which case the log shows null.
        log.info("No active custom mail config for schoolId {}. Falling back to default system mail sender.", schoolId);
        return defaultEmailSender.sendMailWithAttachment(toMail, bodyHtml, subject);
    }

    /**
     * Dispatch the email with configured custom mail settings.
     */
    public ApplicationResponse<String> dispatchCustomEmail(SchoolMailSetting setting, String toMail, String subject, String bodyHtml) {
        // Upper-casing lets "gmail" match GMAIL, and a null provider is treated as CUSTOM_SMTP; an
        // unlisted value such as "OUTLOOK" reaches the default branch and is also sent over SMTP.
        String provider = setting.getProvider() != null ? setting.getProvider().toUpperCase() : "CUSTOM_SMTP";

        switch (provider) {
            case "GMAIL":
            case "ZOHO":
            case "CUSTOM_SMTP":
            case "SMTP":
                return sendSmtpEmail(setting, toMail, subject, bodyHtml);
            case "ZEPTOMAIL":
                return sendCustomZeptoMail(setting, toMail, subject, bodyHtml);
            default:
                // Fallback to direct SMTP sending
                return sendSmtpEmail(setting, toMail, subject, bodyHtml);
        }
    }

    /**
     * Dispatch using JavaMailSender custom settings.
     */
    private ApplicationResponse<String> sendSmtpEmail(SchoolMailSetting setting, String toMail, String subject, String bodyHtml) {
        try {
            JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
            // 465 is the conventional implicit-TLS port and 587 the STARTTLS submission port; the
            // default applies only when the setting has no port.
            int defaultPort = Boolean.TRUE.equals(setting.getSslEnabled()) ? 465 : 587;

            if ("GMAIL".equalsIgnoreCase(setting.getProvider())) {
                // A null or empty host falls back to the provider's known server.
                mailSender.setHost(setting.getHost() != null && !setting.getHost().isEmpty() ? setting.getHost() : "smtp.gmail.com");
                mailSender.setPort(setting.getPort() != null ? setting.getPort() : defaultPort);
            } else if ("ZOHO".equalsIgnoreCase(setting.getProvider())) {
                mailSender.setHost(setting.getHost() != null && !setting.getHost().isEmpty() ? setting.getHost() : "smtp.zoho.com");
                mailSender.setPort(setting.getPort() != null ? setting.getPort() : defaultPort);
            } else {
                // No default host here, so a custom provider must supply its own.
                mailSender.setHost(setting.getHost());
                mailSender.setPort(setting.getPort() != null ? setting.getPort() : defaultPort);
            }

            // Falls back to the sender address when no separate login name is stored.
            mailSender.setUsername(setting.getUsername() != null ? setting.getUsername() : setting.getFromEmail());
            mailSender.setPassword(setting.getPassword());

            var props = mailSender.getJavaMailProperties();
            // Auth and STARTTLS default to on when unset, while SSL defaults to off.
            boolean isAuth = setting.getAuth() != null ? setting.getAuth() : true;
            boolean isStartTls = setting.getStartTls() != null ? setting.getStartTls() : true;
            boolean isSsl = Boolean.TRUE.equals(setting.getSslEnabled());

            props.put("mail.transport.protocol", "smtp");
            props.put("mail.smtp.auth", String.valueOf(isAuth));
            props.put("mail.smtp.starttls.enable", String.valueOf(isStartTls));

            if (isSsl) {
                props.put("mail.smtp.ssl.enable", "true");
                // Read back from mailSender so the socket factory uses the port resolved above,
                // for example 465 when the setting has none.
                props.put("mail.smtp.socketFactory.port", String.valueOf(mailSender.getPort()));
                props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            }
            props.put("mail.debug", "false");

            MimeMessage mimeMessage = mailSender.createMimeMessage();
            // Passing true creates a multipart message, encoded as UTF-8.
            MimeMessageHelper helper = new MimeMessageHelper(mimeMessage, true, "UTF-8");

            String fromEmail = setting.getFromEmail() != null ? setting.getFromEmail() : setting.getUsername();
            String fromName = setting.getFromName() != null && !setting.getFromName().isEmpty() ? setting.getFromName() : fromEmail;

            helper.setFrom(fromEmail, fromName);
            helper.setTo(toMail);
            helper.setSubject(subject);
            // The true flag sends the body as HTML rather than plain text.
            helper.setText(bodyHtml, true);

            mailSender.send(mimeMessage);
            log.info("Successfully sent SMTP email to {} from {}", toMail, fromEmail);
            return ApplicationResponse.success("Email sent successfully via custom SMTP provider", "OK");

        } catch (Exception e) {
            // Catches every exception, including a bad host or a rejected login, and logs it with
            // its stack trace.
            log.error("Failed to send custom SMTP email to {}: {}", toMail, e.getMessage(), e);
            return ApplicationResponse.error("Failed to send email via custom provider: " + e.getMessage());
        }
    }

    /**
     * Sends through the default ZeptoMail sender; the school's custom settings are not applied.
     */
    private ApplicationResponse<String> sendCustomZeptoMail(SchoolMailSetting setting, String toMail, String subject, String bodyHtml) {
        try {
            // The setting is ignored; the default sender's own API key and from address are used.
            return defaultEmailSender.sendMailWithAttachment(toMail, bodyHtml, subject);

        } catch (Exception e) {
            log.error("Failed to send custom ZeptoMail to {}: {}", toMail, e.getMessage(), e);
            return ApplicationResponse.error("Failed to send email via custom ZeptoMail: " + e.getMessage());
        }
    }
}
