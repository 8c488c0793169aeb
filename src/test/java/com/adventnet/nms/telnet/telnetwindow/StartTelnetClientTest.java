package com.adventnet.nms.telnet.telnetwindow;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.telnet.telnetwindow.TelnetProxyClientAPI;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.jupiter.api.Test;

/**
 * The terminal window's SSH relay, bound by the process as the server starts it and looked up as the front end
 * does: it logs into an SSH server (a library's: a test can't make the account Debian's sshd would need) and runs a
 * command; a wrong password is refused.
 */
class StartTelnetClientTest
{
    @Test
    void theSshRelayLogsInAndRunsACommand() throws Exception
    {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> "amtest".equals(user) && "amtest123".equals(password));
        // The prompt is set to "$ " and stderr is merged into the output, so errors of the shell
        // come back through the relay too.
        sshd.setShellFactory(new ProcessShellFactory("PS1='$ ' exec sh -i 2>&1", "sh"));
        sshd.start();
        int port;
        // The probe socket is closed before the registry binds the port.
        try (ServerSocket probe = new ServerSocket(0))
        {
            port = probe.getLocalPort();
        }
        Path root = Files.createTempDirectory("relayhome");
        Files.createDirectories(root.resolve("conf"));
        // The home's conf names the same port the registry is created on below.
        Files.writeString(root.resolve("conf/serverparameters.conf"), "RMI_REG_PORT " + port + "\n");
        PureUtils.rootDir = root + "/";
        LocateRegistry.createRegistry(port);
        NmsUtil.setRmiLookUpPort(port);
        try
        {
            new StartTelnetClient().callMain(new String[] { "SSH_SUPPORT_REQUIRED", "true" });
            TelnetProxyClientAPI ssh = (TelnetProxyClientAPI) NmsUtil.lookupObjectInRegistry("localhost", "SSH");
            int session = ssh.connect("127.0.0.1", sshd.getPort());
            ssh.setSocketTimeout(session, 10000);
            ssh.login(session, "amtest", "amtest123");
            // The arithmetic means relayed-42 can only come from the shell's output, never from
            // the echo of the typed command line.
            ssh.write(session, "echo relayed-$((6*7))\n".getBytes());
            StringBuilder out = new StringBuilder();
            // The loop has no deadline of its own; it relies on the session's socket timeout set
            // above.
            while (out.indexOf("relayed-42\n") == -1)
            {
                out.append(new String(ssh.readAsByteArray(session)));
            }
            ssh.disconnect(session);
            // A new session for the wrong password, since the first one is disconnected.
            int refused = ssh.connect("127.0.0.1", sshd.getPort());
            assertThrows(IOException.class, () -> ssh.login(refused, "amtest", "wrong"));
            assertTrue(out.indexOf("relayed-42") >= 0);
        }
        finally
        {
            sshd.stop();
        }
    }
}
