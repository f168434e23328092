/*
 * Drives MailSender end to end against an in-process GreenMail SMTP server started fresh for each
 * test. run() sorts recipients into goodEmailSet and badEmailSet and sends the News mail to the
 * good ones. When acknowledgement is on, it also reports back to the sender.
 */
package com.daldator.util;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MailSenderTest {

  GreenMail server;

  @Before
  public void startServer() {
    // A dynamic port avoids clashes with a real mail server or with another run.
    server = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
    server.start();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /**
   * Recipients go into a TreeSet, so they are handled in alphabetical order; the two body strings
   * are the plain and HTML versions.
   */
  MailSender sender(boolean ack, String... recipients) {
    return new MailSender(new TreeSet<>(Arrays.asList(recipients)), null, "boss@example.com", "News",
        new String[] { "plain", "<b>html</b>" }, ack, null, null, null, "127.0.0.1", server.getSmtp().getPort(), null, null);
  }

  static List<String> received(GreenMail server) throws Exception {
    List<String> list = new ArrayList<>();
    for (MimeMessage m : server.getReceivedMessages()) {
      // Each received mail is reduced to its first recipient and subject for a compact comparison.
      list.add(m.getAllRecipients()[0] + " " + m.getSubject());
    }
    return list;
  }

  @Test
  public void runSendsToEachRecipientThenAcknowledges() throws Exception {
    // An invalid address lands in badEmailSet without stopping the valid ones.
    MailSender sender = sender(true, "b@example.com", "a@example.com", "bad@@example.com");
    sender.run();
    assertEquals("[a@example.com, b@example.com]", sender.goodEmailSet.toString());
    assertEquals("[bad@@example.com]", sender.badEmailSet.toString());
    // Two News mails plus one acknowledgement are expected before the timeout.
    assertTrue(server.waitForIncomingEmail(5000, 3));
    assertEquals(Arrays.asList("a@example.com News", "b@example.com News", "boss@example.com Acknowledge"), received(server));
    MimeMessage ack = server.getReceivedMessages()[2];
    assertEquals("Your mails have been correctly sent", ((String) ack.getContent()).trim());
  }

  @Test
  public void runOneByOneRecordsFailedRecipients() throws Exception {
    MailSender sender = sender(false, "a@example.com", "bad@@example.com");
    // With sendAll off, recipients are sent one at a time and a failure is recorded per recipient.
    sender.sendAll = false;
    sender.run();
    assertEquals("[a@example.com]", sender.goodEmailSet.toString());
    assertEquals("[bad@@example.com]", sender.badEmailSet.toString());
    assertTrue(server.waitForIncomingEmail(5000, 1));
    assertEquals(Arrays.asList("a@example.com News"), received(server));
  }
}
