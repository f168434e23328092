package com.daldator.util;

import com.daldator.io.IOUtil;
import com.daldator.util.mail.DefaultEmailValidator;
import com.daldator.util.mail.EmailValidator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Flags.Flag;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.owasp.encoder.Encode;

/**
 * MailUtil is used to send messages by e-mail.
 * <p>
 * You must first configure the mailer with {@link #configure(String, String, String, String, Properties)}
 * for the first time.
 * <p>
 * To send a mail you just need to call the {@link #sendMail(String, String, String, String)}
 */
@SuppressWarnings("deprecation")
public final class MailUtil  {

  public static final String REVISION = "$Revision: 136265 $";
  
  private static final Logger logger                 = Logger.getLogger(MailUtil.class);

  private static final String HOST_PROPERTY          = "mail.smtp.host";
  private static final String PORT_PROPERTY          = "mail.smtp.port";
  private static final String LOGIN_PROPERTY         = "mail.smtp.login";
  private static final String PASSWORD_PROPERTY      = "mail.smtp.password";
  private static final String AUTH_PROPERTY          = "mail.smtp.auth";

  private MailUtil() {}
  
  /** Mail body part encodings */
  public static final String  BODYPART_TEXT_PLAIN_ENCODING = "text/plain; charset=UTF-8; format=flowed";
  public static final String  BODYPART_TEXT_HTML_ENCODING  = "text/html; charset=UTF-8";

  public static final int PRIORITY_HIGHEST = 1;
  public static final int PRIORITY_HIGH = 2;
  public static final int PRIORITY_NORMAL = 3;
  public static final int PRIORITY_LOW = 4;
  public static final int PRIORITY_LOWEST = 5;

  
  public static final String[] BODYPART_ENCODINGS = {
    BODYPART_TEXT_PLAIN_ENCODING,
    BODYPART_TEXT_HTML_ENCODING,
  };

  /**
   * Configure MailUtil 'static' object. Parameters in this list are shared by all threads.
   */
  /** MailUtil config data */
  protected static final Properties          props          = new Properties();
  /** Session object */
  protected static final Session      session        = Session.getInstance(props, null);
  /** Is enabled ? */
  protected static boolean            enabled        = true;

  /**
   * Configure MailUtil
   * 
   * @param host
   * @param port
   * @param login
   * @param password
   * @param properties 
   */
  public static void configure(String host, String port, String login, String password, Properties properties) {
    synchronized (props) {
      if (host != null) props.put(HOST_PROPERTY, host);
      if (port != null) props.put(PORT_PROPERTY, port);
      if (login != null) props.put(LOGIN_PROPERTY, login);
      if (password != null) props.put(PASSWORD_PROPERTY, password);
      props.put(AUTH_PROPERTY, Util.notEmpty(login) && Util.notEmpty(password) ? "true" : "false");
      if (properties != null) {
        props.putAll(properties);
      }
    }
  }


  /**
   * Enable all the mails
   */
  public static void enable() {
    enabled = true;
  }

  /**
   * Disable all the mails
   */
  public static void disable() {
    enabled = false;
  }

  /**
   * Retrieve the MailUtil session associated to the service
   * 
   * @return the MailUtil session
   */
  public static Session getSession() {
    return MailUtil.session;
  }

  /*
   * Useful OROMatcher stuf
   */
  private static final Perl5Compiler p5compiler            = new Perl5Compiler();


  private static final String        MAIL_PATTERN          = "[a-z0-9%#$&'*+/=?^_{}~-]+(?:\\.[a-z0-9%#$&'*+/=?^_{}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9]*[a-z0-9])+";

  private static final String        MAIL_PATTERN_LABEL    = "([^<]*)<?([^>]*)>?";

  private static Pattern             emailPatternLabel     = null;


  private static Pattern             canonizedEmailPattern = null;


  static {
    compilePatterns();
  }

  /* Compiles the e-mail patterns */
  private static void compilePatterns() {   
    try {
      MailUtil.emailPatternLabel = p5compiler.compile("^" + MAIL_PATTERN_LABEL + "$");
      MailUtil.canonizedEmailPattern = p5compiler.compile("(" + MAIL_PATTERN + ")", Perl5Compiler.CASE_INSENSITIVE_MASK);
    } catch (MalformedPatternException e) {
      logger.warn("An exception occured while compiling email perl5 pattern", e);
    }
  }

  /** 
   * Returns a Set of InternetAddress from a Set of String
   */
  public static Set<InternetAddress> getIAFromMailSet(Set<String> addresses) throws MessagingException {
    Set<InternetAddress> retour = new LinkedHashSet<InternetAddress>();
    if (Util.isEmpty(addresses)) {
      return retour;
    }
    for (String address : addresses) {
      retour.add(getInternetAddress(address));
    }
    return retour;
  }

  /**
   * Retrieve an InternetAddress from a string without exception.
   */
  public static InternetAddress getIAQuietly(String str) {
    try {
      return getInternetAddress(str);
    } catch (MessagingException e) {
      logger.warn(e.getMessage(), e);
      return null;
    }
  }

  /**
   * Get Internet Address
   * 
   * @param mail String representation of the address
   * @return the <code>InternetAddress</code>
   * @throws AddressException if the address is not valid.
   * @see #getInternetAddress(String)
   */
  public static InternetAddress getIA(String mail) throws AddressException {
    return getInternetAddress(mail);
  }

  /**
   * Get Internet Address return a {@link AddressException} in case of error
   * 
   * @param mail String representation of the address
   * @return the <code>InternetAddress</code>
   * @throws AddressException if the address is not valid.
   */
  public static InternetAddress getInternetAddress(String mail) throws AddressException {

    InternetAddress address = new InternetAddress(mail);

    try {
      address.setPersonal(address.getPersonal(),"UTF-8");
    } catch (UnsupportedEncodingException e) {
      logger.warn("Could not set InternetAddress personnal '"
             + address.getPersonal() + "'", e);
    }
    return address;
  }

  private static volatile EmailValidator EMAIL_VALIDATOR = new DefaultEmailValidator();
  /**
   * Check validity of an email address
   * 
   * @param mail email address to be checked
   * @return true if the email is valid
   */
  public static boolean checkEmail(String mail) {
    if (Util.isEmpty(mail)) {
      return false;
    }
    return EMAIL_VALIDATOR.isValid(mail);
  }
  
