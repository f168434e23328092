/*
 * Asks NetUtil for a free port and proves it by binding a ServerSocket to it, which would throw if
 * the port were already taken.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

public class NetUtilTest {

  @Test
  public void freePortCanBeBound() throws Exception {
    int port = NetUtil.getFreePort();
    assertTrue(port > 0);
    try (ServerSocket s = new ServerSocket(port)) {
      assertEquals(port, s.getLocalPort());
    }
  }
}
