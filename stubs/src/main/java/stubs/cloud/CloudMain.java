package stubs.cloud;

import java.io.File;
import java.io.IOException;

/**
 * Starts the stand-in of the shop's cloud server: the socket side on port 10086 and the web side.
 * args: [http port, default 18080] [data folder: shop.json, uploads/, versions/, Uploads/; none = seed only, in memory]
 * [socket port, default 10086].
 */
public class CloudMain {

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File folder = args.length > 1 ? new File(args[1]) : null;
        int socketPort = args.length > 2 ? Integer.parseInt(args[2]) : CloudServer.SOCKET_PORT;
        CloudServer cloud = new CloudServer(new ShopData(folder));
        cloud.start(socketPort, 30);
        CloudHttp.start(cloud, httpPort, folder);
        Runtime.getRuntime().addShutdownHook(new Thread(cloud.getData()::save));
        System.out.printf("cloud server stand-in: socket %d, http http://127.0.0.1:%d, data %s%n", cloud.getPort(), httpPort,
                folder == null ? "(in memory)" : folder.getAbsolutePath());
    }
}
