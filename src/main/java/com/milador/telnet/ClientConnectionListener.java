/*
 * Callbacks that receive a connection id when a client connects or disconnects.
 */
package com.milador.telnet;

public interface ClientConnectionListener
{
    public void onClientConnect(int connectionId);
    public void onClientDisconnect(int connectionId);
}
