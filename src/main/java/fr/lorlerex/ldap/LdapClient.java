package fr.lorlerex.ldap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

/**
 * Classe modelisant un client acces serveur LDAP
 */
public class LdapClient {

    /**
     * Contexte LDAP utilise en interne
     */
    protected DirContext ldapContext;
    /**
     * Hote du serveur LDAP
     */
    protected String fHost = null;
    /**
     * Port du serveur LDAP
     */
    protected int fPort;
    /**
     * Base du DN
     */
    protected String fBaseDn = null;
    /**
     * Manager du DN
     */
    protected String fManagerDn = null;
    /**
     * Utilisateur dans le LDAP
     */
    protected String fUser = null;
    /**
     * Attribut LDAP identifiant l'utilisateur
     */
    protected String fUserAttribute = null;
    /**
     * Mot de passe de l'utilisateur dans le LDAP
     */
    protected String fPassword = null;
    /**
     * Filtre de recherche dans le LDAP
     */
    protected String fFilter = null;
    /**
     * Liste d'attributs à retourner par le serveur LDAP
     */
    protected String[] fAttributes = null;
    /**
     * Nombre maximal de resultat retourne par le serveur LDAP
     */
    protected int fMaxResult = 50;
    /**
     * Temps maximal d'attente du client de la reponse du serveur LDAP
     */
    protected int fMaxTime = 3000;

    /**
     * Keeps the caller's Properties object itself. LdapClientHelper compares it with equals() to
     * decide whether to build a new client.
     */
    private Properties fProperties = null;

    /**
     * JNDI environment passed to every InitialDirContext. authenticate() changes it temporarily,
     * so calls running at the same time on one client see each other's credentials.
     */
    private Properties ldapProperties = new Properties();

    /**
     * @param propertiesResourcePath
     *            : le chemin de la ressource properties encapsulant les
     *            paramètres du serveur LDAP
     */
    public LdapClient(String propertiesResourcePath) {
        Properties properties = new Properties();
        // A resource that is not found gives a null stream, so load() throws NullPointerException,
        // not the IllegalArgumentException below.
        InputStream is = getClass().getClassLoader().getResourceAsStream(propertiesResourcePath);
        try {
            properties.load(is);
            is.close();
        } catch (IOException e) {
            throw new IllegalArgumentException(
                    "Argument 'propertiesResourcePath' invalid : must be a valid resources path to a properties file");
        }
        init(properties);
    }

    /**
     * @param serverProperties
     *            : paramètres du serveur LDAP
     */
    public LdapClient(Properties serverProperties) {
        init(serverProperties);
    }

    /**
     * Initialisation du client LDAP à partir d'un objet Properties
     *
     * @param serverProperties
     *            : les paramètres du serveur LDAP
     * @exception java.lang.IllegalArgumentException
     *                : une clé obligatoire n'est pas disponible dans les
     *                paramètres
     */
    protected void init(Properties serverProperties) {

        // Each mandatory key is checked before it is read, and a missing key stops init at once
        // with an IllegalArgumentException. An empty value is accepted.
        if (!serverProperties.containsKey("ldap.host")) {
            throw new IllegalArgumentException("Mandatory property 'ldap.host' must be set in server properties");
        }
        fHost = serverProperties.getProperty("ldap.host");
        // A missing port means 389. A non-numeric value throws NumberFormatException.
        fPort = Integer.parseInt(serverProperties.getProperty("ldap.port", "389"));
        String providerUrl = "ldap://" + fHost + ":" + fPort + "/";
        ldapProperties.setProperty(Context.PROVIDER_URL, providerUrl);

        if (!serverProperties.containsKey("ldap.baseDN")) {
            throw new IllegalArgumentException("Mandatory property 'ldap.baseDN' must be set in server properties");
        }
        fBaseDn = serverProperties.getProperty("ldap.baseDN");

        if (!serverProperties.containsKey("ldap.managerDN")) {
            throw new IllegalArgumentException("Mandatory property 'ldap.managerDN' must be set in server properties");
        }
        fManagerDn = serverProperties.getProperty("ldap.managerDN");

        if (!serverProperties.containsKey("ldap.user")) {
            throw new IllegalArgumentException("Mandatory property 'ldap.user' must be set in server properties");
        }
        fUser = serverProperties.getProperty("ldap.user");

        if (serverProperties.containsKey("ldap.user.attribute")) {
            fUserAttribute = serverProperties.getProperty("ldap.user.attribute");
        } else {
            fUserAttribute = UserBean.UID;
        }

        if (!serverProperties.containsKey("ldap.password")) {
            throw new IllegalArgumentException("Mandatory property 'ldap.password' must be set in server properties");
        }
        fPassword = serverProperties.getProperty("ldap.password");

        ldapProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        // An empty ldap.user selects an anonymous bind. Otherwise the bind DN is the user,
        // prefixed by the user attribute when it has no '=', followed by the manager DN; for
        // example "jdoe" becomes "uid=jdoe,<managerDN>".
        if (fUser.isEmpty()) {
            ldapProperties.setProperty(Context.SECURITY_AUTHENTICATION, "none");
        } else {
            ldapProperties.setProperty(Context.SECURITY_AUTHENTICATION, "simple");
            ldapProperties.setProperty(Context.SECURITY_PRINCIPAL, getLdapUser(fUser) + "," + fManagerDn);
            ldapProperties.setProperty(Context.SECURITY_CREDENTIALS, fPassword);
            ldapProperties.setProperty(Context.AUTHORITATIVE, "true");
        }

        if (serverProperties.containsKey("ldap.filter")) {
            fFilter = serverProperties.getProperty("ldap.filter");
        } else {
            // This filter is always AND-ed with the per-call filters in search(), so it limits
            // every query.
            fFilter = "(objectclass=*)";
        }

        String defaultAttributes = serverProperties.getProperty("ldap.attributes");
        if (defaultAttributes != null) {
            // The comma-split names are not trimmed, so "cn, mail" asks for the attribute " mail".
            fAttributes = defaultAttributes.split(",");
        }

        String maxResult = serverProperties.getProperty("ldap.maxResult");
        if (maxResult != null) {
            fMaxResult = Integer.parseInt(maxResult);
        }

        fProperties = serverProperties;
    }

