/*
 * Starts one in-memory LDAP directory for the whole class, under base dc=lorlerex,dc=fr, loaded
 * from stubs/lorlerex.ldif and listening on the port read from ldap-annuaire.properties. The
 * export tests run ExportHelper.main on a temporary file and compare its sorted lines. Other tests
 * capture standard output, or call LdapClientHelper's static search and authenticate methods
 * directly. The last test checks that LdapClient rejects properties lacking ldap.managerDN.
 */
package fr.lorlerex.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.directory.Attributes;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * Tests sur l'annuaire LDAP en mémoire chargé depuis stubs/lorlerex.ldif, sur le port des fichiers properties
 */
public class LdapClientTest {

    private static InMemoryDirectoryServer server;

    /**
     * Gives each test a fresh folder that is deleted afterwards, so export files never collide
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startDirectory() throws Exception {
        Properties settings = new Properties();
        try (InputStream is = LdapClientTest.class.getResourceAsStream("ldap-annuaire.properties")) {
            settings.load(is);
        }
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=lorlerex,dc=fr");
        // A null schema turns off schema checking, so LDIF entries carrying attributes such as
        // service or centre load without any schema definitions.
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                Integer.parseInt(settings.getProperty("ldap.port"))));
        server = new InMemoryDirectoryServer(config);
        // The true flag clears any existing entries before the import.
        server.importFromLDIF(true, "stubs/lorlerex.ldif");
        server.startListening();
    }

    @AfterClass
    public static void stopDirectory() {
        // The true flag also closes open client connections before stopping.
        server.shutDown(true);
    }

    /**
     * Lines are sorted in natural order because entries may come back in any order, e.g. "Brest;…"
     * then "Nantes;…".
     */
    private List<String> export(String type) throws Exception {
        File file = folder.newFile();
        ExportHelper.main(new String[] { type, file.getPath() });
        List<String> lines = Files.readAllLines(file.toPath());
        lines.sort(null);
        return lines;
    }

    /**
     * System.out is restored in finally even if main throws, so later tests still print to the
     * console.
     */
    private String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes sure every println reaches the buffer before it is read.
        System.setOut(new PrintStream(buffer, true));
        try {
            ExportHelper.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void exportUnites() throws Exception {
        // Expected field order is cn;service;mail;telephonenumber;l, sorted by cn.
        assertEquals(Arrays.asList("RH;Ressources humaines;rh@lorlerex.fr;02 40 37 40 00;Nantes",
                "SI;Syst\u00e8mes d'information;si@lorlerex.fr;02 98 22 40 00;Brest"), export("UNITE"));
    }

    @Test
    public void exportSites() throws Exception {
        // Quimper has no postal address, so its line ends with an empty field after the separator.
        assertEquals(Arrays.asList("Brest;1 rue de l'Ocean, 29280 Plouzane", "Nantes;2 quai de la Loire, 44000 Nantes",
                "Quimper;"), export("SITE"));
    }

    @Test
    public void userPrintsAdmq2() throws Exception {
        // Carriage returns are stripped so the comparison also holds with Windows line separators.
        assertEquals("cn : Martin\ngivenname : Claire\nmail : claire.martin@lorlerex.fr\n",
                run("USER", "x").replace("\r", ""));
    }

    @Test
    public void wrongArgumentsPrintUsage() throws Exception {
        assertTrue(run().startsWith("Usage : java fr.lorlerex.ldap.ExportHelper "));
        // GROUPE is an unknown export type, so it must print the usage just as an empty argument
        // list does.
        assertTrue(run("GROUPE", "x").startsWith("Usage : java fr.lorlerex.ldap.ExportHelper "));
    }

    @Test
    public void searchPeople() throws Exception {
        UserBean[] byName = LdapClientHelper.searchFromName("Durand", "Paul");
        assertEquals(1, byName.length);
        assertEquals("pdur1", byName[0].getUid());
        assertEquals(Integer.valueOf(1003), byName[0].getUidnumber());

        UserBean[] byUid = LdapClientHelper.searchFromUid("admq2");
        assertEquals(1, byUid.length);
        assertEquals("Claire", byUid[0].getGivenname());
        assertEquals("Bretagne", byUid[0].getCentre());
    }

    @Test
    public void filterCharactersMatchLiterally() throws Exception {
        // Filter metacharacters must be escaped: unescaped, adm* would match admq2 and Mar* would
        // match Martin.
        assertEquals(0, LdapClientHelper.searchFromUid("adm*").length);
        assertEquals(0, LdapClientHelper.searchFromName("Mar*", null).length);
        assertEquals(0, LdapClientHelper.searchFromName("Martin(", null).length);
    }

    @Test
    public void authenticate() throws Exception {
        Attributes attributes = LdapClientHelper.authenticate("admq2", "claire-pw");
        assertEquals("claire.martin@lorlerex.fr", attributes.get("mail").get());

        // In LDAP a simple bind with an empty password is an unauthenticated bind that can
        // succeed, so "" must also be refused.
        for (String password : new String[] { "wrong", "" }) {
            try {
                LdapClientHelper.authenticate("admq2", password);
                fail("password '" + password + "' accepted");
            } catch (AuthenticationException expected) {
            }
        }
        // the anonymous bind is restored after a failed authentication
        assertEquals(1, LdapClientHelper.searchFromUid("pdur1").length);
    }

    @Test
    public void searchSite() throws Exception {
        SiteBean[] sites = LdapClientHelper.searchSite("Brest");
        assertEquals(1, sites.length);
        assertEquals("Brest", sites[0].getL());
        assertEquals("1 rue de l'Ocean, 29280 Plouzane", sites[0].getPostaladdress());
    }

    @Test
    public void missingMandatoryProperty() {
        // Only ldap.managerDN is left out, and the message must quote that key by name.
        Properties properties = new Properties();
        properties.setProperty("ldap.host", "localhost");
        properties.setProperty("ldap.baseDN", "dc=lorlerex,dc=fr");
        try {
            new LdapClient(properties);
            fail("missing ldap.managerDN accepted");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("'ldap.managerDN'"));
        }
    }
}
