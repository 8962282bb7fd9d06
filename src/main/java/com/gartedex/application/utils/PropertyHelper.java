package com.gartedex.application.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 *
 * <p>Description: This helper class would allow us to enable dynamic execution </p>
 * of a jdbc based application in various life cycles of a deployed application.
 *
 */
public final class PropertyHelper {


    private String propFileName = "";
    private String sysFileName  = "";
    private String appEnv       = "";
    private Logger log          = null;

    private       Properties appProperties; // App Environment file
    private       Properties sysProperties; // System file
    private       Properties props; // At Runtime Key/Value pairs

    //Application environment JVM system parameter
    private static final String APPLICATION_ENVIRONMENT = "application.tier";
    private static final String APP_ENV_NOT_DEFINED     =
            "Application Tier is not defined as a JVM system parameter.";

    /**
     * Hide the PropertyHelper constructor
     */
    private PropertyHelper() {  
    }

    /**
     * Constructor.
     * Receives a properties file name to be analyzed based on the
     * logic of DEV/QA/PROD resource (key/value) pairs defined the
     * properties file.
     * @param fileName Properties file name
     * @throws PropertyHelperException
     */
    public PropertyHelper(String fileName) throws PropertyHelperException {
                
        // Steps must run in this order. loadProperties needs sysFileName, and doPrecedenceLogic
        // needs appEnv, both set by initAndValidate.
        log = Logger.getLogger(this.getClass());
        
        // Null or empty names are rejected before any lookup or derivation.
        if((fileName == null) || BLANK.equals(fileName)) {
            log.error(UNKNOWN_FILE_NAME);
            throw new PropertyHelperException(UNKNOWN_FILE_NAME);
        }
        this.propFileName = fileName;
        log.debug("Property file name : " + propFileName);
        //Initalize the class member variables like 'system file name'
        initAndValidate();
        // Load the application specific properties and system properties (-Dxxx)
        loadProperties();
        // For debugging purposes
        logAppProperties();
        logSysProperties();

        //Process the precedence logic
        doPrecedenceLogic();
        logRuntimeProperties();

    }// End of constructor 'PropertyHelper(String fileName)'

    /**
     *  For debugging purposes
     */
    private void logRuntimeProperties()  {
        log.debug("START: Runtime keys/values");
        logIt(this.props);
        log.debug("END: Runtime keys/values");
    }

    /**
     * Builds the runtime properties: plain application keys, then the
     * tier specific keys, then the system file keys, each overriding the previous.
     */
    private void doPrecedenceLogic()  {
        
        log.debug("START: Precedence Logic");

        StringBuffer sbuf = new StringBuffer("");
        //Empty the props object
        
        props = new Properties();

        //Load the applicationProperties
        Enumeration app_keys = this.appProperties.keys();
        String key   = null;
        String value = null;

        //Load all properties in the application property files except those starting with '<'
        while (app_keys.hasMoreElements()) {
            key   = (String)app_keys.nextElement();
            // Every key starting with "<" is dropped in this pass. Entries for other tiers never
            // reach props, and the current tier's entries are added only in the second pass.
            if (key.startsWith("<"))
                continue;
            value = this.appProperties.getProperty(key);
            //Load the props with key,value.
            props.put(key, value);
        }

        //Override the above properties with values specified with "<XXX>."
        //Overwrites values if any already defined for that key.
        //Uses in the given 'appEnv' variable to fetch the correct set of properties.
        app_keys = this.appProperties.keys();
        // With appEnv "QA" the qualifier is "<QA>." and indxStart is 5, so "<QA>.db.url" is stored
        // as "db.url". Because setAppEnv runs after checkApplicationEnvironment, appEnv is never
        // empty here and the qualifier is never "<>.".
        final String tierQualifier = "<" + this.appEnv + ">.";
        final int indxStart = tierQualifier.length();

        String keyNew = null;
        Object previous = null;
        // This is a separate pass because Properties enumerates in hash order. In a single pass, a
        // plain key read after its tier key could overwrite the tier value.
        while (app_keys.hasMoreElements()) {
            key = (String)app_keys.nextElement();
            if (!key.startsWith(tierQualifier)) {
                continue;
            }
            value   	= this.appProperties.getProperty(key);
            keyNew  	= key.substring(indxStart);
            // put returns the replaced value. Null means the plain key had no entry, so nothing is
            // logged.
            previous   	= props.put(keyNew, value); //Over write the prev value if any.
            if (previous != null) {
                sbuf.append("the key (").append(keyNew).append(") value is overwritten with ")
                   .append("the tier specified value : ").append(previous)
                   .append(" --> ").append(value);
                log.debug(sbuf.toString());
                // The buffer is shared by both loops and is emptied after each message.
                sbuf.delete(0,sbuf.length());
            }
        }

        //Override the application properties values with the system properties.
        Enumeration sys_keys = sysProperties.keys();
        // The system file is applied last, so its values win over both plain and tier-specific
        // application keys.
        while (sys_keys.hasMoreElements()) {
            key = (String)sys_keys.nextElement();
            value = sysProperties.getProperty(key);
            previous = props.put(key, value); //Over write the prev value if any.
            if (previous != null) {
                sbuf.append("the key (").append(key).append(") value is overwritten with ")
                   .append("the system specified value : ").append(previous)
                   .append(" --> ").append(value);
                log.debug(sbuf.toString());
                sbuf.delete(0,sbuf.length());
            }
        }
        log.debug("END: Precedence Logic");
    }