  /**
   * Set a custom EmailValidator
   * @param emailValidator
   */
  public static void setEmailValidator(EmailValidator emailValidator) {
	if (emailValidator == null) {
		Logger.getLogger(MailUtil.class).warn("EmailValidator must not be null");
	} else {
		EMAIL_VALIDATOR = emailValidator;
	}
}
  

  /**
   * check if the specified String is a valid address local part.<br>
   * call internally {@link #checkEmail(String)} with an domain
   *
   * @param localPart a String that contain the local part to check
   * @return true if the local part is valid, otherwise false
   */
  public static boolean checkEmailLocalPart(String localPart) {
    if (Util.isEmpty(localPart)) {
      return false;
    }
    String fullAddress = localPart + "@" + "example.com";
    return checkEmail(fullAddress);
  }
  
  /**
   * Returns the canonized representation of an email, such as:<br>
   * Name &lt;user@example.com&gt;<br>
   * it will return: "user@example.com"
   */
  public static String getCanonizedEmail(String email) {
    if (email == null) {
      return null;
    }
    String retour = email;
    Perl5Matcher matcher = new Perl5Matcher();
    matcher.contains(retour, canonizedEmailPattern);
    MatchResult matchResult = matcher.getMatch();
    if (matchResult != null) {
      retour = matchResult.group(0);
    }
    return retour.toLowerCase();
  }

  
  /**
   * Retrieve the priority from a given message.
   * 
   * @param message Message.
   * @return Priority of the message, or PRIORITY_NORMAL if no priority was defined for
   *         the message.
   */
  public static int getPriority(Message message) {

    if (Util.isEmpty(message)) {
      throw new IllegalArgumentException("message argument must not be null.");
    }
    
    try {
      final Object value = Util.getObject(message.getHeader("X-Priority"), 0, PRIORITY_NORMAL);
      final String      sPriority = Util.getString(value, String.valueOf(PRIORITY_NORMAL));
      return getPriority(sPriority);
    } catch (MessagingException e) {
      logger.error("Error while retrieving message priority: " + e, e);
    }
    
    return PRIORITY_NORMAL;
  }
  
  /**
   * Retrieve the priority from a given string value. String can be a
   * numeric string.
   * <br/>Priority can be found in the string formatted by Lotus notes, that 
   * is, something like "1 (Highest)".
   * 
   * @param value a String containing priority value
   * @return priority value from string
   */
  public static int getPriority(String value) {
    String sPriority = Util.getString(value, "").trim();
    
    int priority = PRIORITY_NORMAL;
    
    if (Util.isEmpty(sPriority)) {
      return priority;
    }
    
    priority = Util.toInt(sPriority, -1);
    if (isValidPriority(priority)) {
      return priority;
    }
    
    if (sPriority.length() > 1) {
      priority = Util.toInt(sPriority.substring(0, 1), -1);
      if (isValidPriority(priority)) {
        return priority;
      }
    }
    
    return PRIORITY_NORMAL;
  }
  
  private static boolean isValidPriority(int priority) {
    if (priority < PRIORITY_HIGHEST ||
        priority > PRIORITY_LOWEST) {
      return false;
    }
    return true;
  }
  
  /**
   * Retrieve all recipients set from a given collection of messages. Recipients can be
   * of given type or all type at once.
   * 
   * @param arrayMessage Collection of messages.
   * @param type         Type of recipients to extract to set. Can
   *                     be null.
   * @return A set of the addresses of all recipients.
   */
  public static TreeSet<String> getRecipientSet(Collection<Message> arrayMessage, RecipientType type) {
    
    final TreeSet<String> recipientSet = new TreeSet<String>();

    if (Util.isEmpty(arrayMessage)) {
      return recipientSet;
    }
    
    for (Message message : arrayMessage) {

      Address[] recipientList = null;
      
      try {
        if (type != null) {
          recipientList = message.getRecipients(type);
        } else {
          recipientList = message.getAllRecipients();
        }
      } catch (MessagingException e) {
        // Ignore this listing
      }

      if (recipientList == null || recipientList.length == 0) {
        continue;
      }

      for (int i = 0; i < recipientList.length; i++) {
        Address address = recipientList[i];
        if (address instanceof InternetAddress) {
          recipientSet.add(((InternetAddress) address).getAddress());
        }
      }
    }
    
    return recipientSet;
  }

  /**
   * Splits into emails a string of the form:
   * "a@example.com, b@example.com, etc."
   * @param str
   * @return Set containing all the String present in the passed param
   */
  public static Set<String> emailsStringToEmailSet(String str) {
    Set<String> toRet = new LinkedHashSet<String>();
    if (Util.notEmpty(str)) {
      toRet.addAll(Util.splitToList(str, ","));
    }
    return toRet;
  }

  /**
   * Retrieve the charset from Content-Type in message header.
   * 
   * @param contentType Content-Type header.
   * @return a String containing the default charset to use.
   */
  public static String getCharset(String contentType) {
    String defaultCharset = "us-ascii";
    String charset = null;
    
    try {
      ContentType cet = new ContentType(contentType);
      charset = cet.getParameter("charset");
      charset = Util.getString(charset, defaultCharset);
    } catch (Exception e) {
      logger.warn(e);
      charset = defaultCharset;
    }
    
    return MimeUtility.javaCharset(charset);
  }
  
  public static String getBeautifiedEmail(String email) {
    return getBeautifiedEmail(email, "label", "email", false);
  }
  
  public static String getBeautifiedEmail(String email, boolean colorize) {
    return getBeautifiedEmail(email, "label", "email", colorize);
  }

