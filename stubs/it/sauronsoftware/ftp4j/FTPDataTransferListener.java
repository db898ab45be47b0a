/*
 * Stand-in for the ftp4j library's transfer listener (ftp4j is not served by any registry).
 * FTPClient.upload reports the transfer's progress through it.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
