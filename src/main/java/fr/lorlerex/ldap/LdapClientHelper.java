package fr.lorlerex.ldap;

import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * Classe regroupant des méthodes d'accès aux serveurs ldap :
 *
 * <ul>
 * <li>annuaire ifremr, fichier de propriétés "ldap-annuaire.properties"</li>
 * <li>unités lorlerex, fichier de propriétés "ldap-unite.properties"</li>
 * <li>sites lorlerex, fichier de propriétés "ldap-site.properties"</li>
 * </ul>
 * Remarque : les fichiers de propriétés doivent être dans le classpath
 */
public class LdapClientHelper {

    /**
     * Instance unique du client LDAP
     */
    protected static LdapClient fSingleton = null;
    /**
     * Fichier properties contenant les paramètres de configuration du serveur
     * LDAP
     */
    protected static String fPropertiesResource = null;

    /**
     * @param serverPropertiesResourcePath
     *            le fichier properties
     * @return une instance de "LdapClient"
     */
    private static LdapClient getInstance(String serverPropertiesResourcePath) {
        // Rebuilds the shared client when the resource path changes. Switching between the
        // annuaire, unite and site files therefore creates a new client each time. The
        // unsynchronized static state makes this unsuitable for concurrent callers.
        if (fSingleton == null
                || (fPropertiesResource != null && !fPropertiesResource.equals(serverPropertiesResourcePath))) {
            fSingleton = new LdapClient(serverPropertiesResourcePath);
        }
        // The path is recorded even when no new client was built.
        fPropertiesResource = serverPropertiesResourcePath;
        return fSingleton;
    }

    /**
     * @param serverProperties
     *            les paramètres du serveur
     * @return une instance de "LdapClient"
     */
    private static LdapClient getInstance(Properties serverProperties) {
        // Here the client is rebuilt when the stored Properties are not equal to the given ones.
        // fPropertiesResource is left unchanged, so a later path-based call may reuse this client.
        if (fSingleton == null
                || (fSingleton.getProperties() != null && !fSingleton.getProperties().equals(serverProperties))) {
            fSingleton = new LdapClient(serverProperties);
        }
        return fSingleton;
    }

    /**
     * @param pLastName
     *            : nom de l'utilisateur
     * @param pFirstName
     *            : prénom de l'utilisateur
     * @return : liste de bean utilisateurs
     * @throws NamingException
     */
    public static UserBean[] searchFromName(String pLastName, String pFirstName) throws NamingException {

        return getInstance("fr/lorlerex/ldap/ldap-annuaire.properties").searchUserFromName(pLastName, pFirstName);
    }

    /**
     * @param pUid
     *            : uid
     * @return : liste de bean utilisateurs
     * @throws NamingException
     */
    public static UserBean[] searchFromUid(String pUid) throws NamingException {

        return getInstance("fr/lorlerex/ldap/ldap-annuaire.properties").searchUserFromUid(pUid);
    }

    /**
     * The bind is checked against the directory set up by the annuaire properties file.
     */
    public static Attributes authenticate(String uid, String password) throws NamingException {

        return getInstance("fr/lorlerex/ldap/ldap-annuaire.properties").authenticate(uid, password);
    }

    public static UniteBean[] getUnites() throws NamingException {

        return getInstance("fr/lorlerex/ldap/ldap-unite.properties").getUnites();
    }

    public static SiteBean[] searchSite(String siteName) throws NamingException {

        return getInstance("fr/lorlerex/ldap/ldap-site.properties").searchSiteFromName(siteName);
    }

    public static SiteBean[] getSites() throws NamingException {

        return getInstance("fr/lorlerex/ldap/ldap-site.properties").getSites();
    }
}
