/*
 * Holds one presenca row's timestamp and scanned text for ManagerPresenca.
 */
package com.fentario.ixeventos;

public class EventPresenca  {

    public String eventDate;

    public String eventUrl;
}