    /**
     *  For debugging purposes
     */
    private void logSysProperties() {
        log.debug("START: keys/values in " + sysFileName);
        logIt(sysProperties);
        log.debug("END: keys/values in " + sysFileName);
    }

    /**
     *  For debugging purposes
     */
    private void logAppProperties() {
        log.debug("START: keys/values in " + propFileName);
        logIt(appProperties);
        log.debug("END: keys/values in " + propFileName);
    }

    private void loadProperties() throws PropertyHelperException {

        URL propFileUrl = getUrl(this.propFileName);
        URL sysFileUrl  = getUrl(this.sysFileName);

        InputStream inputStream = null;

        try {
            //Load the Applications properties
            appProperties = new Properties();
            inputStream = propFileUrl.openStream();
            appProperties.load(inputStream);
            inputStream.close();
            // Clearing the reference keeps the finally block from closing this stream a second
            // time. The finally block still closes the system stream on both success and failure.
            inputStream = null;
            //Load the system properties
            sysProperties = new Properties();
            // With no system file, sysProperties stays empty and the last precedence pass changes
            // nothing.
            if (sysFileUrl != null) {
                inputStream = sysFileUrl.openStream();
                sysProperties.load(inputStream);
            }
        } catch (IOException e) {
            log.error("IOException " + e.getMessage());
            // Only the message is kept. The original IOException is not chained.
            throw new PropertyHelperException(e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch(IOException e) {
                    log.debug("Exception in closing input stream.");
                }
            }
        }

    } // End of method 'loadProperties()'

    private URL getUrl(String fileName) throws PropertyHelperException {

        // Lookup order is: this class's resource (relative to its package unless the name starts
        // with "/"), then the system loader, then the context loader, then a plain file path.
        //Try with this class's loader using 'getResource'
        URL rtnUrl = this.getClass().getResource(fileName);

        if (rtnUrl == null) {
            //Try with 'getSystemResource'
            rtnUrl = ClassLoader.getSystemResource(fileName);
        }

        if (rtnUrl == null) {
            //Try with this Threads Context Class Loader
            rtnUrl = Thread.currentThread().getContextClassLoader().getResource(fileName);
        }

        if (rtnUrl == null) {
            //Try as a plain file
            File file = new File(fileName);
            try {
                if (file.exists()) {
                    rtnUrl = file.toURL();
                }
            } catch (MalformedURLException e) {
                log.error(e.getMessage());
                throw new PropertyHelperException("Malformed url Exception",e.fillInStackTrace());
            }
        }

        // A missing file is tolerated only when the name ends with ".system". The optional
        // system file then yields a null URL instead of an exception.
        if ((rtnUrl == null) && !fileName.endsWith(".system")) {
            log.error("Unable to find the file url for " + fileName);
            throw new PropertyHelperException("Unable to find file url.");
        }

        log.debug(fileName + " url : " + rtnUrl);
        return rtnUrl;
    }

    private void initAndValidate() throws PropertyHelperException {

        checkFileNameFormat();
        setSystemFileName();
        checkApplicationEnvironment();
        setAppEnv();
    }

    private void setAppEnv() {
        appEnv = System.getProperty(APPLICATION_ENVIRONMENT);
        log.debug("Application Tier : " + appEnv);
    }

    private void checkApplicationEnvironment() throws PropertyHelperException {

        String env = System.getProperty(APPLICATION_ENVIRONMENT);
        if( (env == null) || BLANK.equals(env) ) {
            log.error(APP_ENV_NOT_DEFINED);
            throw new PropertyHelperException(APP_ENV_NOT_DEFINED);
        }
    }

    private void setSystemFileName() {

        int indx = propFileName.lastIndexOf(".properties");
        // For "conf/app.properties" this gives "conf/app.system". checkFileNameFormat has already
        // guaranteed indx is not -1, so substring cannot fail.
        sysFileName = propFileName.substring(0, indx) + ".system";
        log.debug("System file name  : " + sysFileName);

    }

    private void checkFileNameFormat() throws PropertyHelperException {

        // Only the last occurrence is checked, and it need not be at the end, so
        // "app.properties.bak" passes.
        int indx = propFileName.lastIndexOf(".properties");
        if (indx == -1) {
            log.error("Invalid file name format : " + propFileName);
            throw new PropertyHelperException("Invalid file name format : " + propFileName);
        }
    }

    private static final String BLANK = "";
    private static final String UNKNOWN_FILE_NAME = "Unknown file name.";

    private static String newline = System.getProperty("line.separator");
    /**
     * Logs the given properties.
     * @param props Properties to be logged.
     */
    private void logIt(Properties props) {
        // The parameter shadows the props field, so logIt logs whichever set is passed in.
        Enumeration keys = props.keys();
        StringBuffer sbuf = new StringBuffer();

        while (keys.hasMoreElements() ) {
            sbuf.delete(0,sbuf.length());
            String key = (String)keys.nextElement();
            String value = props.getProperty(key);
            sbuf.append(key).append(" = ").append(value);
            log.debug(sbuf.toString());
        }

    }

    /**
     * Gets the property for the given key
     * @param key String
     * @return String value
     */
    public String getProperty(String key) {
        // Returns null when the key is absent from all three sources.
        return props.getProperty(key);
    }

    /**
     * Gets properties
     * @return Properties object
     */
    public Properties getProperties() {
        // Returns the live object, so changes made by callers are seen by later getProperty calls.
        return props;
    }

}// End of class PropertyHelper
