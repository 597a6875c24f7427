/*
 * Holds one LDAP unit entry as six string fields that stay null until their setters are called,
 * next to public static constants giving the LDAP attribute name behind each field. ATTRIBUTES
 * gathers all six names so that a unit search requests exactly these attributes and no others. The
 * class is Serializable, so a filled bean can be stored or sent as it is.
 */
package fr.lorlerex.ldap;

import java.io.Serializable;

/**
 * JavaBean contenant les informations d'une unité du LDAP
 */

public class UniteBean implements Serializable {

    /**
     * Fixed version number, so serialized beans stay readable as long as the field layout is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every field starts at null, so an attribute absent from the entry reads back as null, not as
     * an empty string.
     */
    private String cn = null;
    private String telephonenumber = null;
    private String service = null;
    private String manager = null;
    private String mail = null;
    private String l = null;

    /**
     * Noms des attributs LDAP d'une unité
     */
    public static String COMMON_NAME = "cn";
    public static String TELEPHONE_NUMBER = "telephonenumber";
    public static String SERVICE_NAME = "service";
    public static String MANAGER = "manager";
    public static String MAIL = "mail";
    /**
     * Same value "l" as the site locality attribute, which lets a unit's locality be matched
     * against a site name.
     */
    public static String LOCALITY_NAME = "l";

    /**
     * Liste des attributs demandés lors de la recherche des unités
     */
    public static String[] ATTRIBUTES = { COMMON_NAME, TELEPHONE_NUMBER, SERVICE_NAME, MANAGER, MAIL,
            LOCALITY_NAME };

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getTelephonenumber() {
        return telephonenumber;
    }

    public void setTelephonenumber(String telephonenumber) {
        this.telephonenumber = telephonenumber;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

}
