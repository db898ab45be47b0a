/*
 * Stand-in for the ftp4j library's FTPClient (ftp4j is not served by any registry). Only the
 * members the app calls; the FTP work is done by Apache commons-net. Like ftp4j, transfers use
 * passive mode and upload stores the file under its own name in the current remote directory.
 * With FTPES security the connection is upgraded by AUTH TLS, the server's certificate and host
 * name are checked against the system's trust, and the data connections are protected too.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {

    public static final int TYPE_TEXTUAL = 1;
    public static final int TYPE_BINARY = 2;
    public static final int SECURITY_FTPES = 2;

    private org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

    public void setSecurity(int security) {
        if (security == SECURITY_FTPES) {
            FTPSClient tls = new FTPSClient(false);
            tls.setTrustManager(null);
            tls.setEndpointCheckingEnabled(true);
            ftp = tls;
        }
    }

    public void connect(String host, int port) throws IOException {
        if (ftp.isConnected()) {
            throw new IllegalStateException("Client already connected");
        }
        ftp.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            String reply = ftp.getReplyString();
            ftp.disconnect();
            throw new IOException("Connection refused: " + reply);
        }
        ftp.enterLocalPassiveMode();
    }

    public void login(String username, String password) throws IOException {
        checkConnected();
        if (!ftp.login(username, password)) {
            throw new IOException("Login failed: " + ftp.getReplyString());
        }
        if (ftp instanceof FTPSClient) {
            ((FTPSClient) ftp).execPBSZ(0);
            ((FTPSClient) ftp).execPROT("P");
        }
    }

    public void setType(int type) throws IOException {
        checkConnected();
        int fileType = (type == TYPE_TEXTUAL) ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE;
        if (!ftp.setFileType(fileType)) {
            throw new IOException("TYPE refused: " + ftp.getReplyString());
        }
    }

    public void upload(File file, FTPDataTransferListener listener) throws IOException {
        checkConnected();
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = ftp.storeFileStream(file.getName());
            if (out == null) {
                throw new IOException("STOR refused: " + ftp.getReplyString());
            }
            if (listener != null) {
                listener.started();
            }
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    if (listener != null) {
                        listener.transferred(read);
                    }
                }
                out.close();
                if (!ftp.completePendingCommand()) {
                    throw new IOException("Transfer failed: " + ftp.getReplyString());
                }
            } catch (IOException e) {
                if (listener != null) {
                    listener.failed();
                }
                throw e;
            }
            if (listener != null) {
                listener.completed();
            }
        } finally {
            in.close();
        }
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        checkConnected();
        try {
            if (sendQuitCommand) {
                ftp.logout();
            }
        } finally {
            ftp.disconnect();
        }
    }

    private void checkConnected() {
        if (!ftp.isConnected()) {
            throw new IllegalStateException("Client not connected");
        }
    }
}