  /**
   * Beautify e-mail header
   * @param email e-mail headers (format: Name &lt;email@address&gt;)
   * @param labelClass Name-associated class name (could be null)
   * @param emailClass e-mail associated class name (could be null)
   * @param colorize if true, will use a generated color
   * @return a beautified e-mail header (format: <span class="labelClass">Name</span> 
   * <span class="emailClass">&lt;email@address&gt;</span>)
   */
  public static String getBeautifiedEmail(String email, String labelClass, String emailClass, boolean colorize) {
    StringBuffer ret = new StringBuffer();
    String personal = null, address = null;
    if (email == null) {
      return "";
    }
    try {
      InternetAddress[] addresses = InternetAddress.parse(email);
      if (addresses == null || addresses.length != 1 || addresses[0] == null) {
        Perl5Matcher matcher = new Perl5Matcher();
        matcher.contains(email, emailPatternLabel);
        MatchResult matchResult = matcher.getMatch();
        if (matchResult != null) {
          personal = matchResult.group(1).trim();
          address = (matchResult.groups() > 2? matchResult.group(2).trim(): null);
        } else {
          return null;
        }
      } else {
        personal = addresses[0].getPersonal();
        address = addresses[0].getAddress();
      }
    } catch(Exception e) {
      return "";
    }
    if (Util.isEmpty(personal) && Util.isEmpty(address)) {
      return "";
    }
    String style = "";
    if (colorize) {
      int hash = 0;
      char[] chars = email.toCharArray();
      for (int i=0; i < chars.length; i++) {
        hash += chars[i] * chars[i] / (i + 1);
      }
      style = "style='color: #" + ((hash % 777) + 222) + "' ";
    }
    ret.append("<span " + style + "class='" + labelClass + "'>")
      .append(Encode.forHtml(Util.getString(personal, address)))
      .append("</span>");
    if(Util.notEmpty(personal) && Util.notEmpty(address))
      ret.append(" <span class='" + emailClass + "'>&lt;")
        .append(Encode.forHtml(address))
        .append("&gt;</span>");
    return ret.toString();
  }
  
  /**
   * Toggle e-mail reply 
   * @param str the text
   * @param quotePrefix the prefix of quoted lines
   * @param linkLabel the label of the toggle link
   * @return the text with the quoted lines wrapped in a hidden toggable block
   */
  public static String toggleReplies(String str, String quotePrefix, String linkLabel) {
    StringBuffer ret = new StringBuffer();
    boolean foundQuote = false;
    BufferedReader rd = new BufferedReader(new StringReader(str));
    try {
      String line = rd.readLine();
      while(line != null) {
        boolean match = line.startsWith(quotePrefix);
        if (!foundQuote && match) {
          foundQuote = true;
          ret.append("<a href='#' onclick='$(this).next().next().toggle(); return false;'>")
            .append(linkLabel)
            .append("</a><br/>")
            .append("<cite style='display: none'>");
        }
        else if (foundQuote && !match) {
          foundQuote = false;
          ret.append("</cite>");
        }
        ret.append(line).append('\n');
        line = rd.readLine();
      }
    } catch (IOException e) {
      logger.warn(e.getMessage(), e);
    } finally {
      IOUtil.closeQuietly(rd);
    }
    return ret.toString();
  }
  
  /**
   * Strip reply lines from a quoted message starting with char ">"
   * @param str the text with reply lines as returned by 
   * Text (String)Field getLegacyData() getter
   * @param stopPattern the pattern of the line where to stop (like the start of signature "-- ")
   * @param skipPattern a pattern to remove from each line (could be null)
   * @return a copy of the str without reply lines
   */
  public static String stripQuoteReplies(String str, String stopPattern, String skipPattern) {
    if (str == null) return null;
    StringBuffer ret = new StringBuffer();
    StringBuffer quote = new StringBuffer();
    StringBuffer bufSkipped = new StringBuffer();
    BufferedReader rd = new BufferedReader(new StringReader(str));
    String line = null;
    boolean foundNonQuote = false;
    boolean foundEmptyLine = false;
    try {
      line = rd.readLine();
      while(line != null) {
        boolean match = line.startsWith(">");
        boolean stop = line.indexOf(stopPattern) >= 0;
        if (skipPattern != null) {
          int indexSkip = line.indexOf(skipPattern);
          if (indexSkip >= 0) {
            line = line.substring(0, indexSkip) + line.substring(indexSkip + skipPattern.length());
          }
        }
        if(match || stop) {
          if(!foundNonQuote) {
            ret.setLength(ret.length() - bufSkipped.length());
            foundNonQuote = true;
          }
          bufSkipped.setLength(0);
        }
        if (foundEmptyLine) {
          bufSkipped.setLength(0);
          foundEmptyLine = false;
        }
        if (Util.isEmpty(line)) {
          foundEmptyLine = true;
        }
        if (stop) {
          break;
        }
        if (match) {
          quote.append(line.substring(1)).append('\n');
        } else {        
          String strQuote = quote.toString();
          if (Util.notEmpty(strQuote)) {
            ret.append("[quote]").append('\n')
               .append(strQuote).append('\n')
               .append("[/quote]").append('\n');
            quote.setLength(0);
          }
          bufSkipped.append(line).append('\n');
          ret.append(line).append('\n');
        }
        line = rd.readLine();
      }
    } catch (IOException e) {
      logger.warn(e.getMessage(), e);
    } finally {
      IOUtil.closeQuietly(rd);
    }
    return ret.toString();
  }
  
  
  /**
   * Check existence of at least one recipient
   * @param msg
   * @return true if there is one recipient at the end
   */
  public static boolean hasRecipient(Message msg) {
    if (msg == null) return false;
    Address[] recipients = null;
    try {
      recipients = msg.getRecipients(RecipientType.TO);
    } catch (MessagingException e) {
    }
    if (Util.notEmpty(recipients)) {
      return true;
    }
    try {
      recipients = msg.getRecipients(RecipientType.CC);
    } catch (MessagingException e) {
    }
    if (Util.notEmpty(recipients)) {
      return true;
    }
    try {
      recipients = msg.getRecipients(RecipientType.BCC);
    } catch (MessagingException e) {
    }
    if (Util.notEmpty(recipients)) {
      return true;
    }

    return false;
  }
  
  /**
   * Send a new e-mail message
   *
   * @param sender  the address of the e-mail sender
   * @param to  the (comma-separated) list of destinations
   * @param subject  the message subject
   * @param messageBody  the message body
   *
   * @exception MessagingException  if an error occurs
   * @exception NoSuchProviderException  when the protocol is not maintained
   */
  public static void sendMail(String sender, String to, String subject, String messageBody)
         throws NoSuchProviderException, MessagingException {
    logger.debug("sendMail() 1");
    sendMail(sender, to, subject, messageBody, null, 0);
  }

