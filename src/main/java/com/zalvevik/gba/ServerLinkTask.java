/*
 * Server side of a network link: waits on the given server socket for one client, stops listening,
 * and runs the link protocol over the accepted connection.
 */
package com.zalvevik.gba;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

class ServerLinkTask extends ConnectionThread {
    final LinkManager link;
    private Socket socket;
    private ServerSocket serverSocket;

    public ServerLinkTask(LinkManager link, ServerSocket serverSocket) {
        super(link);
        this.link = link;
        this.serverSocket = serverSocket;
    }

    @Override
    public void cancel() {
        try {
            // Closes whichever sockets exist, unblocking accept or reads in runConnection from
            // another thread; close errors are ignored.
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
        }

        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        }
    }

    @Override
    protected int runConnection() throws IOException {
        socket = serverSocket.accept();
        try {
            socket.setSoTimeout(500);
            socket.setTcpNoDelay(true);
        } catch (SocketException e) {
        }
        // Closing the listener after the first accept means no second client can connect.
        serverSocket.close();
        serverSocket = null;
        return link.runProtocol(socket.getInputStream(), socket.getOutputStream());
    }
}
