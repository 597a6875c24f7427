package fr.lorlerex.ldap;

import java.io.Serializable;

/**
 * JavaBean contenant les informations d'un site du LDAP
 */

public class SiteBean implements Serializable {

    /**
     * Each field holds the LDAP attribute of the same name and stays null until its setter is
     * called.
     */
    private static final long serialVersionUID = 1L;
    private String l = null;
    private String postaladdress = null;

    /**
     * Noms des attributs LDAP d'un site
     */
    public static String LOCALITY_NAME = "l";
    /**
     * The attribute names here must match the entries in the directory; the search asks for
     * exactly the names listed in ATTRIBUTES.
     */
    public static String POSTAL_ADDRESS = "postaladdress";

    /**
     * Liste des attributs demandés lors de la recherche des sites
     */
    public static String[] ATTRIBUTES = { LOCALITY_NAME, POSTAL_ADDRESS };

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public String getPostaladdress() {
        return postaladdress;
    }

    public void setPostaladdress(String postaladdress) {
        this.postaladdress = postaladdress;
    }

}
