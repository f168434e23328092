package com.daldator.util;

import java.net.ServerSocket;

import org.apache.log4j.Logger;

/**
 * Utility Class dedicated to work with TCP/UDP connexions.
 * 
 */
public class NetUtil {

  public static final String REVISION = "$Revision: 24720 $";

  private static final Logger logger = Logger.getLogger(NetUtil.class);

  /**
   * Return a TCP Free Port, close the ServerSocket, and keep port number to return.
   * 
   * @return the free port number
   */
  public static int getFreePort() {
    try {
      // create a serversocket with port = 0. This will find a free port.
      ServerSocket serverSocket = new ServerSocket(0);
      // the local port of the ServerSocket is the random free port
      int port = serverSocket.getLocalPort();
      // close the server socket
      serverSocket.close();
      // The port is only known to be free at the time of the check. Another process may bind it
      // before the caller does.
      Thread.sleep(500);
      return port;
    } catch(Exception e) {
      logger.error("getFreePort(): an exception occured", e);
      // -1 signals any failure, including an interrupt during the sleep.
      return -1;
    }
  }
}
