package stubs.printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for an ESC/POS network receipt printer (raw TCP, port 9100). Each connection's bytes are one job,
 * saved as {@code <folder>/<yyyyMMdd-HHmmss-SSS>-<n>.bin} when the connection ends (or when it asks GS ( H). The status queries the
 * cashdesk sends are answered as a ready printer with paper and left out of the job:
 * DLE EOT n (10 04 n) one status byte, GS a n (1D 61 n, automatic status back) four status bytes,
 * ESC v (1B 76) the paper sensor byte; GS ( H (1D 28 48 ..., fn 48) is answered 37 22 d1..d4 00 once the bytes
 * before it are taken (the cashdesk's "prevent lost order" confirmation). A connection that only asked for status saves nothing.
 * args: [folder, default "printer-jobs"] [port, default 9100]
 */
public class NetworkPrinter {

    private final File folder;
    private final AtomicInteger jobs = new AtomicInteger();
    private ServerSocket serverSocket;

    public NetworkPrinter(File folder) {
        this.folder = folder;
    }

    public void start(int port) throws IOException {
        folder.mkdirs();
        serverSocket = new ServerSocket(port);
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread t = new Thread(() -> serve(socket), "printer-job");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "printer-accept");
        accept.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void serve(Socket socket) {
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            int b;
            while ((b = in.read()) != -1) {
                int second = b == 0x10 || b == 0x1D || b == 0x1B ? in.read() : -1;
                byte[] reply;
                if (b == 0x10 && second == 0x04) {
                    reply = new byte[]{(byte) (in.read() == 1 ? 0x16 : 0x12)};
                } else if (b == 0x1D && second == 0x61) {
                    in.read();
                    reply = new byte[]{0x10, 0x00, 0x00, 0x00};
                } else if (b == 0x1B && second == 0x76) {
                    reply = new byte[]{0x00};
                } else if (b == 0x1D && second == 0x28 && peek(in, job, 0x48)) {
                    byte[] body = in.readNBytes(in.read() | in.read() << 8);
                    reply = new byte[]{0x37, 0x22, 0, 0, 0, 0, 0x00};
                    System.arraycopy(body, 2, reply, 2, Math.min(4, Math.max(0, body.length - 2)));
                    save(job);
                } else {
                    if (!(b == 0x1D && second == 0x28)) {
                        job.write(b);
                        if (second != -1) {
                            job.write(second);
                        }
                    }
                    continue;
                }
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            // the connection ended
        }
        save(job);
    }

    /** Saves the bytes taken so far as one job file, and empties the buffer. */
    private void save(ByteArrayOutputStream job) {
        if (job.size() > 0) {
            String name = String.format("%s-%d.bin", new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()), jobs.incrementAndGet());
            try {
                Files.write(new File(folder, name).toPath(), job.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
            job.reset();
        }
    }

    /** Reads one byte: true when it is the expected one; otherwise GS ( and that byte go into the job. */
    private static boolean peek(InputStream in, ByteArrayOutputStream job, int expected) throws IOException {
        int third = in.read();
        if (third == expected) {
            return true;
        }
        job.write(0x1D);
        job.write(0x28);
        if (third != -1) {
            job.write(third);
        }
        return false;
    }

    public static void main(String[] args) throws IOException {
        NetworkPrinter printer = new NetworkPrinter(new File(args.length > 0 ? args[0] : "printer-jobs"));
        printer.start(args.length > 1 ? Integer.parseInt(args[1]) : 9100);
        System.out.printf("network printer stand-in: port %d, jobs in %s%n", printer.getPort(), printer.folder.getAbsolutePath());
    }
}
