package com.daldator.util;

/**
 * Implementations receive each RssEvent through processEvent.
 */
public interface RssEventListener {
  
  /**
   * Process an event described by RssEvent
   * @param event
   */
  public void processEvent(RssEvent event);

}