  /**
   * Send a new e-mail message
   *
   * @param sender  the address of the e-mail sender
   * @param to  the (comma-separated) list of destinations
   * @param subject  the message subject
   * @param messageBody  the message body
   * @param attachments  the list of the files to attach (key=file filePathname -value=content-id)
   * @param priority  the message priority (see PRIORITY_* constants)
   *
   * @exception MessagingException  if an error occurs
   * @exception NoSuchProviderException  when the protocol is not maintained
   */
  public static void sendMail(String sender, String to, String subject, String messageBody,
         Map<File, String> attachments, int priority)
         throws NoSuchProviderException, MessagingException {
    logger.debug("sendMail() 2");
    sendMail(sender, to, null, null, subject, messageBody, attachments, priority);
  }

  /**
   * Send a new e-mail message
   *
   * @param sender  the address of the e-mail sender
   * @param to  the (comma-separated) list of destinations
   * @param cc the ccopy e-mail addresses
   * @param subject  the message subject
   * @param messageBody  the message body
   * @param attachments  the list of the files to attach (key=file filePathname -value=content-id)
   * @param priority  the message priority (see PRIORITY_* constants)
   *
   * @exception MessagingException  if an error occurs
   * @exception NoSuchProviderException  when the protocol is not maintained
   */
  public static void sendMail(String sender, String to, String cc, String bcc, String subject, String messageBody,
         Map<File, String> attachments, int priority)
         throws NoSuchProviderException, MessagingException {
    logger.debug("sendMail() 3");
    sendMail(sender, to, cc, bcc, subject, messageBody, attachments, priority, null, 0, null, null);
  }

  /**
   * Send a new e-mail message
   *
   * @param sender  the address of the e-mail sender
   * @param to  the (comma-separated) list of destinations
   * @param cc the ccopy e-mail addresses
   * @param subject  the message subject
   * @param messageBody  the message body text
   * @param attachments  the list of the files to attach (key=file filePathname -value=content-id)
   * @param priority  the message priority (see PRIORITY_* constants)
   * @param smtpHost smtp host
   * @param smtpPort smtp port
   * @param smtpLogin smtp login
   * @param smtpPassword smtp password
   *
   * @exception MessagingException  if an error occurs
   * @exception NoSuchProviderException  when the protocol is not maintained
   */
  public static void sendMail(String sender, String to, String cc, String bcc, String subject, String messageBody,
         Map<File,String> attachments, int priority, String smtpHost, int smtpPort, String smtpLogin, String smtpPassword)
         throws NoSuchProviderException, MessagingException {
    logger.debug("sendMail() 4");
    sendMail(
      sender, to, cc, bcc, subject, new String[] { messageBody },
      BODYPART_ENCODINGS, attachments, priority,
      smtpHost, smtpPort, smtpLogin, smtpPassword);
  }

  /**
   * Send a new e-mail message
   *
   * @param sender  the address of the e-mail sender
   * @param to  the (comma-separated) list of destinations
   * @param cc the ccopy e-mail addresses
   * @param bcc the ccopy e-mail addresses
   * @param subject  the message subject
   * @param messageBodies  the message body parts content
   * @param bodyPartEncodings  the message body parts encodings
   * @param attachments  the list of the files to attach (key=file filePathname -value=content-id)
   * @param priority  the message priority (see PRIORITY_* constants)
   * @param smtpHost smtp host
   * @param smtpPort smtp port
   * @param smtpLogin smtp login
   * @param smtpPassword smtp password
   *
   * @exception MessagingException  if an error occurs
   * @exception NoSuchProviderException  when the protocol is not maintained
   */
  public static void sendMail(String sender, String to, String cc, String bcc, String subject,
         String[] messageBodies, String[] bodyPartEncodings, Map<File,String> attachments,
         int priority, String smtpHost, int smtpPort, String smtpLogin, String smtpPassword)
         throws NoSuchProviderException, MessagingException {
    sendMail(sender, to, cc, bcc, subject, messageBodies, bodyPartEncodings, attachments, priority, null, smtpHost, smtpPort, smtpLogin, smtpPassword);
  }

  /** 
   * Send mail
   * 
   * @param sender
   * @param to
   * @param cc
   * @param bcc
   * @param subject
   * @param messageBodies
   * @param bodyPartEncodings
   * @param attachments
   * @param priority
   * @param mimeBodyPart
   * @param smtpHost
   * @param smtpPort
   * @param smtpLogin
   * @param smtpPassword
   * @throws NoSuchProviderException
   * @throws MessagingException 
   */
  public static void sendMail(String sender, String to, String cc, String bcc, String subject,
      String[] messageBodies, String[] bodyPartEncodings, Map<File,String> attachments,
      int priority, BodyPart[] mimeBodyPart, String smtpHost, int smtpPort, String smtpLogin, String smtpPassword)
      throws NoSuchProviderException, MessagingException {
    logger.debug("sendMail() 5");
    Message msg = buildMessage(sender, to, cc, bcc, 
                               subject, messageBodies, bodyPartEncodings, 
                               attachments, priority, mimeBodyPart);
    sendMessage(msg, smtpHost, smtpPort, smtpLogin, smtpPassword, false);
  }

  /**
   * Send a new e-mail message
   *
   * @param sender  the address of the e-mail sender
   * @param to  the (comma-separated) list of destinations
   * @param subject  the message subject
   * @param messageBody  the message body
   *
   * @return List of invalid emails in a string format
   */
  public static List<String> sendMails(String sender, String to, String subject, String messageBody) {
    logger.debug("sendMails() 1");
    return sendMails(sender, to, subject, messageBody, null, 0);
  }

  /**
   * Send a new e-mail message
   *
   * @param sender  the address of the e-mail sender
   * @param to  the (comma-separated) list of destinations
   * @param subject  the message subject
   * @param messageBody  the message body
   * @param attachments  the list of the files to attach (key=file filePathname -value=content-id)
   * @param priority  the message priority (see PRIORITY_* constants)
   *
   * @return List of invalid emails in a string format
   */
  public static List<String> sendMails(String sender, String to, String subject, 
      String messageBody, Map<File, String> attachments, int priority) {
    logger.debug("sendMails() 2");
    return sendMails(sender, to, null, null, subject, messageBody, attachments, priority);
  }

