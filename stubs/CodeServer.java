/*
 * Stand-in for the server program that the app talks to, which is outside this project.
 * Run: java stubs/CodeServer.java PORT
 * Listens on 127.0.0.1:PORT, answers each connection with the line "True" (the app's sign of a
 * good connection) and prints each line that it receives.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class CodeServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Listening on 127.0.0.1:" + port);
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client)).start();
            }
        }
    }

    private static void serve(Socket client) {
        try (client;
             BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
             PrintWriter out = new PrintWriter(client.getOutputStream(), true)) {
            System.out.println("Connected: " + client.getRemoteSocketAddress());
            out.println("True");
            for (String line; (line = in.readLine()) != null; ) {
                System.out.println(line);
            }
            System.out.println("Closed: " + client.getRemoteSocketAddress());
        } catch (IOException e) {
            System.out.println("Closed: " + e.getMessage());
        }
    }
}
