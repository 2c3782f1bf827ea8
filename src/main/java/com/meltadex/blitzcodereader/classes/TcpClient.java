package com.meltadex.blitzcodereader.classes;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class TcpClient {

    /**
     * These fields are static, so each new TcpClient overwrites the address used by every
     * instance.
     */
    public static String SERVER_IP = "192.168.1.67"; //server IP address
    public static int SERVER_PORT = 4444;
    // while this is true, the client keeps reading messages from the server
    public static boolean mRun = false;
    // used to send messages
    PrintWriter mBufferOut;
    public static boolean status = false;
    private String mServerMessage;
    private OnMessageReceived mMessageListener;
    /**
     * Constructor of the class. OnMessageReceived listens for the messages received from server
     */
    public TcpClient(String ip, String port, OnMessageReceived listener) {
        mMessageListener = listener;
        SERVER_IP = ip;
        // A non-numeric port throws NumberFormatException here, before any connection is tried.
        SERVER_PORT = Integer.parseInt(port);
    }

    /**
     * Sends the message entered by client to the server
     *
     * @param message text entered by client
     */
    public void sendMessage(String message) {
        // Messages are dropped silently when no connection is open or after a write error.
        if (mBufferOut != null && !mBufferOut.checkError()) {

            mBufferOut.println(message);
            mBufferOut.flush();

        }
    }

    /**
     * Close the connection and release the members
     */
    public void stopClient() {

        // The read loop notices this only after its current blocking readLine returns.
        mRun = false;

        if (mBufferOut != null) {
            mBufferOut.flush();
            mBufferOut.close();
        }

        mMessageListener = null;
        mBufferOut = null;
        mServerMessage = null;

    }
    StringBuilder buffer = null;

    /**
     * Blocks the calling thread until the connection ends. It returns the static mRun: false after
     * stopClient or when no connection could be made, and true if the server closed the stream or
     * a read error ended the loop. status tells whether the connection was made at all.
     */
    public boolean run() {


        status = false;
        try {
            InetAddress serverAddr = InetAddress.getByName(SERVER_IP);

            //create a socket to make the connection with the server
            Socket socket = new Socket(serverAddr, SERVER_PORT);

            // This is set only once the socket is connected.
            mRun = true;
            status = true;

            try {
                //writer used to send messages to the server
                mBufferOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));


                //this while it will wait for messages from server
                while (mRun) {

                    // readLine returns null once the server closes the stream, which ends the loop.
                    mServerMessage = br.readLine();
                    if (mServerMessage == null) {
                        break;
                    }

                    // After stopClient the listener is null, so this throws and the catch below
                    // ends the loop.
                    mMessageListener.messageReceived(mServerMessage);


                }
            } catch (Exception e) {

                // Any read or listener failure ends the loop, and the socket is then closed.
                Log.e("TCP", "S: Error", e);

            } finally {
                //the socket must be closed. It is not possible to reconnect to this socket
                // after it is closed, which means a new socket instance has to be created.
                socket.close();

            }

        } catch (Exception e) {
            // connection failures are reported through status, which stays false
            Log.e("TCP", "C: Error", e);
            mRun = false;
        }
        return mRun;
    }


    public interface OnMessageReceived {
        public void messageReceived(String message);
    }
}