  /**
   * Send a new e-mail message
   *
   * @param sender  the address of the e-mail sender
   * @param to  the (comma-separated) list of destinations
   * @param cc the ccopy e-mail addresses
   * @param subject  the message subject
   * @param messageBody  the message body
   * @param attachments  the list of the files to attach (key=file filePathname -value=content-id)
   * @param priority  the message priority (see PRIORITY_* constants)
   *
   * @return List of invalid emails in a string format
   */
  public static List<String> sendMails(String sender, String to, String cc, 
      String bcc, String subject, String messageBody,
      Map<File, String> attachments, int priority) {
    logger.debug("sendMails() 3");
    return sendMails(sender, to, cc, bcc, subject, messageBody, attachments, priority, 
                     null, 0, null, null);
  }

  /**
   * Send a new e-mail message
   *
   * @param sender  the address of the e-mail sender
   * @param to  the (comma-separated) list of destinations
   * @param cc the ccopy e-mail addresses
   * @param subject  the message subject
   * @param messageBody  the message body text
   * @param attachments  the list of the files to attach (key=file filePathname -value=content-id)
   * @param priority  the message priority (see PRIORITY_* constants)
   * @param smtpHost smtp host
   * @param smtpPort smtp port
   * @param smtpLogin smtp login
   * @param smtpPassword smtp password
   *
   * @return List of invalid emails in a string format
   */
  public static List<String> sendMails(String sender, String to, String cc, 
      String bcc, String subject, String messageBody,
      Map<File,String> attachments, int priority, String smtpHost, int smtpPort, 
      String smtpLogin, String smtpPassword) {
    logger.debug("sendMails() 4");
    return sendMails(sender, to, cc, bcc, subject, new String[] { messageBody }, 
                    BODYPART_ENCODINGS, attachments, priority,smtpHost, smtpPort, 
                    smtpLogin, smtpPassword);
  }

  /**
   * Send a new e-mail message
   *
   * @param sender  the address of the e-mail sender
   * @param to  the (comma-separated) list of destinations
   * @param cc the ccopy e-mail addresses
   * @param bcc the ccopy e-mail addresses
   * @param subject  the message subject
   * @param messageBodies  the message body parts content
   * @param bodyPartEncodings  the message body parts encodings
   * @param attachments  the list of the files to attach (key=file filePathname -value=content-id)
   * @param priority  the message priority (see PRIORITY_* constants)
   * @param smtpHost smtp host
   * @param smtpPort smtp port
   * @param smtpLogin smtp login
   * @param smtpPassword smtp password
   *
   * @return List of invalid emails in a string format
   */
  public static List<String> sendMails(String sender, String to, String cc,
      String bcc, String subject,
      String[] messageBodies,
      String[] bodyPartEncodings, Map<File,String> attachments,
      int priority, String smtpHost, int smtpPort, String smtpLogin, 
      String smtpPassword) {
    return sendMails(sender, to, cc, bcc, subject, 
                     messageBodies, bodyPartEncodings, attachments, priority, 
                     null, smtpHost, smtpPort, smtpLogin, smtpPassword);
  }
  
  /**
   * Send a new e-mail message
   *
   * @param sender  the address of the e-mail sender
   * @param to  the (comma-separated) list of destinations
   * @param cc the ccopy e-mail addresses
   * @param bcc the ccopy e-mail addresses
   * @param subject  the message subject
   * @param messageBodies  the message body parts content
   * @param bodyPartEncodings  the message body parts encodings
   * @param attachments  the list of the files to attach (key=file filePathname -value=content-id)
   * @param priority  the message priority (see PRIORITY_* constants)
   * @param smtpHost smtp host
   * @param smtpPort smtp port
   * @param smtpLogin smtp login
   * @param smtpPassword smtp password
   *
   * @return List of invalid emails in a string format
   */
  public static List<String> sendMails(String sender, String to, String cc,
                                       String bcc, String subject,
                                       String[] messageBodies,
                                       String[] bodyPartEncodings, Map<File,String> attachments,
                                       int priority, BodyPart[] mimeBodyParts, String smtpHost, int smtpPort, String smtpLogin, 
                                       String smtpPassword) {
    logger.debug("sendMails() 5");
    String[] decomposedTo = Util.split(Util.getString(to, ""), ",");
    List<Message> buildMessages = new ArrayList<Message>();
    List<String> failedRecipients = new ArrayList<String>();
    for (int i = 0; i < decomposedTo.length; i++) {
      try {
        buildMessages.add(buildMessage(sender, decomposedTo[i], cc, bcc, subject, 
                                       messageBodies, bodyPartEncodings, attachments, 
                                       priority, mimeBodyParts));
      } catch (MessagingException e) {
        failedRecipients.add(decomposedTo[i]);
      }
    }

    List<Message> invalidMessages = null;
    try {
      // Catch error so we can collect all fault recipient in result
      invalidMessages = sendMessages(buildMessages.toArray(new Message[buildMessages.size()]), smtpHost, smtpPort, smtpLogin, smtpPassword, true);
    } catch (MessagingException e) {
      // Reaching or leaving the server failed (NoSuchProviderException included): every message
      // counts as not sent
      invalidMessages = buildMessages;
    }

    if (Util.isEmpty(invalidMessages)) {
      return failedRecipients;
    }

    Iterator<Message> it = invalidMessages.iterator();
    while(it.hasNext()) {
      Message m = it.next();
      try {
        // Only one recipient here as built individually in sendMails
        // with comma separated to
        Address[] to_list = m.getRecipients(Message.RecipientType.TO);
        failedRecipients.add(to_list[0].toString());
      } catch (MessagingException e) {
        // skip
      }
    }
    return failedRecipients;
  }
  
  /**
   * Send a single message. Catching errors is optional.
   *
   * @param msg  the mail to send.
   * @param catchErrors  specifies if errors persist.
   *
   * @return  a list of the messages that were not send.
   *
   * @exception MessagingException  if an error occurs.
   * @exception NoSuchProviderException  when the protocol is not maintained.
   * @see #sendMessages(Message[], String, int, String, String, boolean)
   */
  public static List<Message> sendMessage(Message msg, boolean catchErrors)
         throws NoSuchProviderException, MessagingException {
    logger.debug("sendMessage() 1");
    return sendMessages(new Message[] { msg }, catchErrors);
  }

