/*
 * Builds a message with a text part followed by one file part and sends it over SMTP with
 * STARTTLS, passing the token as the password. Returns true once sending finishes, or false after
 * logging any exception thrown along the way.
 */
package com.dorridex.generali.utils;

import com.dorridex.generali.EvidensFramework;
import com.dorridex.generali.R;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a mail with one attachment as the chosen account, over SMTP with the account's OAuth2
 * token (XOAUTH2). The SMTP host and port are the settings smtp_host and smtp_port.
 */
public class SendMail {

    public SendMail() {
    }

    public boolean send(String subject, String body, String fromAccount, String oauthToken,
                        String recipientsCsv, String attachmentPath) {
        try {
            Properties props = new Properties();
            props.put("mail.smtp.host", EvidensFramework.appContext.getString(R.string.smtp_host));
            props.put("mail.smtp.port", String.valueOf(EvidensFramework.appContext.getResources().getInteger(R.integer.smtp_port)));
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
            // No authenticator is given, because the account and token are passed straight to
            // connect.
            Session session = Session.getInstance(props);

            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(fromAccount));
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipientsCsv));
            message.setSubject(subject);

            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setText(body);
            MimeBodyPart filePart = new MimeBodyPart();
            FileDataSource source = new FileDataSource(attachmentPath);
            filePart.setDataHandler(new DataHandler(source));
            // The attachment's name in the mail is the last part of its path.
            filePart.setFileName(source.getName());
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(textPart);
            multipart.addBodyPart(filePart);
            message.setContent(multipart);

            Transport transport = session.getTransport("smtp");
            // XOAUTH2 takes the token in the password slot, with the account name as the user.
            transport.connect(fromAccount, oauthToken);
            try {
                transport.sendMessage(message, message.getAllRecipients());
            } finally {
                // Closing in finally ends the connection even when sending throws; the exception
                // then reaches the outer catch.
                transport.close();
            }
            return true;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }
}
