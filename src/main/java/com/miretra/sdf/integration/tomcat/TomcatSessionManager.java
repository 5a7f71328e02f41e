package com.miretra.sdf.integration.tomcat;

import java.io.IOException;

import org.apache.catalina.Session;
import org.apache.catalina.cluster.session.DeltaManager;
import org.apache.catalina.cluster.session.DeltaSession;
import org.apache.catalina.cluster.session.SessionMessage;
import org.apache.catalina.cluster.session.SessionMessageImpl;

/**
 * Cluster session manager for Tomcat that creates a session on demand
 * for any requested session id that is not yet known.
 *
 */
public class TomcatSessionManager extends DeltaManager {

	public TomcatSessionManager() {
		super();
	}

	public Session createSession(String sessionId) {
       if ((getMaxActiveSessions() >= 0) && (sessions.size() >= getMaxActiveSessions())) {
            setRejectedSessions(getRejectedSessions() + 1);
            throw new IllegalStateException(sm.getString("standardManager.createSession.ise"));
        }
        DeltaSession session = getNewDeltaSession();
        session.setNew(true);
        session.setValid(true);
        session.setCreationTime(System.currentTimeMillis());
        session.setMaxInactiveInterval(this.maxInactiveInterval);
        session.setId(sessionId);
        
        // don't sync this session yet.
        session.resetDeltaRequest();
        sessionCounter++;

        SessionMessageImpl msg = new SessionMessageImpl(getName(), SessionMessage.EVT_SESSION_CREATED, null, sessionId,
                sessionId + System.currentTimeMillis());
        
        if (log.isDebugEnabled())
            log.debug("SDF Session Manager (" + name + ") send new session (" + sessionId + ")");
        
        getCluster().send(msg);
        session.resetDeltaRequest();

        if (log.isDebugEnabled())
            log.debug("Created a DeltaSession with Id[" + session.getId() + "] Total count=" + sessions.size());
        
        return (session);
	}

    /**
     * Return the active Session, associated with this Manager, with the
     * specified session id; if there is none, a new session with that id
     * is created and registered. Returns <code>null</code> only for a
     * <code>null</code> id.
     * 
     * @param id
     *            The session id for the session to be returned
     * 
     * @exception IllegalStateException
     *                if a new session cannot be instantiated for any reason
     * @exception IOException
     *                if an input/output error occurs while processing this
     *                request
     */
	@Override
	public Session findSession(String id) throws IOException {
		if (id == null) {
			return null;
		}
		
		// Try the sessions already known to this manager
		Session session = super.findSession(id);

		// create new session
		if (session == null) {
			session = this.createSession(id);
			// register the new session with this manager
			this.add(session);
			if (log.isDebugEnabled())
				log.debug("Created new session with ID: " + id);
		}
		return session;
	}
	
}