  /**
   * Send several messages. Catching errors is optional.
   *
   * @param messages  the messages array to send.
   * @param catchErrors  specifies if errors persist.
   *
   * @return  a list of the messages that were not send (null if none).
   *
   * @exception MessagingException  if an error occurs.
   * @exception NoSuchProviderException  when the protocol is not maintained.
   * @see #sendMessages(Message[], String, int, String, String, boolean)
   */
  public static List<Message> sendMessages(Message[] messages, boolean catchErrors)
         throws NoSuchProviderException, MessagingException {
    logger.debug("sendMessages() 2");
    return sendMessages(messages, null, -1, null, null, catchErrors);
  }

  /**
   * Send a single message. 
   *
   * @param msg  the mail to send.
   * @param smtpHost  the SMTP server host. If null, then use default SMTP settings.
   * @param smtpPort  the SMTP server port
   * @param smtpLogin  the SMTP user login
   * @param smtpPassword  the SMTP user password
   * @param catchErrors  specifies if errors persist.
   *
   * @return  a list of the messages that were not sent.
   *
   * @exception MessagingException  if an error occurs.
   * @exception NoSuchProviderException  when the protocol is not maintained.
   * @see #sendMessages(Message[], String, int, String, String, boolean)
   */
  public static List<Message> sendMessage(Message msg, String smtpHost, int smtpPort, String smtpLogin, String smtpPassword, boolean catchErrors)
         throws NoSuchProviderException, MessagingException {
    logger.debug("sendMessage() 3");
    return sendMessages(new Message[] { msg }, smtpHost, smtpPort, smtpLogin, smtpPassword, catchErrors);
  }
  
  /**
   * Send several messages. Catching errors is optional.
   *
   * @param messages  the messages array to send.
   * @param smtpHost  the SMTP server host. If null, then use default SMTP settings.
   * @param smtpPort  the SMTP server port.
   * @param smtpLogin  the SMTP user login.
   * @param smtpPassword  the SMTP user password.
   * @param catchErrors  specifies if errors persist.
   *
   * @return  a list of the messages that were not send (null if none).
   *
   * @exception MessagingException  if an error occurs.
   * @exception NoSuchProviderException  when the protocol is not maintained.
   */
  public static List<Message> sendMessages(Message[] messages, String smtpHost, int smtpPort, 
                                           String smtpLogin, String smtpPassword, boolean catchErrors)
         throws NoSuchProviderException, MessagingException {
    if (messages == null) {
      return null;
    }

    if (logger.isDebugEnabled()) {
      logger.debug("sendMessages() 4"
             + " host: '"     + smtpHost
             + "', port: '"   + smtpPort
             + "', login: '"  + smtpLogin
             + "', password: '" + (smtpPassword != null ? "****" : null)
             + "'");
    }

    List<Message> invalidMessages = null;

    synchronized (props) {
      // Preserving default values.
      String savedHost     = (Util.notEmpty(smtpHost)     ? (String) props.get(HOST_PROPERTY)     : null);
      String savedPort     = (smtpPort > 0                ? (String) props.get(PORT_PROPERTY)     : null);
      String savedLogin    = (Util.notEmpty(smtpLogin)    ? (String) props.get(LOGIN_PROPERTY)    : null);
      String savedPassword = (smtpPassword != null        ? (String) props.get(PASSWORD_PROPERTY) : null);
      String savedAuth     = (String) props.get(AUTH_PROPERTY);

      // Use specific settings if necessary
      if (Util.notEmpty(smtpHost)) {
        props.put(HOST_PROPERTY, smtpHost);
      }

      if (smtpPort > 0) {
        props.put(PORT_PROPERTY, "" + smtpPort);
      }

      if (Util.notEmpty(smtpLogin)) {
        props.put(LOGIN_PROPERTY, smtpLogin);
      }
            
      if (smtpPassword  != null) {
        props.put(PASSWORD_PROPERTY, smtpPassword);
      }

      String     host     = session.getProperty(HOST_PROPERTY);
      int        port     = Util.toInt(props.get(PORT_PROPERTY), 25);
      String     login    = session.getProperty(LOGIN_PROPERTY);
      String     password = session.getProperty(PASSWORD_PROPERTY);
      props.put(AUTH_PROPERTY, Util.notEmpty(login) && Util.notEmpty(password) ? "true" : "false");
      
      Transport  transport = null;
      try {                
        if (enabled)  {
          transport = session.getTransport("smtp");
          transport.connect(host, port, login, (Util.notEmpty(login) ? password : null));
          
          if (catchErrors) {
            invalidMessages = sendCatchMails(transport, messages);
          } else {
            sendThrowMails(transport, messages);
          }
          
        } else {
          logMessages(messages);
        }
      } finally {
        try {
          if (transport != null) {
            transport.close();
          }
        } finally {
          // Restoring default values; what this call put in without a default is removed.
          if (savedHost     != null)  {
            props.put(HOST_PROPERTY, savedHost);
          } else if (Util.notEmpty(smtpHost)) {
            props.remove(HOST_PROPERTY);
          }
          if (savedPort     != null)  {
            props.put(PORT_PROPERTY, savedPort);
          } else if (smtpPort > 0) {
            props.remove(PORT_PROPERTY);
          }
          if (savedLogin    != null)  {
            props.put(LOGIN_PROPERTY, savedLogin);
          } else if (Util.notEmpty(smtpLogin)) {
            props.remove(LOGIN_PROPERTY);
          }
          if (savedPassword != null)  {
            props.put(PASSWORD_PROPERTY, savedPassword);
          } else if (smtpPassword != null) {
            props.remove(PASSWORD_PROPERTY);
          }
          if (savedAuth != null) {
            props.put(AUTH_PROPERTY, savedAuth);
          } else {
            props.remove(AUTH_PROPERTY);
          }
        }
      }
    }
    
    return invalidMessages;
  }
  
  private static void sendThrowMails(Transport transport, Message[] messages)
      throws MessagingException {
    for (int i = 0; i < messages.length; i++) {
      transport.sendMessage(messages[i], messages[i].getAllRecipients());
    }
  } 
  
