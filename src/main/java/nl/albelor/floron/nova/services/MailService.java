/*
 * Builds and sends one SMTP mail: the constructor takes the login, the setters fill in the sender
 * name, recipients, subject and body, addAttachment queues file parts, and send puts it all
 * together and sends it. setTo must be called before send, since send reads the length of the
 * recipient array. The multipart is shared across sends, so attachments added once go along with
 * every later send.
 */
package nl.albelor.floron.nova.services;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a mail with attachments over SMTP, logged in as the given user. The sender is that user's
 * address with the name given to setFrom.
 */
public class MailService {

    private String user;
    private String password;
    private String from;
    private String[] to;
    private String subject;
    private String body;
    /**
     * Holds only attachments between calls; send adds the text part and takes it out again.
     */
    private Multipart multipart = new MimeMultipart();

    public MailService(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * The file is only named here and read when the message is written, so it must still exist
     * when send runs; fileName is the name the recipient sees.
     */
    public void addAttachment(Context context, String filePath, String fileName) throws MessagingException {
        MimeBodyPart bijlage = new MimeBodyPart();
        bijlage.setDataHandler(new DataHandler(new FileDataSource(filePath)));
        bijlage.setFileName(fileName);
        multipart.addBodyPart(bijlage);
    }

    public boolean send() throws MessagingException {
        Properties props = new Properties();
        // Host and port can be overridden by system properties; port 587 goes with STARTTLS.
        props.put("mail.smtp.host", System.getProperty("nova.smtp.host", "smtp.nova.example"));
        props.put("mail.smtp.port", System.getProperty("nova.smtp.port", "587"));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");

        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });

        MimeMessage message = new MimeMessage(session);
        try {
            // The login address is the sender and from its display name; an unencodable name is
            // rewrapped so callers deal with one exception type.
            message.setFrom(new InternetAddress(user, from));
        } catch (UnsupportedEncodingException e) {
            throw new MessagingException("Afzender onbruikbaar", e);
        }
        InternetAddress[] adressen = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++) {
            // A malformed address throws here, before anything is sent.
            adressen[i] = new InternetAddress(to[i]);
        }
        message.setRecipients(Message.RecipientType.TO, adressen);
        message.setSubject(subject);
        message.setSentDate(new Date());

        // the text goes before the attachments
        MimeBodyPart tekst = new MimeBodyPart();
        tekst.setText(body);
        multipart.addBodyPart(tekst, 0);
        try {
            message.setContent(multipart);

            Transport.send(message);
        } finally {
            // Runs on failure too, so a retried send does not carry two text parts.
            multipart.removeBodyPart(tekst);
        }
        // Failure always comes out as an exception, so false is never returned.
        return true;
    }
}