    public Properties getProperties() {
        return fProperties;
    }

    /**
     * Authentifie l'utilisateur et retourne ses attributs LDAP ; les
     * paramètres de connexion precedents sont restaures ensuite
     */
    public Attributes authenticate(String user, String pwd) throws NamingException {
        // An empty password is rejected here because a simple bind with an empty password may be
        // accepted as an unauthenticated bind, which would make any user look authenticated.
        if (pwd == null || pwd.isEmpty()) {
            throw new AuthenticationException("Password is required");
        }
        // The current bind settings are saved so the finally block can restore them whether the
        // bind succeeds or fails.
        String oldPrincipal = ldapProperties.getProperty(Context.SECURITY_PRINCIPAL);
        String oldCredentials = ldapProperties.getProperty(Context.SECURITY_CREDENTIALS);
        String oldAuthentication = ldapProperties.getProperty(Context.SECURITY_AUTHENTICATION);

        String ldapUser = getLdapUser(user);
        // Property cred for PROVIDER data
        ldapProperties.setProperty(Context.SECURITY_AUTHENTICATION, "simple");
        ldapProperties.setProperty(Context.SECURITY_PRINCIPAL, ldapUser + "," + fManagerDn);
        ldapProperties.setProperty(Context.SECURITY_CREDENTIALS, pwd);

        Attributes attr = null;
        try {

            // Opening the context performs the bind, so wrong credentials throw here and attr
            // stays unset.
            ldapContext = new InitialDirContext(ldapProperties);
            try {
                // DN of the user
                Name name = new LdapName(ldapUser + "," + fManagerDn);
                // Retrieving attributes
                attr = ldapContext.getAttributes(name);
            } finally {
                ldapContext.close();
            }
        }
        finally {
            ldapProperties.setProperty(Context.SECURITY_PRINCIPAL, oldPrincipal == null ? "" : oldPrincipal);
            ldapProperties.setProperty(Context.SECURITY_CREDENTIALS, oldCredentials == null ? "" : oldCredentials);
            // If no authentication mode was set before, oldAuthentication is null and
            // Properties.setProperty throws NullPointerException from inside the finally block.
            ldapProperties.setProperty(Context.SECURITY_AUTHENTICATION, oldAuthentication);
        }
        return attr;
    }

    /**
     * Recherche d'utilisateurs par nom dans le LDAP
     *
     * @param lastName
     *            : Nom pour le filtre de recherche
     * @param firstName
     *            : Prenom pour le filtre de recherche
     * @return : liste de UsersBean
     * @throws NamingException
     */
    public UserBean[] searchUserFromName(String lastName, String firstName) throws NamingException {

        Map<String, String> filters = new HashMap<String, String>();
        filters.put(UserBean.COMMON_NAME, lastName);
        filters.put(UserBean.GIVEN_NAME, firstName);

        NamingEnumeration<SearchResult> res = search(filters, UserBean.ATTRIBUTES);

        List<UserBean> beanList = new ArrayList<UserBean>();
        while (res.hasMore()) {
            SearchResult findEntry = res.next();
            Attributes findAttrs = findEntry.getAttributes();
            beanList.add(toUserBean(findAttrs));
        }
        return beanList.toArray(new UserBean[beanList.size()]);
    }

