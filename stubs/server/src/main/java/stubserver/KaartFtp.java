package stubserver;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The map FTP servers, done by Apache FtpServer: "public" (anonymous login) and "private" (the
 * user and password of ftpusers.txt), each read-only on its own folder under the map folder
 * (property "ftp.home", default stubs/server/ftp): public/ and private/, holding the remote folders
 * the app asks for, e.g. private/nova/opentopo.mbtiles.
 */
class KaartFtp {

    private final FtpServer server;
    private final int port;

    private KaartFtp(FtpServer server, int port) {
        this.server = server;
        this.port = port;
    }

    static KaartFtp start(String naam, int port, File kaartmap) throws IOException {
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        boolean anoniem = false;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                KaartFtp.class.getResourceAsStream("ftpusers.txt"), StandardCharsets.UTF_8))) {
            for (String regel; (regel = in.readLine()) != null; ) {
                String[] velden = regel.split(";", -1);
                if (!regel.startsWith("#") && velden[0].equals(naam)) {
                    BaseUser user = new BaseUser();
                    user.setName(velden[1]);
                    user.setPassword(velden[2]);
                    user.setHomeDirectory(new File(kaartmap, naam).getAbsolutePath());
                    userManager.save(user);
                    anoniem |= velden[1].equals("anonymous");
                }
            }
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress("127.0.0.1");
            listener.setPort(port);
            factory.addListener("default", listener.createListener());
            ConnectionConfigFactory verbindingen = new ConnectionConfigFactory();
            verbindingen.setAnonymousLoginEnabled(anoniem);
            factory.setConnectionConfig(verbindingen.createConnectionConfig());
            NativeFileSystemFactory bestanden = new NativeFileSystemFactory();
            bestanden.setCreateHome(true);
            factory.setFileSystem(bestanden);
            factory.setUserManager(userManager);
            FtpServer server = factory.createServer();
            server.start();
            return new KaartFtp(server, factory.getListener("default").getPort());
        } catch (FtpException e) {
            throw new IOException(e);
        }
    }

    /** The setting nova.ftp.public / nova.ftp.private: host:port. */
    String adres() {
        return "127.0.0.1:" + port;
    }

    void stop() {
        server.stop();
    }
}
