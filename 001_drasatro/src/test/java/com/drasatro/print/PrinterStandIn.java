package com.drasatro.print;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test stand-in for a network printer: listens on 127.0.0.1:9100, keeps what each connection
 * sends and answers a status query (GS a) with the status bytes it is given.
 */
public class PrinterStandIn implements AutoCloseable {
    public static final String IP = "127.0.0.1";
    private final ServerSocket server;
    private final Thread thread;
    private final BlockingQueue<byte[]> jobs = new LinkedBlockingQueue<>();
    volatile byte[] status = {0x10, 0, 0, 0};

    public PrinterStandIn() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(IP), 9100));
        thread = new Thread(this::accept, "printer-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream job = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    job.write(buffer, 0, len);
                    byte[] bs = job.toByteArray();
                    if (bs.length == 3 && bs[0] == 0x1D && bs[1] == 0x61) {
                        socket.getOutputStream().write(status);
                    }
                }
                jobs.add(job.toByteArray());
            } catch (IOException e) {
                // closed
            }
        }
    }

    /**
     * The next job received, as GBK text (commands show as odd characters).
     */
    public String nextJob() throws InterruptedException {
        byte[] job = jobs.poll(10, TimeUnit.SECONDS);
        return job == null ? null : new String(job, Charset.forName("GBK"));
    }

    @Override
    public void close() throws Exception {
        server.close();
        // the port is free only once the accepting thread has left accept()
        thread.join();
    }
}
