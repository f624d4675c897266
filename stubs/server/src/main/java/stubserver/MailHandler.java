package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.helper.BasicMessageListener;

/**
 * The mail server's store: each mail the SMTP server (SubEthaSMTP) receives is kept as it came,
 * one file per recipient, 1.eml, 2.eml, ... in the given folder.
 */
class MailHandler implements BasicMessageListener {

    private final File folder;
    private final AtomicInteger count = new AtomicInteger();

    MailHandler(File folder) {
        this.folder = folder;
    }

    @Override
    public void messageArrived(MessageContext context, String from, String to, byte[] data) {
        try {
            folder.mkdirs();
            Files.write(new File(folder, count.incrementAndGet() + ".eml").toPath(), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