  private static List<Message> sendCatchMails(Transport transport, Message[] messages) {
    List<Message> invalidMessages = null;
    
    for (int i = 0; i < messages.length; i++) {
      try {
        transport.sendMessage(messages[i], messages[i].getAllRecipients());
      } catch (MessagingException e) {
        if (invalidMessages == null) {
          invalidMessages = new ArrayList<Message>();
        }
        invalidMessages.add(messages[i]);
        if (e.getNextException() != null) {
          logger.warn("MessagingException while sending mails: " 
              + e.getMessage()
              + " - " 
              + e.getNextException().getMessage());
        } else {
          logger.warn("MessagingException while sending mails: " 
              +  e.getMessage());
        }
      }
    }
    
    return invalidMessages;
  }
  
  
  private static void logMessages(Message[] messages) {
    logger.warn("Mails are disabled, the following message(s) were not sent:");
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMinimumIntegerDigits(Integer.toString(messages.length + 1).length());
    for (int i = 0; i < messages.length; i++) {
      try {
      logger.warn(" " + nf.format(i + 1) + ": \"" + messages[i].getSubject() + "\""
                  + " to " + Util.join(messages[i].getAllRecipients(), ","));
      } catch(MessagingException ex) {
        logger.warn("Error while logging message", ex);
      }
    }
  }

  /**
   * Return a String representation of a message.
   *
   * @param msg  the message to log.
   *
   * @return  a String representation of the message.
   *
   * @exception MessagingException  if an error occurs while extracting message information.
   */
  public static String logMessage(Message msg) throws MessagingException {
    if (msg == null) return "";
    StringBuffer ret = new StringBuffer(4096);
    ret.append("\nSubject: ").append(msg.getSubject());
    ret.append("\nContentType: ").append(msg.getContentType());
    ret.append("\nDescription: ").append(msg.getDescription());
    ret.append("\nDisposition: ").append(msg.getDisposition());
    ret.append("\nFileName: ").append(msg.getFileName());
    ret.append("\nLineCount: ").append(msg.getLineCount());
    ret.append("\nMessageNumber: ").append(msg.getMessageNumber());
    ret.append("\nSize: ").append(msg.getSize());
    ret.append("\nReceivedDate: ").append(msg.getReceivedDate());
    ret.append("\nSentDate: ").append(msg.getSentDate());
    ret.append("\nFrom: ").append(logAddress(msg.getFrom()));
    ret.append("\nReplyTo: ").append(logAddress(msg.getReplyTo()));
    ret.append("\nAllRecipients: ").append(logAddress(msg.getAllRecipients()));
    ret.append("\nSystemFlags: ").append(logFlags(msg.getFlags().getSystemFlags()));
    ret.append("\nUserFlags: ").append(Util.join(msg.getFlags().getUserFlags(), ","));
    ret.append("\nHeaders: ").append(logHeaders(msg));
    return ret.toString();
  }

  /**
   * Return a String representation of an address.
   *
   * @param addr  the address to log.
   *
   * @return  a String representation of the address.
   *
   * @exception MessagingException  if an error occurs while extracting address information.
   */
  public static String logAddress(Address[] addr) throws MessagingException {
    if (Util.isEmpty(addr)) return "";
    StringBuffer s = new StringBuffer(512);
    for (int i = 0; i < addr.length; i++) {
      if (i > 0) s.append(",");
      s.append(addr[i].toString());
    }
    return s.toString();
  }

  private static final Map<Flag, String> flagMap;
  
  static {
    flagMap = new HashMap<Flags.Flag, String>();
    flagMap.put(Flag.ANSWERED, "ANSWERED");
    flagMap.put(Flag.DELETED,  "DELETED");
    flagMap.put(Flag.DRAFT,    "DRAFT");
    flagMap.put(Flag.FLAGGED,  "FLAGGED");
    flagMap.put(Flag.RECENT,   "RECENT");
    flagMap.put(Flag.SEEN,     "SEEN");
    flagMap.put(Flag.USER,     "USER");
  }
  
  
  /**
   * Return a String representation of a flags.
   *
   * @param flags  the flags to log.
   *
   * @return  a String representation of the flags.
   *
   * @exception MessagingException  if an error occurs while extracting flags information.
   */
  public static String logFlags(Flags.Flag[] flags) throws MessagingException {
    if (Util.isEmpty(flags)) return "";
    StringBuffer s = new StringBuffer(512);
    for (int i = 0; i < flags.length; i++) {
      if (i > 0) s.append(",");
      s.append(flagMap.get(flags[i]));
    }
    return s.toString();
  }

  /**
   * Return a String representation of all the headers of a message.
   *
   * @param msg  the message which headers must be logged.
   *
   * @return  a String representation of all the message's headers.
   *
   * @exception MessagingException  if an error occurs while extracting message's headers.
   */
  public static String logHeaders(Message msg) throws MessagingException {
    StringBuffer s = new StringBuffer(512);
    Enumerator h = new Enumerator(msg.getAllHeaders());
    while (h.hasNext()) {
      Header hr = (Header) h.next();
      s.append("\n-").append(hr.getName()).append(" : ").append(hr.getValue());
    }
    return s.toString();
  }

  /**
   * Build a MIME message with several body parts and a variable number of attachments.
   *
   * @param sender  the address of the e-mail sender.
   * @param to  the (comma-separated) list of destinations.
   * @param cc the ccopy e-mail addresses.
   * @param bcc the ccopy e-mail addresses.
   * @param subject  the message subject.
   * @param messageBodies  the message body parts content.
   * @param bodyPartEncodings  the message body parts encodings.
   * @param attachments  the list of the files to attach (key=file filePathname -value=content-id).
   * @param priority  the message priority (see PRIORITY_* constants)
   *
   * @return  the newly built message.
   *
   * @exception MessagingException  if an error occurs:
   *     MessagingException - if an error occurs.
   */  
  public static Message buildMessage(String sender, String to, String cc, String bcc,
                                     String subject,
                                     String[] messageBodies,
                                     String[] bodyPartEncodings,
                                     Map<File,String> attachments,
                                     int priority)
  throws MessagingException {
    return buildMessage(sender, to, cc, bcc, subject, messageBodies, bodyPartEncodings, attachments, priority, null);
  }
  
