package com.calnodex.honkong.utilities;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Builds the feedback mail and sends it over SMTP. The server is the system properties
 * mail.smtp.host and mail.smtp.port, Gmail's submission server when they are unset; the login is
 * SMTPAuthenticator's.
 */
public class GMailOne {

    private final String fromEmail;
    private final String toEmail;
    private final String emailSubject;
    private final String emailBody;
    private MimeMessage emailMessage;

    /**
     * fromPassword is not used: the session logs in with SMTPAuthenticator.
     */
    public GMailOne(String fromEmail, String fromPassword, String toEmail, String emailSubject, String emailBody) {
        this.fromEmail = fromEmail;
        this.toEmail = toEmail;
        this.emailSubject = emailSubject;
        this.emailBody = emailBody;
    }

    public MimeMessage createEmailMessage() throws MessagingException {
        Properties properties = new Properties();
        properties.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
        properties.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
        properties.put("mail.smtp.auth", "true");
        // Used when the server offers it, as Gmail's does.
        properties.put("mail.smtp.starttls.enable", "true");
        Session mailSession = Session.getInstance(properties, new SMTPAuthenticator());

        emailMessage = new MimeMessage(mailSession);
        emailMessage.setFrom(new InternetAddress(fromEmail));
        emailMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(toEmail));
        emailMessage.setSubject(emailSubject, "UTF-8");
        emailMessage.setContent(emailBody, "text/html; charset=UTF-8");
        return emailMessage;
    }

    public void sendEmail() throws MessagingException {
        Transport.send(emailMessage);
    }
}