    /**
     * Execution de la requete de recherche sur le serveur LDAP
     */
    public NamingEnumeration<SearchResult> search(Map<String, String> filters, String[] attributes)
            throws NamingException {

        // Each search opens its own context and replaces ldapContext with it.
        ldapContext = new InitialDirContext(ldapProperties);

        String filter;

        // With no filters the base filter is used alone. Entries with a null value are left out of
        // the AND, so the map {service=null} gives "(&" + base + ")".
        if (filters == null || filters.isEmpty()) {
            filter = fFilter;
        } else {
            filter = "(&" + fFilter;

            // HashMap iteration order sets the order of the sub-filters. This does not change the
            // result of the AND.
            for (String fAttr : filters.keySet()) {
                if (filters.get(fAttr) != null) {
                    filter += "(" + fAttr + "=" + escapeFilterValue(filters.get(fAttr)) + ")";
                }
            }

            filter += ")";
        }


        // SUBTREE_SCOPE searches below fBaseDn, capped at fMaxResult entries and fMaxTime ms.
        // Explicit attributes win over the configured ones; when both are null the server returns
        // all attributes.
        SearchControls cons = new SearchControls(SearchControls.SUBTREE_SCOPE, fMaxResult, fMaxTime,
                (attributes != null ? attributes : fAttributes), true, false);


        // The returned enumeration is read by the caller after the context has been closed.
        NamingEnumeration<SearchResult> result = ldapContext.search(fBaseDn, filter, cons);
        ldapContext.close();
        return result;
    }

    /**
     * Recherche d'utilisateurs par uid dans le LDAP
     *
     * @param uid
     *            : uid pour le filtre de recherche
     * @return : liste de UsersBean
     * @throws NamingException
     */
    public UserBean[] searchUserFromUid(String uid) throws NamingException {

        Map<String, String> filters = new HashMap<String, String>();
        filters.put(UserBean.UID, uid);

        NamingEnumeration<SearchResult> res = search(filters, UserBean.ATTRIBUTES);

        List<UserBean> beanList = new ArrayList<UserBean>();
        while (res.hasMore()) {
            SearchResult findEntry = res.next();
            Attributes findAttrs = findEntry.getAttributes();
            beanList.add(toUserBean(findAttrs));
        }
        return beanList.toArray(new UserBean[beanList.size()]);
    }

    /**
     * Retourne la liste des unités de l'lorlerex
     */
    public UniteBean[] getUnites() throws NamingException {

        // A null name makes search() drop that criterion, so this returns every unit matching the
        // base filter, within fMaxResult.
        return searchUniteFromName(null);
    }

    /**
     * Retourne la liste des unités dont le nom corrspond à "uniteName"
     */
    public UniteBean[] searchUniteFromName(String uniteName) throws NamingException {

        Map<String, String> filters = new HashMap<String, String>();
        filters.put(UniteBean.SERVICE_NAME, uniteName);

        NamingEnumeration<SearchResult> res = search(filters, UniteBean.ATTRIBUTES);

        List<UniteBean> unites = new ArrayList<UniteBean>();
        while (res.hasMore()) {
            SearchResult findEntry = res.next();
            Attributes findAttrs = findEntry.getAttributes();
            unites.add(toUniteBean(findAttrs));
        }
        return unites.toArray(new UniteBean[unites.size()]);
    }

    /**
     * Retourne la liste de tous les sites de l'lorlerex
     */
    public SiteBean[] getSites() throws NamingException {

        // A null name lists all sites the base filter allows, capped like any search.
        return searchSiteFromName(null);
    }

    /**
     * Retourne la liste des sites dont le nom corrspond à "siteName"
     */
    public SiteBean[] searchSiteFromName(String siteName) throws NamingException {

        Map<String, String> filters = new HashMap<String, String>();
        filters.put(SiteBean.LOCALITY_NAME, siteName);

        NamingEnumeration<SearchResult> res = search(filters, SiteBean.ATTRIBUTES);

        List<SiteBean> sites = new ArrayList<SiteBean>();
        while (res.hasMore()) {
            SearchResult findEntry = res.next();
            Attributes findAttrs = findEntry.getAttributes();
            sites.add(toSiteBean(findAttrs));
        }
        return sites.toArray(new SiteBean[sites.size()]);
    }