  /**
   * Build a MIME message with several body parts and a variable number of attachments.
   *
   * @param sender  the address of the e-mail sender.
   * @param to  the (comma-separated) list of destinations.
   * @param cc the ccopy e-mail addresses.
   * @param bcc the ccopy e-mail addresses.
   * @param subject  the message subject.
   * @param messageBodies  the message body parts content.
   * @param bodyPartEncodings  the message body parts encodings.
   * @param attachments  the list of the files to attach (key=file filePathname -value=content-id).
   * @param priority  the message priority (see PRIORITY_* constants)
   *
   * @return  the newly built message.
   *
   * @exception MessagingException  if an error occurs:
   *     MessagingException - if an error occurs.
   */  
  public static Message buildMessage(String sender, String to, String cc, String bcc,
                                     String subject,
                                     String[] messageBodies,
                                     String[] bodyPartEncodings,
                                     Map<File,String> attachments,
                                     int priority, BodyPart[] mimeBodyParts)
         throws MessagingException {

    if (logger.isDebugEnabled()) {
      logger.debug("buildMessage("
             + " from: "        + sender
             + "', recipients: '"   + to
             + "', copies: '" + cc
             + "', bcopies: '"  + bcc
             + "', subject: '"  + subject
             + "', bodyText: '" + Util.join(messageBodies, " | ")
             + "', bodyPartEncoding: '" + Util.join(bodyPartEncodings, " | ")
             + "', files: '" + attachments
             + "'");
    }

    MimeMessage msg = new MimeMessage(session);

    if (isValidPriority(priority) && priority != PRIORITY_NORMAL) {
      msg.addHeader("X-Priority", "" + priority);
    }

    msg.setFrom(getInternetAddress(Util.getString(sender, "")));

    msg.setSubject(Util.getString(subject, ""), "UTF-8");

    // Set current date (done by default)
    msg.setSentDate(new Date());

    // No file
    if (Util.isEmpty(attachments) && Util.notEmpty(messageBodies) && messageBodies.length == 1 && Util.isEmpty(mimeBodyParts)) {
      msg.setContent(messageBodies[0], bodyPartEncodings[0]);
    }
    else { // File(s)
      final boolean       hasAttachments = Util.notEmpty(attachments);
      final boolean       hasBodyParts = Util.notEmpty(messageBodies) 
          || Util.notEmpty(mimeBodyParts);
      final MimeMultipart mixed = (hasAttachments ? new MimeMultipart("mixed") : null);
      final MimeMultipart alternative = (hasBodyParts ? new MimeMultipart("alternative") : null);

      if(hasBodyParts) {
        // Create multipart for bodyparts
        if(messageBodies != null) {
          for (int i = 0; i < messageBodies.length; i++) {
            if (Util.isEmpty(messageBodies[i])) {
              continue;
            }
            if(bodyPartEncodings.length <= i) {
              break;
            }
            MimeBodyPart bodypart = new MimeBodyPart();
            bodypart.setContent(messageBodies[i], bodyPartEncodings[i]);            
            alternative.addBodyPart(bodypart);
          }
        }
        if(mimeBodyParts != null) {
          for (int i = 0; i < mimeBodyParts.length; i++) {
            if (Util.isEmpty(mimeBodyParts[i])) {
              continue;
            }
            alternative.addBodyPart(mimeBodyParts[i]);
          }           
        }
        if(hasAttachments) {
          MimeBodyPart mbp = new MimeBodyPart();
          mbp.setContent(alternative);
          mixed.addBodyPart(mbp);
        }
      }      
      
      if(hasAttachments) {
        for (Iterator<Map.Entry<File, String>> it = attachments.entrySet().iterator(); it.hasNext(); ) {
          Map.Entry<File, String> entry = it.next();

          if (entry == null) {
            continue;
          }

          final File filePath = entry.getKey();
          if (filePath != null && filePath.exists()) {
            // Create the file source
            final FileDataSource fds = new FileDataSource(filePath);

            // Create the body part
            MimeBodyPart bodypart = new MimeBodyPart();
            bodypart.setDataHandler(new DataHandler(fds));

            // Set Content-ID for out-or-bounds ref
            if (Util.notEmpty(entry.getValue())) {
              bodypart.setHeader("Content-ID", "<" + entry.getValue() + ">");
            } else {
              bodypart.setHeader("Content-ID", "<" + Util.buildID(filePath.getName()) + ">");
            }

            // Use default value otherwise getFileName could return null
            bodypart.setFileName(filePath.getName());
            bodypart.setDisposition(Part.ATTACHMENT);

            // Set the multipart
            mixed.addBodyPart(bodypart);
          }
        }
      }
      
      // Put the multipart in the message
      if(hasBodyParts || hasAttachments) {
        msg.setContent((mixed != null)?mixed:alternative);
      }
    }

    // Specify the recipients:
    int idx = 0;
    InternetAddress[] iat = null;
    StringTokenizer sep = new StringTokenizer(Util.getString(to, ""), ",");
    iat = new InternetAddress[sep.countTokens()];
    while (sep.hasMoreTokens()) {
      String email = sep.nextToken().trim();
      iat[idx++] = getInternetAddress(email);
    }
    msg.setRecipients(RecipientType.TO, iat);

    // Check if copies exists
    if (Util.notEmpty(cc)) {
      sep = new StringTokenizer(Util.getString(cc, ""), ",");
      iat = new InternetAddress[sep.countTokens()];
      idx = 0;
      while (sep.hasMoreTokens()) {
        String email = sep.nextToken().trim();
        iat[idx++] = getInternetAddress(email);
      }
      msg.setRecipients(RecipientType.CC, iat);
    }

    // Check if bcopies exists
    if (Util.notEmpty(bcc)) {
      sep = new StringTokenizer(Util.getString(bcc, ""), ",");
      iat = new InternetAddress[sep.countTokens()];
      idx = 0;
      while (sep.hasMoreTokens()) {
        String email = sep.nextToken().trim();
        iat[idx++] = getInternetAddress(email);
      }
      msg.setRecipients(RecipientType.BCC, iat);
    }

    return msg;
  }
}
