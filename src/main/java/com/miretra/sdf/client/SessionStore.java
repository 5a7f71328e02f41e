package com.miretra.sdf.client;

/**
 * Interface used to access structures for storing and
 * retrieving application sessions.
 */
public interface SessionStore
{
    /**
     * Stores the session information in the specified storable.
     */
    public void storeSession(String session, Object storable);

    /**
     * Returns the object stored in the storable.
     */
    public String getSession(Object storable);

    /**
     * Clears this storable.
     */
    public void clearSession(Object storable);
}
