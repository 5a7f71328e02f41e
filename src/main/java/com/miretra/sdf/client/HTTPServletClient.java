package com.miretra.sdf.client;

import com.miretra.sdf.manager.SDFManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.PropertyConfigurator;

/**
 * A sample HTTP servlet for processing XML queries through HTTP.
 */
public class HTTPServletClient extends HttpServlet implements SessionStore {
        private static final long serialVersionUID = -2929449764301192941L;

        /** The SDFManager for which this HTTP server is a client. */
        private SDFManager appmanager = null;
        
    /** The content type returned to the user */
    private String contenttype = null;

    /**
     * The servlet configuration parameter containing the name
     * of the file used to configure the sdf manager. */
    protected static final String MANAGER_CONFIGURL_PARAMETER = "manager.config";
    /** Content-type servlet parameter. i.e. "text/xml" */
    protected static final String CONTENT_TYPE_PARAMETER = "content.type";
    /** Log4j configuration. */
        private static final String LOG4J_CONFIG_FILE_PARAMETER = "log4j.config";
        /**   * The servlet http parameter that contains the query to process. 
         */
        protected static final String QUERY_HTTP_PARAMETER = "query";
        /**
         * The servlet session parameter that contains the URL
         * of the sdf network that this session previously accessed.
         */
        protected static final String NETWORK_SESSION_PARAMETER = "networkurl";
        /** The default content type for output xml. */
        protected static final String DEFAULT_CONTENT_TYPE = "text/xml";
        
        private static final String EXCEPTION_NO_QUERY = "No query was given";

        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                doPost(request, response);
        }
        
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                // grab query and session id
                String query = request.getParameter(QUERY_HTTP_PARAMETER);
                HttpSession session = request.getSession();
                
                // make sure we have a query string otherwise throw exception
                if( query != null )
                {
                        String output = appmanager.processQuery(query, session.getId(), session);
                        writeOutput(response, output);
                }
                else
                {
                		// a missing query is a user error
                    throw new ServletException(EXCEPTION_NO_QUERY);
                }
        }
        
        /**
         * Writes output xml to result.
         */
        protected void writeOutput(HttpServletResponse response, String xml) throws IOException {
                response.setContentType(contenttype);
                response.setContentLength(xml.getBytes(response.getCharacterEncoding()).length);
                PrintWriter out = response.getWriter();
                out.print(xml);
        }

    /**
     * To be called when a session is terminated to cleanup.  This invalidates
     * the /object/ (in this case an HttpSession instance) that is storing this
     * network session data.
     */
    public void clearSession(Object param) {
        ((HttpSession)param).invalidate();
    }

    /**
     * Retrieves a string that has been stored to represent a session for this
     * user in the current access context (via provided context 'param'.)
     */
    public String getSession(Object param) {
        return (String)(((HttpSession)param).getAttribute(NETWORK_SESSION_PARAMETER));
    }

    /**
     * Stores a URL associated with the provided session
     * (in this case an HttpSession instance)
     */
    public void storeSession(String urlparam, Object param) {
        ((HttpSession)param).setAttribute(NETWORK_SESSION_PARAMETER, urlparam);
    }

        public void init() throws ServletException {
                super.init();
                // grab config options
                String configurl = getServletConfig().getInitParameter(MANAGER_CONFIGURL_PARAMETER);
                
                String log4jconfigfile = getServletConfig().getInitParameter(LOG4J_CONFIG_FILE_PARAMETER);
                
                contenttype = getServletConfig().getInitParameter(CONTENT_TYPE_PARAMETER);

        // validate all config options and connect to sdf network
        if( log4jconfigfile != null )
            PropertyConfigurator.configure(log4jconfigfile);
        
        if( contenttype == null )
            contenttype = DEFAULT_CONTENT_TYPE;

                if( configurl == null )
                        throw new ServletException("No config file specified for the SDF Manager");
        
                try {
                        appmanager = new SDFManager(configurl);
                        appmanager.setSessionStore(this);
                } catch (RemoteException e) {
                        throw new ServletException(e);
                }
        }
}