    private UserBean toUserBean(Attributes attributes) throws NamingException {

        if (attributes == null) {
            return null;
        }

        UserBean bean = new UserBean();

        bean.setUid(getAttributeAsString(attributes, UserBean.UID));
        bean.setUidnumber(getAttributeAsInteger(attributes, UserBean.UID_NUMBER));
        bean.setEmployeenumber(getAttributeAsString(attributes, UserBean.EMPLOYEE_NUMBER));
        bean.setCn(getAttributeAsString(attributes, UserBean.COMMON_NAME));
        bean.setSn(getAttributeAsString(attributes, UserBean.SURNAME));
        bean.setGivenname(getAttributeAsString(attributes, UserBean.GIVEN_NAME));
        bean.setTitle(getAttributeAsString(attributes, UserBean.TITLE));
        bean.setMail(getAttributeAsString(attributes, UserBean.MAIL));
        bean.setTelephonenumber(getAttributeAsString(attributes, UserBean.TELEPHONE_NUMBER));
        bean.setO(getAttributeAsString(attributes, UserBean.ORGANIZATION_NAME));
        bean.setService(getAttributeAsString(attributes, UserBean.SERVICE_NAME));
        bean.setL(getAttributeAsString(attributes, UserBean.LOCALITY_NAME));
        bean.setExtuid(getAttributeAsString(attributes, UserBean.UID_EXTRANET));
        bean.setCentre(getAttributeAsString(attributes, UserBean.CENTRE));
        return bean;
    }

    /**
     * @param attributes
     *            les attributs LDAP de l'unité
     * @return le bean contenant les attributs
     * @throws NamingException
     */
    private UniteBean toUniteBean(Attributes attributes) throws NamingException {

        if (attributes == null) {
            return null;
        }

        UniteBean bean = new UniteBean();

        bean.setCn(getAttributeAsString(attributes, UniteBean.COMMON_NAME));
        bean.setTelephonenumber(getAttributeAsString(attributes, UniteBean.TELEPHONE_NUMBER));
        bean.setService(getAttributeAsString(attributes, UniteBean.SERVICE_NAME));
        bean.setManager(getAttributeAsString(attributes, UniteBean.MANAGER));
        bean.setMail(getAttributeAsString(attributes, UniteBean.MAIL));
        bean.setL(getAttributeAsString(attributes, UniteBean.LOCALITY_NAME));

        return bean;
    }

    private SiteBean toSiteBean(Attributes attributes) throws NamingException {

        if (attributes == null) {
            return null;
        }

        SiteBean bean = new SiteBean();

        bean.setL(getAttributeAsString(attributes, SiteBean.LOCALITY_NAME));
        bean.setPostaladdress(getAttributeAsString(attributes, SiteBean.POSTAL_ADDRESS));

        return bean;
    }

    /**
     * Conversion d'un attribut du type Attribute vers String
     *
     * @param attributes
     *            les attributs LDAP de l'élément
     * @param attributeName
     *            le nom de l'attribut LDAP à retourner
     * @return l'attribut dans un format java String, null si inexistant
     * @throws NamingException
     */
    public static String getAttributeAsString(Attributes attributes, String attributeName) throws NamingException {
        if (attributes == null || attributeName == null) {
            return null;
        }

        Attribute attribute = attributes.get(attributeName);
        if (attribute != null) {
            // Only the first value of a multi-valued attribute is returned. A non-String value,
            // such as binary data, throws ClassCastException.
            return (String) attribute.get();
        }
        return null;
    }

    /**
     * Conversion d'un attribut du type Attribute vers Integer
     *
     * @param attributes
     *            les attributs LDAP de l'élément
     * @param attributeName
     *            le nom de l'attribut LDAP à retourner
     * @return l'attribut dans un format java Integer, null si inexistant
     * @throws NamingException
     */
    public static Integer getAttributeAsInteger(Attributes attributes, String attributeName) throws NamingException {

        String stringValue = getAttributeAsString(attributes, attributeName);
        if (stringValue != null) {
            // A non-numeric value throws NumberFormatException instead of returning null.
            return Integer.valueOf(stringValue);
        }
        return null;
    }

    /**
     * Escapes the characters that are special in LDAP search filters as a backslash and two hex
     * digits; for example "a*(b)" becomes "a\2a\28b\29". The backslash itself becomes \5c.
     * Attribute names are not escaped.
     */
    private static String escapeFilterValue(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @param user
     * @return user or updated user using fUserAttribute if user is not already
     *         ldap formated (val=k form)
     */
    private String getLdapUser(String user) {
        // A value already shaped "x=y" is treated as a DN fragment and kept as is. The prefix is
        // added only when a user attribute is set and non-empty.
        if (!Pattern.matches(".+=.+", user) && fUserAttribute != null && fUserAttribute.length() > 0) {
            return fUserAttribute + "=" + user;
        } else {
            return user;
        }
    }
}
