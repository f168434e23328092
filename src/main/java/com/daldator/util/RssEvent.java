/*
 * Carries one RSS notification made of a channel, an item and a Type; the constructor sets all
 * three and each can be replaced through its setter.
 */
package com.daldator.util;

public class RssEvent {

  /**
   * CHANNEL_REFRESH is the only event kind this enum defines.
   */
  public enum Type {
    CHANNEL_REFRESH
  }
  
  private RssChannel channel;
  private RssItem item;
  private Type type; 
  
  public RssEvent(RssChannel channel, RssItem item, Type type) {
    super();
    this.channel = channel;
    this.item = item;
    this.type = type;
  }
  
  public RssChannel getChannel() {
    return channel;
  }
  
  public void setChannel(RssChannel channel) {
    this.channel = channel;
  }
  
  public RssItem getItem() {
    return item;
  }
  
  public void setItem(RssItem item) {
    this.item = item;
  }
  
  public Type getType() {
    return type;
  }
  
  public void setType(Type type) {
    this.type = type;
  }
  
  

}
