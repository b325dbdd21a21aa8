/*
 * Supplies one fixed user name and password pair whenever a JavaMail session asks this
 * authenticator for credentials.
 */
package com.calnodex.honkong.utilities;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * The Class SMTPAuthenticator.
 */
public class SMTPAuthenticator extends Authenticator {
	
	@Override
	public PasswordAuthentication getPasswordAuthentication() {
		 return new PasswordAuthentication("mailer@mail.example", "SMTP_PASSWORD_PLACEHOLDER");
	}
}
