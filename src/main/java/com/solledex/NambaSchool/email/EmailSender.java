package com.solledex.NambaSchool.email;

import com.solledex.NambaSchool.appplicationresponse.ApplicationResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Service;

/**
 * Renders fixed HTML templates and posts each message as JSON to the ZeptoMail API. Every send
 * method ends in sendMailWithAttachment, which returns an error response instead of throwing for
 * null input or HTTP failures.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class EmailSender {

  /**
   * Supplies the API URL, key and sender address for every request.
   */
  private final ZeptoMailConfig zeptoMailConfig;

  /**
   * Sends an HTML email through the ZeptoMail API using the provided parameters.
   *
   * @param toMail the recipient's email address
   * @param body the body/content of the email
   * @param subject the subject of the email
   * @return an ApplicationResponse carrying the email service's response, indicating success or failure
   */
  public ApplicationResponse<String> sendMailWithAttachment(final String toMail, final String body, final String subject) {

    // Rejected before any connection is opened, so nothing is sent when a field is null.
    if (toMail == null || body == null || subject == null) {
      return ApplicationResponse.error("Email address, body, and subject cannot be null.");
    }
    String postUrl = zeptoMailConfig.getApiUrl();
    HttpURLConnection conn = null;
    StringBuilder response = new StringBuilder();
    try {
      URL url = new URL(postUrl);
      conn = (HttpURLConnection) url.openConnection();
      // Required before getOutputStream. Without it, writing the request body throws
      // ProtocolException.
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/json");
      conn.setRequestProperty("Accept", "application/json");
      // Only the key itself comes from configuration. The "Zoho-enczapikey" scheme prefix is fixed
      // here.
      conn.setRequestProperty("Authorization", "Zoho-enczapikey " + zeptoMailConfig.getApiKey());

      JSONObject emailPayload = new JSONObject();

      // From Address
      emailPayload.put("from", new JSONObject().put("address", zeptoMailConfig.getFromEmail()));

      // To Address(es)
      JSONArray recipients = new JSONArray();
      // Exactly one recipient per call, always with the display name "Recipient". The sender
      // address comes solely from configuration.
      recipients.put(
          new JSONObject().put("email_address", new JSONObject().put("address", toMail).put("name", "Recipient")));
      emailPayload.put("to", recipients);

      // Message Content
      emailPayload.put("subject", subject);
      // The helper methods pass a complete document from emailTemplate, but any direct caller's
      // HTML is sent unchanged.
      emailPayload.put("htmlbody", body);

      // Sending Request
      try (OutputStream os = conn.getOutputStream()) {
        // The payload must be fully written and the stream closed here, before getInputStream
        // below sends the request and waits for the reply.
        os.write(emailPayload.toString().getBytes());
        os.flush();
      }

      // Reading Response (Success)
      try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
        // Reaching here means getInputStream did not throw. For HTTP status 400 and above it
        // throws IOException, so a rejected request is handled in the catch block, which reads the
        // error stream instead.
        String line;
        while ((line = br.readLine()) != null) {
          // readLine strips line breaks, so a multi-line response is joined into one string.
          response.append(line);
        }
      }
      log.info("Email sent successfully: {}", response);
      return ApplicationResponse.success("Email sent successfully", response.toString());

    } catch (IOException e) {
      // Reading Error Response (if any)
      if (conn != null && conn.getErrorStream() != null) {
        // Error text is appended to response. If the failure happened partway through reading a
        // success body, both end up in the returned message.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream()))) {
          String line;
          while ((line = br.readLine()) != null) {
            response.append(line);
          }
        } catch (IOException ex) {
          log.error("Error reading error stream", ex);
        }
      }
      log.error("Failed to send email: {}", response);
      // Only IOException is handled here. A MalformedURLException from the configured URL is one
      // and also becomes an error response, while runtime exceptions propagate to the caller.
      return ApplicationResponse.error("Failed to send email: " + response.toString());
    } finally {
      // Runs on both the success and the error path, so the connection is released even after an
      // error response has been built.
      if (conn != null) {
        conn.disconnect();
      }
    }

  }


  /**
   * Sends an OTP email to the specified recipient.
   * <p>
   * This method generates an OTP (One-Time Password) email message and sends it to the specified
   * recipient using the email service's API. The email contains the OTP code and an OTP subject line.
   *
   * @param recipientEmail the recipient's email address
   * @param otp the OTP code to be included in the email
   * @return an ApplicationResponse indicating success or failure
   * @throws IOException if an I/O error occurs during the email sending process
   */
  public ApplicationResponse<String> sendOtpEmail(String recipientEmail, String otp) throws IOException {
    String subject = "Brightpath OTP";
    String body = buildOtpEmailBody(otp);
    return sendMailWithAttachment(recipientEmail, body, subject);
  }

  /**
   * Sends a password reset email to the specified recipient with a reset OTP code.
   * <p>
   * This method generates a password reset email message that includes the provided OTP code and sends it to the
   * specified recipient using the email service's API. The email contains the reset OTP and a password reset
   * subject line.
   *
   * @param recipientEmail the recipient's email address
   * @param otp the OTP code to be included in the email
   * @return an ApplicationResponse indicating success or failure
   * @throws IOException if an I/O error occurs during the email sending process
   */
  public ApplicationResponse<String> sendForgotPasswordEmail(String recipientEmail, String otp) throws IOException {
    String subject = "Brightpath Password Reset";
    String body = buildForgotPasswordEmailBody(otp);
    return sendMailWithAttachment(recipientEmail, body, subject);
  }

  /**
   * Sends a registration success email to a recipient with the provided email address, name, and registration ID.
   * <p>
   * This method generates a registration success email message that includes the recipient's name and registration ID
   * and sends it to the specified email address using the email service's API.
   *
   * @param recipientEmail the recipient's email address
   * @param userName the name of the recipient
   * @param registerid the registration ID of the recipient
   * @return an ApplicationResponse indicating success or failure
   * @throws IOException if an I/O error occurs during the email sending process
   */
  public ApplicationResponse<String> sendRegistrationSuccessEmail(String recipientEmail, String userName, String registerid) throws IOException {
    String subject = "Welcome to Brightpath";
    String body = buildRegistrationSuccessEmailBody(userName, registerid);
    return sendMailWithAttachment(recipientEmail, body, subject);
  }

  /**
   * Sends a registration email to the specified recipient with the user's name, email, and password.
   * <p>
   * This method generates a registration email message that includes the recipient's name, email, and password
   * and sends it to the specified email address using the email service's API.
   *
   * @param recipientEmail the recipient's email address
   * @param userName the name of the recipient
   * @param userEmail the email address associated with the recipient's account
   * @param password the password of the recipient's account
   * @return an ApplicationResponse indicating success or failure
   * @throws IOException if an I/O error occurs during the email sending process
   */
  public ApplicationResponse<String> sendRegistrationEmail(String recipientEmail, String userName, String userEmail, String password) throws IOException {
    String subject = "Welcome to Brightpath";
    // The password goes through escapeHtml in the body, so characters such as < or & appear
    // exactly as typed.
    String body = buildCredentialDetailsEmailBody(userName, userEmail, password);
    return sendMailWithAttachment(recipientEmail, body, subject);
  }

  /**
   * Builds an HTML email body containing the account credentials for a newly registered user.
   * <p>
   * The generated email includes:
   * <ul>
   *     <li>Welcome message</li>
   *     <li>User email address</li>
   *     <li>Temporary password</li>
   *     <li>Login instructions</li>
   *     <li>Security recommendation to change the password after the first login</li>
   * </ul>
   *
   * @param userName    name of the registered user
   * @param userEmail   email address used for login
   * @param password    generated temporary password
   *
   * @return HTML content for the credential details email
   */
  public String buildCredentialDetailsEmailBody(String userName, String userEmail, String password) {
    // In a text block passed to formatted, "%%" becomes a literal "%" (width:100%), and the three
    // "%s" slots take name, email and password in that order. Each value is escaped so markup in
    // it shows as text, and a null value renders as the word "null".
    String content = """
                  <p>Hello <b>%s</b>,</p>

                  <p>Your account has been created successfully.</p>

                  <p>Please use the following credentials to access your account:</p>

                  <table style="width:100%%;
                               border-collapse:collapse;
                               margin:20px 0;">

                      <tr>
                          <td style="padding:12px;
                                     border:1px solid #E5E7EB;
                                     background:#F9FAFB;">
                              <b>Email</b>
                          </td>
                          <td style="padding:12px;
                                     border:1px solid #E5E7EB;">
                              %s
                          </td>
                      </tr>

                      <tr>
                          <td style="padding:12px;
                                     border:1px solid #E5E7EB;
                                     background:#F9FAFB;">
                              <b>Password</b>
                          </td>
                          <td style="padding:12px;
                                     border:1px solid #E5E7EB;">
                              %s
                          </td>
                      </tr>

                  </table>

                  <div style="background:#FFFBEB;
                              border-left:5px solid #F59E0B;
                              padding:15px;
                              border-radius:6px;">

                      <b>Security Recommendation:</b><br>
                      Please change your password immediately after your first login.
                  </div>

                  <p style="margin-top:20px;">
                      Complete your registration after logging in.
                  </p>

                  <p>Thank you,<br><b>Team Brightpath</b></p>
                  """.formatted(escapeHtml(userName), escapeHtml(userEmail), escapeHtml(password));

    return emailTemplate("Your Account Credentials", content);
  }

  /**
   * Wraps email content inside a professional responsive HTML template.
   * <p>
   * This template provides:
   * <ul>
   *     <li>Branded email design</li>
   *     <li>Responsive layout for desktop and mobile devices</li>
   *     <li>Consistent headings and footer</li>
   *     <li>Centered card-style container</li>
   *     <li>Email client compatible HTML structure</li>
   * </ul>
   *
   * @param title   email heading/title displayed at the top
   * @param content main HTML content of the email body
   *
   * @return complete HTML email template
   */
  private String emailTemplate(String title, String content) {

    // Title and content are inserted without escaping. Content is already HTML built from escaped
    // values, and every caller passes a fixed title. Any literal percent sign added to this markup
    // must be doubled, as in width="100%%", or formatted will treat it as a format specifier.
    return """
            <!DOCTYPE html>
            <html>
            <head>
                <meta charset="UTF-8">
                <meta name="viewport" content="width=device-width, initial-scale=1.0">
            </head>
            <body style="margin:0;padding:0;background-color:#f8fafc;font-family:'Segoe UI',Roboto,Helvetica,Arial,sans-serif;-webkit-font-smoothing:antialiased;">
                <table width="100%%" cellpadding="0" cellspacing="0" style="background-color:#f8fafc;padding:40px 0;">
                    <tr>
                        <td align="center">
                            <table width="600" cellpadding="0" cellspacing="0"
                                style="background-color:#ffffff;border-radius:16px;overflow:hidden;
                                border:1px solid #e2e8f0;box-shadow:0 10px 15px -3px rgba(0,0,0,0.05),0 4px 6px -2px rgba(0,0,0,0.05);">

                                <!-- Logo Header -->
                                <tr>
                                    <td align="center" style="background-color:#ffffff;padding:40px 40px 20px 40px;border-bottom:1px solid #f1f5f9;">
                                        <img src="https://login.brightpath.example/assets/logo-unAf1jwP.svg" alt="Brightpath Logo" style="height:50px;width:auto;display:block;margin-bottom:12px;" />
                                        <span style="color:#0f172a;font-size:13px;font-weight:600;letter-spacing:1px;text-transform:uppercase;">
                                            Brightpath Smart School Platform
                                        </span>
                                    </td>
                                </tr>

                                <!-- Content -->
                                <tr>
                                    <td style="padding:40px 50px;color:#334155;font-size:16px;line-height:1.6;">
                                        <h2 style="color:#0f172a;font-size:22px;font-weight:700;margin-top:0;margin-bottom:20px;text-align:left;">%s</h2>
                                        %s
                                    </td>
                                </tr>

                                <!-- Footer -->
                                <tr>
                                    <td style="background-color:#f8fafc;padding:30px 50px;text-align:center;border-top:1px solid #f1f5f9;">
                                        <p style="margin:0;color:#64748b;font-size:14px;font-weight:500;">
                                            Need help or have questions?
                                        </p>
                                        <p style="margin:8px 0 0 0;font-size:14px;">
                                            <a href="mailto:support@brightpath.example"
                                                style="color:#3b82f6;text-decoration:none;font-weight:600;">
                                                support@brightpath.example
                                            </a>
                                        </p>

                                        <div style="margin:25px 0;border-top:1px solid #e2e8f0;"></div>

                                        <p style="margin:0;color:#94a3b8;font-size:12px;font-weight:500;">
                                            &copy; 2026 Brightpath. All rights reserved.
                                        </p>

                                        <p style="margin-top:8px;color:#cbd5e1;font-size:11px;line-height:1.4;">
                                            This is an automated notification from Brightpath. Please do not reply directly to this email.
                                        </p>
                                    </td>
                                </tr>

                            </table>
                        </td>
                    </tr>
                </table>
            </body>
            </html>
            """.formatted(title, content);
  }

  /**
   * Builds an HTML email body containing a One-Time Password (OTP)
   * for user email verification during registration.
   * <p>
   * The OTP is displayed in a visually highlighted section so users
   * can easily identify and use the verification code.
   *
   * @param otp the OTP code generated for verification
   *
   * @return HTML formatted OTP email body
   */
  public String buildOtpEmailBody(String otp) {

    // The 10-minute validity is fixed text. This method receives no expiry value to show.
    String content = """
              <p>Hello,</p>

              <p>Welcome to <b>Brightpath</b>! To complete your account setup,
              please use the verification code below:</p>

              <div style="background:#EEF2FF;
                          border:2px dashed #4F46E5;
                          padding:20px;
                          text-align:center;
                          border-radius:10px;
                          margin:25px 0;">

                  <span style="font-size:32px;
                               font-weight:bold;
                               color:#4F46E5;
                               letter-spacing:6px;">
                      %s
                  </span>
              </div>

              <p><b>Validity:</b> 10 Minutes</p>

              <p>Please enter this OTP on the verification screen to activate your account.</p>

              <p>If you did not request this OTP, you can safely ignore this email.</p>

              <p>Thank you,<br><b>Team Brightpath</b></p>
              """.formatted(escapeHtml(otp));

    return emailTemplate("Email Verification", content);
  }

  /**
   * Builds an HTML email body for forgot password request.
   *
   * @param otp OTP code for password reset
   *
   * @return HTML formatted forgot password email body
   */
  public String buildForgotPasswordEmailBody(String otp) {

    String content = """
              <p>Hello,</p>

              <p>We received a request to reset your password.</p>

              <p>Use the OTP below to proceed:</p>

              <div style="background:#FEF2F2;
                          border:2px dashed #DC2626;
                          padding:20px;
                          text-align:center;
                          border-radius:10px;
                          margin:25px 0;">

                  <span style="font-size:32px;
                               font-weight:bold;
                               color:#DC2626;
                               letter-spacing:6px;">
                      %s
                  </span>
              </div>

              <p><b>Validity:</b> 10 Minutes</p>

              <p>If you didn't request a password reset, please ignore this email immediately.</p>

              <p>Thank you,<br><b>Team Brightpath</b></p>
              """.formatted(escapeHtml(otp));

    return emailTemplate("Password Reset Request", content);
  }

  /**
   * Builds an HTML email body for successful registration.
   *
   * @param userName user name
   * @param registerId registration ID
   *
   * @return HTML formatted registration success email body
   */
  public String buildRegistrationSuccessEmailBody(String userName, String registerId) {

    String content = """
              <p>Hello <b>%s</b>,</p>

              <p>Congratulations! Your registration has been completed successfully.</p>

              <div style="background:#ECFDF5;
                          border-left:5px solid #10B981;
                          padding:15px;
                          margin:20px 0;
                          border-radius:6px;">

                  <b>Registration ID:</b> %s
              </div>

              <p>Your account is now active and ready to use.</p>

              <p>We are delighted to welcome you to the Brightpath family.</p>

              <p>Thank you,<br><b>Team Brightpath</b></p>
              """.formatted(escapeHtml(userName), escapeHtml(registerId));

    return emailTemplate("Registration Successful", content);
  }

  /**
   * Sends a security alert email to the specified recipient when the account is locked due to
   * repeated failed password attempts (> 5 attempts). The email contains a temporary password
   * and instructions on how to set a new password.
   *
   * @param recipientEmail the recipient's email address
   * @param userName the recipient's name
   * @param tempPassword the newly generated temporary password
   * @return ApplicationResponse indicating success or failure
   * @throws IOException if an I/O error occurs during the email sending process
   */
  public ApplicationResponse<String> sendLockoutResetEmail(String recipientEmail, String userName, String tempPassword) throws IOException {
    String subject = "Brightpath Account Security Alert - Password Reset";
    String body = buildLockoutResetEmailBody(userName, tempPassword);
    return sendMailWithAttachment(recipientEmail, body, subject);
  }

  /**
   * Builds an HTML email body informing the user that their account is locked,
   * and providing the newly generated temporary password.
   *
   * @param userName the name of the user
   * @param tempPassword the generated temporary password
   * @return HTML formatted account locked and resent password email body
   */
  public String buildLockoutResetEmailBody(String userName, String tempPassword) {
    // The "more than 5" attempt count is fixed text, not taken from any parameter.
    String content = """
                  <p>Hello <b>%s</b>,</p>

                  <p>Your account has been locked due to more than 5 failed login attempts with incorrect passwords.</p>

                  <p>For security reasons, your password has been automatically reset.</p>

                  <p>Please use the following temporary password to log in and update your password immediately:</p>

                  <div style="background:#FEF2F2;
                              border:2px dashed #EF4444;
                              padding:20px;
                              text-align:center;
                              border-radius:10px;
                              margin:25px 0;">

                      <span style="font-size:24px;
                                   font-weight:bold;
                                   color:#DC2626;">
                          %s
                      </span>
                  </div>

                  <p>Thank you,<br><b>Team Brightpath</b></p>
                  """.formatted(escapeHtml(userName), escapeHtml(tempPassword));

    return emailTemplate("Account Locked - Password Reset", content);
  }

  /**
   * Replaces the five HTML-significant characters so a value shows as literal text, whether in
   * element content or inside a quoted attribute. Example: a<b & "c" becomes a&lt;b &amp;
   * &quot;c&quot;, and ' becomes &#39;. Null is returned as null, not as an empty string.
   */
  private static String escapeHtml(String value) {
    if (value == null) {
      return null;
    }
    // The capacity is only a starting size. The builder grows as characters expand, for example
    // one '&' becomes five characters.
    StringBuilder sb = new StringBuilder(value.length());
    for (char c : value.toCharArray()) {
      switch (c) {
        case '&' -> sb.append("&amp;");
        case '<' -> sb.append("&lt;");
        case '>' -> sb.append("&gt;");
        case '"' -> sb.append("&quot;");
        case '\'' -> sb.append("&#39;");
        default -> sb.append(c);
      }
    }
    return sb.toString();
  }


}
