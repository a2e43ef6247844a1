package it.htg.htghub;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Apache FtpServer on 127.0.0.1 for runs and tests, with the users of the seed settings
 * (htg for files and images, htglog for logs) sharing one root with the remote folders.
 * Port 0 binds a free port; {@link #port} is the one bound.
 */
public class FtpTestServer {

    public final File root;
    public final int port;
    private final FtpServer server;

    public FtpTestServer(int port, File root) throws Exception {
        this.root = root;
        new File(root, "upload").mkdirs();
        new File(root, "logs").mkdirs();
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        Listener bound = listener.createListener();
        serverFactory.addListener("default", bound);
        addUser(serverFactory, "htg");
        addUser(serverFactory, "htglog");
        server = serverFactory.createServer();
        server.start();
        this.port = bound.getPort();
    }

    private void addUser(FtpServerFactory serverFactory, String name) throws Exception {
        BaseUser user = new BaseUser();
        user.setName(name);
        user.setPassword(name);
        user.setHomeDirectory(root.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        serverFactory.getUserManager().save(user);
    }

    public void stop() {
        server.stop();
    }
}
