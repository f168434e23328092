/*
 * Exercises MailUtil, a static helper whose SMTP settings live in a shared props table and
 * session, against one GreenMail server started for the whole class. Because the settings are
 * global, tests that change them restore them in finally blocks, and later tests depend on the
 * configured port pointing back at GreenMail. Besides sending, the tests cover message building
 * with alternative bodies and attachments, address parsing and validation, priority and charset
 * headers, HTML display helpers for addresses and quoted replies, and the text dumps used for
 * logging.
 */
package com.daldator.util;

import static org.junit.Assert.*;

import com.daldator.util.mail.DefaultEmailValidator;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags.Flag;
import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MailUtilTest {

  /**
   * Every test shares this server, so messages from earlier tests stay in it; assertions count by
   * recipient domain to stay independent of each other.
   */
  static GreenMail server;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void startServer() {
    server = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
    server.start();
    // Points MailUtil at GreenMail's loopback port and passes null for the three remaining
    // settings.
    MailUtil.configure("127.0.0.1", String.valueOf(server.getSmtp().getPort()), null, null, null);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /**
   * Builds a message with a single text body from Ann, using the default body encodings and no
   * attachments.
   */
  static Message build(String to, String cc, String bcc, int priority) throws Exception {
    return MailUtil.buildMessage("Ann <ann@example.com>", to, cc, bcc, "Subject",
        new String[] { "text" }, MailUtil.BODYPART_ENCODINGS, null, priority);
  }

  @Test
  public void sendMailsReachTheSmtpServer() throws Exception {
    MailUtil.enable();
    MailUtil.sendMail("Ann <ann@example.com>", "bob@example.com", "Bonjour é", "Hello Bob");
    // sendMails splits the comma-separated list and returns the addresses it could not send to
    // instead of throwing.
    List<String> bad = MailUtil.sendMails("ann@example.com", "carl@example.com, bad@@example.com", "Two", "Hi");
    assertEquals(Arrays.asList("bad@@example.com"), bad);
    MailUtil.sendMessage(build("dan@example.com", null, null, 0), false);
    // While disabled, sendMail does nothing, so the eve mail never arrives and exactly three mails
    // are counted.
    MailUtil.disable();
    MailUtil.sendMail("ann@example.com", "eve@example.com", "Off", "Not sent");
    MailUtil.enable();

    MimeMessage[] got = server.getReceivedMessagesForDomain("example.com");
    assertEquals(3, got.length);
    // The accented subject survives encoding and decoding.
    assertEquals("Bonjour é", got[0].getSubject());
    // The display name is kept out of the address itself.
    assertEquals("ann@example.com", ((InternetAddress) got[0].getFrom()[0]).getAddress());
    assertEquals("bob@example.com", got[0].getAllRecipients()[0].toString());
    assertEquals("Hello Bob", ((String) got[0].getContent()).trim());
    assertEquals("carl@example.com", got[1].getAllRecipients()[0].toString());
    assertEquals("dan@example.com", got[2].getAllRecipients()[0].toString());
  }

  @Test
  public void sendMailsUsesTheServerGivenInTheCall() throws Exception {
    int port = server.getSmtp().getPort();
    // The configured port now points at a closed port, so delivery can only work through the host
    // and port given in the call.
    MailUtil.configure(null, "1", null, null, null);
    try {
      assertEquals(0, MailUtil.sendMails("ann@example.com", "fay@example.net", null, null, "Own", "Hi", null, 0,
          "127.0.0.1", port, null, null).size());
    } finally {
      // Restores the GreenMail port even if the send fails.
      MailUtil.configure(null, String.valueOf(port), null, null, null);
    }
    assertEquals(1, server.getReceivedMessagesForDomain("example.net").length);
    // A login given in the call is not left behind for the next send.
    try {
      // The server may reject the made-up login; whatever it answers is ignored, because only the
      // session state afterwards matters.
      MailUtil.sendMail("ann@example.com", "fay@example.net", null, null, "Login", "Hi", null, 0,
          "127.0.0.1", port, "nora", "typo");
    } catch (MessagingException whateverTheServerSays) {
    }
    // Neither the login nor the password passed to that call remains in the shared session.
    assertNull(MailUtil.getSession().getProperty("mail.smtp.login"));
    assertNull(MailUtil.getSession().getProperty("mail.smtp.password"));
    MailUtil.sendMail("ann@example.com", "hal@example.edu", "Plain", "Hi");
    assertEquals(1, server.getReceivedMessagesForDomain("example.edu").length);
    // An empty password in the call leaves the configured one in place.
    MailUtil.props.put("mail.smtp.password", "secret");
    try {
      MailUtil.sendMails("ann@example.com", "fay@example.net", null, null, "Own", "Hi", null, 0, "127.0.0.1", port, null, "");
      // An empty password argument is treated as none, so the configured secret is still there
      // after the send.
      assertEquals("secret", MailUtil.getSession().getProperty("mail.smtp.password"));
    } finally {
      MailUtil.props.remove("mail.smtp.password");
    }
    // Nobody listens on port 1: no recipient was sent to.
    assertEquals(Arrays.asList("ivy@example.com", "jo@example.com"), MailUtil.sendMails("ann@example.com",
        "ivy@example.com, jo@example.com", null, null, "Down", "Hi", null, 0, "127.0.0.1", 1, null, null));
  }

  /** A server on 127.0.0.1 for one connection: it is sent the given replies, then nothing more. */
  static ServerSocket quietServer(String replies) throws IOException {
    // Binds to loopback with a backlog of 1, for a single client.
    ServerSocket quiet = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    new Thread(() -> {
      try (Socket s = quiet.accept()) {
        // The scripted replies are written at once, without waiting for the client's commands.
        s.getOutputStream().write(replies.getBytes("US-ASCII"));
        // Reads and discards input until the client closes, never answering anything past the
        // script.
        while (s.getInputStream().read() >= 0) {
        }
      } catch (IOException closed) {
      }
    }).start();
    return quiet;
  }

  @Test
  public void defaultSmtpSettingsComeBackAfterAFailedCloseOrAnotherThread() throws Exception {
    String port = String.valueOf(server.getSmtp().getPort());
    // A one-second timeout makes the wait for the QUIT reply fail quickly instead of hanging.
    MailUtil.props.put("mail.smtp.timeout", "1000");
    // The script answers the greeting, EHLO, MAIL, RCPT, DATA with 354 and the end of the message,
    // which is the whole exchange up to QUIT.
    try (ServerSocket quiet = quietServer("220 hi\r\n250 hi\r\n250 ok\r\n250 ok\r\n354 go\r\n250 ok\r\n")) {
      // QUIT is never answered, so closing the transport fails.
      MailUtil.sendMessage(build("lea@example.com", null, null, 0), "127.0.0.1", quiet.getLocalPort(), null, null, false);
      // Reaching this line would mean the failed close was swallowed.
      fail();
    } catch (MessagingException closeFailed) {
    }
    // Even after the send failed, the session port is back to GreenMail's.
    assertEquals(port, MailUtil.getSession().getProperty("mail.smtp.port"));
    // A second thread sends with its own port while the first waits for a greeting with its own.
    try (ServerSocket quiet = quietServer("")) {
      Thread first = new Thread(() -> MailUtil.sendMails("ann@example.com", "max@example.info", null, null, "A",
          "Hi", null, 0, "127.0.0.1", quiet.getLocalPort(), null, null));
      first.start();
      // Waits until the first thread's own port shows up in the shared props, so that the second
      // send really overlaps with it; the isAlive check stops the loop if that thread finishes
      // first.
      while (first.isAlive() && !String.valueOf(quiet.getLocalPort()).equals(MailUtil.props.get("mail.smtp.port"))) {
        Thread.sleep(5);
      }
      // This send must reach GreenMail through its own port while the other thread's port is in
      // props.
      MailUtil.sendMails("ann@example.com", "ned@example.info", null, null, "B", "Hi", null, 0, "127.0.0.1",
          server.getSmtp().getPort(), null, null);
      // Joining lets the first send finish before the timeout setting is removed and the port is
      // checked.
      first.join();
    } finally {
      MailUtil.props.remove("mail.smtp.timeout");
    }
    // With both sends done, the configured port is restored rather than either thread's port.
    assertEquals(port, MailUtil.getSession().getProperty("mail.smtp.port"));
  }

  @Test
  public void sendMailBeforeAnyAuthSettingDoesNotThrow() throws Exception {
    // Removing the auth setting reproduces a state where it was never configured.
    MailUtil.props.remove("mail.smtp.auth");
    MailUtil.sendMail("ann@example.com", "gus@example.org", null, null, "Own", "Hi", null, 0,
        "127.0.0.1", server.getSmtp().getPort(), null, null);
    assertEquals(1, server.getReceivedMessagesForDomain("example.org").length);
  }

  @Test
  public void buildMessageMakesAlternativeBodiesAndAttachments() throws Exception {
    File file = tmp.newFile("note.txt");
    Files.write(file.toPath(), "attached".getBytes("UTF-8"));
    // Two body strings become a multipart/alternative part inside multipart/mixed, and the map
    // attaches the file under content ID cid1.
    Message msg = MailUtil.buildMessage("ann@example.com", "bob@example.com, carl@example.com", "cc@example.com",
        "bcc@example.com", "S", new String[] { "plain", "<p>html</p>" }, MailUtil.BODYPART_ENCODINGS,
        Collections.singletonMap(file, "cid1"), MailUtil.PRIORITY_HIGH);
    // PRIORITY_HIGH is written as X-Priority 2.
    assertEquals("2", msg.getHeader("X-Priority")[0]);
    assertEquals(2, msg.getRecipients(RecipientType.TO).length);
    assertEquals("cc@example.com", msg.getRecipients(RecipientType.CC)[0].toString());
    assertEquals("bcc@example.com", msg.getRecipients(RecipientType.BCC)[0].toString());
    MimeMultipart mixed = (MimeMultipart) msg.getContent();
    assertTrue(mixed.getContentType().startsWith("multipart/mixed"));
    MimeMultipart alt = (MimeMultipart) mixed.getBodyPart(0).getContent();
    assertTrue(alt.getContentType().startsWith("multipart/alternative"));
    assertEquals("<p>html</p>", alt.getBodyPart(1).getContent());
    assertEquals("note.txt", mixed.getBodyPart(1).getFileName());
    // The content ID is wrapped in angle brackets in the header.
    assertEquals("<cid1>", mixed.getBodyPart(1).getHeader("Content-ID")[0]);
    MimeBodyPart extra = new MimeBodyPart();
    extra.setText("extra");
    // Extra body parts passed in are added after the text part, giving two parts in a mixed
    // multipart.
    Message withPart = MailUtil.buildMessage("ann@example.com", "bob@example.com", null, null, "S",
        new String[] { "plain" }, MailUtil.BODYPART_ENCODINGS, null, 0, new BodyPart[] { extra });
    assertEquals(2, ((MimeMultipart) withPart.getContent()).getCount());

    Message single = build("bob@example.com", null, null, MailUtil.PRIORITY_NORMAL);
    // Normal priority writes no X-Priority header, and a single body string stays plain text
    // rather than becoming a multipart.
    assertNull(single.getHeader("X-Priority"));
    assertEquals("text", single.getContent());
  }

  @Test
  public void addressHelpers() throws Exception {
    InternetAddress ia = MailUtil.getIA("Jean Dupont <jd@example.com>");
    assertEquals("Jean Dupont", ia.getPersonal());
    assertEquals("jd@example.com", ia.getAddress());
    // The quiet variant returns null for a malformed address, where getInternetAddress throws
    // AddressException.
    assertNull(MailUtil.getIAQuietly("bad@@example.com"));
    try {
      MailUtil.getInternetAddress("bad@@example.com");
      fail();
    } catch (AddressException expected) {
    }
    assertEquals(2, MailUtil.getIAFromMailSet(new LinkedHashSet<>(Arrays.asList("a@example.com", "b@example.com"))).size());
    // Canonizing drops the display name and lower-cases the address.
    assertEquals("user@example.com", MailUtil.getCanonizedEmail("Name <User@Example.COM>"));
    // Duplicates are removed and first-seen order is kept.
    assertEquals(Arrays.asList("a@example.com", "b@example.com"),
        Arrays.asList(MailUtil.emailsStringToEmailSet("a@example.com, b@example.com,a@example.com").toArray()));

    List<Message> msgs = Arrays.asList(build("b@example.com", "c@example.com", null, 0), build("a@example.com", null, null, 0));
    // The set is sorted. A TO type reads only To headers, while null reads every recipient type
    // and so adds the Cc address.
    assertEquals("[a@example.com, b@example.com]", MailUtil.getRecipientSet(msgs, RecipientType.TO).toString());
    assertEquals("[a@example.com, b@example.com, c@example.com]", MailUtil.getRecipientSet(msgs, null).toString());
    // A Bcc recipient alone counts as having a recipient, while an empty To with nothing else does
    // not.
    assertTrue(MailUtil.hasRecipient(build("", null, "b@example.com", 0)));
    assertFalse(MailUtil.hasRecipient(build("", null, null, 0)));
  }

  @Test
  public void emailValidity() {
    assertTrue(MailUtil.checkEmail("john.doe@example.com"));
    assertFalse(MailUtil.checkEmail("john@doe@example.com"));
    assertFalse(MailUtil.checkEmail(""));
    assertTrue(MailUtil.checkEmailLocalPart("john.doe"));
    assertFalse(MailUtil.checkEmailLocalPart("john doe"));
    try {
      // Passing null keeps the validator set just before, so the custom one still decides
      // afterwards.
      MailUtil.setEmailValidator(email -> email.endsWith("!"));
      MailUtil.setEmailValidator(null);
      assertTrue(MailUtil.checkEmail("any!"));
      assertFalse(MailUtil.checkEmail("john.doe@example.com"));
    } finally {
      // The default validator is put back for the other tests, because the setting is static.
      MailUtil.setEmailValidator(new DefaultEmailValidator());
    }
  }

  @Test
  public void headerParsing() throws Exception {
    Message msg = build("a@example.com", null, null, 0);
    assertEquals(MailUtil.PRIORITY_NORMAL, MailUtil.getPriority(msg));
    // Only the leading number of the header is read: "1 (Highest)" gives PRIORITY_HIGHEST, " 4 "
    // is trimmed to low, and 9, being out of range, is treated as normal.
    msg.setHeader("X-Priority", "1 (Highest)");
    assertEquals(MailUtil.PRIORITY_HIGHEST, MailUtil.getPriority(msg));
    assertEquals(MailUtil.PRIORITY_LOW, MailUtil.getPriority(" 4 "));
    assertEquals(MailUtil.PRIORITY_NORMAL, MailUtil.getPriority("9"));
    // The charset comes back under its Java name, "UTF8" for utf-8.
    assertEquals("UTF8", MailUtil.getCharset("text/plain; charset=utf-8"));
    // us-ascii, the default, is read by Java as ISO-8859-1
    assertEquals("ISO-8859-1", MailUtil.getCharset("text/plain"));
    // An unparsable content type falls back the same way as a missing charset.
    assertEquals("ISO-8859-1", MailUtil.getCharset("not a content type;;"));
  }

  @Test
  public void mailTextForDisplay() {
    // The display name and the bracketed address each go into their own span, with &, < and >
    // escaped.
    assertEquals("<span class='label'>Jean &amp; Co</span> <span class='email'>&lt;jd@example.com&gt;</span>",
        MailUtil.getBeautifiedEmail("\"Jean & Co\" <jd@example.com>"));
    // With a bare address and the last argument false, only the label span with class l is
    // produced, and it holds the address.
    assertEquals("<span class='l'>jd@example.com</span>", MailUtil.getBeautifiedEmail("jd@example.com", "l", "e", false));
    // With the flag on, the first span carries an inline color style.
    assertTrue(MailUtil.getBeautifiedEmail("jd@example.com", true).startsWith("<span style='color: #"));
    assertEquals("", MailUtil.getBeautifiedEmail(null));
    // Consecutive lines starting with > are gathered into a hidden cite element, placed after a
    // link whose click toggles it.
    assertEquals("Hi\n<a href='#' onclick='$(this).next().next().toggle(); return false;'>Show</a><br/>"
        + "<cite style='display: none'>> q1\n> q2\n</cite>Bye\n",
        MailUtil.toggleReplies("Hi\n> q1\n> q2\nBye", ">", "Show"));
    // The expected text shows the " [x]" marker removed, the "On ... wrote:" line dropped, quoted
    // lines placed between [quote] tags without their >, and everything from the "-- " separator
    // on cut off.
    assertEquals("Answer\n\n[quote]\n old line\n\n[/quote]\nThanks\n",
        MailUtil.stripQuoteReplies("Answer [x]\n\nOn Monday Bob wrote:\n> old line\nThanks\n-- \nsig", "-- ", " [x]"));
  }

  @Test
  public void messageDump() throws Exception {
    Message msg = build("a@example.com, b@example.com", null, null, MailUtil.PRIORITY_LOW);
    // The dump is plain text with one header per line.
    String dump = MailUtil.logMessage(msg);
    assertTrue(dump, dump.contains("\nSubject: Subject\n"));
    assertTrue(dump, dump.contains("\nAllRecipients: a@example.com,b@example.com\n"));
    // Headers appear as lines of "-", the name, " : " and the value, and the low priority is shown
    // as 4.
    assertTrue(dump, dump.contains("\n-X-Priority : 4"));
    assertTrue(MailUtil.logHeaders(build("a@example.com", null, null, 0)).contains("\n-To : a@example.com"));
    // Null or empty input produces an empty string.
    assertEquals("", MailUtil.logMessage(null));
    assertEquals("", MailUtil.logAddress(new Address[0]));
    // Flags are written by name, separated by commas with no spaces.
    assertEquals("SEEN,DELETED", MailUtil.logFlags(new Flag[] { Flag.SEEN, Flag.DELETED }));
  }
}
