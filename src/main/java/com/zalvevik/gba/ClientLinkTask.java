/*
 * Client side of a network link: connects a TCP socket to the given address and port, then hands
 * its streams to the link manager's protocol, whose result becomes the connection's return value.
 */
package com.zalvevik.gba;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

class ClientLinkTask extends ConnectionThread {
    final LinkManager link;
    private InetSocketAddress address;
    private final Socket socket;

    public ClientLinkTask(LinkManager link, InetAddress address, int port) {
        super(link);
        this.link = link;
        this.address = new InetSocketAddress(address, port);
        this.socket = new Socket();
    }

    @Override
    public void cancel() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    @Override
    protected int runConnection() throws IOException {
        socket.connect(address);
        address = null;
        try {
            // The 500 ms read timeout makes reads wake up periodically, and PacketReader retries
            // on each timeout; failures setting either option are ignored.
            socket.setSoTimeout(500);
            socket.setTcpNoDelay(true);
        } catch (SocketException e) {
        }
        return link.runProtocol(socket.getInputStream(), socket.getOutputStream());
    }
}
