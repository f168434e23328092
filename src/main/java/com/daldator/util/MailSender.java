/*
 * Sends one message to a sorted set of recipients, as the body of a Runnable, and can confirm
 * delivery to the sender. The constructors store the message, attachments, optional server
 * settings and acknowledgement text. run() then either sends one mail addressed to every recipient
 * at once or one mail per recipient, and gathers the addresses reported as failed. Afterwards
 * goodEmailSet holds the recipients minus the failed ones, and duration holds the elapsed
 * milliseconds.
 */
package com.daldator.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Sends mails, meant to be run in a separate Thread.
 */
import org.apache.log4j.Logger;

@Deprecated
public class MailSender implements Runnable {

  public static final String REVISION = "$Revision: 92763 $";

  /*---------------------------------------------------------------------------*/
  private static final Logger logger = Logger.getLogger(MailSender.class);
  protected static final int ASCII_WIDTH = 70;

  // Mail part
  protected SortedSet recipientSet;
  protected String bcc;
  protected String from;
  protected String subject;
  protected String[] content;
  protected boolean ack;
  protected Map files;
  protected String host;
  protected int port;
  protected String login;
  protected String password;
  // Ack part
  protected String ackSubject;
  protected String ackContent;
  // Extra part
  protected Set goodEmailSet = new TreeSet();
  protected Set badEmailSet = new TreeSet();
  protected long duration = 0;

  /**
   * When true, run sends a single mail to all recipients; when false, it sends one mail per
   * recipient so that failures can be traced to single addresses.
   */
  protected boolean sendAll = true;

  public MailSender(SortedSet recipientSet, String bcc, String from, String subject, String[] content, boolean ack,
      Map files, String ackSubject, String ackContent) {
    this(recipientSet, bcc, from, subject, content, ack, files);
    // An empty acknowledgement subject or content is replaced by a fixed English default.
    this.ackSubject = Util.isEmpty(ackSubject) ? "Acknowledge" : ackSubject;
    this.ackContent = Util.isEmpty(ackContent) ? "Your mails have been correctly sent" : ackContent;
  }

  public MailSender(SortedSet recipientSet, String bcc, String from, String subject, String[] content, boolean ack,
      Map files, String ackSubject, String ackContent, String host, int port, String login, String password) {
    // Delegates first, so the acknowledgement defaults are applied before the server settings are
    // stored.
    this(recipientSet, bcc, from, subject, content, ack, files, ackSubject, ackContent);
    this.host = host;
    this.port = port;
    this.login = login;
    this.password = password;
  }

  /**
   * The base constructor leaves host null and port 0, and leaves the acknowledgement texts unset
   * unless a longer constructor fills them.
   */
  public MailSender(SortedSet recipientSet, String bcc, String from, String subject, String[] content, boolean ack,
      Map files) {
    this.recipientSet = recipientSet;
    this.bcc = bcc;
    this.from = from;
    this.subject = subject;
    this.content = content;
    this.ack = ack;
    this.files = files;
  }

  @Override
  public void run() {
    // Send option
    List bad;
    long t0 = System.currentTimeMillis();
    if (sendAll) {
      bad = sendAll();
    } else {
      bad = sendOnebyOne();
    }

    // Process return
    if (Util.notEmpty(bad)) {
      badEmailSet.addAll(bad);
    }
    // Good addresses are derived by difference: with recipients {a, b, c} and b failing,
    // goodEmailSet ends as {a, c}.
    goodEmailSet.addAll(recipientSet);
    goodEmailSet.removeAll(badEmailSet);
    duration = System.currentTimeMillis() - t0;
    if (logger.isInfoEnabled()) {
      logger.info(goodEmailSet.size() + (goodEmailSet.size() > 1 ? " mails" : " mail") + " sent in "
          + DateUtil.formatDuration(duration, Locale.ENGLISH));
    }

    // If ack then send to from the ack
    if (ack) {
      try {
        // The acknowledgement is sent from the sender to itself; a failure here is only logged and
        // does not change the good or bad sets.
        MailUtil.sendMail(from, from, null, null, getAckSubject(), getAckContent(), null, 0, host, port, login, password);
        if (logger.isDebugEnabled()) {
          logger.debug("*** Ack send to " + from);
        }
      } catch (Exception e) {
        logger.warn("An exception occured while sending mail", e);
      }
    }
  }

  private List sendAll() {
    String to = Util.join(recipientSet, ",");
    return MailUtil.sendMails(from, to, null, // cc
        bcc, subject, content, MailUtil.BODYPART_ENCODINGS, files, 0, host, port, login, password);
  }

  private List sendOnebyOne() {
    List bad = new ArrayList();
    // A recipient whose send throws is recorded as bad, and the loop goes on to the next
    // recipient.
    for (Iterator iter = recipientSet.iterator(); iter.hasNext();) {
      String to = (String) iter.next();
      try {
        MailUtil.sendMail(from, to, null, // cc
            bcc, subject, content, MailUtil.BODYPART_ENCODINGS, files, 0, host, port, login, password);
      } catch (Exception e) {
        bad.add(to);
      }
    }
    return bad;
  }

  protected String getAckSubject() {
    return ackSubject;
  }

  protected String getAckContent() {
    return ackContent;
  }

}
