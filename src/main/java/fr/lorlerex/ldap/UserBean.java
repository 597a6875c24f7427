/*
 * Holds one directory user's attribute values. LdapClient.toUserBean fills it through the setters,
 * reading each attribute under the names held in the static constants, and leaves a field null
 * when the entry lacks that attribute. The ATTRIBUTES array is the list of attributes requested
 * from the server on user searches. The searches by name and by uid also use COMMON_NAME,
 * GIVEN_NAME and UID as filter keys.
 */
package fr.lorlerex.ldap;

import java.io.Serializable;

/**
 * JavaBean contenant les informations d'un utilisateur du LDAP
 */

public class UserBean implements Serializable {

    /**
     * Fixed so serialized instances stay readable; changing it makes earlier serialized forms fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 399704133211159059L;
    private String cn = null;
    private String sn = null;
    private String givenname = null;
    private String employeenumber = null;
    private String uid = null;
    private String telephonenumber = null;
    private String o = null;
    private String service = null;
    private String l = null;
    /**
     * Filled through getAttributeAsInteger, so a non-numeric uidnumber in any entry throws
     * NumberFormatException and fails the whole search.
     */
    private Integer uidnumber = null;
    private String mail = null;
    private String title = null;
    private String extuid = null;
    private String centre = null;

    /**
     * These are LDAP attribute names, used both as search filter keys and as lookup keys in the
     * returned Attributes. They are public and not final, so reassigning one changes every later
     * search and mapping.
     */
    public static String COMMON_NAME = "cn";
    public static String GIVEN_NAME = "givenname";
    public static String SURNAME = "sn";
    public static String EMPLOYEE_NUMBER = "employeenumber";
    public static String UID = "uid";
    public static String UID_NUMBER = "uidnumber";
    public static String UID_EXTRANET = "extuid";
    public static String TELEPHONE_NUMBER = "telephonenumber";
    public static String SERVICE_NAME = "service";
    public static String ORGANIZATION_NAME = "o";
    public static String LOCALITY_NAME = "l";
    public static String MAIL = "mail";
    public static String TITLE = "title";
    public static String CENTRE = "centre";

    /**
     * Passed as the returned-attributes list in user searches; an attribute left out here comes
     * back null in the bean even when the entry has it. The array is built once from the
     * constants' values at class load, so a later change to a constant does not reach it.
     */
    public static String[] ATTRIBUTES = { COMMON_NAME, GIVEN_NAME, SURNAME, EMPLOYEE_NUMBER, UID, UID_NUMBER,
            UID_EXTRANET, TELEPHONE_NUMBER, SERVICE_NAME, ORGANIZATION_NAME, LOCALITY_NAME, MAIL, TITLE, CENTRE };

    /**
     * @return centre
     */
    public String getCentre() {
        return centre;
    }

    /**
     * @param centre
     */
    public void setCentre(String centre) {
        this.centre = centre;
    }

    @Override
    public String toString() {
        // Each field starts on a new line after a dashed separator, and null fields print as
        // "null". For example, uid x with uidnumber 42 gives "Uid : x (42)".
        StringBuffer buf = new StringBuffer();
        buf.append("\n--------------------------------------");
        buf.append("\nUid : ").append(this.uid);
        buf.append(" (").append(this.uidnumber).append(")");
        buf.append("\nNom : ").append(this.cn);
        buf.append("\nPrenom : ").append(this.givenname);
        buf.append("\nMail : ").append(this.mail);
        return buf.toString();
    }

    /**
     * @return the email
     */
    public String getMail() {
        return mail;
    }

    /**
     * @param pEmail
     *            the email to set
     */
    public void setMail(String pEmail) {
        this.mail = pEmail;
    }

    /**
     * @return the nom
     */
    public String getCn() {
        return cn;
    }

    /**
     * @param pNom
     *            the nom to set
     */
    public void setCn(String pNom) {
        this.cn = pNom;
    }

    /**
     * @return the prenom
     */
    public String getGivenname() {
        return givenname;
    }

    /**
     * @param pPrenom
     *            the prenom to set
     */
    public void setGivenname(String pPrenom) {
        this.givenname = pPrenom;
    }

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param pUid
     *            the uid to set
     */
    public void setUid(String pUid) {
        this.uid = pUid;
    }

    /**
     * @return the nombreUid
     */
    public Integer getUidnumber() {
        return uidnumber;
    }

    /**
     * @param pNombreUid
     *            the nombreUid to set
     */
    public void setUidnumber(Integer pNombreUid) {
        this.uidnumber = pNombreUid;
    }

    /**
     * @return the matricule
     */
    public String getEmployeenumber() {
        return employeenumber;
    }

    /**
     * @param employeenumber
     *            the matricule to set
     */
    public void setEmployeenumber(String employeenumber) {
        this.employeenumber = employeenumber;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public String getO() {
        return o;
    }

    public void setO(String o) {
        this.o = o;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getTelephonenumber() {
        return telephonenumber;
    }

    public void setTelephonenumber(String telephonenumber) {
        this.telephonenumber = telephonenumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtuid() {
        return extuid;
    }

    public void setExtuid(String extuid) {
        this.extuid = extuid;
    }

}
